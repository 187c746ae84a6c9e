/*
 * Drives a home screen that lists nearby merchants page by page, with category shortcut tiles, a
 * two-level category popup, a keyword search, a rotating banner and a left sliding menu of account
 * and service entries. onCreate builds the sliding menu, the list header and footer and the popup,
 * and registers broadcast receivers that onDestroy unregisters. Each onResume loads only what is
 * still missing: the category tree (cached in SmartComApplication.MainCategory), the first
 * merchant page while mData is null, and banners while none are shown. It then refreshes badges,
 * user info and city text from SmartComApplication statics. Background work runs in GenericTask
 * subclasses, and their listeners write the results into activity fields once each task completes.
 */
package com.jalvilio.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.ASupAdapter;
import com.jalvilio.mobile.adapter.BannerAdp;
import com.jalvilio.mobile.adapter.ClasPopLeftAdapter;
import com.jalvilio.mobile.adapter.ClasPopRightAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.ExitActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Banner;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.module.AbListView;
import com.jalvilio.mobile.module.BadgeView;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.util.UpateVersion;
import com.jalvilio.mobile.util.Utils;
import com.jalvilio.mobile.view.ASouResultActivity;
import com.jalvilio.mobile.view.ATypeResultActivity;
import com.jalvilio.mobile.view.AppSettingActivity;
import com.jalvilio.mobile.view.ChangeAddressActivity;
import com.jalvilio.mobile.view.CityListActivity;
import com.jalvilio.mobile.view.ConvenienceActivity;
import com.jalvilio.mobile.view.LianTongActivity;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.MessageActivity;
import com.jalvilio.mobile.view.MyMemberCartActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.PropertyActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;
import com.jalvilio.mobile.view.ShopCartActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * Most choices leave this screen. Category tiles, popup choices and searches each start a result
 * activity instead of filtering this list. The one exception is the all-merchants popup entry,
 * which requests page one of this list again.
 */
public class AMainTabHostActivity extends Activity {
	/**
	 * LOAD_ONE is the value the listeners send to loadingHandler, which ignores the value and only
	 * closes the loading dialog.
	 */
	private static final int LOAD_ZERO = 0;
	private static final int LOAD_ONE = 1;
	private static final int LOAD_TWO = 2;
	private SupplierService supplierService;
	BDLocationService bdLocationService;
	PersonalService personalService;
	private TextView loadMore;
	/**
	 * Page size passed to getSupplierByCity. It is also the limit for a short final page: after
	 * the merge, a count of new items from 1 to 19 ends paging.
	 */
	final int PAGE_SIZE=20;
	/**
	 * One-based page that the next LoadSupplierTask requests. LoadSupplierListener advances it
	 * only after a page that does not end paging, and the all-merchants popup choice resets it to
	 * 1.
	 */
	int PAGE_NUM=1;
	TextView Credits;
	TextView nickName;
	ImageView menuPhoto;
	ImageView menuImg;
	TextView menuAreaName;
	LinearLayout changeAddress;
	RelativeLayout userLayout;
	private Button myPersonal;
	private Button shopCartLay;
	private Button productLay;
	private Button messageLay;
	private Button propertyLay;
	private Button liantongLay;
	private Button convenience;
	private Button aboutLay;
	private Button supupplierLay;
	FinalBitmap fb;
	Context mContext;
	BadgeView buyNumView=null;
	TextView cartNumTxt;
	ImageView cartImg;
	BadgeView perView=null;
	BadgeView psoView=null;
	BadgeView notiView=null;
	View header;
	ProgressBar popu_pb;
	/**
	 * Banner height in pixels, worked out in onCreate from the screen width at a 120:512 ratio and
	 * used by initBanner.
	 */
	int height; 
	int scrWidth;
	int scrHeight;
	double scale;
	private int SC_TYPE=0;
	//退出广播
	ExitActivity exitActivity;
	TextView txt;
	ProgressBar mProgressBar;
	// 获取ListView对应的id
	AbListView supplierLV ;
	// ListView对应的数据项
	private List<Supplier> resultSuppliers;
	private List<Supplier> backData=null;//存放加载后临时信息
	private List<Supplier> mData=null;//存放加载后全部信息
	private List<Supplier> typeSuppliers=null;
	ASupAdapter supplierAdapter;
	private SlidingMenu slidingMenu;
	/**
	 * Category tree. Each entry maps cnameCn to a first-level name and ssecondcategories to a list
	 * of maps for its second level. Index 0 is the all-merchants entry that SCategoryTask puts
	 * first.
	 */
	private List<HashMap<String, Object>> sCategoryList=null;
	LinearLayout supermarket;//购物导航
	LinearLayout education;// 教育亲子
	LinearLayout food;//美食餐饮
	LinearLayout life;//生活服务
	LinearLayout hairdressing;//医疗保健
	LinearLayout health;//健身休闲
	LinearLayout hotel;//酒店旅行
	LinearLayout more;//更多
	LinearLayout allType;//全部分类
	LinearLayout typeLay;
	/**
	 * Name of the chosen category, sent as the title of the result screen.
	 */
	private String scSelectId="";
	String Result_Txt="";
	TextView scTypeName;
    ImageView search_sj;
	EditText supplierEdt_sj;
    LinearLayout  search_supplier_edt_shangpin;
    LinearLayout change_sj;
    TextView change_sj_text;
    TextView city;
    LinearLayout frame_linear;
    String sigiletips;
    LinearLayout woLay;
    LinearLayout cmbLay;
    private ViewFlow viewFlow;
    /**
     * Starts empty so the first onResume starts a BannerTask. initBanner replaces it with the
     * fetched list, or leaves it null when none came back, so a later onResume tries again.
     */
    List<Banner> banners = new ArrayList<Banner>();
    BannerTask bannerTask; 
    private static final int[] ids = { R.drawable.advertising_default_1, R.drawable.advertising_default_2,
    	 R.drawable.advertising_default_3};
    
    
    /**
     * Runs after SCategoryTask. On success it hands the filled sCategoryList to both popup
     * adapters and hides the popup's progress bar. An empty list or a failure reports the task
     * message through TaskFeedback. Every path sends LOAD_ONE, so any open loading dialog is
     * closed.
     */
    private TaskListener sCategoryTaskListener = new TaskAdapter(){
        @Override
        public String getName() {
            return "";
        }
        
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                loadingHandler.sendEmptyMessage(LOAD_ONE);
              //给分类加适配器
                //左边
                iclasPopLeftAdapter.setDataList(sCategoryList);
              //右边
                iclasPopRightAdapter.setDataList(sCategoryList);
              //设置进度条消失
                popu_pb.setVisibility(View.GONE);
                if(sCategoryList==null||sCategoryList.size()<=0){
                	loadingHandler.sendEmptyMessage(LOAD_ONE);
                    TaskFeedback.getInstance(1, mContext).failed(((SCategoryTask)task).getMsg());
                }
            }
            else{
                loadingHandler.sendEmptyMessage(LOAD_ONE);
                TaskFeedback.getInstance(1, mContext).failed(((SCategoryTask)task).getMsg());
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
     * Only a successful BannerTask, one that left SmartComApplication.bannerPathq non-null, leads
     * to initBanner. A failure leaves banners as it was, so onResume tries again while no banner
     * has been shown.
     */
    private TaskListener bannerTaskListener = new TaskAdapter(){
        @Override
        public String getName() {
            return "bannerTaskListener";
        }
        
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
            	initBanner();
            }
        }
        
        @Override
        public void onPreExecute(GenericTask task) {
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		mContext = this;
		loadingDialog = new LoadingDialog(this);
		supplierService = new SupplierService(this);
		bdLocationService = new BDLocationService(this);
		personalService = new PersonalService(this);
		// The screen size is read once here for the banner height; the popup and menu sizes query
		// the display again when they are built.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		scrWidth = wm.getDefaultDisplay().getWidth();
		scrHeight = wm.getDefaultDisplay().getHeight();
		// Ratio 120/512 = 0.234375. On a 1080-pixel-wide screen the banner height is round(1080 ×
		// 0.234375) = round(253.125) = 253 pixels.
		scale=1.0*120/512;
		height = (int) Math.round(scrWidth*scale);
		// Shared image loader for the avatar in the sliding menu; a failed load shows
		// main_menu_photo.
		fb =FinalBitmap.create(mContext);
		fb.configLoadfailImage(R.drawable.main_menu_photo);
		//注册退出广播
		exitActivity = new ExitActivity(this, this);
		exitActivity.registBroad(ExitActivity.FINISH_ACTIVITY);
		// setMenu finds the menu views and creates the badges. It has to run here because
		// onResume, isMyPush and the receivers write into nickName, Credits, menuPhoto, menuImg
		// and the badges.
		setMenu();
		initView();
		//版本更新
		UpateVersion updata = new UpateVersion(this);
		updata.updateVersion(false);
		// Four app-internal actions. action.customer refreshes the menu header, and the three push
		// actions show menu badges. Each registration here is matched by an unregisterReceiver in
		// onDestroy, and both places must change together.
		IntentFilter supplierFilter = new IntentFilter();
        supplierFilter.addAction("action.customer");
        registerReceiver(customerBroadcast, supplierFilter);
        IntentFilter perFilter = new IntentFilter();
        perFilter.addAction("action.mypush.property");
        registerReceiver(propertyPushBroadcast, perFilter);
        IntentFilter psoFilter = new IntentFilter();
        psoFilter.addAction("action.mypush.mypersonal");
        registerReceiver(mypersonalPushBroadcast, psoFilter);
        IntentFilter notailFilter = new IntentFilter();
        notailFilter.addAction("action.mypush.notail");
        registerReceiver(notailPushBroadcast, notailFilter);
	}

    
	/**
	 * Sets up the main list and the search bar. The merchant list gets the a_one_title header
	 * above it (category tiles plus the banner frame) and a tap-to-load footer below it. Its
	 * adapter starts with mData still null until the first page arrives. The search area switches
	 * between browsing (category button and product search visible, overlay hidden) and editing
	 * (city-scope toggle and dimming overlay visible).
	 */
	private void initView(){
		cartNumTxt = (TextView)  findViewById(R.id.shopping_cart_result_tv);
		cartImg = (ImageView) findViewById(R.id.shopping_img_cart);
		cartImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopCartActivity.class);
				startActivity(intent);
			}
		});
		cartNumTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopCartActivity.class);
				startActivity(intent);
			}
		});
		city=(TextView)findViewById(R.id.city);
		woLay = (LinearLayout) findViewById(R.id.woLay);
		cmbLay = (LinearLayout) findViewById(R.id.cmbLay);
		lyHe = (LinearLayout) findViewById(R.id.heLay);
		woLay.setVisibility(View.GONE);
		cmbLay.setVisibility(View.GONE);
		lyHe.setVisibility(View.GONE);
		lyHe.setVisibility(View.VISIBLE);
		scTypeName=(TextView)findViewById(R.id.sctype_name);
		header =getLayoutInflater().inflate(R.layout.a_one_title, null);
		txt = (TextView)header.findViewById(R.id.txt);//定位地址
        Drawable img_off=getResources().getDrawable(R.drawable.location_icon);
        img_off.setBounds(0, 0,img_off.getMinimumWidth(),img_off.getMinimumHeight());
        txt.setCompoundDrawables(img_off, null, null, null);
        // Shows the located address from SmartComApplication, or a failure text when it is null or
        // empty. It is set only here, not on resume.
        txt.setText(SmartComApplication.locationAddress!=null&&!"".equals(SmartComApplication.locationAddress)?SmartComApplication.locationAddress:"定位失败");
        header.findViewById(R.id.signle).setVisibility(View.GONE);
        supermarket = (LinearLayout) header.findViewById(R.id.supermarket);//购物导航
        education=(LinearLayout)header.findViewById(R.id.education);// 教育亲子
        food=(LinearLayout)header.findViewById(R.id.food);//美食餐饮
        hairdressing = (LinearLayout) header.findViewById(R.id.hairdressing);//医疗保健
        health=(LinearLayout)header.findViewById(R.id.health);//健身休闲
        hotel=(LinearLayout)header.findViewById(R.id.hotel);//酒店旅行
        life=(LinearLayout)header.findViewById(R.id.life);//生活服务
        more=(LinearLayout)header.findViewById(R.id.more);//更多
        supermarket = (LinearLayout) header.findViewById(R.id.supermarket);//购物导航
        supplierLV = (AbListView) findViewById(R.id.tab_firt_supplier_list);
        supplierLV.setCacheColorHint(0x0fff);
    	// Header and footer are added before setAdapter, because older Android versions reject
    	// addHeaderView on a ListView that already has an adapter. The header also holds the
    	// banner frame that initBanner fills later.
    	supplierLV.addHeaderView(header);
        // 进行上拉滑动的时候需要获取FootView
  		View footView = getLayoutInflater().inflate(R.layout.order_footer_view,null);
  		loadMore = (TextView)footView.findViewById(R.id.order_list_footer_loading_text);
  		loadMore.setText("点击加载更多");
  		supplierLV.addFooterView(footView);
  		// mData is still null here; LoadSupplierListener later passes the merged list through
  		// setList.
  		supplierAdapter = new ASupAdapter(mData, this);
  		supplierLV.setAdapter(supplierAdapter);
        allType=(LinearLayout)findViewById(R.id.main_supplier_all_type);
        // The popup is built once, here. showPop and the item listeners reuse ipopupwindow and the
        // two list views created for it.
        initpopupwindow(allType);
        search_sj= (ImageView)findViewById(R.id.main_search_shangjia);
        supplierEdt_sj = (EditText)findViewById(R.id.search_supplier_edt_shangjia);
        search_supplier_edt_shangpin= (LinearLayout)findViewById(R.id.search_supplier_edt_shangpin);
        change_sj= (LinearLayout)findViewById(R.id.shangjia_shequ_quancheng);
        change_sj_text=(TextView)findViewById(R.id.shangjia_shequ_quancheng_text);
        change_sj_text.setText("全城");
        
        frame_linear=(LinearLayout)findViewById(R.id.frame_linear);
        // Alpha 100 out of 255 makes the overlay background about 39% opaque. It dims the list
        // while the search field is being edited, and tapping it returns to browsing.
        frame_linear.getBackground().setAlpha(100); //遮罩层
        frame_linear.setVisibility(View.GONE);
     // 添加软键盘监听事件
		supplierEdt_sj.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the ACTION_DOWN of Enter, so one key press searches once. Returning
				// false lets the field still handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String keyword = supplierEdt_sj.getText().toString();
	        		if(AuthInputUtil.empty(keyword)){
	        		    ToastUtil.showToast(mContext, "请输入关键字");
	        		}else{
	        			souSuppliers(keyword);
	        			frame_linear.setVisibility(View.GONE);
	    	            allType.setVisibility(View.VISIBLE);
	    	            search_supplier_edt_shangpin.setVisibility(View.VISIBLE);
	    	            change_sj.setVisibility(View.GONE);
	    				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	    			    if (imm.isActive()) {  
	    			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
	    			    } 
	    			    // Records that the search came from the keyboard. The click listener below
	    			    // uses this flag to skip one click and then clears it.
	    			    isKeycodeSearch = true;
	        		}
				}
				return false;
			}
		
		});
	    // Any focus change, gained or lost, switches to the editing layout, because hasFocus is
	    // not checked.
	    supplierEdt_sj.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	         @Override
	        public void onFocusChange(View v, boolean hasFocus) {
		          allType.setVisibility(View.GONE);
		          search_supplier_edt_shangpin.setVisibility(View.GONE); 
		          change_sj.setVisibility(View.VISIBLE);
		          frame_linear.setVisibility(View.VISIBLE);
	        }
        });
	    // Example: after an Enter search isKeycodeSearch is true, so the first click only resets
	    // it and the layout stays in browsing; the next click switches to editing.
	    supplierEdt_sj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
	    // Tapping the overlay leaves editing and closes the soft keyboard, the same end state as a
	    // finished search.
	    frame_linear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 frame_linear.setVisibility(View.GONE);
		         allType.setVisibility(View.VISIBLE);
		         search_supplier_edt_shangpin.setVisibility(View.VISIBLE);
		         change_sj.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			    if (imm.isActive()) {  
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			    } 
			}
		});
	    frame_linear.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	         @Override
	        public void onFocusChange(View v, boolean hasFocus) {
		         frame_linear.setVisibility(View.GONE);
		         allType.setVisibility(View.VISIBLE);
		         search_supplier_edt_shangpin.setVisibility(View.VISIBLE);
		         change_sj.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				    if (imm.isActive()) {  
				        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				    } 
	        }
	    });
	    // The category button and the more tile open the same popup, anchored below allType.
	    allType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPop(v);
			}
		});
	    // The search icon does what Enter does, except that it does not set isKeycodeSearch.
	    search_sj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyword = supplierEdt_sj.getText().toString();
        		if(AuthInputUtil.empty(keyword)){
        		    ToastUtil.showToast(mContext, "请输入关键字");
        		}else{
        			souSuppliers(keyword);
        			allType.setVisibility(View.VISIBLE);
		            search_supplier_edt_shangpin.setVisibility(View.VISIBLE);
		            change_sj.setVisibility(View.GONE);
		            frame_linear.setVisibility(View.GONE);
		            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        		    if (imm.isActive()) {  
        		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
        		    } 
        		}
			}
		});
	    city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	Intent intent=new Intent(mContext,CityListActivity.class);
		    	startActivity(intent);
			}
		});
	    initListener();
	}
    

    /**
     * Attaches listeners to the header tiles and the footer. Each tile stores its SC_TYPE and
     * title, then opens ATypeResultActivity through loadSupplier with rank 0 and its id as a
     * string; for example, the food tile sends key "3". The more tile opens the category popup
     * instead, and the footer asks loadData for the next page.
     */
    private void initListener(){
    	search_supplier_edt_shangpin.setOnClickListener(new View.OnClickListener() {//跳转到购物预览
			public void onClick(View v) {
		    	Intent intent = new Intent(mContext, ProuuctListActivity.class);
		    	SmartComApplication.productFlag = true;
		    	intent.putExtra("isCity", true);
		    	startActivity(intent);
			}
		});
        education.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			 SC_TYPE=4;
			 scSelectId="教育亲子";
		     loadSupplier("4",0,scSelectId);
			}
		});
        food.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			 SC_TYPE=3;
			 scSelectId="美食餐饮";
		     loadSupplier("3",0,scSelectId);
			}
		});
        hairdressing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			 SC_TYPE=5;
			 scSelectId="医疗保健";
		     loadSupplier("5",0,scSelectId);
			}
		});
        health.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			 SC_TYPE=1;
			 scSelectId="健身休闲";
		     loadSupplier("1",0,scSelectId);
			}
		});
        hotel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			 SC_TYPE=6;
			 scSelectId="酒店旅行";
		     loadSupplier("6",0,scSelectId);
			}
		});
        life.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			 SC_TYPE=2;
			 scSelectId="生活服务";
		     loadSupplier("2",0,scSelectId);
			}
		});
        supermarket.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			 SC_TYPE=7;
			 scSelectId="购物";
		     loadSupplier("7",0,scSelectId);
			}
		});
        more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SC_TYPE=0;
				showPop(allType);
			}
		});
        loadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
    }
	//判断是不是在搜索
    boolean isKeycodeSearch = false;
	/**
	 * Builds the category popup: a left list of first-level names and a right list of second-level
	 * names, both backed by sCategoryList. The progress bar stays visible unless the category
	 * cache already has entries; sCategoryTaskListener hides it once loading ends. The right
	 * list's listener keeps the anchor view and the popup, so a second-level tap can dismiss it.
	 */
	public  void initpopupwindow(View btn) {//初始化popupwindow
		 //获取自定义的布局文件popupwindow.xml
		 View popupwindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_for_clas, null);
		 //初始化第一块的界面
		 popu_pb = (ProgressBar)popupwindow.findViewById(R.id.popu_pb);
		 if(SmartComApplication.MainCategory!=null&&SmartComApplication.MainCategory.size()>0)
		  popu_pb.setVisibility(View.GONE);
			lv_cla_area=(ListView) popupwindow.findViewById(R.id.lv_cla_area);
			lv_cla_area_next=(ListView) popupwindow.findViewById(R.id.lv_cla_area_next);
			lv_cla_area.setCacheColorHint(0);
			lv_cla_area_next.setCacheColorHint(0);
			// Both adapters get one twelfth of the display height as a size argument, for example
			// 160 on a 1920-pixel-tall display. The right adapter starts on first-level index 0.
			iclasPopRightAdapter=new ClasPopRightAdapter(sCategoryList, mContext, 0,this.getWindowManager().getDefaultDisplay().getHeight()/12,false);
			lv_cla_area_next.setAdapter(iclasPopRightAdapter);
			iclasPopLeftAdapter=new ClasPopLeftAdapter(sCategoryList,mContext,this.getWindowManager().getDefaultDisplay().getHeight()/12,false);
			lv_cla_area.setAdapter(iclasPopLeftAdapter);
			// The popup is as wide as the display and half as tall, for example 1080 × 960 on a
			// 1080 × 1920 display. A PopupWindow closes on an outside touch only when it has a
			// background drawable, so the background, outside touch and focus settings below
			// together let an outside tap or the back key close it and fire MyOnDismissListener.
			ipopupwindow = new PopupWindow(popupwindow,this.getWindowManager().getDefaultDisplay().getWidth(),this.getWindowManager().getDefaultDisplay().getHeight()/2);
		    //设置PopupWindow背景
			ipopupwindow.setBackgroundDrawable(new BitmapDrawable());
			//外部dismiss
			ipopupwindow.setOutsideTouchable(true);
			//设置PopupWindow是否可以获得焦点，获得焦点后，点击后退等按键时也只会影响该PopupWindow。
			ipopupwindow.setFocusable(true);
		    //设置消失事件
			ipopupwindow.setOnDismissListener(new MyOnDismissListener());
			lv_cla_area.setOnItemClickListener(new MyItemClickListener());
			//二级分类点击事件
			lv_cla_area_next.setOnItemClickListener(new MySubItemClickListener(btn,ipopupwindow));
	}
	/**
	 * True only between a second-level tap and the next first-level tap. MyOnDismissListener reads
	 * it to tell whether the pending first-level index was committed.
	 */
	boolean isRightAdapterChose =false;//点击右侧adapter的标志位
	/**
	 * Rebuilds both adapters from sCategoryList with the committed pos_one and pos_two
	 * highlighted. A first-level tap that was never followed by a second-level tap therefore does
	 * not show when the popup reopens. It also shows the dimming overlay, which
	 * MyOnDismissListener hides again.
	 */
	public void showPop(View v){//显示popwindow
		//为popwindow中lv的适配器
		iclasPopLeftAdapter=new ClasPopLeftAdapter(sCategoryList,mContext,this.getWindowManager().getDefaultDisplay().getHeight()/12,false);
		iclasPopLeftAdapter.setSelectedPosition(pos_one);
		lv_cla_area.setAdapter(iclasPopLeftAdapter);
		iclasPopRightAdapter=new ClasPopRightAdapter(sCategoryList, mContext, pos_one,this.getWindowManager().getDefaultDisplay().getHeight()/12,false);
		iclasPopRightAdapter.setSelectedPosition(pos_two);
		lv_cla_area_next.setAdapter(iclasPopRightAdapter);
		ipopupwindow.update();
		ipopupwindow.showAsDropDown(v);
		frame_linear.setVisibility(View.VISIBLE);
	}
	/**
	 * True until the first second-level choice. While it is true, choosing the same pair again
	 * still loads.
	 */
	boolean isloadSupplier=true;
    /**
     * Committed selection: pos_one is the first-level index and pos_two the second-level index,
     * where -1 means no child chosen. They are static, so the selection outlives this activity
     * instance within the same process.
     */
    private static int pos_one=0,pos_two=-1;
    /**
     * First-level index tapped in the popup but not yet committed; MySubItemClickListener copies
     * it into pos_one.
     */
    private static int pos_one_temp;
	/**
	 * Hides the overlay on every dismissal, whether or not a choice was made.
	 */
	class MyOnDismissListener implements PopupWindow.OnDismissListener{//popwindow消失的时候
		@Override
		public void onDismiss() {
			// Dismissed without a second-level choice, so the pending first-level tap falls back
			// to the committed first-level index.
			if(!isRightAdapterChose){
				pos_one_temp=pos_one;
			}
		   frame_linear.setVisibility(View.GONE);
		}
		
		
	}
	//---点击lv具体的item时触发
	class MyItemClickListener implements AdapterView.OnItemClickListener{
		/**
		 * A first-level tap only previews: it highlights the row, records pos_one_temp and
		 * rebuilds the right list for that row. Example with pos_one 0 and pos_two 1: tapping row
		 * 2 shows row 2's children with nothing highlighted, and tapping back on row 0 highlights
		 * child 1 again.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			//设置索引项
			iclasPopLeftAdapter.setSelectedPosition(position);
			// Invalidating the data makes the left list redraw with the new highlight.
			iclasPopLeftAdapter.notifyDataSetInvalidated();
			pos_one_temp=position;
			//为右侧lv设置适配器
		    iclasPopRightAdapter=new ClasPopRightAdapter(sCategoryList,mContext,position,getWindowManager().getDefaultDisplay().getHeight()/12,false);
		    if(pos_one_temp==pos_one){
		    	iclasPopRightAdapter.setSelectedPosition(pos_two);
		    }
			lv_cla_area_next.setAdapter(iclasPopRightAdapter);
		  	// A new first-level row has no second-level choice yet, so a dismissal now sends
		  	// pos_one_temp back to pos_one.
		  	isRightAdapterChose=false;
		}
	}
	
	//---点击lv具体的item时触发
        class MySubItemClickListener implements AdapterView.OnItemClickListener{
        LinearLayout btn;
        PopupWindow pop;
        public MySubItemClickListener(View v,PopupWindow pop){
        	btn=(LinearLayout)v;
        	this.pop=pop;
        }
        
		/**
		 * Commits a second-level tap and loads its merchants. Trace from pos_one 0 and pos_two -1:
		 * tapping left row 2 and then right row 1 gives pos_one 2 and pos_two 1. Tapping right row
		 * 1 again under the same row returns early, because isloadSupplier is false after the
		 * first load.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Must be set before dismiss(). The dismiss listener runs inside pop.dismiss() and
			// would otherwise reset pos_one_temp to pos_one before it is read below.
			isRightAdapterChose=true;
			pop.dismiss();
			// A different first-level row always commits both indexes. Within the same row, only a
			// different child, or the first choice since start, goes on to load.
			if(pos_one!=pos_one_temp){
				pos_one=pos_one_temp;
				pos_two=position;
		  	}else{
		  		if(pos_two==position&&!isloadSupplier)//如果前后两分类相同，那么就不重新加载，除非是第一次进入界面
		  		 return;
		  		pos_two=position;
		  	}
			isloadSupplier=false;
			// The title shown and sent is the first-level name at the committed pos_one, not the
			// child's name.
			String name=sCategoryList.get(pos_one).get("cnameCn").toString();
			scTypeName.setText(name);
			supplierEdt_sj.setText("");
			scSelectId=name;
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			Result_Txt = scSelectId;//设置标题
			// The all-merchants entry from SCategoryTask has no id, so it requests page one of
			// this screen's own list instead of opening a result screen.
			if(name.equals("全部商家")){
				PAGE_NUM = 1;
				loadData();
			}else{
				//有二级目录的加载二级目录
				List<Map<String, Object>> list=(List<Map<String,Object>>)sCategoryList.get(pos_one).get("ssecondcategories");
				// For other rows, the child's id from ssecondcategories goes to
				// ATypeResultActivity with type_rank 2; the header tiles send 0.
				String id_two=(String)list.get(position).get("id");
				loadSupplier(id_two,2,Result_Txt);
			}
		}
		else {
			ToastUtil.showNetWork(mContext);
            }
	  }
	}
	ClasPopLeftAdapter iclasPopLeftAdapter;
	ClasPopRightAdapter iclasPopRightAdapter;
	PopupWindow ipopupwindow;
	ListView lv_cla_area;//一级分类
	ListView lv_cla_area_next;//二级分类
	
	/**
	 * 搜索商家
	 */
	protected void souSuppliers(String key) {
		// Callers have already rejected an empty keyword. Without a network, this shows only the
		// network toast and opens nothing.
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			Result_Txt = "搜索结果";//设置标题
			Intent intent = new Intent(mContext, ASouResultActivity.class);
			intent.putExtra("key", key);
			startActivity(intent);
		} else {
			ToastUtil.showNetWork(mContext);
		}
	}	
	
	/**
	 * 加载某一类商家
	 * 
	 */
	private void loadSupplier(String id,int type,String title) {
		// Sends id as key, type as type_rank and title as title to ATypeResultActivity. The search
		// text is cleared even when there is no network and nothing opens.
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			Intent intent = new Intent(AMainTabHostActivity.this,ATypeResultActivity.class);
			intent.putExtra("key", id);
			intent.putExtra("type_rank", type);
			intent.putExtra("title", title);
			startActivity(intent);
		}else {
			ToastUtil.showNetWork(mContext);
		}
		supplierEdt_sj.setText("");
	}
	
	/**
	 * 根据定位信息 分页获取商家 
	 *
	 */
	private class LoadSupplierTask extends GenericTask {
		private String msg = "";
		private List<Supplier> pageData = null;
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// pageData belongs to this task. LoadSupplierListener copies it into backData on
				// the UI thread after the task completes.
				pageData = null;
				String createCustomerId = null;
				if(SmartComApplication.customer!=null){
					createCustomerId = SmartComApplication.customer.getId();
				}
				pageData = bdLocationService.getSupplierByCity(createCustomerId,PAGE_SIZE,PAGE_NUM,SmartComApplication.curLot,SmartComApplication.curLat);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	LinearLayout lyGr;
	LinearLayout lyHe;
	/**
	 * Closes the loading dialog first, on every outcome. Success shows the text returned by the
	 * sign-in call. On failure, the task message is compared with three codes: 10000 starts
	 * AutoLoginUtil.login, 10002 and 10003 show fixed toasts, and any other message shows nothing.
	 */
	private TaskListener SignleListener= new TaskAdapter(){
		@Override
		public String getName() {
			return "SignleListener";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(LOAD_ONE);
			if (result == TaskResult.OK) {
				ToastUtil.showToast(mContext, sigiletips);
			}else{
				String str = ((SignleTask)task).getMsg();
				if ("10000".equals(str)) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}else if("10002".equals(str)){
					ToastUtil.showToast(mContext, "系统繁忙请稍后重试");
				}else if("10003".equals(str)){
					ToastUtil.showToast(mContext, "今天已经签过到了");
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
	/**
	 * Calls PersonalService.signle with the customer id, the app version and the device id, and
	 * stores the reply in sigiletips for SignleListener. A null or empty reply is FAILED with msg
	 * still empty, so the listener shows no toast. It needs a logged-in customer, which onSign
	 * checks before starting it.
	 */
	private class SignleTask extends GenericTask {
		private String msg="";
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				sigiletips = new PersonalService(mContext).signle(
						SmartComApplication.customer.getId(), SmartComApplication.VERSION, SmartComApplication.DEVICE_ID);
				if (sigiletips != null && !"".equals(sigiletips)) {
					return TaskResult.OK;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
			}
			return TaskResult.FAILED;
		}
	}
	// 加载更多数据
	private TaskListener LoadSupplierListener = new TaskAdapter() {
		// Merges a fetched page into mData and sets the footer text and whether it can be clicked.
		@Override
		public String getName() {
			return "LoadSupplierListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				backData = ((LoadSupplierTask) task).pageData;
				if (backData != null && backData.size() != 0) {
					// Page items whose id is already in mData are skipped and lower backCnt; the
					// others are appended, so mData keeps the order in which items were first
					// seen. With PAGE_SIZE 20 and no repeats, a full page of 20 advances PAGE_NUM
					// and keeps the footer active. A page of 7 shows the end text and disables the
					// footer.
					int backCnt = backData.size();
					if(mData!=null&&mData.size() != 0){
						for (int i = 0; i < backCnt; i++) {
							boolean isHere = false;
							for (int j = 0; j < mData.size(); j++) {
								String id_key = mData.get(j).getId();
								if (backData.get(i).getId().equals(id_key)) {
									backCnt--;
									isHere = true;
									break;
						        }else{
						        	isHere = false;
						        }
						}
							if(!isHere){
								mData.add(backData.get(i));
								}
				}
					}else{
						// The first page creates mData. mData stays null until a non-empty page
						// arrives, and onResume keeps requesting while it is null.
						mData = new ArrayList<Supplier>();
						mData.addAll(backData);
					}
					// 说明没有更多数据
					if (backCnt > 0 && backCnt < PAGE_SIZE) {
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					} else {
						PAGE_NUM++;
						loadMore.setText("点击加载更多");
						loadMore.setEnabled(true);
					}
					supplierAdapter.setList(mData);
				}else{
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}

			} else {
				// On failure the footer stays clickable and PAGE_NUM is unchanged, so the next tap
				// requests the same page again.
				loadMore.setText("点击加载更多");
				loadMore.setEnabled(true);
				TaskFeedback.getInstance(1, mContext).failed(
						((LoadSupplierTask) task).getMsg());
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// Shown while the request runs; onPostExecute always replaces it.
			loadMore.setText("正在加载...");
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};
	/**
	 * On action.customer, refreshes the menu header from SmartComApplication.customer, which is
	 * read without a null check, so a customer must be set when this action arrives.
	 */
	private BroadcastReceiver customerBroadcast = new BroadcastReceiver() {
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("action.customer")) {
			nickName.setText(SmartComApplication.customer.getNickName());
			Credits.setText(SmartComApplication.customer.getCreditPoint()+"积分");
			}
		}
	};
	/**
	 * Drops the category list and rebuilds the popup. Both adapters start with a null list until
	 * showPop or sCategoryTaskListener gives them the current one.
	 */
	public void ChangePopuView(){
		sCategoryList=null;
		initpopupwindow(allType);
	}
	/**
	 * Fetches banners into SmartComApplication.bannerPathq. A non-null reply, even an empty one,
	 * is OK; an exception or a null reply is FAILED, and no message is kept.
	 */
	private class BannerTask extends GenericTask {
    	private String msg="";
		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult _taskResult = TaskResult.FAILED;
			try {
				SmartComApplication.bannerPathq = new SupplierService(mContext).getBannerByHotArea("",5);
				if (SmartComApplication.bannerPathq!=null) {
					_taskResult = TaskResult.OK;
				}
			} catch (Exception e) {
				_taskResult = TaskResult.FAILED;
			}
			return _taskResult;
    	}
    }
	/**
	 * Shows bannerPathq in the header's ViewFlow. banners is nulled first, so an empty or missing
	 * list leaves it null and the next onResume starts another BannerTask. Otherwise the frame
	 * gets the height worked out in onCreate, the adapter and indicator are attached, and
	 * automatic flipping starts. The value 3000 is passed both as the time span and as the start
	 * selection.
	 */
	private void initBanner(){
		banners = null;
		if(SmartComApplication.bannerPathq==null || SmartComApplication.bannerPathq.size()==0)return;
		this.banners = SmartComApplication.bannerPathq;
		FrameLayout layout = (FrameLayout) header.findViewById(R.id.framelayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		layout.setLayoutParams(params);	
		this.viewFlow = (ViewFlow) header.findViewById(R.id.viewflow);
		this.viewFlow.setAdapter(new BannerAdp(this,banners,height));		
		this.viewFlow.setmSideBuffer(banners.size());		
		CircleFlowIndicator indic = (CircleFlowIndicator) header.findViewById(R.id.viewflowindic);
		this.viewFlow.setFlowIndicator(indic);
		this.viewFlow.setTimeSpan(3000);
		this.viewFlow.setSelection(3000); // 设置初始位置
		this.viewFlow.startAutoFlowTimer(); // 启动自动播放
	}
	/**
	 * Each push receiver switches the menu button to menu_sel when SmartComApplication.isMenu is
	 * set, then shows one badge. This one shows notiView on the entry relabelled as campus
	 * service.
	 */
	private BroadcastReceiver notailPushBroadcast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.mypush.notail")) {
				if (SmartComApplication.isMenu) {
					menuImg.setImageResource(R.drawable.menu_sel);
				}
				notiView.show();
			}
		}
	};
	/**
	 * Shows psoView with empty text on the personal-info entry.
	 */
	private BroadcastReceiver mypersonalPushBroadcast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.mypush.mypersonal")) {
				if (SmartComApplication.isMenu) {
					menuImg.setImageResource(R.drawable.menu_sel);
				}
				psoView.setText("");
				psoView.show();
			}
		}
	};
	/**
	 * Shows perView on the message entry; its text is a single space, unlike the empty text of the
	 * other badges.
	 */
	private BroadcastReceiver propertyPushBroadcast = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.mypush.property")) {
				if (SmartComApplication.isMenu) {
					menuImg.setImageResource(R.drawable.menu_sel);
				}
				perView.setText(" ");
				perView.show();
			}
		}
	};
	/**
	 * 设置滑动菜单
	 * */
	private void setMenu(){
		// Builds the left sliding menu at 80% of the display width, for example 864 pixels on a
		// 1080-pixel display. It opens from an edge swipe or the menu button. It finds every menu
		// view used later by onResume, isMyPush and the receivers, relabels the property entry,
		// creates the cart-count badge and then calls setBadgeView for the push badges.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		width = (int) (width * 0.8);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT); // 从左侧划出
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN); // 边缘触摸划出
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width); // 设置阴影图片的宽度
		slidingMenu.setShadowDrawable(R.drawable.shadow); // 设置阴影图片
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset); // 设置划出时主页面显示的剩余宽度
		slidingMenu.setBehindWidth(width);
		slidingMenu.setFadeDegree(0.35f); // 设置淡入淡出的比例
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT); // 附加到哪个Activity上面
		slidingMenu.setMenu(R.layout.jalvilio_menu);
		menuImg = (ImageView) findViewById(R.id.main_menu);
		menuImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});
		ImageView icon = (ImageView) slidingMenu.findViewById(R.id.menu_app_icon);
		icon.setImageResource(R.drawable.app_logo_he);
		nickName = (TextView)slidingMenu.findViewById(R.id.menu_nickname);
		menuPhoto = (ImageView) slidingMenu.findViewById(R.id.menu_user_photo);
		menuAreaName = (TextView)slidingMenu.findViewById(R.id.menu_hotAreaName);
		Credits=(TextView)slidingMenu.findViewById(R.id.menu_Credits);
		changeAddress = (LinearLayout) slidingMenu.findViewById(R.id.menu_change_address);
		userLayout = (RelativeLayout) slidingMenu.findViewById(R.id.menu_user);
		supupplierLay = (Button) slidingMenu.findViewById(R.id.menuList_supplier);//商家列表
		productLay=(Button)slidingMenu.findViewById(R.id.menuList_product);//购物导航
		supupplierLay.setFocusable(true);
		messageLay = (Button) slidingMenu.findViewById(R.id.menuList_cxmsg);
		propertyLay = (Button) slidingMenu.findViewById(R.id.menuList_property);//校园服务
		propertyLay.setText("校园服务");
		perView = new BadgeView(mContext,messageLay);
		perView.setGravity(Gravity.RIGHT);
		perView.setPadding(0, 20, 10, 10);
		perView.setBackgroundResource(R.drawable.alertsign);
		perView.setBadgePosition(4);
		convenience=(Button)slidingMenu.findViewById(R.id.menuList_bianmin);
		liantongLay=(Button)slidingMenu.findViewById(R.id.menuList_liantong);
		myPersonal = (Button) slidingMenu.findViewById(R.id.menuList_myPersonal);
	    shopCartLay=(Button)slidingMenu.findViewById(R.id.menuList_shopCart);
	    // Cart badge: grey text on a transparent background. onResume sets its count or hides it.
	    buyNumView=new BadgeView(mContext,shopCartLay);
		buyNumView.setTextColor(Color.GRAY);
		buyNumView.setTextSize(14);
		buyNumView.setBackgroundColor(Color.TRANSPARENT);
		buyNumView.setGravity(Gravity.RIGHT);
		buyNumView.setBadgePosition(6);	
		aboutLay = (Button) slidingMenu.findViewById(R.id.menuList_about);
		menuOnClickListener();
		setBadgeView();
	}
	/**
	 * Creates the three push badges as 10 × 10 markers with empty text: perView on the message
	 * entry, psoView on the personal entry and notiView on the property entry. isMyPush and the
	 * push receivers decide when each one shows.
	 */
	private void setBadgeView(){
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
	 * Styles the merchant entry as selected, with white text and the shangjia_sel icon, and every
	 * other menu entry with the plain rounded background.
	 */
	private void setMenuBackGround(){
		supupplierLay.setPadding(10, 0, 0, 0);
		supupplierLay.setBackgroundResource(R.drawable.menu_circle_corner_select);
		supupplierLay.setTextColor(Color.WHITE);
		Drawable img_off=getResources().getDrawable(R.drawable.shangjia_sel);
        img_off.setBounds(0, 0,img_off.getMinimumWidth(),img_off.getMinimumHeight());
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
	/**
	 * Syncs the badges with the push flags on each onResume. NotiTotals at 1 shows notiView, a
	 * non-zero message flag shows perView, and coupon or msg at 1 shows psoView. The menu button
	 * gets its plain icon back only when the coupon, msg and message flags are all 0 and isMenu is
	 * set.
	 */
	private void isMyPush(){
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
		if (SmartComApplication.isMyPush_coupon==1 || SmartComApplication.isMyPush_msg==1) {
			psoView.show();
		} else {
			psoView.hide();
		}
		if(SmartComApplication.isMyPush_coupon == 0 && SmartComApplication.isMyPush_msg == 0 && SmartComApplication.isMyPush_message == 0
				 && SmartComApplication.isMenu){
			menuImg.setImageResource(R.drawable.smart_main_menu);	
		}
	}
	/**
	 * Entries that need an area send the user to ChangeAddressActivity while
	 * SmartComApplication.currentHotArea is null, and open their own screen otherwise. The profile
	 * entries open LoginActivity while no customer is set. Both address entries start
	 * ChangeAddressActivity with request code 13.
	 */
	private void menuOnClickListener(){
		changeAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChangeAddressActivity.class);
				startActivityForResult(intent, 13);
			}
		});
		menuAreaName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChangeAddressActivity.class);
				startActivityForResult(intent, 13);
			}
		});
		userLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    Intent intent=new Intent();
			    if(SmartComApplication.customer==null){
			  	intent.setClass(AMainTabHostActivity.this,LoginActivity.class);
			  	startActivity(intent);
			    }else{
			  	intent.setClass(mContext,MyPersonalActivity.class);
			  	startActivity(intent);
			    }
			}
		});
		// Switching to the merchant home finishes this activity, so back does not return here.
		supupplierLay.setOnClickListener(new View.OnClickListener() {//跳转
			public void onClick(View view) {
				if (SmartComApplication.currentHotArea == null) {
					Intent i1 = new Intent(mContext, ChangeAddressActivity.class);
					startActivity(i1);
				} else {
					Intent intent = new Intent(mContext, MainTabHostActivity.class);
					startActivity(intent);
				    finish();
				}
			}
		});
		productLay.setOnClickListener(new View.OnClickListener() {//跳转到购物预览
			public void onClick(View view) {
				if (SmartComApplication.currentHotArea == null) {
					Intent i1 = new Intent(mContext, ChangeAddressActivity.class);
					startActivity(i1);
				} else {
			    	Intent intent = new Intent(mContext, ProuuctListActivity.class);
			    	SmartComApplication.productFlag = true;
			    	intent.putExtra("isCity", true);
			    	startActivity(intent);
				}
			}
		});
		messageLay.setOnClickListener(new View.OnClickListener() {//我的消息
			public void onClick(View view) {
				if (SmartComApplication.currentHotArea == null) {
					Intent i1 = new Intent(mContext, ChangeAddressActivity.class);
					startActivity(i1);
				} else {
					// Clears the message push flag before opening messages, so the next isMyPush
					// hides perView.
					SmartComApplication.isMyPush_message = 0;
					Intent intent = new Intent(mContext, MessageActivity.class);
					startActivity(intent);
				}
			}
		});
		convenience.setOnClickListener(new View.OnClickListener() {//便民热线
			public void onClick(View v) {
				if(SmartComApplication.currentHotArea==null){
			    	Intent i1 = new Intent(mContext,ChangeAddressActivity.class);
			     	startActivity(i1);
				}else{
				Intent in=new Intent(mContext,ConvenienceActivity.class);
				startActivity(in);
				}
			}
		});
		propertyLay.setOnClickListener(new View.OnClickListener() {//校园服务
			public void onClick(View view) {
				if (SmartComApplication.currentHotArea == null) {
					Intent i1 = new Intent(mContext, ChangeAddressActivity.class);
					startActivity(i1);
				} else {
					Intent intent = new Intent(mContext, PropertyActivity.class);
					startActivity(intent);
				}
			}
		});
		myPersonal.setOnClickListener(new View.OnClickListener() {//我的个人信息
			public void onClick(View view) {
			    Intent intent=new Intent();
			    if(SmartComApplication.customer==null){
			    	intent.setClass(AMainTabHostActivity.this, LoginActivity.class);
				    startActivity(intent);
			    }else{
			    	intent.setClass(AMainTabHostActivity.this, MyPersonalActivity.class);
			    	startActivity(intent);
			    }
			}
		});
		liantongLay.setOnClickListener(new View.OnClickListener() {//跳到联通页面
			public void onClick(View view) {
				Intent intent = new Intent(mContext, LianTongActivity.class);
				startActivity(intent);
			}
		});
		shopCartLay.setOnClickListener(new View.OnClickListener() {//购物车
			public void onClick(View view) {
				Intent intent = new Intent(AMainTabHostActivity.this, ShopCartActivity.class);
				startActivity(intent);
			}
		});
		aboutLay.setOnClickListener(new View.OnClickListener() {//设置
			public void onClick(View view) {
				Intent intent = new Intent(mContext, AppSettingActivity.class);
				startActivity(intent);
			}
		});
	}
	//关闭加载框
	private Handler loadingHandler = new Handler() {

		// dispatchMessage is overridden instead of handleMessage, so any message, whatever its
		// what value, only closes the loading dialog when it is showing.
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	
	@Override
	public void onPause() {
		// Reports the pause to MobclickAgent before the framework pause.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/**
	 * Unregisters the four receivers and the exit broadcast set up in onCreate. unregisterReceiver
	 * throws IllegalArgumentException for a receiver that was never registered, so this list and
	 * onCreate must stay in step.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(customerBroadcast);
		unregisterReceiver(mypersonalPushBroadcast);
		unregisterReceiver(propertyPushBroadcast);
		unregisterReceiver(notailPushBroadcast);
		exitActivity.unregistBroad();
	}
	@Override
	protected void onResume() {
		 if (NetWorkUtil.isNetworkAvailable(mContext)) {
			 //加载一级分类
			  if(SmartComApplication.MainCategory!=null&&SmartComApplication.MainCategory.size()!=0){
				  // A cached, non-empty category tree is reused as it is, without a request.
				  sCategoryList=SmartComApplication.MainCategory;		  
			  }else{
				  // A new empty list is assigned before the task starts, because SCategoryTask
				  // adds entries into sCategoryList on its worker thread.
				  sCategoryList =new ArrayList<HashMap<String,Object>>();
				  TaskParams params = new TaskParams();
				  SCategoryTask categoryTask = new SCategoryTask();
		          categoryTask.setListener(sCategoryTaskListener);
		          categoryTask.execute(params);
			  }
			//加载商家数据
			  if(mData==null){
			  // Only the first page loads here. Once mData is non-null, later resumes keep the
			  // list and its page position.
			  loadData();
			  }
			//加载轮播图
			  if(banners==null||banners.size()==0){
			  // A new BannerTask starts on each resume while banners is null or empty.
			  TaskParams params1 = new TaskParams();
			  bannerTask = new BannerTask();
			  bannerTask.setListener(bannerTaskListener);
			  bannerTask.execute(params1);
			  }
		 }
		 else {
			ToastUtil.showNetWork(mContext);
		 }
		// The cart badge shows the count, so 3 items shows "3", and it is hidden at 0 or below.
		if (SmartComApplication.shopCartNum > 0) {
			buyNumView.setText(SmartComApplication.shopCartNum + "");
			buyNumView.show();
		} else {
			buyNumView.hide();
		}
		//判断用户信息
		if(SmartComApplication.customer!=null){
			// For a logged-in customer, the menu header shows the nickname, credit points and
			// avatar, with the default photo when the avatar URL is null or empty. Otherwise it
			// shows a login prompt.
			String name=SmartComApplication.customer.getNickName();
			nickName.setText(name==null?"":name);
			Credits.setText(SmartComApplication.customer.getCreditPoint()+"积分");
			String url = SmartComApplication.customer.getAvatarPic();
			if (url == null || "".equals(url)) {
				menuPhoto.setImageResource(R.drawable.main_menu_photo);
			}else{
				fb.display(menuPhoto, url);
			}
		}else{
			nickName.setText("登录/注册");
			Credits.setText("登录注册开启智慧生活");
			menuPhoto.setImageResource(R.drawable.main_menu_photo);
		}
		//地址信息
		String city_txt=SmartComApplication.choseCity;
		city.setText(city_txt==null?"":city_txt);
		// The area label uses the hot area's name first, then the chosen city, and empty text when
		// neither is set.
		if(SmartComApplication.currentHotArea==null){
			menuAreaName.setText(city_txt==null?"":city_txt);
		}else{
			menuAreaName.setText(SmartComApplication.currentHotArea.getAreaName()!=null?SmartComApplication.currentHotArea.getAreaName():city_txt);
		}
		Utils.showShopCart(cartNumTxt);
		isMyPush();
		super.onResume();
	}
	/**
	 * 根据当前栏目加载数据
	 */
	private void loadData(){
		// Starts one LoadSupplierTask for PAGE_NUM. The page number is read on the worker thread,
		// so it must not change until LoadSupplierListener has run.
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			TaskParams params = new TaskParams();
			LoadSupplierTask task = new LoadSupplierTask();
	    	task.setListener(LoadSupplierListener);
	    	task.execute(params);
		}
		else {
			ToastUtil.showNetWork(mContext);
		}
	}

	/**
	 * Builds the category tree in the shared sCategoryList. It first adds a made-up all-merchants
	 * entry whose only child is also all-merchants, then the city's categories from
	 * SupplierService. The finished list is stored as SmartComApplication.MainCategory, so later
	 * resumes skip the request. On an exception the list keeps whatever was already added, and the
	 * cache is not set.
	 */
	private class SCategoryTask extends GenericTask {
	    private String msg="";
	    public String getMsg(){
	        return msg;
	    }
	    @Override
	    protected TaskResult _doInBackground(TaskParams... params) {
	        TaskResult _taskResult = TaskResult.FAILED;
	        try {
	        	HashMap<String, Object> map=new HashMap<String, Object>();
	        	map.put("cnameCn", "全部商家");
	        	List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	        	HashMap<String,Object> map2=new HashMap<String, Object>();
	        	map2.put("cnameCn", "全部商家");
	        	list.add(map2);
	        	map.put("ssecondcategories", list);
	        	sCategoryList.add(map);
	            sCategoryList.addAll(supplierService.getCityClassification());
	            SmartComApplication.MainCategory=sCategoryList;
	            _taskResult = TaskResult.OK;
	        } catch (Exception e) {
	            msg = e.getMessage();
				publishProgress(msg);
	            _taskResult = TaskResult.FAILED;
	        }
	        return _taskResult;
	    }
	}
	//跳转到会员卡
	private TaskListener memberCartListener = new TaskAdapter() {
		// On success, opens MyMemberCartActivity. On failure, code 10000 starts
		// AutoLoginUtil.login; any other message is shown through TaskFeedback, and the member
		// card screen opens anyway.
		@Override
		public String getName() {
			return "myCouponTaskListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
		        Intent intent = new Intent(mContext,MyMemberCartActivity.class);
		        startActivity(intent);
			}
			else{
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				String msgCode = ((MemberCartTask)task).getMsg();
				if ("10000".equals(msgCode)) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
	        		loginUtil.login();
				}else {
					TaskFeedback.getInstance(1, mContext).failed(((MemberCartTask)task).getMsg());
					Intent intent = new Intent(mContext,MyMemberCartActivity.class);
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
	private LoadingDialog loadingDialog;

	/**
	 * Loads member cards into SmartComApplication.memberCarts. A null result is FAILED with a
	 * no-card message, while an exception keeps its own message.
	 */
	private class MemberCartTask extends GenericTask{
		private String msg="获取我的会员卡信息失败";
		public String getMsg(){
			return msg;
		}
	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		publishProgress("正在获取我的会员卡信息...");
		try{
			SmartComApplication.memberCarts=personalService.loadMyMemberCard();
		}catch(Exception e){
			msg=e.getMessage();
			publishProgress(msg);
			return TaskResult.FAILED;
		}
		if(SmartComApplication.memberCarts!=null)
			return TaskResult.OK;
	    msg="您还没有会员卡";
		publishProgress(msg);
		return TaskResult.FAILED;
		}
	}
    /**
     * These public methods each take a single View, the signature Android needs for click handlers
     * named in layout XML. Sign-in needs a network and a logged-in customer; without a customer it
     * opens LoginActivity instead.
     */
    public void onSign(View v){
    	if (NetWorkUtil.isNetworkAvailable(mContext)) {
    		if(SmartComApplication.customer==null){
    			Intent intent = new Intent(mContext,LoginActivity.class);
            	startActivity(intent);
    		}else{
    			TaskParams params = new TaskParams();
    			SignleTask task = new SignleTask();
    			task.setListener(SignleListener);
    			task.execute(params);
    		}
    	}else{
    		ToastUtil.showNetWork(mContext);
    	}
    }
    /**
     * Checks login before the network, the reverse order of onSign.
     */
    public void onCard(View v){
    	if(SmartComApplication.customer==null){
    		Intent intent = new Intent();
      	  	intent.setClass(mContext,LoginActivity.class);
      	  	startActivity(intent);
    	}else{
    		if (NetWorkUtil.isNetworkAvailable(mContext)) {
    			TaskParams p = new TaskParams();
    			MemberCartTask task = new MemberCartTask();
    			task.setListener(memberCartListener);
    			task.execute(p);
    		}
    	else {
    			ToastUtil.showNetWork(mContext);
    		}
    	}
    }
    public void onGR(View v){
	    Intent intent=new Intent();
	    if(SmartComApplication.customer==null){
	  	  intent.setClass(mContext,LoginActivity.class);
	  	  startActivity(intent);
	    }else{
	  	  intent.setClass(mContext,MyPersonalActivity.class);
	  	  startActivity(intent);
	    }
    }
    /**
     * Same rule as the menu's merchant entry: without a hot area it opens address selection,
     * otherwise it opens the merchant home and finishes this activity.
     */
    public void onMain(View v){
    	if (SmartComApplication.currentHotArea == null) {
			Intent i1 = new Intent(mContext, ChangeAddressActivity.class);
			startActivity(i1);
		} else {
			Intent intent = new Intent(mContext, MainTabHostActivity.class);
			startActivity(intent);
		    finish();
		}
    }
    /**
     * onWO, onHe and onCMB each open another home activity without finishing this one.
     */
    public void onWO(View v){
    	Intent i = new Intent(mContext,WZFMainTabHostActivity.class);
    	startActivity(i);
    }
    public void onHe(View v){
    	Intent i = new Intent(mContext,HeMainTabHostActivity.class);
    	startActivity(i);
    }
    public void onCMB(View v){
		Intent i1 = new Intent(mContext, ZSMainTabHostActivity.class);
		startActivity(i1);
    }
    public void onSetting(View v){
    	Intent i1 = new Intent(mContext, AppSettingActivity.class);
		startActivity(i1);
    }
	/**
	 * Back while the menu is open shows the DialogUtil exit dialog; back while it is closed opens
	 * the menu. The method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slidingMenu.isMenuShowing()) {
				DialogUtil.exitShow(mContext);
			}else{
				slidingMenu.toggle();
			}
		}
		return false;
	}
}
