/*
 * Shows the logged-in customer's personal center: nickname, avatar, account balance, counts of
 * messages, coupons and member cards, and badges on five order-status icons. onCreate reads the
 * customer from the static SmartComApplication state, builds the views and badges, and registers
 * two broadcast receivers, which onDestroy unregisters. Each onResume starts a balance task and an
 * account-summary task, so the numbers refresh whenever the screen comes back. Every GenericTask
 * here fetches through PersonalService or LoginService off the UI thread and writes its result
 * into an activity field or a SmartComApplication static. Its listener then dismisses the shared
 * loading dialog through loadingHandler and either updates views, opens another screen, or starts
 * AutoLoginUtil's login when the task message equals "10000". Logging out, from the button or the
 * "action.clean.login" broadcast, sends the server logout, wipes stored credentials and shared
 * state, and returns to MainTabHostActivity.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.bdpush.Utils;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.entity.ShoppingCart;
import com.jalvilio.mobile.module.BadgeView;
import com.jalvilio.mobile.service.LoginService;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

	/**
	 * 个人中心页面
	 * 1、注销登录
	 * 2、获取“个人中心”信息
	 * 3、监听推送及清除登录广播
	 */
	public class MyPersonalActivity extends Activity implements View.OnClickListener {
		/**
		 * A copy of SmartComApplication.customer taken in setViewData; onResume does not read it
		 * again, and the balance is refreshed through balanceMoney instead.
		 */
		private Customer customer;
		private ImageView personImg;
		private TextView personNameTxt;
		private TextView distanceTxt;
		/**
		 * The five badges overlay the five order-status icons. initBTView creates them, and
		 * setAccountData sets their text and shows or hides them.
		 */
		private BadgeView daiFK_BTV ;
		private BadgeView daiSH_BTV ;
		private BadgeView daiFH_BTV ;
		private BadgeView daiPJ_BTV ;
		private BadgeView tuiKZ_BTV;
		private ImageView daiFK_IV;
		private ImageView daiSH_IV;
		private ImageView daiFH_IV;
		private ImageView daiPJ_IV;
		private ImageView tuiKZ_IV;

		private TextView msgNumTxt;
		private ImageView msgView;

		private TextView couponNum;
		private ImageView couponView;

		private TableRow message;
		private TableRow coupon;

		private TableRow myAddress;
		private TextView myAddressTxt;

		private TableRow menberCart;
		private TextView mbCartNumTxt;

		private Button loginOut;

		private Button setPwd;

		/**
		 * Each field holds the task most recently started for that purpose; starting a new one
		 * replaces the reference. MemberCartTask and LoadBalanceTask are kept only in locals.
		 */
		private GenericTask accountTask;
		private GenericTask myCouponTask;
		private GenericTask loginOutTask;
		private GenericTask myOrderTask;

		private FinalBitmap fb;
		private Context mContext;

		private LoadingDialog loadingDialog;

		private LoginService loginService;

		private PersonalService personalService;
		/**
		 * Written by AccountTask on its background thread and read by accountTaskListener after
		 * the task finishes; it stays null until the first successful load.
		 */
		private HashMap<String, Integer> accountMap = null;

		/**
		 * dispatchMessage is overridden, so any message, whatever its what value, just dismisses
		 * the loading dialog if it is showing. Because every task shares this one dialog,
		 * whichever running task finishes first closes it.
		 */
		private Handler loadingHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};

		private boolean isInMainView = false;

		/**
		 * Registered for BroadcastActivity.FINISH_ACTIVITY in onCreate and released in onDestroy.
		 */
		private BroadcastActivity broadcastShopCart;
		
		//----------------------------------------------------------------
		private BroadcastReceiver cleanLoginBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs the same logout path as the logout button, including its network check, so
				// with no network the broadcast only produces a toast.
				if (intent.getAction().equals("action.clean.login")) {
					zhuxiao();
				}
			}
		};
		
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must be set before initView, because initView looks up every view with
			// findViewById.
			setContentView(R.layout.smart_personal_activity);
			
			mContext = this;
			// Used by setViewData to load the avatar from its URL into personImg.
			fb = FinalBitmap.create(mContext);
			loadingDialog = new LoadingDialog(this);
			loginService = new LoginService(this);
			personalService = new PersonalService(this);
			
			broadcastShopCart = new BroadcastActivity(this, this);
			broadcastShopCart.registBroad(BroadcastActivity. FINISH_ACTIVITY);
			
			// initView must run before setViewData, which writes into the views it finds.
			initView();
			setViewData();
			
			// Both receivers registered here are unregistered in onDestroy; the two calls must
			// stay paired, or the Activity keeps receivers after it is destroyed.
			IntentFilter psoFilter = new IntentFilter();
			psoFilter.addAction("action.mypush.mypersonal");
			registerReceiver(mypersonalPushBroadcast, psoFilter);
			
			//注册监听广播
			IntentFilter cleanFilter = new IntentFilter();
			cleanFilter.addAction("action.clean.login");
			registerReceiver(cleanLoginBroadcast, cleanFilter);
	
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Releases what onCreate registered, in the same set: the FINISH_ACTIVITY listener and
			// both receivers.
			broadcastShopCart.unregistBroad();
			unregisterReceiver(mypersonalPushBroadcast);
			unregisterReceiver(cleanLoginBroadcast);
		}
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
			// Both tasks show the loading dialog in onPreExecute. Each reloads on every resume, so
			// counts changed on another screen appear when the user returns.
			loadBalance();
			loadMyCenter();
		}

		private void initBTView() {
			// Each badge is attached to the icon field passed in, so this method needs the five
			// icons found first; initView calls it right after those lookups.
			daiFK_BTV = new BadgeView(mContext, daiFK_IV);
			daiFK_BTV.setGravity(Gravity.CENTER);
			daiFK_BTV.setPadding(2, 2, 2, 2);
			daiFK_BTV.setTextColor(Color.WHITE);
			daiFK_BTV.setTextSize(11);
			daiFK_BTV.setBadgePosition(21);
			daiFK_BTV.setBackgroundResource(R.drawable.order_tips_info);

			daiSH_BTV = new BadgeView(mContext, daiSH_IV);
			daiSH_BTV.setGravity(Gravity.CENTER);
			daiSH_BTV.setPadding(2, 2, 2, 2);
			daiSH_BTV.setTextColor(Color.WHITE);
			daiSH_BTV.setTextSize(11);
			daiSH_BTV.setBadgePosition(21);
			daiSH_BTV.setBackgroundResource(R.drawable.order_tips_info);

			daiFH_BTV = new BadgeView(mContext, daiFH_IV);
			daiFH_BTV.setGravity(Gravity.CENTER);
			daiFH_BTV.setPadding(2, 2, 2, 2);
			daiFH_BTV.setTextColor(Color.WHITE);
			daiFH_BTV.setTextSize(11);
			daiFH_BTV.setBadgePosition(21);
			daiFH_BTV.setBackgroundResource(R.drawable.order_tips_info);

			tuiKZ_BTV = new BadgeView(mContext, tuiKZ_IV);
			tuiKZ_BTV.setGravity(Gravity.CENTER);
			tuiKZ_BTV.setPadding(2, 2, 2, 2);
			tuiKZ_BTV.setTextColor(Color.WHITE);
			tuiKZ_BTV.setTextSize(11);
			tuiKZ_BTV.setBadgePosition(21);
			tuiKZ_BTV.setBackgroundResource(R.drawable.order_tips_info);

			daiPJ_BTV = new BadgeView(mContext, daiPJ_IV);
			daiPJ_BTV.setGravity(Gravity.CENTER);
			daiPJ_BTV.setPadding(2, 2, 2, 2);
			daiPJ_BTV.setTextColor(Color.WHITE);
			daiPJ_BTV.setTextSize(11);
			daiPJ_BTV.setBadgePosition(21);
			daiPJ_BTV.setBackgroundResource(R.drawable.order_tips_info);
			
		}

		private void initView() {

			daiFK_IV = (ImageView) findViewById(R.id.daifukuan);
			daiFH_IV = (ImageView) findViewById(R.id.daifahuo);
			daiSH_IV = (ImageView) findViewById(R.id.daishouhuo);
			daiPJ_IV = (ImageView) findViewById(R.id.daipingjia);
			tuiKZ_IV = (ImageView) findViewById(R.id.tuikuanzhong);
			
			// Must follow the five icon lookups above, or the badges would be built with null
			// targets.
			this.initBTView();
			
			loginOut = (Button) findViewById(R.id.personal_cancle);
			loginOut.setOnClickListener(this);

			personImg = (ImageView) findViewById(R.id.personal_img);
			personNameTxt = (TextView) findViewById(R.id.personal_name);
			distanceTxt = (TextView) findViewById(R.id.personal_distance);

			msgNumTxt = (TextView) findViewById(R.id.personal_message_num);
			msgView = (ImageView) findViewById(R.id.Alert_msg);
			message = (TableRow) findViewById(R.id.personal_message);

			couponNum = (TextView) findViewById(R.id.personal_Coupon_num);
			couponView = (ImageView) findViewById(R.id.Alert_coupon);
			coupon = (TableRow) findViewById(R.id.personal_Coupon);

			menberCart = ((TableRow) findViewById(R.id.personal_menber_cart));
			mbCartNumTxt = (TextView) findViewById(R.id.personal_menber_cart_num);

			myAddress = (TableRow) findViewById(R.id.personal_my_addresss);
			myAddressTxt = (TextView) findViewById(R.id.personal_my_addresss_num);

			// The address count stays invisible; nothing in this class makes it visible again.
			myAddressTxt.setVisibility(View.INVISIBLE);
			setPwd = (Button) findViewById(R.id.person_set_pwd);

			myAddress.setOnClickListener(this);
			setPwd.setOnClickListener(this);
			
			message.setOnClickListener(this);
			coupon.setOnClickListener(this);
			menberCart.setOnClickListener(this);
			// Tapping the profile header opens PersonInfoActivity; the header uses its own
			// listener instead of the shared onClick switch.
			findViewById(R.id.person).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyPersonalActivity.this,PersonInfoActivity.class);
					startActivity(i);
				}
			});
		}

		private void setViewData() {
			// Reads the static customer directly, so this screen expects a logged-in customer to
			// already be set.
			customer = SmartComApplication.customer;
			personNameTxt.setText(customer.getNickName());
			// Seeds the balance from the cached customer until LoadBalanceTask replaces it.
			// NumberFormat.getInstance uses the default locale and at most three fraction digits;
			// for example, 12.3456 is shown as "12.346".
			balanceMoney = customer.getCashAmount();
			NumberFormat format = NumberFormat.getInstance();
			distanceTxt.setText("账户余额：￥" + format.format(balanceMoney));

			String avatarPic = customer.getAvatarPic();
			// A null or empty avatar URL falls back to the bundled default photo, so the image is
			// never left blank.
			if (avatarPic != null && !"".equals(avatarPic)) {
				fb.display(personImg, avatarPic);
			} else {
				personImg.setImageResource(R.drawable.main_menu_photo);
			}

		}

		private void loadMyCenter() {
			// The result does not come back through the task; AccountTask stores it in accountMap,
			// and accountTaskListener passes it to setAccountData.
			TaskParams params = new TaskParams();
			accountTask = new AccountTask();
			accountTask.setListener(accountTaskListener);
			accountTask.execute(params);
		}

		private TaskListener memberCartListener = new TaskAdapter() {
			@Override
			public String getName() {
				return "myCouponTaskListener";
			}

			// OK opens MyMemberCartActivity. A failure whose message is "10000" starts
			// AutoLoginUtil's login instead. Any other failure shows the message and still opens
			// the member card page.
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				// 如果执行结果成功，跳转到会员卡的页面
				if (result == TaskResult.OK) {
					loadingHandler.sendEmptyMessage(1);
					Intent intent = new Intent(MyPersonalActivity.this,
							MyMemberCartActivity.class);
					startActivity(intent);
				} else {
					loadingHandler.sendEmptyMessage(1);
					if ("10000".equals(((MemberCartTask) task).getMsg())) {
						AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
						loginUtil.login();
					} else {
						TaskFeedback.getInstance(1,MyPersonalActivity.this)
								.failed(((MemberCartTask) task).getMsg());
						Intent intent = new Intent(MyPersonalActivity.this,
								MyMemberCartActivity.class);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onPreExecute(GenericTask task) {
				loadingDialog.show();
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
			}
		};

		private TaskListener myCouponTaskListener = new TaskAdapter() {
			@Override
			public String getName() {
				return "myCouponTaskListener";
			}

			// Works like the member card listener but opens MyCouponsActivity, and on success it
			// also shows an empty success feedback.
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				// 如果执行结果成功，跳转到我的优惠券的页面
				if (result == TaskResult.OK) {
					loadingHandler.sendEmptyMessage(1);
					TaskFeedback.getInstance(1,MyPersonalActivity.this).success("");
					Intent intent = new Intent(MyPersonalActivity.this,
							MyCouponsActivity.class);
					startActivity(intent);
				} else {
					loadingHandler.sendEmptyMessage(1);
					if ("10000".equals(((MyCouponTask) task).getMsg())) {
						AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
						loginUtil.login();
					} else {
						TaskFeedback.getInstance(1,MyPersonalActivity.this).failed(((MyCouponTask) task).getMsg());
						Intent intent = new Intent(MyPersonalActivity.this,
								MyCouponsActivity.class);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onPreExecute(GenericTask task) {
				loadingDialog.show();
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
			}
		};

		private TaskListener accountTaskListener = new TaskAdapter() {
			@Override
			public String getName() {
				return "accountTaskListener";
			}

			// The dialog is dismissed before the branch, so it closes on success and on failure
			// alike.
			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				// 如果执行结果成功，把相关信息显示到页面上
				loadingHandler.sendEmptyMessage(1);
				if (result == TaskResult.OK) {
					setAccountData(accountMap);
				} else {
					// Calling equals directly is possible because every path in AccountTask leaves
					// msg set to a literal, so getMsg never returns null.
					if (((AccountTask) task).getMsg().equals("10000")) {
						AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
						loginUtil.login();
					} else {
						TaskFeedback.getInstance(1,MyPersonalActivity.this).failed(((AccountTask) task).getMsg());
					}
				}
			}

			@Override
			public void onPreExecute(GenericTask task) {
				loadingDialog.show();
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
			}
		};

		// loginout
		private TaskListener loginOutTaskListener = new TaskAdapter() {
			// onPreExecute is empty and shows no loading dialog, because zhuxiao finishes this
			// activity right after starting the task.
			@Override
			public String getName() {
				return "loginOutTaskListener";
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				if (result == TaskResult.OK) {
					TaskFeedback.getInstance(1,MyPersonalActivity.this).success("");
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
		 * Logs out only when the network is available. It starts the server logout, removes the
		 * push tag, blanks the saved credentials, resets the shared SmartComApplication state,
		 * opens MainTabHostActivity and finishes this screen.
		 */
		public void zhuxiao() {
			Intent intent = new Intent();
			
			if(NetWorkUtil.isNetworkAvailable(mContext)){
			TaskParams params = new TaskParams();
			loginOutTask = new LoginOutTask();
			loginOutTask.setListener(loginOutTaskListener);
			// The logout request starts before the local state is cleared, and its result only
			// drives loginOutTaskListener's feedback; the local cleanup below runs whether or not
			// the request succeeds.
			loginOutTask.execute(params);

			intent.setClass(MyPersonalActivity.this, MainTabHostActivity.class);
			// 注销时，删除当前用户的推送标签
			if (SmartComApplication.customer != null) {
				// The push tag is the customer's phone number, so this must happen before
				// SmartComApplication.customer is set to null below.
				String tagStr = SmartComApplication.customer.getPhone();//获取标签：手机号码
				Utils.delTagByLoginOut(mContext,tagStr);
			}
			// Blank credentials are written in place of the saved ones; commit writes them
			// synchronously before the screen changes.
			SharedPreferences.Editor editor = SmartComApplication.mPref.edit();
			editor.putString("username_key", "");
			editor.putString("password_key", "");
			editor.commit();
			//清理数据
			SmartComApplication.shopCartNum = 0;
			// The cart is replaced with a new empty ShoppingCart rather than null, while the other
			// cached lists and the current customer are nulled.
			SmartComApplication.shoppingCart = new ShoppingCart();
			SmartComApplication.customer = null;
			SmartComApplication.favTypes = null;
			SmartComApplication.currenAddress = null;
			SmartComApplication.currentMyCoupons = null;
			SmartComApplication.customerAddresses = null;
			SmartComApplication.favSuppliers = null;
			SmartComApplication.memberCarts = null;
			SmartComApplication.myCoupons = null;
			SmartComApplication.myMsgs = null;
			SmartComApplication.orderList = null;
			SmartComApplication.oldOrderList = null;

			
			// The main tab screen starts first and this activity then finishes, so back navigation
			// does not return to the personal center of the logged-out user.
			startActivity(intent);
			MyPersonalActivity.this.finish();
			} else {
				// Offline, nothing is cleared and the local session stays as it was; only the
				// network toast appears.
				ToastUtil.showNetWork(mContext);
			}
		}

		@Override
		public void onClick(View v) {
			// Only the address case uses this intent; the other cases build their own.
			Intent intent = new Intent();

			switch (v.getId()) {

			case R.id.personal_cancle:
				zhuxiao();

				break;
			case R.id.personal_message: {
				Intent i = new Intent(mContext, MyMessageActivity.class);
				startActivity(i);
				// The flag is reset after the message screen starts. This handler does not hide
				// msgView itself.
				SmartComApplication.isMyPush_msg = 0;// 已看过消息，清除红点标记
			}
				break;
			case R.id.personal_Coupon:

				if (NetWorkUtil.isNetworkAvailable(mContext)) {
					// The flag is cleared and the coupon dot hidden before the request, so they
					// stay cleared even if the request then fails.
					SmartComApplication.isMyPush_coupon = 0;
					couponView.setVisibility(View.INVISIBLE);
					TaskParams params1 = new TaskParams();
					myCouponTask = new MyCouponTask();
					myCouponTask.setListener(myCouponTaskListener);
					myCouponTask.execute(params1);
				} else {
					ToastUtil.showNetWork(mContext);
				}
				break;
			case R.id.personal_menber_cart:
				if (NetWorkUtil.isNetworkAvailable(mContext)) {
					TaskParams p = new TaskParams();
					// Kept in a local only, unlike the coupon task, which is stored in
					// myCouponTask.
					MemberCartTask task = new MemberCartTask();
					task.setListener(memberCartListener);
					task.execute(p);
				} else {
					ToastUtil.showNetWork(mContext);
				}
				break;
			case R.id.personal_my_addresss:
				intent.setClass(mContext, MyAddressActivity.class);
				startActivity(intent);
				break;
			case R.id.person_set_pwd:
				Intent intent2 = new Intent(mContext, UpdatePwdActivity.class);
				startActivity(intent2);
				break;
			default:
				break;
			}
		}

		/**
		 * 获取相关信息
		 */
		private class AccountTask extends GenericTask {

			private String msg = "获取信息失败";

			public String getMsg() {
				return msg;
			}

			/**
			 * A thrown exception yields "请求超时" and a null map yields "获取信息失败", both as FAILED.
			 * Only a non-null map gives OK, and the listener then reads it from the shared field.
			 */
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				publishProgress("正在获取信息...");
				try {
					// Needs SmartComApplication.customer to be set, because its id keys the
					// request.
					accountMap = personalService.locadMyCenter(SmartComApplication.customer
							.getId());
				} catch (Exception e) {
					msg = "请求超时";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
				if (accountMap != null) {
					return TaskResult.OK;
				}
				msg = "获取信息失败";
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}

		private class MemberCartTask extends GenericTask {

			private String msg = "获取我的会员卡信息失败";

			public String getMsg() {
				return msg;
			}

			/**
			 * The cards go straight into the static SmartComApplication.memberCarts. A null result
			 * becomes the "您还没有会员卡" failure, and an exception's own message becomes msg.
			 */
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				publishProgress("正在获取我的会员卡信息...");
				try {
					SmartComApplication.memberCarts = personalService.loadMyMemberCard();
				} catch (Exception e) {
					msg = e.getMessage();
					publishProgress(msg);
					return TaskResult.FAILED;
				}
				if (SmartComApplication.memberCarts != null) {
					return TaskResult.OK;
				} else {
					msg = "您还没有会员卡";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			}

		}

		/**
		 * 得到 我的优惠券信息
		 */
		private class MyCouponTask extends GenericTask {
			private String msg = "获取优惠券信息失败";

			public String getMsg() {
				return msg;
			}

			/**
			 * The coupons are stored in the static SmartComApplication.myCoupons. The listener
			 * opens MyCouponsActivity on success and on most failures, so that screen is reached
			 * either way.
			 */
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				publishProgress("正在优惠券获取信息...");
				try {
					SmartComApplication.myCoupons = personalService.loadMyConpon(1,
							SmartComApplication.customer.getId());
				} catch (Exception e) {
					msg = e.getMessage();
					publishProgress(msg);
					return TaskResult.FAILED;
				}
				if (SmartComApplication.myCoupons != null) {
					return TaskResult.OK;
				}
				msg = "获取优惠券信息失败";
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}

		/**
		 * 注销
		 */
		private class LoginOutTask extends GenericTask {

			private String msg = "";

			public String getMsg() {
				return msg;
			}

			/**
			 * Reports OK unless loginService.loginOut throws; the exception message then becomes
			 * msg.
			 */
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				publishProgress("正在注销...");
				try {
					loginService.loginOut();
				} catch (Exception e) {
					msg = e.getMessage();
					publishProgress(msg);
					return TaskResult.FAILED;
				}
				return TaskResult.OK;
			}
		}

		/*
		 * 设置相关信息
		 */
		private void setAccountData(HashMap<String, Integer> accounts) {
			// Each count is read by a fixed key and converted to text. An Integer that is null
			// would fail on toString here, and on unboxing in the zero checks below.
			msgNumTxt.setText(accounts.get("myNewsTotal").toString());// 消息数目
			couponNum.setText(accounts.get("myCouponTotal").toString());// 优惠券数目
			mbCartNumTxt.setText(accounts.get("myMenberCards").toString());
			
			// Each zero check unboxes the Integer. A value of 0 hides the badge; any other value
			// becomes its text, so 3 shows "3". The key-to-badge pairing is waiteRedNum to daiPJ,
			// waiteSendNum to daiFH, waiteRecivenNum to daiSH, inBackMoneyNum to tuiKZ and
			// waitePayedNum to daiFK.
			if (accounts.get("waiteRedNum") == 0) {
				daiPJ_BTV.hide();
			}else {
				daiPJ_BTV.setText(accounts.get("waiteRedNum").toString());
				daiPJ_BTV.show();
			}
			if (accounts.get("waiteSendNum") == 0) {
				daiFH_BTV.hide();
			}else {
				daiFH_BTV.setText(accounts.get("waiteSendNum").toString());
				daiFH_BTV.show();
			}
			if (accounts.get("waiteRecivenNum") == 0) {
				daiSH_BTV.hide();
			}else {
				daiSH_BTV.setText(accounts.get("waiteRecivenNum").toString());
				daiSH_BTV.show();
			}
			if (accounts.get("inBackMoneyNum") == 0) {
				tuiKZ_BTV.hide();
			}else {
				tuiKZ_BTV.setText(accounts.get("inBackMoneyNum").toString());
				tuiKZ_BTV.show();
			}
			if (accounts.get("waitePayedNum") == 0) {
				daiFK_BTV.hide();
			}else {
				daiFK_BTV.setText(accounts.get("waitePayedNum").toString());
				daiFK_BTV.show();
			}
			
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// super.onKeyDown is never called, and false is returned for every key, so no key gets
			// the default Activity handling from this method; back just finishes the screen.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
			}
			return false;
		}

		private class PayOrderTask extends GenericTask {

			private String msg = "";

			public String getMsg() {
				return msg;
			}

			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				// Reads "state" from the first TaskParams, so a caller must pass at least one
				// TaskParams carrying that key. A null list fails with an empty message, and an
				// exception fails with its own message.
				TaskParams params1 = params[0];
				try {
					int state = params1.getInt("state");
					SmartComApplication.payOrderList = personalService
							.loadMyOrders(state, 10, 1);
					if (SmartComApplication.payOrderList == null) {
						publishProgress(msg);
						return TaskResult.FAILED;
					} else {
						return TaskResult.OK;
					}
				} catch (Exception e) {
					msg = e.getMessage();
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			}
		}

		private TaskListener payOrderListener = new TaskAdapter() {
			@Override
			public String getName() {
				return "payOrderListener";
			}

			@Override
			public void onPreExecute(GenericTask task) {
				loadingDialog.show();
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {

				// On OK this opens MyWaitPayOrderActivity. On failure, "10000" starts the login,
				// and any other message is shown as feedback.
				loadingHandler.sendEmptyMessage(1);

				if (result == TaskResult.OK) {
					Intent intent = new Intent(MyPersonalActivity.this,
							MyWaitPayOrderActivity.class);
					startActivity(intent);
				} else {
					if ("10000".equals(((PayOrderTask) task).getMsg())) {
						AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
						loginUtil.login();
					} else {
						TaskFeedback.getInstance(1,MyPersonalActivity.this).failed(((PayOrderTask) task).getMsg());
					}
				}

			}
		};

		// ----------------------------------------------------------------
		private BroadcastReceiver mypersonalPushBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// This receiver only makes the red dots visible for the flags set to 1; hiding
				// them happens in onClick.
				if (intent.getAction().equals(
						"action.mypush.mypersonal")) {
					if (SmartComApplication.isMyPush_coupon == 1) { // 优惠券
						couponView.setVisibility(View.VISIBLE);
					}
					if (SmartComApplication.isMyPush_msg == 1) { // 收到新消息
						msgView.setVisibility(View.VISIBLE);
					}
				}
			}

		};

		// ---------toptitle back-----------
		public void back(View v) {
			// Closes the screen from the title-bar back button, the same way the hardware back key
			// does.
			this.finish();
		}
		//我的订单
		 public  void onDaiFK(View v) {
			 	// Each order handler opens DFKOrderActivity with a different "KEY" extra. They are
			 	// public, take one View and return void, which is the signature a layout's
			 	// android:onClick attribute requires.
			 	Intent intent = new Intent(mContext,DFKOrderActivity.class);
			 	intent.putExtra("KEY", 5);//5-待付款
				startActivity(intent);
			}
		public   void onDaiFH(View v) {
			Intent intent = new Intent(mContext,DFKOrderActivity.class);
			intent.putExtra("KEY", 1);//1-待发货
			startActivity(intent);
		}
		public   void onDaiSH(View v) {
			Intent intent = new Intent(mContext,DFKOrderActivity.class);
			intent.putExtra("KEY", 8);//8-待收货
			startActivity(intent);
		}
		public  void onDaiPJ(View v) {
			Intent intent = new Intent(mContext,DFKOrderActivity.class);
			intent.putExtra("KEY", 0);//0-待评价
			startActivity(intent);
		}
		public  void onTuiKZ(View v) {
			Intent intent = new Intent(mContext,DFKOrderActivity.class);
			intent.putExtra("KEY", 4);//4-退款中
			startActivity(intent);
		}
		public void onALL(View v) {
			Intent intent = new Intent(mContext,DFKOrderActivity.class);
			intent.putExtra("KEY", -3);//-3-全部订单
			startActivity(intent);
		}
        //账户余额
		public void OnZF(View v) {
			// Opens the account screen. The name starts with a capital O, so any layout that
			// refers to it must match that exactly.
			Intent intent = new Intent(mContext,MyZhangHActivity.class);
			startActivity(intent);
		}

	/**余额 */
		private double balanceMoney = 0;
		/** 加载账户余额 */
		private class LoadBalanceTask extends GenericTask {
			private String msg = "";

			public String getMsg() {
				return msg;
			}

			/**
			 * On success the fetched balance replaces balanceMoney. On failure balanceMoney is
			 * reset to 0 and the exception message becomes msg.
			 */
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				try {
					balanceMoney = personalService.loadBalance(SmartComApplication.customer.getId());	//获取余额
					return TaskResult.OK;
				} catch (Exception e) {
					// The listener rewrites the balance text only on OK, so after a failure the
					// screen keeps showing the previous amount even though the field is now 0.
					balanceMoney = 0;
					msg = e.getMessage();
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			}
		}

		private TaskListener loadBalanceListener = new TaskAdapter() {
			@Override
			public String getName() {
				return "loadBalanceListener";
			}

			@Override
			public void onPreExecute(GenericTask task) {
				loadingDialog.show();
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				loadingHandler.sendEmptyMessage(1);
				// On OK the balance text is rebuilt from balanceMoney with the same format
				// setViewData uses. On failure, "10000" starts the login and any other message is
				// shown as feedback.
				if (result == TaskResult.OK) {
					NumberFormat format = NumberFormat.getInstance();
					distanceTxt.setText("账户余额：￥" + format.format(balanceMoney));
				} else {
					if ("10000".equals(((LoadBalanceTask) task).getMsg())) {
						AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
						loginUtil.login();
					} else {
						TaskFeedback.getInstance(1,mContext).failed(((LoadBalanceTask)task).getMsg());
					}
				}
			}
		};

		private void loadBalance() {
			// Called from every onResume; each call builds a new task with the same listener.
			LoadBalanceTask task = new LoadBalanceTask();
			task.setListener(loadBalanceListener);
			TaskParams params = new TaskParams();
			task.execute(params);
		}
	}
