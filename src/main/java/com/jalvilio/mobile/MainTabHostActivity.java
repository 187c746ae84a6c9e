/*
 * Runs the app's main screen: a five-tab bar, a left sliding menu and a header that shows the
 * current hot area. onCreate builds the views in a fixed order (header, sliding menu, tabs) and
 * then resolves the hot area. It either opens the address picker with request code 13 or starts a
 * background banner fetch, whose result is stored in SmartComApplication and announced by an
 * "action.banners" broadcast. Five receivers registered in onCreate and removed in onDestroy
 * update the nickname, credits, menu icon and red-dot badges. onResume rebuilds the user panel,
 * cart count and badges from static flags in SmartComApplication. The shared isMenu flag decides
 * whether the header image and the Back key toggle the menu or return to the supplier list.
 */
package com.jalvilio.mobile;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.PopMenuAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.bdpush.Utils;
import com.jalvilio.mobile.broadcast.ExitActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Banner;
import com.jalvilio.mobile.module.BadgeView;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.util.UpateVersion;
import com.jalvilio.mobile.view.AppSettingActivity;
import com.jalvilio.mobile.view.ChangeAddressActivity;
import com.jalvilio.mobile.view.ConvenienceActivity;
import com.jalvilio.mobile.view.LianTongActivity;
import com.jalvilio.mobile.view.LocatMapActivity;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.MessageActivity;
import com.jalvilio.mobile.view.MyMemberCartActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.PropertyActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;
import com.jalvilio.mobile.view.ShopCartActivity;
import com.jalvilio.mobile.viewtab.KongActivity;
import com.jalvilio.mobile.viewtab.TabHostTestOne;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Extends TabActivity, so every tab's content is a child activity started from an Intent, and
 * getCurrentActivity returns the one on screen.
 */
public class MainTabHostActivity extends TabActivity {
	/**
	 * The list inside the "more" popup. It is built once on the first showPopMenu call and reused
	 * after that.
	 */
	ListView lv_group;

	View view;

	/**
	 * Created lazily in showPopMenu and kept for the life of the activity, so later taps only
	 * re-show the same window.
	 */
	PopupWindow popupWindow;
	/**
	 * Popup labels. Item clicks are matched against these strings, so a label change must be made
	 * in both places.
	 */
	List<String> groups;
	/** 选项卡 */
	private TabHost mTabHost;
	/** 选项卡的Item */
	private TabWidget mTabWidget;
	/** 当前选项卡 */
	private int currentTabID = 0;

	private ImageView menuPhoto; // 当前用户头像
	private TextView nickName; // 用户昵称
	private RelativeLayout userLayout; // 点击登陆
	private TextView menuAreaName; // 显示当前地址
	private ImageView menuImg; // 点击显示、隐藏侧边栏
	private TextView hotAreaName; // 显示当前地址
	private LinearLayout mainChange; // 切换小区
	private TextView Credits; // 积分
	private LinearLayout changeAddress; // 切换小区、学校
	private Button supupplierLay;
	private Button productLay;
	private Button messageLay;
	private Button convenience; // 社区便民
	private Button liantongLay;
	private Button propertyLay; // 校园服务
	private Button myPersonal; // 我的账户
	private Button shopCartLay; // 购物车
	private Button aboutLay; // 关于我们

	/**
	 * Red-dot badges on the sliding-menu buttons. setBadgeView assigns them and the push receivers
	 * and isMyPush show or hide them; any of them is null until setMenu has run.
	 */
	private BadgeView notiView;
	private BadgeView psoView;
	private BadgeView perView;
	private BadgeView buyNumView;
	/**
	 * Runs with the id of the current hot area and fills banners in the background.
	 */
	private GenericTask bannerTask;
	private FinalBitmap fb;

	/**
	 * Wraps the whole activity content; every menu view below is looked up through it rather than
	 * through the activity.
	 */
	private SlidingMenu slidingMenu;
	/**
	 * Listens for the app-wide finish broadcast so this screen can be closed from elsewhere. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	ExitActivity exitActivity;
	TaskParams params = null;
	/**
	 * Assigned by BannerTask on its worker thread and read back by bannerTaskListener once the
	 * task has finished.
	 */
	private List<Banner> banners = new ArrayList<Banner>();

	String areaNameStr = null;
	/**
	 * Set when initLocation has already opened the address picker, so the onResume that always
	 * follows onCreate does not open a second one.
	 */
	private boolean pickerStarted = false;

	private Context mContext; // 上下文
	PersonalService personalService;

	/**
	 * Handles the member-card fetch started from tab 3. A result of OK opens the card screen. The
	 * message "10000" triggers an automatic re-login instead. Any other failure shows the task's
	 * message and still opens the card screen.
	 */
	private TaskListener memberCartListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "myCouponTaskListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				Intent intent = new Intent(mContext, MyMemberCartActivity.class);
				startActivity(intent);
			} else if ("10000".equals(((MemberCartTask) task).getMsg())) {
				AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
				loginUtil.login();
			} else {
				TaskFeedback.getInstance(1, mContext).failed(((MemberCartTask) task).getMsg());
				Intent intent = new Intent(mContext, MyMemberCartActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};

	/**
	 * Publishes the fetched banners app-wide only on success. On failure the earlier
	 * SmartComApplication.bannerPaths stay in place and no broadcast is sent.
	 */
	private TaskListener bannerTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "bannerTaskListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// Stores the list object itself, so whatever BannerTask last assigned to banners
				// becomes the shared list.
				SmartComApplication.bannerPaths = banners;
				Intent intent = new Intent();
				intent.setAction("action.banners");
				sendBroadcast(intent);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};

	/** 用户信息更新的广播接收者 */
	private BroadcastReceiver customerBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the customer straight from SmartComApplication. The sender must set it before
			// broadcasting, or the getter call fails on null.
			if (intent.getAction().equals("action.customer")) {
				nickName.setText(SmartComApplication.customer.getNickName());
				Credits.setText(SmartComApplication.customer.getCreditPoint() + "积分");
			}
		}
	};

	/** 切换菜单按钮状态的广播接收者 */
	private BroadcastReceiver isMenuBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Switches the header image into back-button mode. From then on its click and the Back
			// key call loadHotSupplier instead of toggling the menu.
			if (intent.getAction().equals("action.is_menu")) {
				SmartComApplication.isMenu = false;
				menuImg.setImageResource(R.drawable.smart_back_icon);
			}
		}
	};

	private BroadcastReceiver notailPushBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The highlighted menu icon is set only while the header image acts as the menu
			// button. In back-button mode its back icon is left alone.
			if (intent.getAction().equals("action.mypush.notail")) {
				if (SmartComApplication.isMenu) {
					menuImg.setImageResource(R.drawable.menu_sel);
				}
				notiView.show();
			}
		}
	};

	private BroadcastReceiver mypersonalPushBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The empty text keeps the badge a plain dot rather than a count.
			if (intent.getAction().equals("action.mypush.mypersonal")) {
				if (SmartComApplication.isMenu) {
					menuImg.setImageResource(R.drawable.menu_sel);
				}
				psoView.setText("");
				psoView.show();
			}
		}
	};

	private BroadcastReceiver propertyPushBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This badge is attached to messageLay (see setBadgeView), not to propertyLay, even
			// though the action names property.
			if (intent.getAction().equals("action.mypush.property")) {
				if (SmartComApplication.isMenu) {
					menuImg.setImageResource(R.drawable.menu_sel);
				}
				perView.setText(" ");
				perView.show();
			}
		}
	};

	/** 创建当前窗口 */
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// The layout must be set before setupView, because the lookups there use findViewById on
		// this content.
		setContentView(R.layout.main_tabhost);
		mContext = this;
		// The fail image is used by updataView when an avatar URL cannot be loaded.
		fb = FinalBitmap.create(mContext);
		fb.configLoadfailImage(R.drawable.main_menu_photo);
		exitActivity = new ExitActivity(this, this);
		exitActivity.registBroad(ExitActivity.FINISH_ACTIVITY);
		// Used by MemberCartTask on its background thread to load the member cards.
		personalService = new PersonalService(this);
		// 初始化控件
		setupView();
		// 设置侧边栏
		setMenu();
		// 加载选项卡
		initView();
		// 更新切换商圈中的内容
		initLocation();

		/*---------------------------APP更新检测----------------------------*/
		UpateVersion upateVersion = new UpateVersion(this);
		// The false flag is passed on to UpateVersion; what it changes is decided there.
		upateVersion.updateVersion(false);

		// 接收菜单按钮状态的广播
		IntentFilter isMenu = new IntentFilter();
		isMenu.addAction("action.is_menu");
		// The receivers are registered after setMenu has run, because every one of them touches
		// menuImg or a badge view that setMenu creates.
		registerReceiver(isMenuBroadcast, isMenu);

		// 接收用户信息更新的广播
		IntentFilter supplierFilter = new IntentFilter();
		supplierFilter.addAction("action.customer");
		registerReceiver(customerBroadcast, supplierFilter);

		// 我的推送广播
		IntentFilter perFilter = new IntentFilter();
		perFilter.addAction("action.mypush.property");
		registerReceiver(propertyPushBroadcast, perFilter);

		// 我的推送广播
		IntentFilter psoFilter = new IntentFilter();
		psoFilter.addAction("action.mypush.mypersonal");
		registerReceiver(mypersonalPushBroadcast, psoFilter);

		// 我的推送广播
		IntentFilter notailFilter = new IntentFilter();
		notailFilter.addAction("action.mypush.notail");
		registerReceiver(notailPushBroadcast, notailFilter);

	}

	// 设置侧边栏
	private void setMenu() {
		// Takes the screen width in pixels for the menu width. For example, 1080 * 0.8 = 864, so
		// the menu covers 80% of the width.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		width = (int) (width * 0.8);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setBehindWidth(width);
		slidingMenu.setFadeDegree(0.35f);
		// SLIDING_CONTENT moves only the content area and leaves the window title in place. The
		// menu layout must be attached before the lookups below can find its views.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.jalvilio_menu);

		// Found through the activity, not slidingMenu, because the header image sits in the main
		// content layout.
		menuImg = (ImageView) findViewById(R.id.main_menu);
		menuImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In menu mode the image toggles the drawer. In back mode loadHotSupplier switches
				// back to menu mode and asks the content to show suppliers.
				if (SmartComApplication.isMenu) {
					menuImg.setImageResource(R.drawable.smart_main_menu);
					slidingMenu.toggle();
				} else {
					loadHotSupplier();
				}
			}
		});

		// These lookups go through slidingMenu and need setMenu(R.layout.jalvilio_menu) to have
		// run first.
		ImageView appIcon = (ImageView) slidingMenu.findViewById(R.id.menu_app_icon);
		appIcon.setImageResource(R.drawable.app_logo_he);
		nickName = (TextView) slidingMenu.findViewById(R.id.menu_nickname);
		menuPhoto = (ImageView) slidingMenu.findViewById(R.id.menu_user_photo);
		menuAreaName = (TextView) slidingMenu.findViewById(R.id.menu_hotAreaName);
		Credits = (TextView) slidingMenu.findViewById(R.id.menu_Credits);
		changeAddress = (LinearLayout) slidingMenu.findViewById(R.id.menu_change_address);

		userLayout = (RelativeLayout) slidingMenu.findViewById(R.id.menu_user);
		supupplierLay = (Button) slidingMenu.findViewById(R.id.menuList_supplier);
		supupplierLay.setFocusable(true);
		productLay = (Button) slidingMenu.findViewById(R.id.menuList_product);
		messageLay = (Button) slidingMenu.findViewById(R.id.menuList_cxmsg);
		propertyLay = (Button) slidingMenu.findViewById(R.id.menuList_property);
		propertyLay.setText("校园服务");
		// This badge is replaced by a new one in setBadgeView, which is called at the end of this
		// method, so the settings here do not last.
		perView = new BadgeView(mContext, messageLay);
		perView.setGravity(Gravity.RIGHT);
		perView.setPadding(0, 20, 10, 10);
		perView.setBackgroundResource(R.drawable.alertsign);
		perView.setBadgePosition(4);
		convenience = (Button) slidingMenu.findViewById(R.id.menuList_bianmin);
		liantongLay = (Button) slidingMenu.findViewById(R.id.menuList_liantong);
		myPersonal = (Button) slidingMenu.findViewById(R.id.menuList_myPersonal);
		shopCartLay = (Button) slidingMenu.findViewById(R.id.menuList_shopCart);
		// Shows the cart item count as grey text with no background. onResume sets its text and
		// visibility.
		buyNumView = new BadgeView(mContext, shopCartLay);
		buyNumView.setTextColor(Color.GRAY);
		buyNumView.setTextSize(14);
		buyNumView.setBackgroundColor(Color.TRANSPARENT);
		buyNumView.setGravity(Gravity.RIGHT);
		buyNumView.setBadgePosition(6);
		aboutLay = (Button) slidingMenu.findViewById(R.id.menuList_about);
		// The click handlers and badges need every button above to be assigned first, so these two
		// calls come last.
		menuOnClickListener();
		setBadgeView();
	}

	/** 设置数字提醒 */
	private void setBadgeView() {
		// All three dots are 10 by 10 views with an empty text. perView hangs off the messages
		// button, psoView off the personal button and notiView off the property button.
		perView = new BadgeView(mContext, messageLay);
		perView.setGravity(Gravity.RIGHT);
		perView.setWidth(10);
		perView.setHeight(10);
		perView.setBackgroundResource(R.drawable.alertsign);
		perView.setBadgePosition(6);

		psoView = new BadgeView(mContext, myPersonal);
		psoView.setGravity(Gravity.RIGHT);
		psoView.setWidth(10);
		psoView.setHeight(10);
		psoView.setBackgroundResource(R.drawable.alertsign);
		psoView.setBadgePosition(6);

		notiView = new BadgeView(mContext, propertyLay);
		notiView.setGravity(Gravity.RIGHT);
		notiView.setWidth(10);
		notiView.setHeight(10);
		notiView.setBackgroundResource(R.drawable.alertsign);
		notiView.setBadgePosition(6);

		perView.setText("");
		psoView.setText("");
		notiView.setText("");
	}

	/**
	 * Draws the supplier entry as selected (white text, selected background and icon) and every
	 * other entry as unselected.
	 */
	private void setMenuBackGround() {
		supupplierLay.setPadding(10, 0, 0, 0);
		supupplierLay.setBackgroundResource(R.drawable.menu_circle_corner_select);
		supupplierLay.setTextColor(Color.WHITE);
		Drawable img_off = this.getResources().getDrawable(R.drawable.shangjia_sel);
		// setCompoundDrawables needs explicit bounds; without them the icon is drawn with zero
		// size.
		img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		supupplierLay.setCompoundDrawables(img_off, null, null, null);
		productLay.setBackgroundResource(R.drawable.menu_circle_corner);
		messageLay.setBackgroundResource(R.drawable.menu_circle_corner);
		propertyLay.setBackgroundResource(R.drawable.menu_circle_corner);
		convenience.setBackgroundResource(R.drawable.menu_circle_corner);
		liantongLay.setBackgroundResource(R.drawable.menu_circle_corner);
		myPersonal.setBackgroundResource(R.drawable.menu_circle_corner);
		shopCartLay.setBackgroundResource(R.drawable.menu_circle_corner);
		aboutLay.setBackgroundResource(R.drawable.menu_circle_corner);
	}

	private void menuOnClickListener() {
		// Requests 13 here, in the area label and in the header all open the same picker.
		// onActivityResult only acts on result code 13.
		changeAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTabHostActivity.this, ChangeAddressActivity.class);
				MainTabHostActivity.this.startActivityForResult(intent, 13);
			}
		});

		menuAreaName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTabHostActivity.this, ChangeAddressActivity.class);
				MainTabHostActivity.this.startActivityForResult(intent, 13);
			}
		});
		userLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Without a logged-in customer the user panel opens the login screen; otherwise it
				// opens the personal page. The same test is repeated for myPersonal and the
				// popup's personal item.
				if (null == SmartComApplication.customer) {
					intent.setClass(MainTabHostActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(MainTabHostActivity.this, MyPersonalActivity.class);
					startActivity(intent);
				}

			}
		});
		supupplierLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Suppliers are the current content, so this entry only closes the drawer.
				slidingMenu.toggle();
			}
		});
		/** 商品清单 */
		productLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTabHostActivity.this, ProuuctListActivity.class);
				// The flag is set before the product list starts so that the list screen can read
				// it when it opens.
				SmartComApplication.productFlag = true;
				startActivity(intent);
			}
		});
		/** 促销消息 */
		messageLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the message flag, so the next isMyPush call in onResume hides perView.
				SmartComApplication.isMyPush_message = 0;
				Intent intent = new Intent(MainTabHostActivity.this, MessageActivity.class);
				startActivity(intent);
			}
		});
		convenience.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ConvenienceActivity.class);
				startActivity(intent);

			}
		});
		propertyLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 物业服务
				Intent intent = new Intent(mContext, PropertyActivity.class);
				// The intent's URI is only logged; it does not change the launch.
				String str = intent.toURI();
				Log.d("#####################", str);
				startActivity(intent);
			}
		});
		myPersonal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (null == SmartComApplication.customer) {
					intent.setClass(MainTabHostActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(MainTabHostActivity.this, MyPersonalActivity.class);
					startActivity(intent);
				}
			}
		});
		/** 中国联通 */
		liantongLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LianTongActivity.class);
				startActivity(intent);
			}
		});

		/** 购物车 */
		shopCartLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTabHostActivity.this, ShopCartActivity.class);
				startActivity(intent);
			}
		});

		/** 关于我 */
		aboutLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AppSettingActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The analytics pause is recorded before super.onPause, and onResume mirrors it, so the
	 * session matches the time the screen was in the foreground.
	 */
	public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver must be unregistered exactly once. unregisterReceiver throws
		// IllegalArgumentException for one that was not registered.
		unregisterReceiver(isMenuBroadcast);
		unregisterReceiver(customerBroadcast);
		unregisterReceiver(mypersonalPushBroadcast);
		unregisterReceiver(propertyPushBroadcast);
		unregisterReceiver(notailPushBroadcast);
		exitActivity.unregistBroad();
	}

	/** 获取当前热点小区 */
	private void initLocation() {
		// With no hot area chosen, the picker opens, its back control is enabled and the banner
		// fetch is skipped until an area exists.
		if (null == SmartComApplication.currentHotArea) {
			Intent intent = new Intent(this, ChangeAddressActivity.class);
			startActivityForResult(intent, 13);
			SmartComApplication.isShowBack = true;
			// Keeps the first onResume from opening the picker a second time.
			pickerStarted = true;
		} else {
			// The push tag is set only once an area is known.
			Utils.setBdPushTag(mContext);
			if (NetWorkUtil.isNetworkAvailable(mContext)) {
				TaskParams params = new TaskParams();
				bannerTask = new BannerTask();
				// The task reads this key back with getString("id").
				params.put("id", SmartComApplication.currentHotArea.getId());
				bannerTask.setListener(bannerTaskListener);
				bannerTask.execute(params);
			} else {
				ToastUtil.showNetWork(mContext);
			}
			// These views were assigned in setupView and setMenu, which is why onCreate calls
			// those methods first.
			hotAreaName.setText(SmartComApplication.currentHotArea.getAreaName());
			menuAreaName.setText(SmartComApplication.currentHotArea.getAreaName());
		}
	}

	/** 初始化控件 */
	private void setupView() {
		// 地图
		findViewById(R.id.main_map).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainTabHostActivity.this, LocatMapActivity.class);
				startActivity(intent);
			}
		});
		// This header label and menuAreaName in the drawer always get the same area text.
		hotAreaName = (TextView) findViewById(R.id.main_hotArea);
		mainChange = (LinearLayout) findViewById(R.id.main_change);

		mainChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTabHostActivity.this, ChangeAddressActivity.class);
				MainTabHostActivity.this.startActivityForResult(intent, 13);
			}
		});
	}

	/** 更新侧边栏中的用户信息 */
	private void updataView() {
		// A null nickname is shown as empty. An empty or missing avatar URL falls back to the
		// default picture; any other URL is loaded through FinalBitmap.
		if (null != SmartComApplication.customer) {
			String name = SmartComApplication.customer.getNickName();
			nickName.setText(name == null ? "" : name);
			Credits.setText(SmartComApplication.customer.getCreditPoint() + "积分");
			String photo = SmartComApplication.customer.getAvatarPic();
			// Handles both a null and an empty URL before falling back.
			if (null == photo || "".equals(photo)) {
				menuPhoto.setImageResource(R.drawable.main_menu_photo);
			} else {
				fb.display(menuPhoto, photo);
			}
		} else {
			nickName.setText("登录/注册");
			Credits.setText("登录注册开启智慧生活");
			menuPhoto.setImageResource(R.drawable.main_menu_photo);
		}
	}

	/** 回到界面时刷新用户信息、小区和提醒 */
	protected void onResume() {
		// Runs after every onCreate and after each return from another screen, so the user panel,
		// cart count and badges are rebuilt from the static SmartComApplication state each time.
		MobclickAgent.onResume(this);
		super.onResume();
		updataView();
		// 查看是否需要定位
		if (null == SmartComApplication.currentHotArea && !pickerStarted) {
			Intent intent = new Intent(this, ChangeAddressActivity.class);
			startActivityForResult(intent, 13);
			SmartComApplication.isShowBack = true;
		}
		// Reset right away, so a later resume with still no hot area opens the picker again.
		pickerStarted = false;
		// 我的购物车
		if (SmartComApplication.shopCartNum > 0) {
			// For example, a count of 3 shows "3"; a count of 0 or less hides the badge.
			buyNumView.setText(SmartComApplication.shopCartNum + "");
			buyNumView.show();
		} else {
			buyNumView.hide();
		}

		isMyPush();
	}

	private void isMyPush() {
		// The flags map to the dots as follows: NotiTotals == 1 shows notiView, a non-zero message
		// flag shows perView, and a coupon or msg flag equal to 1 shows psoView.
		if (SmartComApplication.isMyPush_NotiTotals == 1) {
			notiView.show();
		} else {
			notiView.hide();
		}
		if (SmartComApplication.isMyPush_message == 0) {
			perView.hide();
		} else {
			perView.show();
		}
		if (SmartComApplication.isMyPush_coupon == 1 || SmartComApplication.isMyPush_msg == 1) {
			psoView.show();
		} else {
			psoView.hide();
		}
		// 我的推送
		if ((SmartComApplication.isMyPush_coupon == 0) && (SmartComApplication.isMyPush_msg == 0)
				&& (SmartComApplication.isMyPush_message == 0) && (SmartComApplication.isMenu)) {
			menuImg.setImageResource(R.drawable.smart_main_menu);
		}
	}

	/** 主要用来加载选项卡和相应事件的设置 */
	private void initView() {
		// The framework ids are required because TabActivity looks up these exact ids.
		this.mTabHost = ((TabHost) findViewById(android.R.id.tabhost));
		this.mTabWidget = ((TabWidget) findViewById(android.R.id.tabs));
		init();
	}

	// 初始化全部数据
	private void init() {
		// Tab ids 0 to 4 are given in this order, and the switch in setIndicator keys on the same
		// numbers.
		Intent intent = new Intent(this, TabHostTestOne.class);
		setIndicator(0, "全城", R.drawable.a_main_city, intent);

		Intent intent1 = new Intent(this, KongActivity.class);
		// Only the second tab's content gets this extra; the other KongActivity tabs start without
		// it.
		intent1.putExtra("isMainView", true);
		setIndicator(1, "校园服务", R.drawable.a_main_wuye, intent1);

		Intent intent2 = new Intent(this, KongActivity.class);
		setIndicator(2, "社区便民", R.drawable.a_main_bianmin, intent2);

		Intent intent3 = new Intent(this, KongActivity.class);
		setIndicator(3, "会员卡", R.drawable.a_main_card, intent3);

		Intent intent4 = new Intent(this, KongActivity.class);
		setIndicator(4, "更多", R.drawable.a_main_more, intent4);
	}

	/** 设置每个tab */
	private void setIndicator(final int tabId, String strId, int imgId, Intent intent) {

		// Each indicator is inflated from the tab host's own context and shows the label and icon
		// that were passed in.
		View localView = LayoutInflater.from(this.mTabHost.getContext()).inflate(
				R.layout.main_tab_widget_view2, null);
		TextView back_tv = (TextView) localView.findViewById(R.id.tv);
		back_tv.setText(strId);
		ImageView back_iv = (ImageView) localView.findViewById(R.id.iv);
		back_iv.setImageResource(imgId);
		String str = String.valueOf(tabId);
		// The tag is the tab index as a string, for example "3" for the member-card tab.
		TabHost.TabSpec localTabSpec = this.mTabHost.newTabSpec(str).setIndicator(localView)
				.setContent(intent);
		this.mTabHost.addTab(localTabSpec);
		// The listener is set on the indicator after addTab, and each tap then runs the action for
		// the captured tabId.
		localView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (tabId) {
				case 0:
					// Tab 0 opens another main screen and closes this one.
					Intent inte1 = new Intent(MainTabHostActivity.this.mContext,
							AMainTabHostActivity.class);
					startActivity(inte1);
					finish();
					break;
				case 1:
					Intent inte = new Intent(MainTabHostActivity.this.mContext, PropertyActivity.class);
					startActivity(inte);
					break;
				case 2:
					Intent in = new Intent(MainTabHostActivity.this.mContext,ConvenienceActivity.class);
					startActivity(in);
					break;
				case 3:
					/** 会员卡 */
					if (SmartComApplication.customer == null) {
						Intent intent = new Intent();
						intent.setClass(MainTabHostActivity.this.mContext, LoginActivity.class);
						startActivity(intent);
					} else {
						// Tab 3 needs a logged-in customer and a network connection. Otherwise it
						// opens login or shows the offline toast. Its result is handled in
						// memberCartListener.
						if (NetWorkUtil.isNetworkAvailable(MainTabHostActivity.this.mContext)) {
							TaskParams p = new TaskParams();
							MemberCartTask task = new MemberCartTask();
							task.setListener(memberCartListener);
							task.execute(p);
						} else {
							ToastUtil.showNetWork(MainTabHostActivity.this.mContext);
						}
					}
					break;
				case 4:
					showPopMenu(v);
					break;
				default:
					break;
				}

			}
		});
	}

	/** 显示弹出菜单 */
	protected void showPopMenu(View parent) {
		// Builds the view, list and adapter only on the first call. Later calls reuse them.
		if (popupWindow == null) {

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.a_main_pop_menu, null);
			lv_group = (ListView) view.findViewById(R.id.list);
			lv_group.setDivider(null);

			groups = new ArrayList<String>();
			groups.add("移动会员");
			groups.add("招行会员");
			groups.add("身边优惠");
			groups.add("个人中心");
			PopMenuAdapter adapter = new PopMenuAdapter(layoutInflater, groups);
			lv_group.setAdapter(adapter);

			// The popup is 300 pixels wide and as tall as its list.
			popupWindow = new PopupWindow(view, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// An empty background drawable, together with setOutsideTouchable, lets a touch outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The x offset is passed to showAsDropDown, which measures it from the anchor's left edge.
		// For example, on a 1080-pixel display with the 300-pixel popup: 540 - 150 = 390.
		int xPos = manager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);

		// The listener is set again on every show. Items are matched by label text, not by
		// position.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				if (groups.get(position).equals("沃会员")) {
					Intent i = new Intent(MainTabHostActivity.this.mContext, WZFMainTabHostActivity.class);
					startActivity(i);
				} else if (groups.get(position).equals("招行会员")) {
					Intent i = new Intent(MainTabHostActivity.this.mContext,
							ZSMainTabHostActivity.class);
					startActivity(i);
				} else if (groups.get(position).equals("移动会员")) {
					Intent i = new Intent(MainTabHostActivity.this.mContext, HeMainTabHostActivity.class);
					startActivity(i);
				} else if (groups.get(position).equals("身边优惠")) {
					Intent i = new Intent(MainTabHostActivity.this.mContext, MessageActivity.class);
					startActivity(i);
				} else if (groups.get(position).equals("个人中心")) {
					Intent intent = new Intent();
					if (null == SmartComApplication.customer) {
						intent.setClass(MainTabHostActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(MainTabHostActivity.this, MyPersonalActivity.class);
						startActivity(intent);
					}
				}

				// Every item click closes the popup after starting its screen.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 13 is handled, and it is checked on the result code, not the request
		// code. It refreshes the first tab, closes the drawer and updates the area and user text.
		super.onActivityResult(requestCode, resultCode, data);
		// 切换小区返回时就重新加载热区显示数据
		if (resultCode == 13) {
			// The cast requires the visible tab activity to be a TabHostTestOne, which is the
			// content of tab 0.
			TabHostTestOne hostTestOne = (TabHostTestOne) this.getCurrentActivity();
			hostTestOne.ChangePopuView();
			// 切换后判断侧边栏是否是显示状态，如果是就隐藏
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.toggle();
			}
			// A missing "hotAreaName" extra shows a "not visited any area yet" message in both
			// labels.
			String areaName = data.getStringExtra("hotAreaName");
			if (areaName == null) {
				hotAreaName.setText("暂未去过任何小区");
				menuAreaName.setText("暂未去过任何小区");
			} else {
				menuAreaName.setText(areaName);
				hotAreaName.setText(areaName);
			}
			// Same user-panel text as updataView, but it does not reload the avatar.
			if (SmartComApplication.customer != null) {
				nickName.setText(SmartComApplication.customer.getNickName());
				Credits.setText(SmartComApplication.customer.getCreditPoint() + "积分");
			} else {
				nickName.setText("登录/注册");
				Credits.setText("登录注册开启智慧生活");
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back in menu mode opens the drawer, or shows the exit dialog if the drawer is already
		// open. In back-button mode it returns to the supplier list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (SmartComApplication.isMenu) {
				if (slidingMenu.isMenuShowing()) {
					DialogUtil.exitShow(mContext);
				} else {
					slidingMenu.toggle();
				}
			} else {
				loadHotSupplier();
			}
		}
		// Returns false for every key, Back included.
		return false;
	}

	/**
	 * Switches the header image back into menu mode and broadcasts "action.suppliers" for the
	 * content to show the supplier list.
	 */
	private void loadHotSupplier() {
		SmartComApplication.isMenu = true;
		menuImg.setImageResource(R.drawable.smart_main_menu);
		Intent intent = new Intent();
		intent.setAction("action.suppliers");
		sendBroadcast(intent);
	}

	/**
	 * 获取banner数据
	 */
	private class BannerTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Expects exactly one TaskParams that holds "id".
			TaskParams param = params[0];
			TaskResult result = null;
			try {
				String hotAreaId = param.getString("id");
				SupplierService supplierService = new SupplierService(MainTabHostActivity.this);
				int pageNum = 1;
				// Always requests the first page of banners for the area.
				banners = supplierService.getBannerByHotArea(hotAreaId, pageNum);
				// A null list or any exception gives FAILED. An empty list still counts as OK.
				result = banners == null ? TaskResult.FAILED : TaskResult.OK;
			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	/**
	 * Fetches the member cards into SmartComApplication.memberCarts and keeps a message for the
	 * listener. It starts as the generic failure text, becomes the exception's text on error, and
	 * becomes "您还没有会员卡" (you have no member card yet) when no cards come back.
	 */
	private class MemberCartTask extends GenericTask {

		private String msg = "获取我的会员卡信息失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			// Progress text is published before the call, but the listener's onProgressUpdate
			// ignores it.
			publishProgress("正在获取我的会员卡信息...");
			try {
				SmartComApplication.memberCarts = personalService.loadMyMemberCard();
			} catch (Exception e) {
				// getMessage can be null. The listener then fails the "10000" check and passes
				// null on to TaskFeedback.
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			// A null card list is reported as FAILED with the "no member card" message.
			result = SmartComApplication.memberCarts != null ? TaskResult.OK : TaskResult.FAILED;
			if (result != TaskResult.OK) {
				msg = "您还没有会员卡";
				publishProgress(msg);
			}
			return result;
		}
	}
}
