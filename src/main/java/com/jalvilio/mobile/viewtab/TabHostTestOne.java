/*
 * Drives a home tab screen that lists nearby suppliers for the current hot area, shows a banner
 * carousel, category shortcuts and a two-level category popup, and hands searches and category
 * picks to other activities. onResume starts background tasks for categories, hot-area suppliers,
 * banners, the company id and positions, and their listeners write results into activity fields
 * and application-wide statics before refreshing adapters or views. Banner data arrives through a
 * broadcast that this activity sends to itself and handles in a receiver that onCreate registers
 * and onDestroy unregisters. The search header switches between a normal mode and a search mode by
 * flipping the visibility of four views, and overlay taps and the back key return it to normal
 * mode. The popup's committed selection lives in static pos_one and pos_two, while pos_one_temp
 * tracks the left group being browsed.
 */
package com.jalvilio.mobile.viewtab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.ASupAdapter;
import com.jalvilio.mobile.adapter.BannerAdp;
import com.jalvilio.mobile.adapter.ClasPopLeftAdapter;
import com.jalvilio.mobile.adapter.ClasPopRightAdapter;
import com.jalvilio.mobile.adapter.GdvTypeAdp;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Banner;
import com.jalvilio.mobile.entity.Position;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.module.AbListView;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.ui.CustomGridView;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.util.Utils;
import com.jalvilio.mobile.view.ASouResultActivity;
import com.jalvilio.mobile.view.ATypeResultActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;
import com.jalvilio.mobile.view.ShopCartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class TabHostTestOne extends Activity {
	   Context mContext;
	   
	   /**
	    * LOAD_TWO and LOAD_ALL are passed to loadSupplier as the type_rank extra, and LOAD_ALL
	    * also adds isAll; LOAD_ONE only serves as a message code for loadingHandler, which ignores
	    * the code.
	    */
	   private static final int LOAD_ZERO = 0;
	   private static final int LOAD_ONE = 1;
	   private static final int LOAD_TWO = 2;
	   private static final int LOAD_ALL = 111;
	   
	   private LinearLayout typeLay,supermarket,education,food,hairdressing,health,hotel,life,more,search_supplier_edt_shangpin,change_sj,frame_linear;
	   private EditText supplierEdt_sj;//搜索编辑框(商家)
	   private ImageView search_sj;//搜索按钮（商家）
	   private TextView change_sj_text;//切换全城（商家）
	   View header;
	   /**
	    * Banner height in pixels, set in onCreate from the screen width times scale and used by
	    * initBanner to size the carousel frame.
	    */
	   private int height;
	   private double scale;
	   private FinalBitmap fb;
	   private AbListView supplierLV;
	   private ASupAdapter supplierAdapter;
	   /**
	    * Suppliers shown in the list; filled by the hot-area load or the paged load, and the same
	    * list object is also published as SmartComApplication.suppliers.
	    */
	   private List<Supplier> mData;
	   private SupplierService supplierService;
	   private List<Supplier> resultSuppliers = null;
	   /**
	    * Category tree shared by both popup columns: each map holds a cnameCn name and an
	    * ssecondcategories list of maps whose id is the second-level category id; index 0 is the
	    * all-suppliers group added by SCategoryTask.
	    */
	   private List<HashMap<String, Object>> sCategoryList = null;
	   
	   private PopupWindow ipopupwindow;
	   private ClasPopLeftAdapter iclasPopLeftAdapter;
	   private ClasPopRightAdapter iclasPopRightAdapter;
	   private ListView lv_cla_area;// 左边ListView
	   private ListView lv_cla_area_next;// 右边ListView
	   /**
	    * Static, so the committed popup selection outlives this activity instance; pos_one indexes
	    * sCategoryList and pos_two the chosen row inside that group.
	    */
	   private static int pos_one=0;//一级分类默认选中全部商家
	   private static int pos_two=-1;//二级分类默认选中全体
	   /**
	    * Left group the user is browsing but has not yet confirmed with a right-column pick.
	    */
	   private static int pos_one_temp;// 一级列表临时pos
		private LinearLayout allType;// 全部分类
	   TableLayout tabType;
	   TextView cartNumTxt;
	   ImageView cartImg;
	   /**
	    * Set after an Enter-key search; the next click on the search box only clears it instead of
	    * entering search mode.
	    */
	   boolean isKeycodeSearch;//是否键盘搜索
	   
	   private List<Banner> banners = new ArrayList<Banner>();
	   private ViewFlow viewFlow;//轮播图
	   
	   LinearLayout tabType1,tabType2;
	   private BDLocationService bdLocationService;
	   List<Position> mPositions;//定位的分类获取
	   private LoadingDialog loadingDialog;
	   CustomGridView gdvType;
	   GdvTypeAdp mGdvTypeAdp;
	   Button btnSignle;//加盟
	   
	   private GenericTask bannerTask;
	   
	   /**
	    * Any message dismisses the loading dialog if it is showing; the message code is never
	    * inspected, so LOAD_ONE is only a trigger.
	    */
	   private Handler loadingHandler = new Handler(){
			//	消息处理
			public void dispatchMessage(Message message){
				// 终止
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}	
		};
	/**
	 * 分类选择结果
	 */
	private String scSelectId = "";
	/**
	 * Title copied from scSelectId on a popup pick, or set to a fixed search label by
	 * souSuppliers.
	 */
	String Result_Txt = "";
	/**
	 * 选择分类
	 */
	private int SC_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_first_view);
		mContext = this;
		//获取屏幕分辨率 
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		scrWidth = wm.getDefaultDisplay().getWidth(); 
		scrHeight = wm.getDefaultDisplay().getHeight(); 
		// Banner height is scale times width, so a 720-pixel-wide screen gives round(720 ×
		// 0.234375) = round(168.75) = 169 pixels.
		scale = 0.234375;
		height = (int)Math.round(scrWidth * scale);
		// initView runs before the services below exist; it only builds views, adapters and
		// listeners, and sCategoryList is still null at this point.
		initView();
		loadingDialog = new LoadingDialog(this);
		supplierService = new SupplierService(this);
		bdLocationService = new BDLocationService(this);
		fb = FinalBitmap.create(this);
		IntentFilter bannerFilter = new IntentFilter();
		bannerFilter.addAction("action.banners");
		// Registered here and unregistered in onDestroy, so banner broadcasts reach initBanner for
		// the whole life of the activity.
		registerReceiver(bannerBroadcast, bannerFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bannerBroadcast);
	}

	/**
	 * Opens the category result screen with id, rank, title, hot-area id and pos extras when the
	 * network is up, or shows the network toast otherwise; the search box is cleared in both
	 * cases. For example a tile passes id "4" with rank 0, while the popup's all-suppliers group
	 * passes a null id with LOAD_ALL.
	 */
	private void loadSupplier(String id,int type, String title,String hotareaId,String pos){
		if(NetWorkUtil.isNetworkAvailable(mContext)){
			Intent intent= new Intent(this,ATypeResultActivity.class);
			intent.putExtra("key",id);//分类ID
			if (type==LOAD_ALL) {
				intent.putExtra("isAll",true);
			}
			intent.putExtra("type_rank", type);//级数
			intent.putExtra("title", title);//标题
			intent.putExtra("hotareaId", hotareaId);//分类板块ID
			intent.putExtra("pos", pos);//分类板块所属商圈
			startActivity(intent);
		}else{
			ToastUtil.showNetWork(mContext);
		}
		supplierEdt_sj.setText("");
	}
	
	/**
	 * 初始化弹出层组件
	 * @param btn
	 */
	public void initpopupwindow(View btn) {
		// Builds the popup on each call: both column adapters start on sCategoryList as it is now,
		// rows are a twelfth of the screen height, e.g. 106 pixels on a 1280-pixel screen, and the
		// popup is full width and half the screen high.
		View popupwindow = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_for_clas, null);
		popu_pb = (ProgressBar)popupwindow.findViewById(R.id.popu_pb);
		// The spinner stays visible only while no cached categories exist; sCategoryTaskListener
		// hides it once the fetch succeeds.
		if(SmartComApplication.SCategory!=null && SmartComApplication.SCategory.size()>0){
			popu_pb.setVisibility(View.GONE);
		}
		lv_cla_area = (ListView) popupwindow.findViewById(R.id.lv_cla_area);
		lv_cla_area_next = (ListView) popupwindow.findViewById(R.id.lv_cla_area_next);
		
		lv_cla_area.setCacheColorHint(0);
		lv_cla_area_next.setCacheColorHint(0);
		
		// The right column starts on group 0, matching pos_one's default.
		iclasPopRightAdapter = new ClasPopRightAdapter(sCategoryList,this,0,
				getWindowManager().getDefaultDisplay().getHeight()/12, false);
		lv_cla_area_next.setAdapter(iclasPopRightAdapter);
		
		iclasPopLeftAdapter = new ClasPopLeftAdapter(sCategoryList,this,
				getWindowManager().getDefaultDisplay().getHeight()/12, false);
		lv_cla_area.setAdapter(iclasPopLeftAdapter);
		
		ipopupwindow = new PopupWindow(popupwindow,getWindowManager().getDefaultDisplay().getWidth(),
						getWindowManager().getDefaultDisplay().getHeight()/2);
		// The background drawable together with outside-touchable and focusable lets a tap outside
		// close the popup, which then runs MyOnDismissListener.
		ipopupwindow.setBackgroundDrawable(new BitmapDrawable());
		ipopupwindow.setOutsideTouchable(true);
		ipopupwindow.setFocusable(true);
		
		ipopupwindow.setOnDismissListener(new MyOnDismissListener());
		lv_cla_area.setOnItemClickListener(new MyItemClickListener());
		// The right-column listener receives the popup so it can dismiss it when a second-level
		// row is picked.
		lv_cla_area_next.setOnItemClickListener(new MySubItemClickListener(btn,ipopupwindow));
		
	}
	
	private ProgressBar popu_pb;
	
	/**
	 * Recreates both adapters on every show so the columns reflect the current sCategoryList and
	 * highlight the committed pos_one and pos_two rather than the group browsed last; the dimming
	 * overlay is shown here and MyOnDismissListener hides it.
	 */
	public void showPop(View v){
		iclasPopLeftAdapter = new ClasPopLeftAdapter(sCategoryList,this,
				getWindowManager().getDefaultDisplay().getHeight()/12, false);
		iclasPopLeftAdapter.setSelectedPosition(pos_one);
		lv_cla_area.setAdapter(iclasPopLeftAdapter);
		
		iclasPopRightAdapter = new ClasPopRightAdapter(sCategoryList,this,pos_one,
				getWindowManager().getDefaultDisplay().getHeight()/12, false);
		iclasPopRightAdapter.setSelectedPosition(pos_two);
		lv_cla_area_next.setAdapter(iclasPopRightAdapter);
		ipopupwindow.update();
		ipopupwindow.showAsDropDown(v);
		
		frame_linear.setVisibility(View.VISIBLE);
	}

	private void initView() {
		cartNumTxt = (TextView)findViewById(R.id.shopping_cart_result_tv);
		cartImg = (ImageView)findViewById(R.id.shopping_img_cart);
		// The cart icon and the count label both open the cart screen.
		cartImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ShopCartActivity.class);
				startActivity(intent);
			}
		});
		cartNumTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ShopCartActivity.class);
				startActivity(intent);
			}
		});
		scTypeName = (TextView)findViewById(R.id.sctype_name);
		header = getLayoutInflater().inflate(R.layout.a_one_title, null);
		gdvType = (CustomGridView) header.findViewById(R.id.gdvType);
		// mPositions is still null here; LoadPositionTaskListener later hands the fetched list to
		// this adapter with setData.
		mGdvTypeAdp = new GdvTypeAdp(getLayoutInflater(), mPositions, this);
		tabType1 = (LinearLayout)header.findViewById(R.id.tabType_1);
		tabType2 = (LinearLayout)header.findViewById(R.id.tabType_2);
		gdvType.setAdapter(mGdvTypeAdp);
		gdvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each grid cell carries its own category type, ids and title, which go straight
				// to loadSupplier; unlike the fixed tiles it leaves SC_TYPE and scSelectId
				// unchanged.
				int type = mGdvTypeAdp.getItem(position).categoryType;//分类类别
				String hotareaId = mGdvTypeAdp.getItem(position).hotareaId;//商圈ID
				final String classId = mGdvTypeAdp.getItem(position).classificationId;//分类ID
				String title = mGdvTypeAdp.getItem(position).name;
				String pos = mGdvTypeAdp.getItem(position).position;//分类所属商圈ID
				loadSupplier(classId, type, title,hotareaId,pos);
			}
		});
		
		txt = (TextView)header.findViewById(R.id.txt);
		Drawable img_off = getResources().getDrawable(R.drawable.location_icon);
		img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		txt.setCompoundDrawables(img_off, null, null, null);
		// Shows the cached location address, falling back to the fixed failure text when it is
		// null or empty.
		if(SmartComApplication.locationAddress!=null && !"".equals(SmartComApplication.locationAddress)){
			txt.setText(SmartComApplication.locationAddress);
		}else{
			txt.setText("定位失败");
		}
		
		
		//第一行标题
		btnSignle = (Button)header.findViewById(R.id.signle);
		btnSignle.setVisibility(View.GONE);
		typeLay = (LinearLayout)header.findViewById(R.id.type_lay);
		supermarket = (LinearLayout)header.findViewById(R.id.supermarket);//超市
		education = (LinearLayout)header.findViewById(R.id.education);//教育
		food = (LinearLayout)header.findViewById(R.id.food);//美食
		hairdressing = (LinearLayout)header.findViewById(R.id.hairdressing);
		health = (LinearLayout)header.findViewById(R.id.health);//健康
		hotel = (LinearLayout)header.findViewById(R.id.hotel);
		life = (LinearLayout)header.findViewById(R.id.life);//生活
		more = (LinearLayout)header.findViewById(R.id.more);//更多
		supermarket = (LinearLayout)header.findViewById(R.id.supermarket);//超市
		
		// Each fixed tile records its code in SC_TYPE and its title in scSelectId, then opens the
		// category screen with rank 0 and the current hot area; these handlers rely on
		// SmartComApplication.currentHotArea being set.
		education.setOnClickListener(new View.OnClickListener(){//教育
			@Override
			public void onClick(View v) {
				SC_TYPE = 4;
				scSelectId = "教育亲子";
				loadSupplier("4", 0, scSelectId,SmartComApplication.currentHotArea.getId(),"");
			}
		});	
		
		food.setOnClickListener(new View.OnClickListener(){//美食
			@Override
			public void onClick(View v) {
				SC_TYPE = 3;
				scSelectId = "美食餐饮";
				loadSupplier("3", 0, scSelectId,SmartComApplication.currentHotArea.getId(),"");
			}
		});
		
		hairdressing.setOnClickListener(new View.OnClickListener(){//医疗
			@Override
			public void onClick(View v) {
				SC_TYPE = 5;
				scSelectId = "医疗保健";
				loadSupplier("5", 0, scSelectId,SmartComApplication.currentHotArea.getId(),"");
			}
		});
		
		health.setOnClickListener(new View.OnClickListener(){//健康
			@Override
			public void onClick(View v) {
				SC_TYPE = 1;
				scSelectId = "健身休闲";
				loadSupplier("1", 0, scSelectId,SmartComApplication.currentHotArea.getId(),"");
			}
		});	
		
		hotel.setOnClickListener(new View.OnClickListener(){//酒店
			@Override
			public void onClick(View v) {
				SC_TYPE = 6;
				scSelectId = "酒店旅行";
				loadSupplier("6", 0, scSelectId,SmartComApplication.currentHotArea.getId(),"");
			}
		});
		
		life.setOnClickListener(new View.OnClickListener(){//生活
			@Override
			public void onClick(View v) {
				SC_TYPE = 2;
				scSelectId = "生活服务";
				loadSupplier("2", 0, scSelectId,SmartComApplication.currentHotArea.getId(),"");
			}
		});
		
		supermarket.setOnClickListener(new View.OnClickListener(){//超市
			@Override
			public void onClick(View v) {
				SC_TYPE = 7;
				scSelectId = "购物";
				loadSupplier("7", 0, scSelectId,SmartComApplication.currentHotArea.getId(),"");
			}
		});
		
		more.setOnClickListener(new MyOnClickListener());
	
		// The list holds the header with banner and categories above the suppliers and a load-more
		// footer below; mData is still null when the adapter is created.
		supplierLV = (AbListView) findViewById(R.id.tab_firt_supplier_list);
		supplierLV.addHeaderView(header);
		//加载更多
		View footView = getLayoutInflater().inflate(R.layout.order_footer_view, null);
		loadMore = (TextView)footView.findViewById(R.id.order_list_footer_loading_text);
		loadMore.setText("查看更多");
		supplierLV.addFooterView(footView);
		supplierAdapter = new ASupAdapter(mData, this);
		supplierLV.setAdapter(supplierAdapter);
		
		
		//商家搜索
		allType = (LinearLayout)findViewById(R.id.main_supplier_all_type);
		// Builds the category popup anchored on the all-categories button; onResume supplies the
		// category list afterwards.
		initpopupwindow(allType);
		search_sj = (ImageView)findViewById(R.id.main_search_shangjia);
		supplierEdt_sj = (EditText)findViewById(R.id.search_supplier_edt_shangjia);
		search_supplier_edt_shangpin = (LinearLayout)findViewById(R.id.search_supplier_edt_shangpin);
		change_sj = (LinearLayout)findViewById(R.id.shangjia_shequ_quancheng);
		change_sj_text = (TextView)findViewById(R.id.shangjia_shequ_quancheng_text);
		frame_linear = (LinearLayout)findViewById(R.id.frame_linear);
		// Alpha 100 of 255 makes the overlay background partly see-through.
		frame_linear.getBackground().setAlpha(100);
		frame_linear.setVisibility(View.GONE);
		// Toggles the search scope: isShequ true keeps the hot-area id in searches, false searches
		// city-wide.
		change_sj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShequ = !isShequ;
				if(isShequ){
					change_sj_text.setText("社区");
				}else{
					change_sj_text.setText("全城");
				}
			}
		});
		//商家选择回车搜索结果
		supplierEdt_sj.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter triggers a search, so one press runs it once; an
				// empty keyword shows a hint toast instead.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String key = supplierEdt_sj.getText().toString();
					if(AuthInputUtil.empty(key)){
						ToastUtil.showToast(TabHostTestOne.this, "请输入关键字");
					}else{
						// After starting the search the header returns to normal mode and the
						// keyboard is hidden.
						souSuppliers(SmartComApplication.currentHotArea.getId(),key);
						frame_linear.setVisibility(View.GONE);
						allType.setVisibility(View.VISIBLE);
						search_supplier_edt_shangpin.setVisibility(View.VISIBLE);
						change_sj.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm.isActive()){
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						isKeycodeSearch = true;
					}
				}
				// Returning false leaves the key event to the box's default handling.
				return false;
			}
		});
		//商家获得焦点切换成商家
		supplierEdt_sj.setOnFocusChangeListener(new View.OnFocusChangeListener() {//商家获得焦点的事件
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Switches the header to search mode only when the box gains focus.
				if (!hasFocus) {
					return;
				}
				allType.setVisibility(View.GONE);
				search_supplier_edt_shangpin.setVisibility(View.GONE);
				change_sj.setVisibility(View.VISIBLE);
				frame_linear.setVisibility(View.VISIBLE);
			}
		});
		supplierEdt_sj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click right after an Enter search only clears the flag; any other click enters
				// search mode just as gaining focus does.
				if(!isKeycodeSearch){
					allType.setVisibility(View.GONE);
					search_supplier_edt_shangpin.setVisibility(View.GONE);
					change_sj.setVisibility(View.VISIBLE);
					frame_linear.setVisibility(View.VISIBLE);					
				}else{
					isKeycodeSearch = false;
				}
				
				}
			});
		//点击边框回到原界面
		frame_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility(View.VISIBLE);
				search_supplier_edt_shangpin.setVisibility(View.VISIBLE);
				change_sj.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()){
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		//获得焦点回到原界面
		frame_linear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// hasFocus is not checked, so this restores normal mode on both gaining and losing
				// focus.
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility(View.VISIBLE);
				search_supplier_edt_shangpin.setVisibility(View.VISIBLE);
				change_sj.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()){
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		//商品搜索框
		search_supplier_edt_shangpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabHostTestOne.this,ProuuctListActivity.class);
				// Product search happens in another screen; productFlag is set on the application
				// before that screen starts.
				SmartComApplication.productFlag = true;
				startActivity(intent);
			}
		});
		
		allType.setOnClickListener(new MyOnClickListener());//全部分类弹出
		search_sj.setOnClickListener(new MyOnClickListener());//商家搜索
		//加载更多
		loadMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The footer fetches the next page through loadData using the current PAGE_NUM.
				loadData();
			}
		});
		
	}
	/**
	 * Starts the supplier search screen with the keyword; the hot-area id is added only in
	 * community scope, so a city-wide search omits it, and Result_Txt is set only when the network
	 * is up.
	 */
	protected void souSuppliers(String id, String  key) {
		if (NetWorkUtil.isNetworkAvailable(this)){
			Result_Txt = "搜索结果";
			Intent intent = new Intent(mContext, ASouResultActivity.class);
			intent.putExtra("key", key );
			if(isShequ){
				intent.putExtra("hotareaId", id );
			}
			startActivity(intent);
		}else{
			ToastUtil.showNetWork(this);
		}
	}
	/**
	 * Clears banners, then, only if the application holds a non-empty banner list, sizes the
	 * carousel frame to full width by height pixels, binds the list, links the circle indicator
	 * and starts automatic flipping; a missing or empty list leaves the carousel untouched and
	 * banners null.
	 */
	private void initBanner(){
		banners = null;
		if (SmartComApplication.bannerPaths != null && SmartComApplication.bannerPaths.size() != 0) {
			banners = SmartComApplication.bannerPaths;
			FrameLayout layout = (FrameLayout)header.findViewById(R.id.framelayout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
			(LinearLayout.LayoutParams.FILL_PARENT, height);
			layout.setLayoutParams(params);
			viewFlow = (ViewFlow)header.findViewById(R.id.viewflow);
			viewFlow.setAdapter(new BannerAdp(this, banners,height));
			// The side buffer is set to the banner count.
			viewFlow.setmSideBuffer(banners.size());
			CircleFlowIndicator indic = (CircleFlowIndicator)header.findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setTimeSpan(3000L);
			viewFlow.setSelection(3000);
			viewFlow.startAutoFlowTimer();
		}
	}
	
	/**
	 * Drops the current list and rebuilds the popup, so its new adapters start without data.
	 */
	public void ChangePopuView(){
		sCategoryList = null;
		initpopupwindow(allType);
	}
	

	@Override
	protected void onResume() {
		 // Everything that needs the network is skipped offline apart from the toast; the cart
		 // count is refreshed either way.
		 if(NetWorkUtil.isNetworkAvailable(this)){
			// Categories come from the application cache when present; otherwise a new empty list
			// is installed first and SCategoryTask appends into that same object.
			if(SmartComApplication.SCategory!=null && SmartComApplication.SCategory.size()!=0){
				sCategoryList = SmartComApplication.SCategory;
			}else{
				sCategoryList = new ArrayList<HashMap<String,Object>>();
				TaskParams params = new TaskParams();
				SCategoryTask categoryTask = new SCategoryTask();
				categoryTask.setListener(sCategoryTaskListener);
				categoryTask.execute(params);
			}
			// Hot-area suppliers load only when a hot area is known and nothing has been shown
			// yet, so a resume with a filled list does not reload.
			if (SmartComApplication.currentHotArea != null && (mData == null || mData.size() == 0)) {
				loadHotData();
			}
			// Banners and the company id are fetched together, only when a hot area is known and
			// no banners are cached; a later resume with cached banners skips both.
			if (SmartComApplication.currentHotArea != null && (SmartComApplication.bannerPaths == null || SmartComApplication.bannerPaths.size() == 0)) {
				TaskParams params = new TaskParams();
				bannerTask = new BannerTask();
				params.put("id", SmartComApplication.currentHotArea.getId());
				bannerTask.setListener(bannerTaskListener);
				bannerTask.execute(params);
				
				loadProCmpyId();
			}
			// Positions are requested on every online resume; LoadPositionTask reads
			// currentHotArea in the background, and an exception there ends as FAILED through its
			// catch.
			loadPosition();
		}else{
			ToastUtil.showNetWork(this);
		}
		Utils.showShopCart(cartNumTxt);
		 super.onResume();
	}
	
	private TaskListener sCategoryTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		
		@Override
		public String getName() {
			return "";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// This message closes the loading dialog whatever the result.
			loadingHandler.sendEmptyMessage(LOAD_ONE);
			if (result == TaskResult.OK){
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				// SCategoryTask filled sCategoryList in place, so both adapters get the populated
				// list and the spinner is hidden; on failure the spinner stays.
				iclasPopLeftAdapter.setDataList(sCategoryList);
				iclasPopRightAdapter.setDataList(sCategoryList);
				popu_pb.setVisibility(View.GONE);
			}
		}
	};
	private TaskListener bannerTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
		
		@Override
		public String getName() {
			return "bannerTaskListener";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On success the activity broadcasts to itself; bannerBroadcast receives it and calls
			// initBanner, which reads the banner list the task stored on the application.
			if (result == TaskResult.OK) {
				Intent intent = new Intent();
				intent.setAction("action.banners");
				sendBroadcast(intent);
			}
		}
	};
	
	//收到海报加载完成的广播后显示轮播图
	private BroadcastReceiver bannerBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.banners")) {
				initBanner();
			}
		}
	};
	
	private TaskListener LoadHotTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		
		@Override
		public String getName() {
			return "hotAreaListener";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// A hot-area result replaces the list contents and republishes it; PAGE_NUM stays 1,
			// so the first load-more fetch asks for page 1 and the merge in loadListener drops
			// suppliers already shown by id.
			if (result == TaskResult.OK) {
				if (mData != null && mData.size() > 0) {
					mData.clear();
				} else {
					mData = new ArrayList<Supplier>();	
				}
				mData.addAll(hotData);
				supplierAdapter.setList(mData);
				SmartComApplication.suppliers = null;
				SmartComApplication.suppliers = mData;
			} else {
				// A failed or empty hot-area result falls back to the paged load.
				loadData();
			}
		}
	};
	
   
   private class BannerTask extends GenericTask{
		private String msg = "";
		public String getMsg() {
			return msg;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			TaskParams myParams = params[0];
			try {
				String hotAreaId = myParams.getString("id");
				SmartComApplication.bannerPaths = new SupplierService(mContext)
				.getBannerByHotArea(hotAreaId, 1);
				if (SmartComApplication.bannerPaths == null) {
					result = TaskResult.FAILED;
				} else {
					result = TaskResult.OK;
				}
			} catch (Exception e) {
				 result = TaskResult.FAILED;
			}
			return result;
		}
	}
	private TextView loadMore,txt;
	private boolean isShequ = true;//默认是社区，false则是全城
	boolean isloadSupplier = true;//一级分类全部商家 是否加载分类
	boolean isRightAdapterChose = false;//右侧列表是否有供应商被选中

	private TextView scTypeName;
	private List<Supplier> backData = null;//加载商家返回的数据
	private List<Supplier> hotData = null;//商圈商家返回的数据
	/**
	 * 每页条数与当前加载页码数
	 */
	final int PAGE_SIZE = 20;
	int PAGE_NUM = 1;
	/**
	 * Commits a popup choice: the browsed left group and the clicked right row become pos_one and
	 * pos_two, then the category screen opens.
	 */
	class MySubItemClickListener implements AdapterView.OnItemClickListener{
		LinearLayout btn;
		PopupWindow pop;
		public MySubItemClickListener(View v,PopupWindow pop){
			btn = (LinearLayout) v;
			this.pop = pop;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Set before dismiss so MyOnDismissListener sees that a pick was made and keeps
			// pos_one_temp.
			isRightAdapterChose = true;
			pop.dismiss();
			
			// Example: with pos_one 0 and pos_one_temp 2, picking right row 1 commits 2 and 1.
			// Within the committed group, picking the row already committed returns early once
			// isloadSupplier is false, so the repeat pick opens nothing.
			if (TabHostTestOne.pos_one != TabHostTestOne.pos_one_temp) {
				TabHostTestOne.pos_one = TabHostTestOne.pos_one_temp;
				TabHostTestOne.pos_two = position;
			} else {
				if(TabHostTestOne.pos_two == (position))
					if(!isloadSupplier){
						return;
					}
				TabHostTestOne.pos_two = position;
			}
			isloadSupplier = false;//二级分类选中后调到商家,防止再次点击此分类时重新加载
			// The title is the left group's name, not the clicked row's; the group named 全部商家 at
			// index 0 opens the all-suppliers view with a null id and LOAD_ALL.
			String name = sCategoryList.get(TabHostTestOne.pos_one).get("cnameCn").toString();
			scTypeName.setText(name);
			supplierEdt_sj.setText("");
			scSelectId = name;
			if (NetWorkUtil.isNetworkAvailable(TabHostTestOne.this)) {
				Result_Txt = scSelectId;
				if(name.equals("全部商家")){
					loadSupplier(null, LOAD_ALL, scSelectId,SmartComApplication.currentHotArea.getId(),"");
				
				}else{
					// Other groups look up the id of the clicked row in the group's
					// ssecondcategories list and open it with rank LOAD_TWO.
					List<Map<String,Object>> items = (List<Map<String, Object>>) sCategoryList.get(TabHostTestOne.pos_one).get("ssecondcategories");
					String id_two = (String) items.get(position).get("id");
					loadSupplier(id_two, LOAD_TWO, scSelectId,SmartComApplication.currentHotArea.getId(),"");
				}
			} else {
				ToastUtil.showNetWork(TabHostTestOne.this);
			}
		}
	}

	/**
	 * Browsing the left column only updates pos_one_temp and the right column; nothing is
	 * committed until a right row is clicked.
	 */
	class MyItemClickListener implements AdapterView.OnItemClickListener {
		public MyItemClickListener() {
			super();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			iclasPopLeftAdapter.setSelectedPosition(position);
			iclasPopLeftAdapter.notifyDataSetInvalidated();
			pos_one_temp = position;
			iclasPopRightAdapter = new ClasPopRightAdapter(sCategoryList,
					TabHostTestOne.this, position, getWindowManager().getDefaultDisplay().getHeight() / 12, false);
			// The committed right row is highlighted only while the browsed group is the committed
			// one.
			if(TabHostTestOne.pos_one_temp==TabHostTestOne.pos_one)
				iclasPopRightAdapter.setSelectedPosition(TabHostTestOne.pos_two);
			lv_cla_area_next.setAdapter(iclasPopRightAdapter);
			// Reset so that a dismiss after browsing sends pos_one_temp back to the committed
			// group.
			isRightAdapterChose = false;
		}
	}

	class MyOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// Dismissed without a right-item pick: the browsed left index falls back to the
			// committed pos_one, and showPop later redraws from the committed pos_one and pos_two.
			if (!isRightAdapterChose)
				pos_one_temp = pos_one;
			
			frame_linear.setVisibility(View.GONE);
		}

	}

	/**
	 * Shared by the all-categories button, the search icon and the more tile, which are told apart
	 * by view id.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_supplier_all_type:
				showPop(v);
				break;
			case R.id.main_search_shangjia:
				// Same flow as the Enter-key search, except that isKeycodeSearch is not set.
				String key = supplierEdt_sj.getText().toString();
				if(AuthInputUtil.empty(key)){
					ToastUtil.showToast(TabHostTestOne.this, "请输入关键字");
				}else{
					souSuppliers(SmartComApplication.currentHotArea.getId(),key);
					allType.setVisibility(View.VISIBLE);
					search_supplier_edt_shangpin.setVisibility(View.VISIBLE);
					change_sj.setVisibility(View.GONE);
					frame_linear.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()){
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				break;
			case R.id.more:
				// The more tile opens the same popup, anchored at the all-categories button rather
				// than at itself.
				SC_TYPE = 0;
				showPop(allType);
				break;
			default:
				break;
			}
		}
		
	}
	private int scrWidth;
	private int scrHeight;
	/**
	 * Starts a paged fetch when the network is up; LoadTask reads PAGE_NUM when it runs and
	 * loadListener advances it.
	 */
	private void loadData(){
		if(NetWorkUtil.isNetworkAvailable(mContext)){
			TaskParams params = new TaskParams();
			LoadTask task = new LoadTask();
			task.setListener(loadListener);
			task.execute(params);
		}else{
			ToastUtil.showNetWork(mContext);
		}
	}
	/**
	 * 加载更多监听器
	 */
	private TaskListener loadListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			// The footer shows loading text while the fetch runs.
			loadMore.setText("正在加载...");
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		@Override
		public String getName() {
			return "load";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// A null or empty page marks the end and disables the footer.
				if(backData == null ||backData.size()==0){
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}else{
					int backSize = backData.size();//一次加载最大数
					if (mData == null || mData.size() == 0) {
						mData = new ArrayList<Supplier>();
						mData.addAll(backData);
					} else {
						// Merges by id: each returned supplier is appended only if no supplier in
						// mData has the same id, so a page overlapping the shown list adds only
						// its new entries.
						for (int i = 0; i < backSize  ; i++) {
							boolean flag = false;
							for (int j = 0; j < mData.size(); j++) {
								String id_key = mData.get(j).getId();
								if (backData.get(i).getId().equals(id_key)) {
									flag = true;
									break;
								} else {
									flag = false;
								}
							}
							if (!flag) {
								mData.add(backData.get(i));
							}
						}
					}
					// A short page ends paging: with PAGE_SIZE 20, 7 results disable the footer,
					// while 20 results move PAGE_NUM from 1 to 2 and keep it enabled, even when
					// all 20 were duplicates.
					if (backSize > 0 && backSize < PAGE_SIZE) {
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					} else {
						PAGE_NUM++;
						loadMore.setText("点击查看更多");
						loadMore.setEnabled(true);
					}
					supplierAdapter.setList(mData);
					SmartComApplication.suppliers = null;
					SmartComApplication.suppliers = mData;
				}
			} else {
				// On failure the footer is re-enabled so the same page can be tried again.
				loadMore.setText("点击查看更多");
				loadMore.setEnabled(true);
			}
		}
	};
	
	private class LoadHotTask extends GenericTask{
		private String msg = "";
		public String getMsg() {
			return msg;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			TaskParams myParams = params[0];
			try {
				// customerId stays null when no customer is set; an empty result counts as FAILED,
				// which makes the listener fall back to loadData.
				String hotAreaId = myParams.getString("id");
				String customerId = null;
				if(SmartComApplication.customer!=null)
					customerId = SmartComApplication.customer.getId();
				// hotData is an activity field used only by this task; it is written in
				// _doInBackground and read in the listener's onPostExecute.
				hotData = bdLocationService.getSupplierByHotArea(hotAreaId,SmartComApplication.curLot,
						SmartComApplication.curLat, customerId);
				if(hotData == null ||hotData.size()==0){
					result = TaskResult.FAILED;
				}else{
					result = TaskResult.OK;
				}
			} catch (Exception e) {
				 msg = e.getMessage();
				 publishProgress(msg);
				 result = TaskResult.FAILED;
			}
			return result;
		}
	}
	/**
	 * 定位的商圈获取分类
	 */
	private TaskListener LoadPositionTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		@Override
		public String getName() {
			return "LoadPositionTaskListener";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog shown in onPreExecute is closed through loadingHandler on both outcomes.
			loadingHandler.sendEmptyMessage(LOAD_ONE);
			if (result == TaskResult.OK) {
				// Success shows the category grid with the fetched positions; failure shows the
				// two fixed tile rows instead.
				isNetType(true);
				mGdvTypeAdp.setData(mPositions);
			} else {
				isNetType(false);
			}
		}
	};	
	private class LoadPositionTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			try {
				// mPositions is written here and read by the listener's success branch; an empty
				// list counts as FAILED.
				mPositions = bdLocationService.getTypeByHotArea(SmartComApplication.currentHotArea.getId());
				if (mPositions != null && mPositions.size() != 0) {
					result = TaskResult.OK;
				} else {
					result = TaskResult.FAILED;
				}
			}catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
	/**
	 * There is no network check here; onResume only calls this on its online branch.
	 */
	private void loadPosition(){
		LoadPositionTask task = new LoadPositionTask();
		TaskParams params = new TaskParams();
		task.setListener(LoadPositionTaskListener);
		task.execute(params);
	}
	private void loadHotData(){
		if(NetWorkUtil.isNetworkAvailable(mContext)){
			TaskParams params = new TaskParams();
			params.put("id", SmartComApplication.currentHotArea.getId());
			LoadHotTask task = new LoadHotTask();
			task.setListener(LoadHotTaskListener);
			task.execute(params);
		}else{
			ToastUtil.showNetWork(mContext);
		}
	}
	/**
	 * 获取公司ID
	 */	
	private TaskListener LoadCmpyIdListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		@Override
		public String getName() {
			return "LoadCmpyIdListener";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// On success the company id is written to preferences under propertyCompany_id;
				// commit writes synchronously.
				SharedPreferences.Editor editor1 = SmartComApplication.mPref.edit();//申请编辑权
				editor1.putString("propertyCompany_id", SmartComApplication.propertyCompanyId);
				editor1.commit();//提交
			}
		}
	};	
	private class LoadCmpyIdTask extends GenericTask {
		private String msg = "";
		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			try {
				String customerId = null;
				if(SmartComApplication.customer!=null)
					customerId = SmartComApplication.customer.getId();
				// The id is stored on the application before it is checked, so a null or empty
				// value is kept there as well and the result is FAILED.
				SmartComApplication.propertyCompanyId = bdLocationService.queryDataInHotArea(SmartComApplication.currentHotArea.getId(), customerId);
				if (SmartComApplication.propertyCompanyId != null && !"".equals(SmartComApplication.propertyCompanyId)) {
					result = TaskResult.OK;
				} else {
					result = TaskResult.FAILED;
				}
			}catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
	/**
	 * 获取公司ID
	 */
	private void loadProCmpyId(){
		LoadCmpyIdTask task = new LoadCmpyIdTask();
		TaskParams params = new TaskParams();
		task.setListener(LoadCmpyIdListener);
		task.execute(params);
		
	}
	
	final private int RESULT_OK = 3;
	/**
	 * Switches between the grid fed by fetched positions when true and the two fixed tile rows
	 * when false; exactly one of the two is visible after each call.
	 */
	private void isNetType(boolean falg){
		if(falg){
			gdvType.setVisibility(View.VISIBLE);
			tabType1.setVisibility(View.GONE);
			tabType2.setVisibility(View.GONE);
		}else{
			gdvType.setVisibility(View.GONE);
			tabType1.setVisibility(View.VISIBLE);
			tabType2.setVisibility(View.VISIBLE);
		}
	}
	
	private class SCategoryTask extends GenericTask{
		private String msg = "";
		public String getMsg() {
			return msg;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			try {
				// Builds the sentinel group first, so index 0 of the list is the all-suppliers
				// group with one second-level row of the same name, and the fetched groups follow
				// from index 1.
				HashMap<String, Object> m = new HashMap<String,Object>();
				m.put("cnameCn", "全部商家");
				List<Map<String,Object>> s_list = new ArrayList<Map<String,Object>>();
				HashMap<String, Object> m2 = new HashMap<String, Object>();
				m2.put("cnameCn", "全部商家");
				s_list.add(m2);
				m.put("ssecondcategories", s_list);
				sCategoryList.add(m);
				sCategoryList.addAll(supplierService.getSCategoryByHotArea(0, SmartComApplication.currentHotArea.getId()));
				// Publishing the list to the application lets later resumes skip this task; if the
				// fetch throws, the sentinel stays in the list, nothing is published and the
				// result is FAILED.
				SmartComApplication.SCategory = sCategoryList;
				result = TaskResult.OK;
			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
	

	public class LoadTask extends GenericTask{
		private String msg = "加载失败";
		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			try {
				// Cleared first so that a fetch that throws leaves null. A fetch that throws
				// returns FAILED; the listener turns a null backData into the end-of-list state.
				backData = null;
				String customerId = null;
				String hotAreaId = SmartComApplication.currentHotArea.getId();
				if(SmartComApplication.customer!=null)
					customerId = SmartComApplication.customer.getId();
				// Passes PAGE_SIZE and the current PAGE_NUM with the hot-area id and current
				// coordinates; customerId is null when no customer is set.
				backData = bdLocationService.getSupplierByType(customerId, PAGE_SIZE,PAGE_NUM,SmartComApplication.curLot,SmartComApplication.curLat
						,null,0,hotAreaId,"");
						result = TaskResult.OK;
			}catch (Exception e) {
					msg = e.getMessage();
					publishProgress(msg);
					result = TaskResult.FAILED;
			}
			return result;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	       boolean result = false;
	       switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first leaves search mode, restoring the normal header and hiding the overlay;
			// if only the overlay is showing, it is hidden; either case consumes the key by
			// returning true.
			if(allType.getVisibility()==View.GONE){
				allType.setVisibility(View.VISIBLE);
				search_supplier_edt_shangpin.setVisibility(View.VISIBLE);
				change_sj.setVisibility(View.GONE);
				frame_linear.setVisibility(View.GONE);
			}else if(frame_linear.getVisibility()==View.VISIBLE){				
					frame_linear.setVisibility(View.GONE);
			}else{
				// With nothing to close, the method returns false without handling the key.
				result = false;
				break;
			}
	        result = true;
			break;
           default:
			break;
		}
			
		return result; 	
	} 

}
