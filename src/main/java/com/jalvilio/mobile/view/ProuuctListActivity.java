/*
 * Shows a paged, category-filtered product list with keyword search, a two-level category popup
 * and a buy button that adds items to a shared shopping cart. Each load starts a task whose
 * _doInBackground fills a shared field (backProductList, seoProducts or productTypes), and the
 * matching TaskListener's onPostExecute merges that data into the adapter and updates the footer.
 * Paging state (flag, hpageNum, ppageNum) and popup selection state (pos_one, pos_one_temp,
 * pos_two) tie initListView, the footer button and the popup listeners together. Cart contents,
 * cart count, cached categories and the current product and supplier live in static
 * SmartComApplication fields.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.ClasPopLeftAdapter;
import com.jalvilio.mobile.adapter.ClasPopRightAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.ShoppingCartIterm;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.ProductService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AnimUtility;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * The layout is chosen by the "isCity" intent extra: in city mode the category bar and list footer
 * are hidden and no initial load is started.
 */
public class ProuuctListActivity extends Activity {
	private Context mContext;
	private FinalBitmap fb;
	private BroadcastActivity broadcastActivity;
	private TextView cartNumTxt;
	private TextView flagTxt;
	private LinearLayout frame_linear;
	private LinearLayout allType;
	private LinearLayout change_sj;
	private TextView change_sj_text;
	private TextView typeBtn;
	private TextView loadMore;
	private ImageView searchProduct;
	private ImageView cartImg;
	private String hotAreaId;
	private Supplier supplier;
	private ImageView menu;
	/** 快捷搜索关键字 **/
	private EditText productNameEdt;
	private ListView productLV;
	/**
	 * List the adapter is built on; the load listeners append to it, and the popup and the
	 * empty-result branches replace it with a new list.
	 */
	private List<Product> products = new ArrayList<Product>();
	/**
	 * Results of the latest keyword search, shown in place of the paged list and not merged into
	 * products.
	 */
	private List<Product> seoProducts = new ArrayList<Product>();
	private GenericTask loadProductTask;
	private GenericTask searchProductTask;
	private GenericTask typeOneTask;
	
	private SupplierService supplierService;
	private final String noMoreProducts = "无更多商品";
	private ProductService productService;
	public static final int shequ = 1;
	public static final int quancheng = 2;
	public  static int state = 0;
	private LoadingDialog loadingDialog;
	private List<HashMap<String, Object>> productTypes;
	private ListView lv_cla_area;
	private ListView lv_cla_area_next;
	/** 商品1级分类的popwindow选中项 **/
	private static int pos_one = 0;
	/** 商品1级分类的popwindow临时选中项 **/
	private static int pos_one_temp = 0;
	/** 商品2级分类的popwindow:Number **/
	private static int pos_two = 0;
	/** 判断用户选择的是否为商品2级分类的popwindow **/
	boolean isRightAdapterChose;
	/** 快捷搜索关键字是否是回车查询 **/
	boolean isKeycodeSearch;
	/**
	 * Read once from the intent in onCreate; when true the category bar stays hidden and the
	 * search scope stays whole-city.
	 */
	boolean isCity;
	private ClasPopRightAdapter iclasPopRightAdapter;
	private ClasPopLeftAdapter iclasPopLeftAdapter;
	private PopupWindow ipopupwindow;
	private ProductListAdapter productListAdapter;
	/**
	 * Second-level category id sent with category loads; comes from the "id" extra or from the
	 * popup's right-hand list.
	 */
	private String psysCateId = "";
	/**
	 * Category type sent with category loads; -1 when the intent has no "type" extra, and set to 2
	 * by a popup choice.
	 */
	private int pSysCateType;
	private int ppageNum = 0;
	private final int ppageSize  = 20 ;//加载更多 每次加载商品的个数
	private final int RESULT_OK = 0;
	/**
	 * Written by whichever load task ran last and read by its listener, which clears it after
	 * merging.
	 */
	private List<Product> backProductList = new ArrayList<Product>();
	private ShoppingCartIterm sCartIterm = null;
	private ImageView buyImg;
	private int flag = 1; //1.城市频道 2.其他小类频道的标识
	private int hpageNum = 0;// 加载更多 加载下一页商品  城市频道的页码
	private final int hpageSize  = 20 ;// 加载更多 每次加载商品的个数
	private boolean isShequ = false;// 是社区还是全城 的标示 true 为社区 false 为全城
	private List<String> isLoadMoreList = new ArrayList<String>();// 确定是否更新加载更多
	private String typeName;
	/**
	 * Progress bar inside the category popup, hidden once category data is available.
	 */
	ProgressBar popu_pb;

	/**
	 * Builds the services and views, shows the cached cart count, then picks the first load:
	 * nothing in city mode, the hot-area list when SmartComApplication.productFlag is set,
	 * otherwise the category named by the intent extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_products_list);
		mContext = this;
		isCity = getIntent().getBooleanExtra("isCity", false);
		loadingDialog = new LoadingDialog(this);
		fb = FinalBitmap.create(mContext);
		supplierService= new SupplierService(mContext);
		fb.configRecycleImmediately(false);
		broadcastActivity = new BroadcastActivity(this, this);
		broadcastActivity.registBroad(BroadcastActivity.FINISH_ACTIVITY);
		productService = new ProductService(this);
		// hotAreaId stays null when no hot area is selected, and that null is passed on to every
		// load.
		if (SmartComApplication.currentHotArea != null) {
			hotAreaId = SmartComApplication.currentHotArea.getId();
		}
		initView();
		onClickLisener();
		// Restores the cart badge from the shared count; it stays hidden while the count is 0.
		if(SmartComApplication.shopCartNum != 0){
			cartNumTxt.setVisibility(View.VISIBLE);
			cartNumTxt.setText(SmartComApplication.shopCartNum+"");
		}
		
		if(isCity){
			flagTxt.setText("");
		}else{
			if (SmartComApplication.productFlag) {
				flag = 1;
				initListView(1);
				flagTxt.setText("全部商品");
			}else{
				Intent intent = getIntent();
				psysCateId = intent.getStringExtra("id");
				pSysCateType = intent.getIntExtra("type", -1);
				typeName = intent.getStringExtra("name");
				initListView(2);
				flagTxt.setText(typeName);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	
	/**
	 * Reuses cached categories when present, otherwise starts TypeOneTask, then rebuilds the popup
	 * on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(isCity){
			allType.setVisibility(View.GONE);
		}else{
			allType.setVisibility(View.VISIBLE);
			if (SmartComApplication.productTypes != null&&SmartComApplication.productTypes.size() != 0) {
				productTypes =  SmartComApplication.productTypes;
			}else {
				// 加载左侧列表数据
				TaskParams params_wash = new TaskParams();
				typeOneTask = new TypeOneTask();
				typeOneTask.setListener(typeOneListener);
				typeOneTask.execute(params_wash);
			}
		}
		// Runs right after the task is started, so the popup adapters exist before TypeOneTask's
		// listener calls setDataList on them.
		initpopupwindow(allType);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastActivity.unregistBroad();
	};

	/**
	 * Binds views and listeners; the adapter is created here sharing the products list, so appends
	 * to that list feed the adapter directly.
	 */
	private void initView() {
		frame_linear = (LinearLayout) findViewById(R.id.frame_linear);
		frame_linear.getBackground().setAlpha(100);// 0~255透明度值
		// 设置frame_linear背景半透明
		frame_linear.setVisibility(View.GONE);
		allType = (LinearLayout) findViewById(R.id.main_supplier_all_type);
		change_sj = (LinearLayout) findViewById(R.id.shangjia_shequ_quancheng);
		change_sj_text = (TextView) findViewById(R.id.shangjia_shequ_quancheng_text);
		typeBtn = (TextView) findViewById(R.id.products_type);
		searchProduct = (ImageView) findViewById(R.id.search_products_btn);
		productNameEdt = (EditText) findViewById(R.id.products_eName);
		flagTxt = (TextView) findViewById(R.id.products_list_flag);
		productLV = (ListView) findViewById(R.id.products_list);

		// The footer holds the load-more text; it is attached before setAdapter and hidden in city
		// mode.
		View footView = getLayoutInflater().inflate(R.layout.rest_footer_view, null);
		loadMore = (TextView) footView.findViewById(R.id.product_list_footer_loading_text);
		
		productLV.addFooterView(footView);
		if(isCity){
			allType.setVisibility(View.GONE);
			footView.setVisibility(View.GONE);
		}else{
			allType.setVisibility(View.VISIBLE);
			footView.setVisibility(View.VISIBLE);
		}
		cartNumTxt = (TextView) findViewById(R.id.shopping_cart_result_tv);
		cartNumTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProuuctListActivity.this,ShopCartActivity.class);
				startActivity(intent);
			}
		});
		cartImg = (ImageView) findViewById(R.id.shopping_img_cart);
		cartImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProuuctListActivity.this,
						ShopCartActivity.class);
				startActivity(intent);
			}
		});
		
		// Toggles the search scope shown on the switch; in city mode isShequ is never toggled, so
		// searches there stay whole-city.
		change_sj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCity) {
					change_sj_text.setText("全城");
				} else {
					isShequ = !isShequ;
					if (isShequ) {
						change_sj_text.setText("社区");
					} else {
						change_sj_text.setText("全城");
					}

				}
			}
		});

		// The ListView argument is not stored by the adapter.
		productListAdapter = new ProductListAdapter(this, products, productLV);
		productLV.setAdapter(productListAdapter);
		
	}
	
	/**
	 * Starts one page load: type 1 loads by hot area using hpageNum, type 2 loads by category
	 * using ppageNum and psysCateId; any other value starts nothing. A new task is made on each
	 * call.
	 */
	private void initListView(int type) {
		loadMore.setVisibility(View.VISIBLE);
		switch (type) {
		case 1: {
			flag = 1;
			TaskParams params = new TaskParams();
			HotLoadProductTask hotTask = new HotLoadProductTask();
			hotTask.setListener(hotproductTaskListener);
			params.put("pageSize", hpageSize);
			params.put("pageNum", hpageNum);
			params.put("hotAreaId", hotAreaId);
			hotTask.execute(params);
			break;
		}
		case 2:{
			flag = 2;
			TaskParams p = new TaskParams();
			loadProductTask = new LoadProductTask();
			loadProductTask.setListener(productTaskListener);
			p.put("pageSize", ppageSize);
			p.put("pageNum", ppageNum);
			p.put("psysCateId", psysCateId);
			p.put("pSysCateType", pSysCateType);
			p.put("hotAreaId", hotAreaId);
			loadProductTask.execute(p);
			break;
		}
		}
	}
	
	/**
	 * Wires search, overlay, enter-key, load-more and category listeners; both search paths share
	 * the same steps.
	 */
	private void onClickLisener() {
		searchProduct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyWord = productNameEdt.getText().toString();
				// An empty field shows a prompt instead of searching.
				if (keyWord != null && !"".equals(keyWord)) {
					frame_linear.setVisibility(View.GONE);
					if(!isCity) allType.setVisibility(View.VISIBLE);
					change_sj.setVisibility(View.GONE);
					// Hides the soft keyboard from the tapped view's window before the request
					// starts.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			          // 得到InputMethodManager的实例  
			        if (imm.isActive()) {  
			            // 如果开启  
			            //关闭软键盘  
			        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
			        }  
					if (NetWorkUtil.isNetworkAvailable(mContext)) {
						TaskParams params = new TaskParams();
						SeachTask seachTask = new SeachTask();
						seachTask.setListener(seachListener);
						params.put("keyWord", keyWord);
						seachTask.execute(params);
					} else {
						ToastUtil.showNetWork(mContext);
					}
				} else {
					ToastUtil.showToast(ProuuctListActivity.this, "请输入关键字");
				}

			}
		});
		
		// Focusing the search field swaps the category bar for the scope switch and shows the dim
		// overlay.
		productNameEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					allType.setVisibility(View.GONE);
					change_sj.setVisibility(View.VISIBLE);
					frame_linear.setVisibility(View.VISIBLE);
				}
			}
		});
		
		productNameEdt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that follows an enter-key search only clears isKeycodeSearch and leaves
				// the overlay hidden.
				if(!isKeycodeSearch){
					allType.setVisibility(View.GONE);
					change_sj.setVisibility(View.VISIBLE);
					frame_linear.setVisibility(View.VISIBLE);
				}else{
					isKeycodeSearch = false;
				}
				
			}
		});
		
		// Tapping the overlay closes search mode: overlay and switch hidden, category bar restored
		// outside city mode, keyboard hidden.
		frame_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frame_linear.setVisibility(View.GONE);
				if(!isCity) allType.setVisibility(View.VISIBLE);
				change_sj.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		          // 得到InputMethodManager的实例  
		        if (imm.isActive()) {  
		            // 如果开启  
		            //关闭软键盘  
		        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
		        }  
			}
		});
		
		frame_linear.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				frame_linear.setVisibility(View.GONE);
				if(!isCity) allType.setVisibility(View.VISIBLE);
				change_sj.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		          // 得到InputMethodManager的实例  
		        if (imm.isActive()) {  
		            // 如果开启  
		            //关闭软键盘  
		        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
		        }  
			}
		});
		
		productNameEdt.setOnKeyListener(new OnKeyListener() {//快捷搜索关键字 回车事件 
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN of Enter triggers a search, so one key press does not
				// search twice.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					String keyWord = productNameEdt.getText().toString();
					if (keyWord != null && !"".equals(keyWord)) {
						isKeycodeSearch = true;
						frame_linear.setVisibility(View.GONE);
						if(!isCity) allType.setVisibility(View.VISIBLE);
						change_sj.setVisibility(View.GONE);
						 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				         // 得到InputMethodManager的实例  
				        if (imm.isActive()) {  
				            // 如果开启  
				            //关闭软键盘  
				        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
				        }  
						if (NetWorkUtil.isNetworkAvailable(mContext)) {
							TaskParams params = new TaskParams();
							SeachTask seachTask = new SeachTask();
							seachTask.setListener(seachListener);
							params.put("keyWord", keyWord);
							seachTask.execute(params);
						} else {
							ToastUtil.showNetWork(mContext);
						}
					} else {
						ToastUtil.showToast(ProuuctListActivity.this, "请输入关键字");
					}
				}
				// Returning false lets the key event continue to the EditText's default handling.
				return false;
			}
		});
		
		//加载更多(加载所有)
		loadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the next page of whichever source flag marks, using the page counter the
				// last listener advanced.
				initListView(flag);
			}
		});
		
		//分类
		typeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop(v);
			}
		});
	}
	
	/**
	 * 加载商品
	 */
	public class LoadProductTask extends GenericTask {
		private String msg = "加载失败";

		public String getMsg() {
			return msg;
		}

		/**
		 * Reads the paging and category values from the params but takes hotAreaId from the
		 * activity field; any exception's message is kept for the failure toast.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			publishProgress("正在加载中...");
			TaskParams param = params[0];
			try {
				int pageSize = param.getInt("pageSize");
				int pageNum = param.getInt("pageNum");
				String psysCateId = param.getString("psysCateId");
				int pSysCateType = param.getInt("pSysCateType");
				backProductList = productService.loadProductBypSysCategory(pageSize ,pageNum ,psysCateId ,pSysCateType ,hotAreaId);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * Merges a category page into the list and sets the footer state.
	 */
	private TaskListener productTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载商品");
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Sent first so the loading dialog closes on every outcome.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				if (backProductList != null && backProductList.size() != 0) {
					// A page shorter than 20 is taken as the last one; a full page advances
					// ppageNum, e.g. 20 items on page 0 set it to 1 for the next tap, while 7
					// items disable the footer.
					if (backProductList.size() < 20) {
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					}else{
						ppageNum ++;
						loadMore.setText("加载更多");
						loadMore.setEnabled(true);
					}
					// Each returned product is appended only when its id matches nothing already
					// in the adapter's list or in products, so reloading a page does not duplicate
					// rows.
					for (int i = 0; i < backProductList.size(); i++) {
							boolean isLoadMore = true;
							for (int k = 0; k < productListAdapter.products.size(); k++) {
								if (backProductList.get(i).getId().equals(productListAdapter.products.get(k).getId())) {
									isLoadMore = false;
									break;
								}
							}
							if (isLoadMore) {
								products.add(backProductList.get(i));
							}

							if (products != null) {
								boolean isLoadMore1 = true;
								for (int j = 0; j < products.size(); j++) {
									if (backProductList.get(i).getId().equals(products.get(j).getId())) {
										isLoadMore1 = false;
										break;
									}
								}

								if (isLoadMore1) {
									products.add(backProductList.get(i));
								}
							} else {
								products = new ArrayList<Product>();
								products.add(backProductList.get(i));
							}
						}
						// Publishes the merged list to both the adapter and
						// SmartComApplication.products.
						productListAdapter.setProducts(products);
						SmartComApplication.products = products;
						if (backProductList != null) {
							backProductList.clear();
						}
				} else {
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
					// An empty or failed first page resets the list to empty; on later pages the
					// rows already shown are kept.
					if (ppageNum == 0) {
						products = new ArrayList<Product>();
						SmartComApplication.products = products;
						productListAdapter.setProducts(products);
					}
				}
			} else {
				// On failure the footer stays enabled so the same page can be retried, since
				// ppageNum was not advanced.
				if (ppageNum == 0) {
					products = new ArrayList<Product>();
					SmartComApplication.products = products;
					productListAdapter.setProducts(products);
				}
				TaskFeedback.getInstance(1, mContext)
						.failed(((LoadProductTask) task).getMsg());
				loadMore.setText("加载更多");
				loadMore.setEnabled(true);
			}
		}

		@Override
		public String getName() {
			return "load";
		}
	};
	
	
	/**
	 * 按热区加载商品
	 */
	public class HotLoadProductTask extends GenericTask {
		private String msg = "加载失败";

		public String getMsg() {
			return msg;
		}

		/**
		 * Same as the category task but loads by hotAreaId only.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			publishProgress("正在加载中...");
			TaskParams param = params[0];
			try {
				int pageSize = param.getInt("pageSize");
				int pageNum = param.getInt("pageNum");
				backProductList = productService.loadProductByhotArea(pageSize , pageNum, hotAreaId);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	private TaskListener hotproductTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载商品");
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		// Same paging and id merge as the category listener with hpageNum; it republishes the list
		// even when a page comes back empty, and a failure leaves the list as it is.
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				if (backProductList != null && backProductList.size() != 0) {
					if (backProductList.size() < 20) {
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					}else{
						hpageNum ++;
						loadMore.setText("加载更多");
						loadMore.setEnabled(true);
					}

					for (int i = 0; i < backProductList.size(); i++) {
						boolean isLoadMore = true;
						for (int k = 0; k < productListAdapter.products.size(); k++) {
							if (backProductList.get(i).getId().equals(productListAdapter.products.get(k).getId())) {
								isLoadMore = false;
								break;
							}
						}
						if (isLoadMore) {
							products.add(backProductList.get(i));
						}

						if (products != null) {
							boolean isLoadMore1 = true;
							for (int j = 0; j < products.size(); j++) {
								if (backProductList.get(i).getId().equals(products.get(j).getId())) {
									isLoadMore1 = false;
									break;
								}
							}

							if (isLoadMore1) {
								products.add(backProductList.get(i));
							}
						} else {
							products = new ArrayList<Product>();
							products.add(backProductList.get(i));
						}
					}
				} else {
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}
				// The list is pushed to the adapter and the shared field in every OK case.
				productListAdapter.setProducts(products);
				SmartComApplication.products = products;
				if (backProductList != null) {
					backProductList.clear();
				}
			} else {
				TaskFeedback.getInstance(1, mContext).failed(((HotLoadProductTask) task).getMsg());
				loadMore.setText("加载更多");
				loadMore.setEnabled(true);
			}
		}

		@Override
		public String getName() {
			return "load";
		}
	};
	
	/**
	 * Searches by keyword: when isShequ is true only within the current hot area, otherwise across
	 * all products.
	 */
	private class SeachTask extends GenericTask {

		private String msg = "搜索失败";
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams params1 = params[0];
			try {
				String keyWord = params1.getString("keyWord");
				if(!isShequ){
					seoProducts = productService.serchAllProduct(keyWord);
				}else{
					seoProducts = productService.serchProduct(
							SmartComApplication.currentHotArea.getId(),
							keyWord);
				}
			
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			if (products == null) {
				msg = "搜索失败";
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;

		}

	}
	
	
	private TaskListener seachListener = new TaskAdapter(){

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

		// Shows search results in place of the paged list and hides the footer, since search
		// results are not paged.
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			// -1 clears the committed right-hand popup selection, so picking any second-level item
			// afterwards counts as a change and reloads.
			pos_two = -1;
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, ProuuctListActivity.this).success(
				"");
				flagTxt.setText("搜索结果");
				loadMore.setVisibility(View.GONE);
				productListAdapter.setProducts(seoProducts);
			}else{
				TaskFeedback.getInstance(1, ProuuctListActivity.this).failed(((SeachTask)task).getMsg());
			}
		}

		@Override
		public String getName() {
			return "pCCProductListener";
		}
		
	};
	
	/**
	 * 加载商品分类
	 */
	private class TypeOneTask extends GenericTask {

		private String msg = "获取商品分类失败";
		public String getMsg() {
			return msg;
		}

		/**
		 * Builds the category tree as maps with "pFirstCName" and "psecondSystemCategories" keys,
		 * starting with a synthetic "全部商品" entry whose single child has the same name.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				productTypes = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pFirstCName", "全部商品");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("pSecondCName", "全部商品");
				list.add(map2);
				map.put("psecondSystemCategories", list);
				productTypes.add(map);
				// Server categories follow the synthetic entry, so popup index 0 always means all
				// products.
				productTypes.addAll(productService.getPSystemCategory("1",SmartComApplication.currentHotArea.getId()));
				// Caches the tree so later resumes skip this request.
				SmartComApplication.productTypes = productTypes;
				return TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}
	
	private TaskListener typeOneListener = new TaskAdapter() {
		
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
			if(result == TaskResult.OK){
				// Feeds the loaded tree to both popup adapters and hides the popup spinner.
				iclasPopLeftAdapter.setDataList(productTypes);
				iclasPopRightAdapter.setDataList(productTypes);
				popu_pb.setVisibility(View.GONE);
				TaskFeedback.getInstance(1, ProuuctListActivity.this).success(
						"");
			}else{
				TaskFeedback.getInstance(1, ProuuctListActivity.this).failed(((TypeOneTask)task).getMsg());
			}
		}
		
		@Override
		public String getName() {
			return "pCCProductListener";
		}
	};
	
	/**
	 * Binds products to rows with a ViewHolder; each row opens the product detail and its buy
	 * button adds to the shared cart.
	 */
	private class ProductListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public List<Product> products;
		private Context context;
		
		public ProductListAdapter(Context context , List<Product> products , ListView lv){
			this.context = context;
			this.products = products;
			inflater = LayoutInflater.from(this.context);
		}
		
		/**
		 * Replaces the list reference rather than copying, then refreshes the ListView.
		 */
		public void setProducts(List<Product> p) {
			this.products = p;
			ProductListAdapter.this.notifyDataSetChanged();
		}
		
		/**
		 * A null list is replaced by an empty one, so the ListView sees zero rows instead of
		 * failing.
		 */
		@Override
		public int getCount() {
			if(products == null)
				products = new ArrayList<Product>();
			return products.size();
		}

		@Override
		public Product getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse their ViewHolder; every field and both click listeners are reset for
		 * the current product each time.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Product product = products.get(position);
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.supplier_product_item, null);
				holder.unit = (TextView) convertView.findViewById(R.id.unit);
				holder.name =  (TextView) convertView.findViewById(R.id.supplier_product_name);
				holder.image = (ImageView) convertView.findViewById(R.id.supplier_product_img);
				holder.num = (TextView) convertView.findViewById(R.id.product_buy_num);
				holder.buyBtn = (Button) convertView.findViewById(R.id.product_buy_btn);
				holder.price = (TextView) convertView.findViewById(R.id.supplier_product_price);
				holder.old_supplier_product_price = (TextView) convertView.findViewById(R.id.old_supplier_product_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String brandPic = product.getImgUrl();
			holder.name.setText(product.getPname());
			// Price text goes through Operation.doubleToStr after the "￥" sign.
			holder.price.setText("￥"+Operation.doubleToStr(product.getPprice()));
			holder.old_supplier_product_price.setText("原价：￥" + product.getOldPrice() + product.getPunit());
			holder.old_supplier_product_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// An old price of 0 hides the struck-through line.
			if(product.getOldPrice() == 0){
				holder.old_supplier_product_price.setVisibility(View.GONE);
			}else{
				holder.old_supplier_product_price.setVisibility(View.VISIBLE);
			}
			holder.num.setVisibility(View.GONE);
			holder.unit.setText(product.getPunit());
			if(brandPic!=null&& !"".equals(brandPic) ){
				// Inserts "L" before the last dot to request another image file, e.g.
				// "img/p12.jpg" becomes "img/p12L.jpg".
				brandPic = brandPic.substring(0, brandPic.lastIndexOf('.'))+"L"+brandPic.substring(brandPic.lastIndexOf('.'), brandPic.length());
				fb.display(holder.image, brandPic);
			}else{
				holder.image.setImageResource(R.drawable.supplier_img);
			}
			
			// INVISIBLE, not GONE, keeps the button's space so rows line up whether or not the
			// product can be bought.
			if (product.getIsPurchase() == 1) {
				holder.buyBtn.setVisibility(View.VISIBLE);
			} else {
				holder.buyBtn.setVisibility(View.INVISIBLE);
			}
			
			// Plays the fly-to-cart animation, bumps the shared count, then adds the product under
			// its supplier's cart entry.
			holder.buyBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					supplier = product.getSupplier();

					int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
					v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
					buyImg = new ImageView(mContext);// ImageView 就是需要添加到动画上面的图
					buyImg.setImageResource(R.drawable.sign);
					AnimUtility.setAnim(ProuuctListActivity.this, buyImg, cartImg,start_location);// 动画

					// The badge counts button presses, not distinct products.
					SmartComApplication.shopCartNum += 1;
					cartNumTxt.setVisibility(View.VISIBLE);
					cartNumTxt.setText("" + SmartComApplication.shopCartNum);
					List<ShoppingCartIterm> shoppingCartIterms = SmartComApplication.shoppingCart
							.getShoppingCartItermList();
					// An empty cart skips the search and creates the first supplier entry below.
					if (shoppingCartIterms.size() != 0) {
						boolean flag = false;
						// 比较所属加盟店
						// 如果加盟店存在
						for (int i = 0; i < shoppingCartIterms.size(); i++) {
							ShoppingCartIterm shoppingCartIterm = SmartComApplication.shoppingCart
									.getShoppingCartItermList().get(i);
							String idKey = supplier.getId();
							// Suppliers match by id; the loop does not break, so every matching
							// entry is visited.
							if (shoppingCartIterm.getSupplier().getId().equals(idKey)) {// 如果已存在加盟店------------------------
								sCartIterm = shoppingCartIterm;
								List<Product> products = SmartComApplication.shoppingCart// 拿到这个加盟店的商品列表
										.getShoppingCartItermList().get(i)
										.getProducts();
								if (products.size() != 0) {
									boolean temp = false;
									for (int j = 0; j < products.size(); j++) {
										Product p = products.get(j);
										String key = p.getId();
										// A product already under this supplier, matched by id,
										// only has its stored quantity raised by one.
										if (product.getId().equals(key)) {// 如果已存在该商品------------------
											// 商品数量加1
											int num = SmartComApplication.shoppingCart
													.getShoppingCartItermList()
													.get(i).getProducts().get(j)
													.getNum();
											SmartComApplication.shoppingCart
													.getShoppingCartItermList()
													.get(i).getProducts().get(j)
													.setNum(num + 1);
											temp = true;
										}
									}

									// A new product has its own num raised, e.g. 0 to 1, and the
									// same object is added to the cart.
									if (!temp) {// 如果商品不存在
										product.setNum(product.getNum() + 1);
										SmartComApplication.shoppingCart
												.getShoppingCartItermList()
												.get(i).getProducts()
												.add(product);
									}
								} else {// 如果该加盟店没有商品
									product.setNum(product.getNum() + 1);
									SmartComApplication.shoppingCart
											.getShoppingCartItermList().get(i)
											.getProducts().add(product);
								}

								flag = true;
							}
						}
						// No supplier matched, so a new cart entry for this supplier is created
						// holding the product.
						if (!flag) {// 如果不存在加盟店
							sCartIterm = new ShoppingCartIterm();
							sCartIterm.setSupplier(supplier);
							product.setNum(product.getNum() + 1);
							sCartIterm.getProducts().add(product);
							SmartComApplication.shoppingCart
									.getShoppingCartItermList().add(sCartIterm);
						}
					} else {
						// First item in an empty cart: a new entry with num raised by one.
						sCartIterm = new ShoppingCartIterm();
						sCartIterm.setSupplier(supplier);
						product.setNum(product.getNum() + 1);
						sCartIterm.getProducts().add(product);
						SmartComApplication.shoppingCart
								.getShoppingCartItermList().add(sCartIterm);
					}
				}
			});
			
			// Stores the tapped product globally, then loads its supplier before opening the
			// detail page.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 SmartComApplication.currentProduct =   product;
					LoadSupplierTask loadSupplierTask = new LoadSupplierTask();
					TaskParams params = new TaskParams();
					params.put("id",product.getSupplier().getId());
					loadSupplierTask.setListener(loadSupplierListener);
					loadSupplierTask.execute(params);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Holds the row's child views so recycled rows skip findViewById.
		 */
		class  ViewHolder{
			public TextView name;
			public ImageView image;
			public TextView num;
			public TextView price;
			public Button buyBtn;
			public TextView unit;
			public TextView old_supplier_product_price;
		}
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a finished
	 * activity reachable.
	 */
	private static class LoadingHandler extends Handler {
		private WeakReference <ProuuctListActivity >  activity ;
		public LoadingHandler(ProuuctListActivity mainActivity){
			activity =  new WeakReference< ProuuctListActivity  >(mainActivity);
		}
		/**
		 * Overrides dispatchMessage, so every message, whatever its what value, just dismisses the
		 * loading dialog if it is showing.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			ProuuctListActivity mainActivity = activity.get();
			if(mainActivity != null){
				if (mainActivity.loadingDialog != null && mainActivity.loadingDialog.isShowing()) {
					mainActivity.loadingDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Built at field initialisation with this activity; the listeners post to it to close the
	 * dialog.
	 */
	private Handler loadingHandler = new LoadingHandler(this);

	/**
	 * Loads the supplier by id, stores it as SmartComApplication.currentSupplier and attaches it
	 * to currentProduct.
	 */
	private class LoadSupplierTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			boolean isSuccess = false;
			Supplier supplier = null;
			try {
				String supplierId = param.getString("id");
				supplier = supplierService
						.loadSupplier(supplierId);
				SmartComApplication.currentSupplier = supplier;
				// A null supplier fails with an empty message.
				isSuccess = supplier != null;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			if (!isSuccess) {
				msg = "";
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			// Runs only when a supplier was returned.
			SmartComApplication.currentProduct.setSupplier(supplier);
			return TaskResult.OK;
		}

	}
	
	private TaskListener loadSupplierListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		// The detail page opens on both outcomes, and a failure shows no message.
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, mContext).success(
						"");
				Intent intent = new Intent(mContext,
						TypeProductDetailActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(mContext,
						TypeProductDetailActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public String getName() {
			return "hotProductListener";
		}
	};
	
	/**
	 * Shows the overlay and rebuilds both popup lists from productTypes with the committed
	 * selections, so selections browsed without a pick are not shown.
	 */
	public void showPop(View v) {
		frame_linear.setVisibility(View.VISIBLE);
		iclasPopLeftAdapter = new ClasPopLeftAdapter(productTypes, this,
				getWindowManager().getDefaultDisplay().getHeight() / 12, true);
		iclasPopLeftAdapter.setSelectedPosition(pos_one);// 设置左侧分类的选中项
		lv_cla_area.setAdapter(iclasPopLeftAdapter);

		iclasPopRightAdapter = new ClasPopRightAdapter(productTypes, this,
				pos_one, getWindowManager().getDefaultDisplay().getHeight() / 12, true);
		iclasPopRightAdapter.setSelectedPosition(pos_two);
		lv_cla_area_next.setAdapter(iclasPopRightAdapter);
		ipopupwindow.update();
		ipopupwindow.showAsDropDown(v);
	}
	
	/**
	 * Builds the popup view, its two lists and listeners; the popup is full screen width and half
	 * the screen height.
	 */
	public void initpopupwindow(View btn) {
		View popupwindow = LayoutInflater.from(this).inflate(R.layout.popupwindow_for_clas, null);
		popu_pb = (ProgressBar) popupwindow.findViewById(R.id.popu_pb);
		// The spinner is hidden only when cached categories exist; otherwise TypeOneTask's
		// listener hides it.
		if(SmartComApplication.productTypes != null&&SmartComApplication.productTypes.size() != 0){
			popu_pb.setVisibility(View.GONE);
		}
		lv_cla_area = (ListView) popupwindow.findViewById(R.id.lv_cla_area);
		lv_cla_area_next = (ListView) popupwindow.findViewById(R.id.lv_cla_area_next);
		lv_cla_area.setCacheColorHint(0);
		lv_cla_area_next.setCacheColorHint(0);

		// A twelfth of the screen height is passed to both adapters.
		iclasPopRightAdapter = new ClasPopRightAdapter(productTypes, this, 0,
				getWindowManager().getDefaultDisplay().getHeight() / 12, true);
		lv_cla_area_next.setAdapter(iclasPopRightAdapter);
		iclasPopLeftAdapter = new ClasPopLeftAdapter(productTypes, this,
				getWindowManager().getDefaultDisplay().getHeight() / 12, true);
		lv_cla_area.setAdapter(iclasPopLeftAdapter);
		ipopupwindow = new PopupWindow(popupwindow, getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight() / 2);
		// The background drawable with outside touch and focus enabled lets a touch outside the
		// popup dismiss it.
		ipopupwindow.setBackgroundDrawable(new BitmapDrawable());
		ipopupwindow.setOutsideTouchable(true);
		ipopupwindow.setFocusable(true);
		ipopupwindow.setOnDismissListener(new MyOnDismissListener());

		lv_cla_area.setOnItemClickListener(new MyItemClickListener());
		lv_cla_area_next.setOnItemClickListener(new MySubItemClickListener(
				btn, ipopupwindow));
	}

	/**
	 * Dismissing without a right-hand pick rolls the browsed first-level choice back to the
	 * committed one, and always hides the overlay.
	 */
	class MyOnDismissListener implements OnDismissListener {
		public void onDismiss() {
			if (!isRightAdapterChose) {
				pos_one_temp = pos_one;
			}
			frame_linear.setVisibility(View.GONE);
		}
	}

	/**
	 * Left-hand taps only browse: they update pos_one_temp and the right-hand list but commit
	 * nothing.
	 */
	class MyItemClickListener implements OnItemClickListener {
		public MyItemClickListener() {
		}

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			iclasPopLeftAdapter.setSelectedPosition(position);// 设置选中项
			iclasPopLeftAdapter.notifyDataSetInvalidated();
			pos_one_temp = position;

			// 此处传入pos_one_temp作为记录 是因为当点击左边某项 转而点击右边另一个选项 然后 最后转到点击左边某项后再点击右边选项时，
			// 如果 不指定右边到底每次重新加载的是左边哪个项目 右边的显示顺序会出错，故 确定右边每次加载都记录 左边当前选择的 项目
			iclasPopRightAdapter = new ClasPopRightAdapter(productTypes, ProuuctListActivity.this, position, 
					getWindowManager().getDefaultDisplay().getHeight() / 12, true);
			// E.g. with pos_one 2 and pos_two 1, tapping left item 2 again highlights right item
			// 1; tapping left item 0 shows no highlight.
			if (pos_one_temp == pos_one) {// 这步是确保左右同步
				iclasPopRightAdapter.setSelectedPosition(pos_two);
			}
			iclasPopRightAdapter.notifyDataSetChanged();
			lv_cla_area_next.setAdapter(iclasPopRightAdapter);

			// Cleared so a dismiss after browsing restores pos_one_temp.
			isRightAdapterChose = false;
		}
	}

	/**
	 * Right-hand picks commit the selection and start a fresh load; btn is the category bar passed
	 * from onResume.
	 */
	class MySubItemClickListener implements OnItemClickListener {
		LinearLayout btn;
		PopupWindow pop;

		public MySubItemClickListener(View v, PopupWindow pop) {
			btn = (LinearLayout) v;
			this.pop = pop;
		}

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Set this before dismiss(), because dismiss() runs MyOnDismissListener at once, and
			// that listener resets pos_one_temp to pos_one unless this flag is already true.
			isRightAdapterChose = true;
			pop.dismiss();
			// Changing the first level always commits; within the same first level, re-picking the
			// current second-level item returns without reloading.
			if (pos_one != pos_one_temp) {
				pos_one = pos_one_temp;
				pos_two = position;
			} else {
				if (pos_two == position) {
					return;
				}
				pos_two = position;
			}

			// Clearing the search text and replacing products with a new list make the new
			// category start from an empty list.
			productNameEdt.setText(""); // 清空用户输入的搜索商品名称

			// The committed first-level name becomes the category button text and decides the load
			// route.
			String textvalue = productTypes.get(pos_one).get("pFirstCName").toString();

			typeBtn.setText(textvalue);

			products = new ArrayList<Product>();// 清空商品列表

			if (NetWorkUtil.isNetworkAvailable(ProuuctListActivity.this)) {
				// The synthetic first entry routes to the hot-area load from page 0.
				if (textvalue.equals("全部商品")) {
					hpageNum = 0;
					flag = 1;
					initListView(1);
				} else {
					// E.g. pos_one 2 and position 1 take the "id" of child 1 under category 2,
					// reset ppageNum to 0 and load with type 2.
					psysCateId = (String) ((Map) ((List) productTypes.get(
							pos_one).get("psecondSystemCategories")).get(position)).get("id");
					ppageNum = 0;
					pSysCateType = 2;
					flag = 2;
					initListView(2);
				}
			} else {
				ToastUtil.showNetWork(ProuuctListActivity.this);
			}
		}
	}
	
    /**
     * Back finishes the activity; false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
            }
            return false;
    }
    
    /**
     * Click handler for the back control.
     */
    public void back(View v){
    	finish();
    }
    
}
