/*
 * Shows the area's suppliers as a paged list and lets the user narrow it by category or by
 * keyword. On create, HotAreaSupplierTask fetches page PAGE_NUM into backData.
 * hotAreaSupplierListener then merges those rows into suppliers by id and updates the footer, and
 * the footer reruns the same task. A category pick, from the four header shortcuts or the
 * two-column pop, runs SCSupplierTask into typeSuppliers, and sCSupplierListener puts that list in
 * the adapter. A keyword search runs SouSupplierTask and passes resultSuppliers to
 * SouResultActivity through SmartComApplication. Each background task writes a shared field that
 * its listener reads in onPostExecute, and the two receivers registered in onCreate are removed in
 * onDestroy.
 */
package com.jalvilio.mobile.viewtab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.ClasPopLeftAdapter;
import com.jalvilio.mobile.adapter.ClasPopRightAdapter;
import com.jalvilio.mobile.adapter.SupplierAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.view.ChangeAddressActivity;
import com.jalvilio.mobile.view.SouResultActivity;
import com.jalvilio.mobile.view.SupplierActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalBitmap;

/***
 * 附近商家    商家     业务商家
 *
 */
public class ZHSFJActivity extends Activity {
	/**保存所有分类信息*/
	public static List<HashMap<String, Object>> mSCategory = new ArrayList<HashMap<String,Object>>();
	/**
	 * Holds the most recent category task; loadSupplier, onActivityResult and
	 * MySubItemClickListener each replace it with a new instance before executing.
	 */
	private GenericTask sCSupplierTask;
	private FinalBitmap fb;
	private LoadingDialog loadingDialog;
	private TextView scTypeName;//分类名称
	private ListView supplierLV;//商家列表
	/**底部更多*/
	private TextView loadMore;
	/**
	 * Holds the shortcut label or the "scSelectId" extra from onActivityResult; menuBroadcast
	 * resets it to "".
	 */
	private String scSelectId = "";//选中的类别
	/**
	 * Set to the parsed shortcut id by setType, and back to 0 by menuBroadcast, onActivityResult
	 * and the pop's "more" case.
	 */
	private int SC_TYPE = 0;//查询商家需要的类型
	/**全部分类*/
	private LinearLayout allType;
	private ImageView search_sj;//搜索商家
	private EditText supplierEdt_sj;//搜索框
	private TextView ct;//餐饮美食
	private TextView gw;//百货购物
	private TextView shfw;//生活服务
	private TextView dyy;//电影娱乐
	private TextView txt;
	private LinearLayout typeLay;
	/**手机端实际宽高*/
	private int scrWidth,scrHeight;
	private double scale;
	private int  height;
	private TextView change_sj_text;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	View header;
	private AtomicInteger what = new AtomicInteger(0);
	private boolean isContinue = true;
	/**
	 * The accumulated all-suppliers list: hotAreaSupplierListener appends new ids to it page by
	 * page, and supplierBroadcast can replace it with SmartComApplication.suppliers.
	 */
	private List<Supplier> suppliers = null;//获取本地所有商家
	private List<Supplier> resultSuppliers = null;//搜索获取的商家
	private SupplierAdapter supplierAdapter;//适配器
	private List<HashMap<String, Object>> sCategoryList = null;//父分类列表信息
	private static final int LOAD_ONE = 1;
	private static final int LOAD_TWO = 2;
	private LayoutInflater mInflater;
	/**
	 * Hides the inherited Activity.RESULT_OK, so onActivityResult inside this class compares
	 * resultCode against 3.
	 */
	private final int RESULT_OK = 3;
	private PopupWindow ipopupwindow;
	private ClasPopLeftAdapter iclasPopLeftAdapter;
	private ClasPopRightAdapter iclasPopRightAdapter;
	private ListView lv_cla_area;
	private ListView lv_cla_area_next;
	private LinearLayout frame_linear;
	/**
	 * Committed pop selection: pos_one is the left (group) row and pos_two the right (sub) row.
	 * Only MySubItemClickListener changes them.
	 */
	private int pos_one, pos_two;
	/**
	 * Left row highlighted while the pop is open, not yet committed; it becomes pos_one only when
	 * a right row is picked.
	 */
	private int pos_one_temp;
	private List<Supplier> typeSuppliers = null;
	/**
	 * True after a header shortcut loaded a category, so that picking the already committed right
	 * row in the pop reloads instead of returning early.
	 */
	boolean loadSupplier = false;//判断是否经过 方法 loadSupplier
	/**
	 * Set by an enter-key search so the click that follows on the edit box leaves the overlay
	 * closed; that click clears it.
	 */
	boolean isKeycodeSearch = false;
	/**判断右侧pop是否点击*/
	boolean isRightAdapterChose = false;
	private BDLocationService bdLocationService;
	/**
	 * dispatchMessage is overridden, so every message, whatever its what, only dismisses the
	 * loading dialog when it is showing. Listeners send LOAD_ONE as a plain trigger.
	 */
	private Handler loadingHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if( loadingDialog != null && loadingDialog.isShowing() )
				loadingDialog.dismiss();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_zs_fj_view);
		WindowManager wm = (WindowManager)  getSystemService(Context.WINDOW_SERVICE);
		scrWidth = wm.getDefaultDisplay().getWidth();
		scrHeight = wm.getDefaultDisplay().getHeight();
		// 1200 / 5120 in floating point is 0.234375.
		scale = (double)1200 / 5120;
		// For example, a 1080-pixel-wide screen gives round(1080 * 0.234375) = round(253.125) =
		// 253.
		height = (int)Math.round( scrWidth * scale );
		initView();//初始化所有view
		// Built on getParent(), the activity that embeds this one, rather than on this activity.
		loadingDialog = new LoadingDialog( getParent() );
		supplierService = new SupplierService(this);
		bdLocationService = new BDLocationService( this );
		suppliers = new ArrayList<Supplier>();
		typeSuppliers = new ArrayList<Supplier>();
		fb = FinalBitmap.create(this);//创建一个图片加载器对象
		mInflater = LayoutInflater.from( this );
		
		// The first page is fetched at once with PAGE_NUM 1, and no network check is made here.
		TaskParams params = new TaskParams();
		HotAreaSupplierTask hotAreaTask = new HotAreaSupplierTask();
		hotAreaTask.setListener( hotAreaSupplierListener );
		hotAreaTask.execute( params );
		
		//监听是否需要加载全部商家列表
		IntentFilter supplierFilter = new IntentFilter();
		// Lets another screen push a full supplier list through SmartComApplication.suppliers; see
		// supplierBroadcast.
		supplierFilter.addAction("action.suppliers");
		registerReceiver( supplierBroadcast , supplierFilter );
		
		//设置top_bar.xml中左边菜单菜单的点击事件
		IntentFilter filter = new IntentFilter();
		filter.addAction( "action.no_menu_onclick" );
		registerReceiver(menuBroadcast, filter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver( menuBroadcast );
		unregisterReceiver( supplierBroadcast );
	}
	/**
	 * Marks that a shortcut load happened, clears SmartComApplication.isMenu and broadcasts
	 * action.is_menu. It then fetches the category with type "2" when the network is up, and shows
	 * a toast otherwise. The search box is cleared in both cases.
	 */
	private void loadSupplier(String id) {
		loadSupplier = true;
		
		SmartComApplication.isMenu = false;
		Intent intent = new Intent();
        intent.setAction("action.is_menu");
        sendBroadcast(intent);
        
		if( NetWorkUtil.isNetworkAvailable( this )){
			TaskParams params = new TaskParams();
			sCSupplierTask = new SCSupplierTask();
			sCSupplierTask.setListener( sCSupplierListener );
			params.put("id", id);
			params.put("type", "2");
			sCSupplierTask.execute( params );
		}else{
			ToastUtil.showNetWork( this );
		}
		supplierEdt_sj.setText("");
	}
	/**
	 * On OK shows typeSuppliers. On failure shows an empty list, and since SCSupplierTask also
	 * fails on an empty result, an empty category clears the list with an empty message.
	 */
	private TaskListener sCSupplierListener = new TaskAdapter(){
		@Override
		public String getName() {
			return "hotAreaListener";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if( result == TaskResult.OK){
				loadingHandler.sendEmptyMessage( LOAD_ONE );
				TaskFeedback.getInstance( 1 , ZHSFJActivity.this ).success("");					
				//设置数据													                   
				supplierAdapter.setList( typeSuppliers );
				
			}else{
				loadingHandler.sendEmptyMessage( LOAD_ONE );
				// msg is set only when the task threw, so for an empty result the failure text is
				// "".
				TaskFeedback.getInstance( 1 , ZHSFJActivity.this ).failed( ((SCSupplierTask)task).getMsg() );
				List<Supplier> supplier = new ArrayList<Supplier>();
				supplierAdapter.setList( supplier );//结果失败，则将原数据清空
			}
		}
		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();//提示正在加载数据
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		
	};
	
	private class SCSupplierTask extends GenericTask {
		private String msg = "";
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				String type = param.getString("type");
				typeSuppliers = bdLocationService.loadSupplierBySCategory_qudao( id ,type );
				// A null or empty list counts as FAILED, so sCSupplierListener empties the adapter
				// rather than keeping the old rows.
				return typeSuppliers != null && typeSuppliers.size() != 0 ? TaskResult.OK : TaskResult.FAILED;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}

	}
	/**
	 * 商家分类
	 */
	private class SCategoryTask extends GenericTask {
		//从server获取移动类别
		private String msg = "";
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// A list already filled, for example copied from mSCategory in onResume, is reused
				// without calling the service.
				if( sCategoryList != null && sCategoryList.size() != 0 ){
					return TaskResult.OK;
				}else{
					//模拟一级分类
					sCategoryList = new ArrayList<HashMap<String,Object>>();
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("cnameCn", "全部商家");
					List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
					HashMap<String,Object> map2 = new HashMap<String, Object>();
					map2.put("cnameCn", "全部商家");
					list.add( map2 );
					map.put( "ssecondcategories" , list );
					sCategoryList.add( map );
					// The service categories for argument 2 follow the local entry, so service
					// group k sits at index k + 1.
					sCategoryList.addAll( supplierService.getLMTypeByHotArea( 2 ) );
					return sCategoryList == null ? TaskResult.FAILED : TaskResult.OK;
				}
			} catch (Exception e) {
				sCategoryList = null;
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}

	}
	
	private TaskListener sCategoryTaskListener = new TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if( result == TaskResult.OK){
				loadingHandler.sendEmptyMessage( LOAD_ONE );
				// Publishing to the static field lets onResume, in this or a later instance, skip
				// the reload.
				mSCategory = sCategoryList;
				if( sCategoryList == null || sCategoryList.size() <= 0 ){
					loadingHandler.sendEmptyMessage( LOAD_ONE );
					TaskFeedback.getInstance( 1 , ZHSFJActivity.this ).failed( ((SCategoryTask)task).getMsg() );
				}
			} else {
				loadingHandler.sendEmptyMessage( LOAD_ONE );
				TaskFeedback.getInstance( 1 , ZHSFJActivity.this ).failed( ((SCategoryTask)task).getMsg() );
			}
		}
		@Override
		public void onPreExecute(GenericTask task) {
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		@Override
		public String getName() {
			return "" ;
		}
	};
	private SupplierService supplierService;
	/**
	 * PAGE_NUM is read by HotAreaSupplierTask when it runs and is advanced only by
	 * hotAreaSupplierListener, when a page does not look like the last one.
	 */
	int PAGE_SIZE = 10,PAGE_NUM = 1;
	private BroadcastReceiver supplierBroadcast = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if( intent.getAction().equals( "action.suppliers" )){
				// A null or empty shared list clears the adapter; otherwise the shared list
				// becomes the local suppliers list.
				if( SmartComApplication.suppliers == null || SmartComApplication.suppliers.size() == 0 ) {
					supplierAdapter.setList(null);
				}else{
					suppliers = SmartComApplication.suppliers ;
					supplierAdapter.setList( suppliers );
				}
			}
			
		}
		
	};
	private BroadcastReceiver menuBroadcast = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the category state to "全部分类" without reloading the list.
			if (intent.getAction().equals("action.no_menu_onclick")) {
				SC_TYPE = 0;
				scSelectId = "";
				scTypeName.setText("全部分类");
			}
		}
	};
	/**
	 * Merges page backData into suppliers by id, counting only unseen rows. Example: suppliers
	 * {a,b}, backData {b,c,d} gives suppliers {a,b,c,d} and size_backData 2. Since 0 < 2 < 10 the
	 * footer shows "已无更多" and is disabled. Ten new rows (10 is not < 10) or zero new rows instead
	 * advance PAGE_NUM and re-enable the footer. A FAILED result only dismisses the dialog.
	 */
	private TaskListener hotAreaSupplierListener = new TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage( LOAD_ONE );
			if( result == TaskResult.OK){
				//数据有数量判断 
				if( backData != null && backData.size() != 0 ){
					int size_backData = backData.size();
					if( suppliers != null && suppliers.size() != 0 ){
						//有循环判断全部
						for (int i = 0; i < backData.size(); i++) {
							boolean flag = false;
							// Linear scan over the current list for each incoming row. Rows
							// appended by earlier iterations are also scanned, so duplicates
							// inside one page are added once.
							for (int j = 0; j < suppliers.size(); j++) {
								String id_key = suppliers.get(j).getId();
								if( backData.get(i).getId().equals( id_key )){
									size_backData--;
									flag = true;
									break;
								}else{
									flag = false;
								}
							}
							if( !flag ){
								suppliers.add( backData.get( i ));
							}
						}
					}else{
						suppliers = new ArrayList<Supplier>();
						suppliers.addAll( backData );
					}
					
					//如果有重复的还没有增加入全部商家中
					if( size_backData > 0 && size_backData < PAGE_SIZE ){
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					}else{
						PAGE_NUM++;
						loadMore.setText("查看更多");
						loadMore.setEnabled(true);
					}
					supplierAdapter.setList( suppliers );
					supplierAdapter.notifyDataSetChanged();
				}else{
					// A null or empty page ends paging and leaves the list and PAGE_NUM unchanged.
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}
			}
		}
		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}
		@Override
		public String getName() {
			return "HotAreaSupplierTask";
		}
		
	};
	/**
	 * Written by HotAreaSupplierTask on its worker and read by hotAreaSupplierListener afterwards;
	 * each run replaces it.
	 */
	List<Supplier> backData;
	private class HotAreaSupplierTask extends GenericTask{
		private String msg = "";
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams params1 = params[0];
			try {
				String areaType = "2";
				String seo_url = "";
				// Requests page PAGE_NUM of size PAGE_SIZE with area type "2" and an empty
				// seo_url. The loaded page counts as OK even when it is null or empty; the
				// listener handles that case.
				backData = supplierService.searchSupplierByName(areaType, seo_url, PAGE_NUM, PAGE_SIZE);
				return TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			
		}
		
	};
	
	
	/**
	 * Wires the four header shortcuts. Each one sets SC_TYPE to its id as an int and scSelectId to
	 * its label, shows the label, and calls loadSupplier with the same id string.
	 */
	private void setType(){
		dyy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt( "11" );
				scSelectId = "电影娱乐";
				scTypeName.setText( scSelectId );
           	    loadSupplier("11");
			}
		});
		shfw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt("12");
				scSelectId = "生活服务";
				scTypeName.setText( scSelectId );
          	    loadSupplier("12");
			}
		});
		
		ct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt("9");
				scSelectId = "餐饮美食";
				scTypeName.setText( scSelectId );
           	    loadSupplier("9");
			}
		});
		gw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt("10");
				scSelectId = "百货购物";
				scTypeName.setText( scSelectId );
           	    loadSupplier("10");
			}
		});
	}
	
	private void setListener() {
		//监听键盘 进入按钮  进入查询搜索列表
		  supplierEdt_sj.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN of enter acts, so the matching key-up does not search a
				// second time. The method returns false in every case, so the edit box still gets
				// the key.
				if( keyCode == KeyEvent.KEYCODE_ENTER && 
						event.getAction() == KeyEvent.ACTION_DOWN ){
					//enter search info  
					String keyword_sj = supplierEdt_sj.getText().toString();
					if( AuthInputUtil.empty(keyword_sj) ){
						//空判断
						ToastUtil.showToast(ZHSFJActivity.this, "请输入关键字");
					}else{
						//进入查询数据
						souSuppliers( keyword_sj );
						frame_linear.setVisibility(View.GONE);
						allType.setVisibility(View.VISIBLE);
						//关闭键盘
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getWindowToken() , 0);
						}
						// The click that may follow the enter key reads this flag and clears it
						// instead of reopening the overlay.
						isKeycodeSearch = true;
					}
				}
				return false;
			}
		});
        // Runs on any focus change, gained or lost, and always opens the overlay and hides the
        // category bar.
        supplierEdt_sj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				allType.setVisibility( View.GONE );
				frame_linear.setVisibility(View.VISIBLE);
			}
		});
        supplierEdt_sj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击框内获取焦点的变化
				if( !isKeycodeSearch ){
					allType.setVisibility( View.GONE );
					frame_linear.setVisibility(View.VISIBLE);
				}else{
					isKeycodeSearch = false;
				}
			}
		});
        
        //让全部分类 隐藏Pop
        frame_linear.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the overlay closes it, brings back the category bar and hides the
				// keyboard.
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility( View.VISIBLE );
				//关闭键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken() , 0);
				}
			}
		});
        frame_linear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility( View.VISIBLE );
				//关闭键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken() , 0);
				}
			}
		});
		//监听	底部加载更多服务
        loadMore.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// Fetches the next page; PAGE_NUM was advanced by the previous merge, and no
				// network check is made.
				TaskParams params = new TaskParams();
				HotAreaSupplierTask hotAreaTask = new HotAreaSupplierTask();
				hotAreaTask.setListener( hotAreaSupplierListener );
				hotAreaTask.execute( params );	
			}
		});
        
        //列表listener
        supplierLV.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Header rows come first in ListView positions, so clicks on them are ignored.
				// With one header, position 3 maps to adapter item 2.
				if( arg2 < supplierLV.getHeaderViewsCount() )
					return;
				Intent intent = new Intent( ZHSFJActivity.this , SupplierActivity.class );
				// The chosen supplier goes to SupplierActivity through
				// SmartComApplication.currentSupplier, not through the intent.
				SmartComApplication.currentSupplier = supplierAdapter.getItem( arg2 - supplierLV.getHeaderViewsCount() );
				startActivity( intent );
			}
		});
        
	}
	private void initView() {
		
		//加载分类头部分
		header = this.getLayoutInflater().inflate( R.layout.a_cmb_title_type , null);
		dyy = (TextView) header.findViewById( R.id.dyy );
		shfw = (TextView) header.findViewById( R.id.shfw );
		ct = (TextView) header.findViewById( R.id.ct );
		gw = (TextView) header.findViewById( R.id.gw );
		txt = (TextView) header.findViewById( R.id.txt );
		typeLay = (LinearLayout) header.findViewById( R.id.type_lay );
		setType();
		scTypeName = (TextView)findViewById( R.id.sctype_name);
		supplierLV = (ListView) findViewById( R.id.tab_firt_supplier_list);
		supplierLV.addHeaderView( header );
		//设置底部加载更多服务
		View footView = this.getLayoutInflater().inflate( R.layout.order_footer_view , null );
		loadMore = (TextView ) footView.findViewById( R.id.order_list_footer_loading_text );
		loadMore.setText("查看更多");
		supplierLV.addFooterView( footView );
		
		allType = (LinearLayout) findViewById(R.id.main_supplier_all_type);
		search_sj = (ImageView) findViewById(R.id.main_search_shangjia);
		supplierEdt_sj = (EditText) findViewById(R.id.search_supplier_edt_shangjia);
		change_sj_text = (TextView) findViewById(R.id.shangjia_shequ_quancheng_text);
		frame_linear = (LinearLayout) findViewById(R.id.frame_linear);
		// Alpha 100 of 255 on the overlay background makes it partly see-through.
		frame_linear.getBackground().setAlpha( 100 );//白色透明值设置
		frame_linear.setVisibility( View.GONE );
		// Both views share MyOnClickListener, which switches on the view id.
		allType.setOnClickListener(new MyOnClickListener());
		search_sj.setOnClickListener(new MyOnClickListener());
		//设置商家列表
		supplierAdapter = new SupplierAdapter( suppliers , this , supplierLV );
    	supplierLV.setAdapter( supplierAdapter);		
    	//添加监听搜索
    	setListener();
    	
	}
	
	/**
	 * Runs the keyword search only when the network is up; otherwise it shows the network toast.
	 */
	protected void souSuppliers(String keyword) {
		if( NetWorkUtil.isNetworkAvailable( this )){
			TaskParams params = new TaskParams();
			params.put("key", keyword);
			SouSupplierTask task = new SouSupplierTask();
			task.setListener( souSupplierTaskListener );
			task.execute( params );
		}else{
			ToastUtil.showNetWork( this );
		}
	}
	/**
	 * On OK, stores resultSuppliers in SmartComApplication.souResultSuppliers and opens
	 * SouResultActivity. An empty result also takes this path, since SouSupplierTask does no size
	 * check.
	 */
	private TaskListener souSupplierTaskListener = new TaskAdapter(){
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage( LOAD_ONE );
			if( result == TaskResult.OK){
				TaskFeedback.getInstance( 1 , ZHSFJActivity.this ).success("");					
				//搜索的结果存放到其中，然后跳转到另一个界面
				SmartComApplication.souResultSuppliers = resultSuppliers;
				Intent intent = new Intent();
				intent.setClass( ZHSFJActivity.this , SouResultActivity.class );
				startActivity( intent );	
			}else{
				TaskFeedback.getInstance( 1 , ZHSFJActivity.this ).failed( ((SouSupplierTask)task).getMsg() );
				
			}
		}
		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();//提示正在加载数据
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		@Override
		public String getName() {
			return "souSupplierTaskListener";
		}
		
	};
	private class SouSupplierTask extends GenericTask{
		private String msg = "";
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				TaskParams task = params[0];
				String key = task.getString("key");
				// A search asks for the first page of 20, not PAGE_NUM and PAGE_SIZE.
				resultSuppliers = supplierService.searchSupplierByName("2", key, 1, 20);
				return TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Reuses the static category list when it is filled. Otherwise it runs SCategoryTask,
		// whose listener publishes to mSCategory on success. super.onResume runs after this work.
		if( NetWorkUtil.isNetworkAvailable( this )){
			
			if( mSCategory != null && mSCategory.size() != 0 ){
				sCategoryList = mSCategory;
			}else{
				TaskParams params3 = new TaskParams();
				SCategoryTask sCategoryTask = new SCategoryTask();
				sCategoryTask.setListener( sCategoryTaskListener );
				sCategoryTask.execute( params3 );
			}
		}else{
			ToastUtil.showNetWork(this);
		}
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 3 means a category was picked: the menu is reset and that category is loaded from
		// the "SCategoryId", "SCategoryName" and "scSelectId" extras.
		if( resultCode == RESULT_OK ){//如果点击的是第一分类
			SC_TYPE = 0;
			//让左上角menu menu_bg_black_three和left_three设置为正常颜色
			Intent i = new Intent();
	        i.setAction("action.is_menu");
	        sendBroadcast(i);    
	        SmartComApplication.isMenu = false;
	        	
			String id = data.getStringExtra( "SCategoryId" );
			String name = data.getStringExtra( "SCategoryName" );
			scSelectId = data.getStringExtra( "scSelectId" );
			scTypeName.setText( name );
			if( NetWorkUtil.isNetworkAvailable( this  ) ){							
				TaskParams params = new TaskParams();
				sCSupplierTask = new SCSupplierTask();
				sCSupplierTask.setListener( sCSupplierListener );
				params.put("id", id);
				params.put("type", 2);
				sCSupplierTask.execute( params );
			}else{
				ToastUtil.showNetWork( this  );
			}
		}else if( resultCode == 5 ){
		  	SC_TYPE = 0;
			Intent i = new Intent();
	        i.setAction("action.supplier.is_all");
	        sendBroadcast(i); 
		}
	}
	
	/**手机返回按键监听*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first restores a hidden category bar, then closes a visible overlay, and consumes
		// the key in both cases. Otherwise it returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if( allType.getVisibility() == View.GONE ){
				allType.setVisibility(View.VISIBLE);
				frame_linear.setVisibility(View.GONE);
				return true;
			}
			if( frame_linear.getVisibility() == View.VISIBLE ){
				frame_linear.setVisibility(View.GONE);
				return true;
			}
		}
		return false;
	}
	//添加弹出menu pop
	public void initpopupwindow(View btn) {
		View popupwindow =  LayoutInflater.from(ZHSFJActivity.this).inflate( R.layout.popupwindow_for_clas , null );
		popupwindow.findViewById(R.id.popu_pb).setVisibility(View.GONE);
		lv_cla_area = (ListView) popupwindow.findViewById(R.id.lv_cla_area);
		lv_cla_area_next = (ListView) popupwindow.findViewById(R.id.lv_cla_area_next);
		//减少自动绘制
		lv_cla_area.setCacheColorHint(0);
		lv_cla_area_next.setCacheColorHint(0);
		iclasPopRightAdapter = new ClasPopRightAdapter( sCategoryList , ZHSFJActivity.this , 0 , getWindowManager().getDefaultDisplay().getHeight() / 12,false );
    	iclasPopRightAdapter.setDisNum( true );
		lv_cla_area_next.setAdapter( iclasPopRightAdapter );
		ipopupwindow = new PopupWindow( popupwindow , getWindowManager().getDefaultDisplay().getWidth() * 1, getWindowManager().getDefaultDisplay().getHeight() / 2 );
		ipopupwindow.setBackgroundDrawable( new BitmapDrawable() );
		
		ipopupwindow.setOutsideTouchable(true);
		ipopupwindow.setFocusable(true);
		ipopupwindow.setOnDismissListener( new MyOnDismissListener() );
		lv_cla_area.setOnItemClickListener( new MyItemClickListener() );
		//第二个listener对右边的刷新和监听
		lv_cla_area_next.setOnItemClickListener( new MySubItemClickListener( btn , ipopupwindow ) );
	}
	/**
	 * Shows the pop and overlay, then builds the left adapter. It restores the committed
	 * pos_one/pos_two highlights, so a group browsed but not committed is not shown again.
	 */
	public void showPop(View v){
		initpopupwindow(v);
		ipopupwindow.showAsDropDown(v);
		frame_linear.setVisibility(View.VISIBLE);
		
		iclasPopLeftAdapter = new ClasPopLeftAdapter( sCategoryList , ZHSFJActivity.this  , getWindowManager().getDefaultDisplay().getHeight() / 12 , false );
		iclasPopLeftAdapter.setDisNum( true );
    	lv_cla_area.setAdapter( iclasPopLeftAdapter );
    	//禁止自动绘制
		lv_cla_area.setCacheColorHint(0);
    	iclasPopLeftAdapter.setSelectedPosition( pos_one );
    	iclasPopLeftAdapter.notifyDataSetChanged();
		iclasPopRightAdapter.setSelectedPosition( pos_two );
		iclasPopRightAdapter.setGroupposition( pos_one );
		iclasPopRightAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Highlights the tapped group and rebuilds the right column for it. The committed pos_two is
	 * re-highlighted only when this is the committed group. isRightAdapterChose is cleared so that
	 * dismissing now discards the browse.
	 */
	class MyItemClickListener implements AdapterView.OnItemClickListener{
		public MyItemClickListener() {
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			iclasPopLeftAdapter.setSelectedPosition( position );
			iclasPopLeftAdapter.notifyDataSetInvalidated();
			pos_one_temp = position;
			iclasPopRightAdapter = new ClasPopRightAdapter( sCategoryList , ZHSFJActivity.this , position , getWindowManager().getDefaultDisplay().getHeight() / 12 ,false);
			iclasPopRightAdapter.setDisNum( true );
			if( pos_one_temp == pos_one ){
				iclasPopRightAdapter.setSelectedPosition( pos_two );
			}
			lv_cla_area_next.setAdapter( iclasPopRightAdapter );
			isRightAdapterChose = false; 
		}
	}
	/**点击事件,选择类型等*/
	class MyOnClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Built for every click, whichever case runs.
			Intent intent = new Intent();
			TaskParams params2 = new TaskParams();
			switch (v.getId()) {
				case R.id.menu_change_address://更改位置
					intent.setClass( ZHSFJActivity.this , ChangeAddressActivity.class );
					startActivity( intent );
					break;
				case R.id.main_supplier_all_type://显示全部类型框
					showPop(v);
					break;
				case R.id.main_search_shangjia:
					String keyword = supplierEdt_sj.getText().toString();
					if( AuthInputUtil.empty( keyword ) ){
						ToastUtil.showToast( ZHSFJActivity.this , "请输入关键字");
					}else{
						allType.setVisibility( View.VISIBLE );
						frame_linear.setVisibility(View.GONE);
						souSuppliers( keyword );
						//关闭键盘
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getWindowToken() , 0);
						}
					}
					break;
				case R.id.more://点击更多弹出pop
					SC_TYPE = 0;
					// Opens the pop anchored at the category bar rather than at the tapped view.
					showPop(allType);
					break;
			default:
				break;
			}
		}
	}
	 /**
	  * Closing the pop without picking a right-hand row resets pos_one_temp to pos_one; pos_one and
	  * pos_two stay as they were.
	  */
	 class MyOnDismissListener implements PopupWindow.OnDismissListener {
		
		@Override
		public void onDismiss() {
			if( !isRightAdapterChose ){
				pos_one_temp = pos_one;
			}
			// Runs on every dismiss, including the one MySubItemClickListener triggers, so the
			// overlay never outlives the pop.
			frame_linear.setVisibility(View.GONE);
		}
	}
	//右侧二级分类点击
	class MySubItemClickListener implements AdapterView.OnItemClickListener{
		LinearLayout btn;
		PopupWindow pop;
		public MySubItemClickListener( View v , PopupWindow pop){
			btn = (LinearLayout) v;
			this.pop = pop;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Set before dismiss so MyOnDismissListener keeps pos_one_temp for the commit below.
			isRightAdapterChose = true;
			pop.dismiss();  		
			if( pos_one != pos_one_temp ){
				pos_one = pos_one_temp;
				pos_two = position;
			}else{
				if( pos_two == position && !loadSupplier)
					return;
				pos_two = position;
			}
			loadSupplier = false;
			SmartComApplication.isMenu = false;
			Intent intent = new Intent();
			intent.setAction("action.is_menu");
			sendBroadcast(intent);
			
			// The title comes from the left group's "cnameCn", not from the tapped right row.
			String name = sCategoryList.get( pos_one ).get("cnameCn").toString();
			scTypeName.setText( name );
			supplierEdt_sj.setText("");
			// The local "全部商家" group shows the accumulated list at once, then fetches page
			// PAGE_NUM to extend it.
			if( name.equals("全部商家") ){
				 //全部商家显示
				supplierAdapter.setList( suppliers );
				supplierAdapter.notifyDataSetChanged();
				if( NetWorkUtil.isNetworkAvailable( ZHSFJActivity.this  ) ){							
					TaskParams params = new TaskParams();
					
					HotAreaSupplierTask hotAreaTask = new HotAreaSupplierTask();
					hotAreaTask.setListener( hotAreaSupplierListener );
					hotAreaTask.execute( params );	
				}else{
					ToastUtil.showNetWork( ZHSFJActivity.this  );
				}
				scTypeName.setText("全部商家");
			}else if( NetWorkUtil.isNetworkAvailable( ZHSFJActivity.this  ) ){							
				TaskParams params = new TaskParams();
				sCSupplierTask = new SCSupplierTask();										
				sCSupplierTask.setListener( sCSupplierListener );
				// The id comes from the sub-entry at the tapped position in the committed group's
				// "ssecondcategories" list.
				String id_two = (String) ((Map<?, ?>)((List<?>)(sCategoryList.get( pos_one )).get( "ssecondcategories" )).get( position )).get( "id" );
				params.put("id", id_two);
				params.put("type", "2");
				sCSupplierTask.execute( params );
			}else{
				ToastUtil.showNetWork( ZHSFJActivity.this  );
			}
		}
	}
	
}
