/*
 * Shows one product whose name, prices, unit, image URL, id and purchasable flag arrive as intent
 * extras, and lets the user add it to the cart held in static SmartComApplication fields. onCreate
 * looks up the views, fills them from the extras, then starts background GenericTasks:
 * ProDetailTask for the HTML description and LoadPJTask for the first page of reviews; tapping the
 * image starts LoadPicTask for the picture list. Each task writes its result into an activity
 * field or a SmartComApplication field off the UI thread, and its listener reads it back once the
 * task ends. A receiver for FINISH_ACTIVITY is registered in onCreate and released in onDestroy.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Grade;
import com.jalvilio.mobile.entity.ImgData;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.ShoppingCartIterm;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.ProductService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AnimUtility;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 商品详情页
 */
public class ProductDetailActivity extends Activity {

	private TextView priceTxt;
	private TextView productNameTxt;
	private TextView unit;// 商品单位
	private Button back;// 返回
	private WebView web;// 图文详情
	private Button addCartBtn;// 添加到购物车
	private ImageView productImg;// 商品图片
	private String productId;// 商品id
	private String productName;// 商品名称
	private Context mContext;

	/** 评价 */
	private TextView pj_num,pj_time,pj_content;
	private ImageView pj_star;
	private ProgressBar pj_load;
	private RelativeLayout pj_xj;
	/**
	 * Reviews are always requested as page 1 with up to 20 entries, and setPJData shows only the
	 * first one.
	 */
	private final int PAGE_SIZE =   20;
	private final int PAGE_NUM = 1;
	private List<Grade> grades;
	private ProductService productService = null;
	
	private TextView old_product_introduce_price;

	/**
	 * Filled by ProDetailTask in the background and read by proDetailListener; stays null until a
	 * load returns a map.
	 */
	private HashMap<String, String> detailMap = null;
	private GenericTask proDetailTask;
	private ShoppingCartIterm sCartIterm = null;
	private ImageView buyImg;

	private FinalBitmap fb;

	private LoadingDialog loadingDialog;
	/**
	 * Set from the ImgUrl extra and reused by loadPicListener as the first or only picture handed
	 * to ProductImgActivity.
	 */
	String imgUrl;

	private BroadcastActivity broadcastShopCart;

	 private ImageView cartImg;
	 private TextView cartNumTxt;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_supplier_product_introduce);
		loadingDialog = new LoadingDialog(this);
		productService = new ProductService(this);
		mContext = this;
		fb = FinalBitmap.create(mContext);

		// initView must run first because setViewData and loadPJ write into the views it looks up,
		// and loadPJ must follow setViewData because LoadPJTask reads productId, which setViewData
		// sets.
		initView();

		setViewData();
		loadPJ();

		// 注册广播
		broadcastShopCart = new BroadcastActivity(this, this);
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 设置购物车数量
		 Utils.showShopCart(cartNumTxt);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate; without this it would outlive the
		// activity.
		broadcastShopCart.unregistBroad();
	}

	private void initView() {
		pj_num = (TextView)findViewById(R.id.pj_num);
		pj_content = (TextView)findViewById(R.id.content);
		pj_time = (TextView)findViewById(R.id.time);
		pj_star = (ImageView)findViewById(R.id.star);
		pj_load = (ProgressBar)findViewById(R.id.loading);
		pj_xj = (RelativeLayout)findViewById(R.id.xj);
		// Starts the review area in its loading state, with the spinner shown and the review row
		// and text hidden until loadPJListener runs.
		setPJVisibility(false);
		unit = (TextView) findViewById(R.id.product_introduce_unit);
		web = (WebView) findViewById(R.id.web);
		// Matches the UTF-8 encoding later passed to loadDataWithBaseURL for the description HTML.
		web.getSettings().setDefaultTextEncodingName("UTF-8");
		back = (Button) findViewById(R.id.back);
		old_product_introduce_price  = (TextView) findViewById(R.id.old_product_introduce_price);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		addCartBtn = (Button) findViewById(R.id.product_introduce_addCart);
		addCartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addShopCart();
				v.performClick();
			}
		});

		productNameTxt = (TextView) findViewById(R.id.product_introduce_name);
		priceTxt = (TextView) findViewById(R.id.product_introduce_price);
		productImg = (ImageView) findViewById(R.id.product_introduce_img);
		productImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tap starts a fresh LoadPicTask; loadPicListener shows the loading dialog
				// before it runs and opens the picture screen when it ends, whether or not the
				// load succeeded.
				TaskParams params = new TaskParams();
				LoadPicTask loadPicTask = new LoadPicTask();
				params.put("id", productId);
				loadPicTask.setListener(loadPicListener);
				loadPicTask.execute(params);

			}
		});
		

		cartNumTxt = (TextView) findViewById(R.id.shopping_cart_result_tv);
		cartImg = (ImageView) findViewById(R.id.shopping_img_cart);
	
		cartImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductDetailActivity.this,
						ShopCartActivity.class);
				startActivity(intent);
			}
		});
		 
	}

	private void addShopCart() {
		// The first tap on the add button replaces the click listener set in initView and then
		// runs the new one, so every tap adds one unit to the cart.
		addCartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the button's window position so AnimUtility can animate a marker image
				// from there toward the cart icon.
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);
				buyImg = new ImageView(mContext);
				buyImg.setImageResource(R.drawable.sign);
				AnimUtility.setAnim(ProductDetailActivity.this,
						buyImg, cartImg, start_location);

				// The item added is whatever SmartComApplication holds as current, not the extras
				// read in setViewData; supplier must be non-null because its id is read below
				// whenever the cart is not empty.
				Supplier supplier = SmartComApplication.currentSupplier;// 供应商
				Product product = SmartComApplication.currentProduct;// 商品

				// The badge count rises by one per tap, whichever branch below adds the product.
				SmartComApplication.shopCartNum++;// 购物车总量

				cartNumTxt.setVisibility(View.VISIBLE);
				cartNumTxt.setText(SmartComApplication.shopCartNum + "");

				// Three cases: an empty cart gets a new supplier entry; a cart holding this
				// supplier raises or appends the product in that entry; a cart without this
				// supplier gets a new entry appended. Suppliers and products are matched by id
				// string with equals.
				if (SmartComApplication.shoppingCart.getShoppingCartItermList()
						.size() != 0) {
					boolean flag = false;
					for (int i = 0; i < SmartComApplication.shoppingCart
							.getShoppingCartItermList().size(); i++) {
						ShoppingCartIterm shoppingCartIterm = SmartComApplication.shoppingCart
								.getShoppingCartItermList().get(i);
						String idKey = supplier.getId();
						if (shoppingCartIterm.getSupplier().getId().equals(idKey)) {
							sCartIterm = shoppingCartIterm;
							if (SmartComApplication.shoppingCart
									.getShoppingCartItermList().get(i)
									.getProducts().size() != 0) {
								boolean temp = false;
								for (int j = 0; j < SmartComApplication.shoppingCart
										.getShoppingCartItermList().get(i)
										.getProducts().size(); j++) {
									Product p = SmartComApplication.shoppingCart
											.getShoppingCartItermList().get(i)
											.getProducts().get(j);
									String key = p.getId();
									// Example: the cart holds supplier S with product P at num 2;
									// a tap while P is current raises that entry to 3 and
									// shopCartNum by one. The loop does not stop at a match, so
									// every entry with the same id is raised.
									if (product.getId().equals(key)) {
										// 商品存在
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
								if (!temp) {
									// The appended object is the shared currentProduct itself, so
									// its num is raised in place before it joins the list, and
									// later taps find it by id and raise it again.
									product.setNum(product.getNum() + 1);
									SmartComApplication.shoppingCart
											.getShoppingCartItermList().get(i)
											.getProducts().add(product);
								}
							} else {
								product.setNum(product.getNum() + 1);
								SmartComApplication.shoppingCart
										.getShoppingCartItermList().get(i)
										.getProducts().add(product);
							}
							flag = true;
						}
					}
					if (!flag) {
						// 没有该供应商
						sCartIterm = new ShoppingCartIterm();
						sCartIterm.setSupplier(supplier);
						product.setNum(product.getNum() + 1);
						sCartIterm.getProducts().add(product);
						SmartComApplication.shoppingCart
								.getShoppingCartItermList().add(sCartIterm);
					}
				} else {
					// Empty cart: builds the first entry the same way as the new-supplier case
					// above, holding just this product.
					sCartIterm = new ShoppingCartIterm();
					sCartIterm.setSupplier(supplier);
					product.setNum(product.getNum() + 1);
					sCartIterm.getProducts().add(product);
					SmartComApplication.shoppingCart
							.getShoppingCartItermList().add(sCartIterm);
				}

			}
		});
	}

	/**
	 * 设置商品信息
	 */
	private void setViewData() {
		// Shows the badge only when the shared count is non-zero; otherwise the layout's own
		// visibility stays.
		if (SmartComApplication.shopCartNum != 0) {
			cartNumTxt.setVisibility(View.VISIBLE);
			cartNumTxt.setText(SmartComApplication.shopCartNum + "");
		}

		Intent intent = getIntent();

		productName = intent.getStringExtra("Name");
		// Missing extras fall back to price 0, IsPurchase 1 (add button shown) and OldPrice 0 (old
		// price hidden).
		double price = intent.getDoubleExtra("Price", 0);
		imgUrl = intent.getStringExtra("ImgUrl");
		productId = intent.getStringExtra("Id");
		String punit = intent.getStringExtra("unit");
		int isPurchase = intent.getIntExtra("IsPurchase", 1);
		double OldPrice = intent.getDoubleExtra("OldPrice", 0);

		priceTxt.setText("￥" + Operation.doubleToStr(price));		
		// The raw double and the unit are joined directly, e.g. OldPrice 12.5 and unit "box" give
		// "原价：￥12.5box", while the current price goes through Operation.doubleToStr.
		old_product_introduce_price.setText("原价：￥" + OldPrice + punit);
		// 删除线
		old_product_introduce_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
	    // An old price of exactly 0, including a missing extra, hides the struck-through line.
	    if(OldPrice == 0){
	    	old_product_introduce_price.setVisibility(View.GONE);
	     }else{
	    	old_product_introduce_price.setVisibility(View.VISIBLE);
	     }
		
		
		productNameTxt.setText(productName);

		// Any value other than 1 hides the button with INVISIBLE, so it still keeps its space in
		// the layout.
		if (isPurchase == 1) {
			addCartBtn.setVisibility(View.VISIBLE);
		} else {
			addCartBtn.setVisibility(View.INVISIBLE);
		}
		unit.setText(punit);

		// A null or empty URL shows the bundled supplier_img drawable instead of loading through
		// FinalBitmap.
		if (imgUrl != null && !"".equals(imgUrl)) {
			 fb.display(productImg, imgUrl);
		} else {
			productImg.setImageResource(R.drawable.supplier_img);
		}

		// The description is fetched after the views are filled; proDetailListener puts it into
		// the WebView when the task ends.
		TaskParams params = new TaskParams();
		proDetailTask = new ProDetailTask();
		params.put("id", productId);
		proDetailTask.setListener(proDetailListener);
		proDetailTask.execute(params);

	}
	/**
	 * true shows the review row and text and hides the spinner; false does the reverse.
	 */
	private void setPJVisibility(boolean is) {
		if(is){
			pj_content.setVisibility(View.VISIBLE);
			pj_load.setVisibility(View.GONE);
			pj_xj.setVisibility(View.VISIBLE);
		}else{
			pj_load.setVisibility(View.VISIBLE);
			pj_xj.setVisibility(View.GONE);
			pj_content.setVisibility(View.GONE);
		}
	}

	 private TaskListener proDetailListener = new TaskAdapter() {

	 @Override
	 public void onPostExecute(GenericTask task, TaskResult result) {
		 if (result == TaskResult.OK) {
			 // ProDetailTask returns OK only when detailMap is non-null, so the map is present
			 // here; its pdescription value is loaded as HTML with a null base URL.
			 String description = detailMap.get("pdescription");
			 web.loadDataWithBaseURL(null, description,
			 "text/html", "UTF-8", null);
			 } else {
				 // The toast text is the task's msg, which differs between a thrown exception and
				 // a null map.
				 TaskFeedback.getInstance(1, mContext)
						 .failed(((ProDetailTask) task).getMsg());
			 }
	   }

	 @Override
	 public String getName() {
	 return "proDetailListener";
	 }

	 @Override
	 public void onPreExecute(GenericTask task) {
	 }

	 @Override
	 public void onProgressUpdate(GenericTask task, Object param) {
	 }
	 };
	


	private class ProDetailTask extends GenericTask {
		/**
		 * Default text, replaced in _doInBackground by the timeout or null-result message.
		 */
		private String msg = "获取商品详情失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String productId = param.getString("id");
				detailMap = productService.loadProductById(productId);

			} catch (Exception e) {
				msg = "请求超时";
				publishProgress(msg);
				return TaskResult.FAILED;
			}

			TaskResult result;
			if (detailMap == null) {
				msg = "获取商品详情失败";
				publishProgress(msg);
				result = TaskResult.FAILED;
			} else {
				result = TaskResult.OK;
			}

			return result;
		}

	}

	/**
	 * Both outcomes dismiss the loading dialog and open ProductImgActivity; they differ only in
	 * the picture list passed through SmartComApplication.currentImgDatas.
	 */
	private TaskListener loadPicListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(1);
				ImgData imgData = new ImgData();
				imgData.setPath(imgUrl);
				// On success the main image from the extras goes in at index 0, ahead of the
				// pictures returned by loadPicById.
				SmartComApplication.currentImgDatas.add(0,imgData);
				Intent intent = new Intent(mContext,ProductImgActivity.class);
				intent.putExtra("name", productName);
				startActivity(intent);
			} else {
				loadingHandler.sendEmptyMessage(1);
				
				//用于图片详情页显示图片
				ImgData imgData = new ImgData();
				imgData.setPath(imgUrl);
				// On failure the shared list is replaced by a new one holding only the main image,
				// since the task may have left it null.
				SmartComApplication.currentImgDatas = new ArrayList<ImgData>();
				SmartComApplication.currentImgDatas.add(imgData);
				Intent intent = new Intent(mContext,ProductImgActivity.class);
				intent.putExtra("name", productName);
				startActivity(intent);
				
			}

		}

		@Override
		public String getName() {
			return "loadPicListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

	};

	private class LoadPicTask extends GenericTask {
		private String msg = "获取信息失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String productId = param.getString("id");
				// Writes the fetched list straight into the shared field that loadPicListener
				// later reads; a null result counts as failure.
				SmartComApplication.currentImgDatas = productService
						.loadPicById(productId);
			} catch (Exception e) {
				// The message comes from the exception and may be null.
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}

			TaskResult result;
			if (SmartComApplication.currentImgDatas == null) {
				msg = "";
				publishProgress(msg);
				result = TaskResult.FAILED;
			} else {
				result = TaskResult.OK;
			}

			return result;
		}

	}
/** 评价*/
	
	private TaskListener loadPJListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Runs on both outcomes, so the spinner is hidden and the review row shown even when
			// loading fails.
			setPJVisibility(true);
			if (result == TaskResult.OK) {
				setPJData();
			} else{
				TaskFeedback.getInstance(1, mContext)
						.failed(((LoadPJTask) task).getMsg());
				pj_load.setVisibility(View.GONE);
				pj_xj.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public String getName() {
			return "hotProductListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};
	/**
	 * Opens the full review list only when at least one review was loaded, passing the list
	 * through SmartComApplication.grades; otherwise shows a "no reviews" toast.
	 */
	public void onPJ(View v){
		if(grades!=null&&grades.size()!=0) {
			Intent intent = new Intent(mContext,GradesActivity.class);
			intent.putExtra("id", productId);
			SmartComApplication.grades =grades;
			startActivity(intent);
		} else {
			ToastUtil.showToast(mContext, "暂无评价");
		}
	}
	
	private void loadPJ() {
		// No parameters are passed; LoadPJTask reads productId straight from the activity field.
		TaskParams params = new TaskParams();
		LoadPJTask task = new LoadPJTask();
		task.setListener(loadPJListener);
		task.execute(params);
	}
	
	private class LoadPJTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskResult result;
			try {
				// grades is an activity field shared with setPJData and onPJ; a null result and an
				// exception both give FAILED, the latter with the exception text as message.
				grades = productService.loadPJ(PAGE_SIZE, PAGE_NUM ,productId);
				if (grades == null) {
					msg = "获取评论失败";
					publishProgress(msg);
					result = TaskResult.FAILED;
				} else {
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
	
	protected void setPJData() {
		// Only the first review is shown, and the heading count comes from that review's
		// totalCount rather than the list size.
		if(grades!=null&&grades.size()!=0) {
			Grade grade = grades.get(0);
			pj_num.setText("评价("+grade.getTotalCount()+")");
			String t = grade.getTimeCreated();
			pj_time.setText(t==null||"".equals(t)?"":CodeFromat.orderTime(t));
			String content = grade.getContent();
			// Empty content and the stock placeholder text both show the placeholder in grey; real
			// content is shown in black.
			if(content==null||"".equals(content)||content.equals("这个人很懒!什么都没留下!!!")) {
				pj_content.setTextColor(getResources().getColor(R.color.huise_24));
				pj_content.setText("这个人很懒!什么都没留下!!!");
			} else {
				pj_content.setTextColor(getResources().getColor(R.color.sys_black));
				pj_content.setText(content);
			}
			// The grade string must hold a decimal integer for parseInt; 1 to 5 pick the matching
			// star image and any other number picks start_6.
			switch(Integer.parseInt(grade.getGrade())){
			case 1:
				pj_star.setImageResource(R.drawable.start_1);
				break;
			case 2:
				pj_star.setImageResource(R.drawable.start_2);
				break;
			case 3:
				pj_star.setImageResource(R.drawable.start_3);
				break;
			case 4:
				pj_star.setImageResource(R.drawable.start_4);
				break;
			case 5:
				pj_star.setImageResource(R.drawable.start_5);
				break;
			default:
				pj_star.setImageResource(R.drawable.start_6);
				break;
			}
		} else {
			// With no reviews the heading shows a count of 0.
			pj_num.setText("评价("+0+")");
			pj_content.setText("暂无评价");
		}
	}
	/**
	 * Any message, whatever its what value, dismisses the loading dialog if it is showing, because
	 * dispatchMessage is overridden and handleMessage is never reached. Created as a field, it
	 * uses the looper of the thread that builds the activity.
	 */
	private Handler loadingHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing())

				loadingDialog.dismiss();
		}
	};
}
