/*
 * Shows the detail screen for the product held in SmartComApplication.currentProduct: its price,
 * name, supplier, coupon counts, image, HTML description and latest review. onCreate binds the
 * views, fills them from the product, then starts background tasks for the description and the
 * reviews. Each GenericTask stores its result in an activity field or a static on
 * SmartComApplication inside _doInBackground. The matching TaskListener reads that value in
 * onPostExecute to update views or open another screen. Adding to the cart changes the static
 * shopping cart and its counter directly, and a broadcast registration made in onCreate is
 * released in onDestroy.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalvilio.mobile.entity.SupCoupon;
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
 * Function：类别商品详情界面
 */
public class TypeProductDetailActivity extends Activity {
	private Button addCart, back;
	private ImageView proImg, phone,buyImg;
	private TextView moneyTv, nameTv, supNameTv, unit, voucherTxt, couponTxt,
			lipinTxt,cartNumTxt,old_proType_price;
	private WebView web;
	private LinearLayout more;
	private BroadcastActivity broadcastShopCart;

	/**
	 * 评价控件
	 */
	private ImageView pj_star,cartImg;
	private TextView pj_num, pj_time, pj_content;
	private ProgressBar pj_load;
	private RelativeLayout pj_xj;

	private List<Grade> grades;
	/**
	 * Passed to productService.loadPJ as page size 20 and page number 1, so only the first page of
	 * reviews is requested.
	 */
	private final int PAGE_SIZE = 20;
	private final int PAGE_NUM = 1;

	private Context mContext;
	private ProductService productService;
	private SupplierService supplierService;

	/**
	 * Filled by ProDetailTask on its background run; proDetailListener reads the "pdescription"
	 * entry from it after an OK result.
	 */
	private HashMap<String, String> detailMap = null;
	private GenericTask proDetailTask;
	private GenericTask moreCouponTask;
	private FinalBitmap fb;// 缓存图片
	/**
	 * Written by MoreCouponTask and copied to SmartComApplication.supCoupons just before the
	 * coupon screen is opened.
	 */
	private List<SupCoupon> supCoupons = null;

	/**
	 * Taken from SmartComApplication.currentProduct in onCreate; setViewData, the click handlers
	 * and the review task all read it, so it must be non-null by then.
	 */
	Product product = null;// 当前商品
	/**
	 * Set by the add-to-cart handler to the cart entry that received the product; it is only
	 * written in the code here.
	 */
	private ShoppingCartIterm sCartIterm = null;

	// 自定义加载条
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, because every findViewById there searches this layout.
		setContentView(R.layout.smart_type_product_introduce);
		// 自定义加载条
		loadingDialog = new LoadingDialog(this);
		// 初始化布局组件
		initView();
		// 获取上下文
		mContext = this;
		// 缓存图片
		fb = FinalBitmap.create(mContext);
		// 初始化服务
		productService = new ProductService(this);
		supplierService = new SupplierService(this);

		// 全局变量，当前商品
		product = SmartComApplication.currentProduct;

		// 初始化组件数据
		setViewData();
		// 初始化组件监听事件
		initListener();
		// Starts the review request; until it finishes, the review area stays in the loading state
		// set by initView.
		loadPJ();
		// 注册广播
		broadcastShopCart = new BroadcastActivity(this, this);
		// Registered for BroadcastActivity.FINISH_ACTIVITY; the matching unregistBroad call is in
		// onDestroy.
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Hands the badge view to Utils.showShopCart on every resume, including returns from the
		// cart screen where the count may have changed.
		Utils.showShopCart(cartNumTxt);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		broadcastShopCart.unregistBroad();
	}

	private void initListener() {
		// 返回上级界面
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 点击查看更多
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskParams params = new TaskParams();

				// A new MoreCouponTask is built on each click, and the supplier id is its only
				// parameter; the listener opens the coupon screen or shows the failure message.
				moreCouponTask = new MoreCouponTask();
				params.put("id", product.getSupplier().getId());
				moreCouponTask.setListener(moreCouponListener);
				moreCouponTask.execute(params);

			}
		});
		// 查看商家详细信息
		supNameTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TypeProductDetailActivity.this,
						SupplierActivity.class);
				startActivity(intent);
			}
		});
		// 拨打商家电话
		phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr = product.getSupplier().getContactPhone();
				String mobileStr = product.getSupplier().getContactMobile();
				// The landline is preferred; only when it is null or empty does the dialer get the
				// mobile number. ACTION_DIAL opens the dialer with the number filled in and does
				// not place the call.
				if (phoneStr == null || "".equals(phoneStr)) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + mobileStr));
					startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phoneStr));
					startActivity(intent);
				}
			}
		});
		// 添加购物车
		addCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 创建出执行动画的视图组件
				int[] start_location = new int[2];
				// 获取购买按钮的在屏幕的X、Y坐标（动画开始的坐标）
				v.getLocationInWindow(start_location);
				buyImg = new ImageView(mContext);
				// 设置商品图片
				buyImg.setImageResource(R.drawable.sign);
				// 设置动画
				AnimUtility.setAnim(TypeProductDetailActivity.this, buyImg,cartImg, start_location);

				// This local shadows the product field and re-reads the global current product at
				// click time.
				final Product product = SmartComApplication.currentProduct;
				// 设置购物项
				Supplier supplier = product.getSupplier();
				
				// Incremented once per click whether or not the product is already in the cart, so
				// the badge counts units rather than distinct products.
				SmartComApplication.shopCartNum++;
				cartNumTxt.setVisibility(View.VISIBLE);
				cartNumTxt.setText(SmartComApplication.shopCartNum+"");
				// 有购物项
				if (SmartComApplication.shoppingCart.getShoppingCartItermList()
						.size() != 0) {
					boolean mark = false;
					String key = supplier.getId();
					for (int i = 0; i < SmartComApplication.shoppingCart.getShoppingCartItermList()
							.size(); i++) {
						ShoppingCartIterm iterm = SmartComApplication.shoppingCart
								.getShoppingCartItermList().get(i);
						String mapKey = iterm.getSupplier().getId();
						// Matching is by supplier id string; the loop does not stop at the first
						// match.
						if (mapKey.equals(key)) {
							sCartIterm = iterm;
							List<Product> products = SmartComApplication.shoppingCart
									.getShoppingCartItermList().get(i)
									.getProducts();
							// 有商品
							if (products.size() != 0) {
								boolean flag = false;
								for (int j = 0; j < products.size(); j++) {
									Product pro2 = products.get(j);
									String key2 = pro2.getId();
									// When the product id is already present, the stored product's
									// num goes up by one, for example from 2 to 3.
									if (product.getId().equals(key2)) {
										int num = SmartComApplication.shoppingCart
												.getShoppingCartItermList().get(i)
												.getProducts().get(j).getNum();
										SmartComApplication.shoppingCart
												.getShoppingCartItermList().get(i)
												.getProducts().get(j)
												.setNum(num + 1);
										flag = true;
									}
								}
								// 购物项中没有该商品
								if (!flag) {
									// The product is absent from this supplier's list, so its own
									// num is raised and the same object is appended; a product
									// whose num is 0 enters with num 1.
									product.setNum(product.getNum() + 1);
									SmartComApplication.shoppingCart
											.getShoppingCartItermList().get(i)
											.getProducts().add(product);
								}
							}
							// 没商品
							else {
								product.setNum(product.getNum() + 1);
								SmartComApplication.shoppingCart
										.getShoppingCartItermList().get(i)
										.getProducts().add(product);
							}
							mark = true;
						}
					}
					// 需要新建键值对
					if (!mark) {
						sCartIterm = new ShoppingCartIterm();
						sCartIterm.setSupplier(supplier);
						product.setNum(product.getNum() + 1);
						sCartIterm.getProducts().add(product);
						SmartComApplication.shoppingCart.getShoppingCartItermList()
								.add(sCartIterm);
					}
				}
				// 没有购物项
				else {
					// An empty cart takes the same steps as the new-supplier case above: one new
					// entry holding this product.
					sCartIterm = new ShoppingCartIterm();
					sCartIterm.setSupplier(supplier);
					product.setNum(product.getNum() + 1);
					sCartIterm.getProducts().add(product);
					SmartComApplication.shoppingCart.getShoppingCartItermList().add(
							sCartIterm);
				}
			}
		});
	}

	private void setViewData() {
		// 根据是否可购买设置购买按钮
		if (product.getIsPurchase() == 1) {
			addCart.setVisibility(View.VISIBLE);
		} else {
			addCart.setVisibility(View.INVISIBLE);
		}
		// The price is formatted by Operation.doubleToStr and prefixed with the yuan sign.
		moneyTv.setText("￥" + Operation.doubleToStr(product.getPprice()));
		nameTv.setText(product.getPname());
		supNameTv.setText(product.getSupplier().getCompanyName());
		//查看优惠券，礼品券
		if (product.getSupplier().getPromotionStatus()==0 && product.getSupplier().getCouponsPrice()==0) {
			more.setVisibility(View.GONE);
		} else {
			more.setVisibility(View.VISIBLE);
			findViewById(R.id.supplier_introduce_voucher).setVisibility(View.VISIBLE);
			findViewById(R.id.supplier_introduce_coupon).setVisibility(View.VISIBLE);
			findViewById(R.id.gift).setVisibility(View.VISIBLE);
			couponTxt.setText(product.getSupplier().getPromotionStatus()+ "张");
			voucherTxt.setText(product.getSupplier().getCouponsPrice()+ "元");
			lipinTxt.setText(product.getSupplier().getGiftCouponNumber() + "张");
		}
		unit.setText(product.getPunit());
		// The old-price text is always built. Setting the paint flags replaces any existing flags
		// with strike-through plus anti-alias, and the view is hidden when the old price is 0.
		old_proType_price.setText("原价："+"￥"+product.getOldPrice()+product.getPunit());
		old_proType_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		if(product.getOldPrice()==0){
			old_proType_price.setVisibility(View.GONE);
		}else{
			old_proType_price.setVisibility(View.VISIBLE);
		}
		
		// 加载图片
		String imgUrl = product.getImgUrl();
		// A null or empty URL shows the bundled placeholder drawable; otherwise FinalBitmap loads
		// the image into the view.
		if (imgUrl == null || "".equals(imgUrl)) {
			proImg.setImageResource(R.drawable.supplier_img);
		} else {
			fb.display(proImg, imgUrl);
		}
		proImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskParams params = new TaskParams();
				// Tapping the image fetches the product's picture list. loadPicListener opens
				// ProductImgActivity on both success and failure.
				LoadPicTask loadPicTask = new LoadPicTask();
				params.put("id", product.getId());
				loadPicTask.setListener(loadPicListener);
				loadPicTask.execute(params);

			}
		});

		// 加载商品详情信息
		TaskParams params = new TaskParams();
		// Started only after the views are filled; on success the description HTML goes into the
		// WebView.
		proDetailTask = new ProDetailTask();
		params.put("id", product.getId());
		proDetailTask.setListener(proDetailListener);
		proDetailTask.execute(params);
	}

	private void initView() {
		pj_num = (TextView) findViewById(R.id.pj_num);
		pj_content = (TextView) findViewById(R.id.content);
		pj_time = (TextView) findViewById(R.id.time);
		pj_star = (ImageView) findViewById(R.id.star);
		pj_load = (ProgressBar) findViewById(R.id.loading);
		pj_xj = (RelativeLayout) findViewById(R.id.xj);
		// The review area starts in its loading state: spinner shown, content and the xj layout
		// hidden, until loadPJListener switches it.
		setPJVisibility(false);
		unit = (TextView) findViewById(R.id.proType_unit);
		web = (WebView) findViewById(R.id.web);
		// 设置text的编码为utf-8，防止乱码
		web.getSettings().setDefaultTextEncodingName("UTF-8");
		addCart = (Button) findViewById(R.id.proType_addCart);
		back = (Button) findViewById(R.id.proType_back);
		proImg = (ImageView) findViewById(R.id.proType_img);
		moneyTv = (TextView) findViewById(R.id.proType_price);
		nameTv = (TextView) findViewById(R.id.proType_name);
		supNameTv = (TextView) findViewById(R.id.proType_supName);
		old_proType_price=(TextView) findViewById(R.id.old_proType_price);
		phone = (ImageView) findViewById(R.id.proType_supPhone);
		more = (LinearLayout) findViewById(R.id.supplier_introduce_more);
		voucherTxt = (TextView) findViewById(R.id.voucher_num_txt);
		couponTxt = (TextView) findViewById(R.id.coupon_num_txt);
		lipinTxt = (TextView) findViewById(R.id.lipin_num_txt);
		cartNumTxt=(TextView) findViewById(R.id.shopping_cart_result_tv);
		cartImg=(ImageView) findViewById(R.id.shopping_img_cart);
		// The cart icon and the count badge below both open ShopCartActivity.
		cartImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TypeProductDetailActivity.this,
						ShopCartActivity.class);
				startActivity(intent);
			}
		});
		cartNumTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TypeProductDetailActivity.this,
						ShopCartActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 更新购物车数量
	 */
	public void shopCart(){
		// A count of 0 hides the badge; any other value shows it with the number.
		if(SmartComApplication.shopCartNum==0){
			cartNumTxt.setVisibility(View.GONE);
		}else{
			cartNumTxt.setVisibility(View.VISIBLE);
			cartNumTxt.setText(SmartComApplication.shopCartNum + "");
		}
	}
	/**
	 * 加载商品详情
	 */
	private TaskListener proDetailListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "proDetailListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Only an OK result loads the description; on failure this listener leaves the WebView
			// empty. The HTML is loaded with a null base URL as UTF-8 text/html.
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1,
						TypeProductDetailActivity.this).success("");

				String pdescription = detailMap.get("pdescription");
				web.loadDataWithBaseURL(null, pdescription, "text/html",
						"UTF-8", null);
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
	 * 加载商品图片
	 */
	private TaskListener loadPicListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "loadPicListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is dismissed before branching, so it closes on both outcomes;
			// loadingHandler ignores the message contents.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, mContext)
						.success("");
				// 网络请求获取图片信息
				ImgData imgData = new ImgData();
				// On success currentImgDatas holds the list fetched by LoadPicTask, and the main
				// image is inserted at index 0 so the viewer shows it first.
				imgData.setPath(product.getImgUrl());
				// 特别注意：要将加载的图片数据放在当前图片列表的第一位
				SmartComApplication.currentImgDatas.add(0, imgData);
				// 跳转到产品图片显示界面
				Intent intent = new Intent(mContext, ProductImgActivity.class);
				intent.putExtra("name", product.getPname());
				startActivity(intent);
			} else {
				// 网络请求没有获取图片信息
				ImgData imgData = new ImgData();
				// On failure the global list is replaced with a new list holding only the main
				// image, so the viewer still opens with one picture.
				imgData.setPath(product.getImgUrl());
				SmartComApplication.currentImgDatas = new ArrayList<ImgData>();
				SmartComApplication.currentImgDatas.add(imgData);
				// 跳转到产品图片显示界面
				Intent intent = new Intent(mContext, ProductImgActivity.class);
				intent.putExtra("name", product.getPname());
				startActivity(intent);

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
	 * 加载商家优惠券
	 */
	private TaskListener moreCouponListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "hotProductListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Closes the dialog opened in onPreExecute, for both outcomes.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1,
						TypeProductDetailActivity.this).success("");

				// 跳转到优惠券界面
				SmartComApplication.supCoupons = supCoupons;
				// The coupons travel through the static SmartComApplication.supCoupons; the intent
				// itself carries no extras.
				Intent intent = new Intent(TypeProductDetailActivity.this,
						SupplierCouponsActivity.class);
				startActivity(intent);

			} else {
				// 获取优惠券失败
				TaskFeedback.getInstance(1,
						TypeProductDetailActivity.this).failed(
						((MoreCouponTask) task).getMsg());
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
	 * 评论
	 */
	private TaskListener loadPJListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "hotProductListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The review area leaves its loading state on both outcomes; the failure branch below
			// then shows the task message.
			setPJVisibility(true);
			if (result == TaskResult.OK) {
				setPJData();
			} else {
				// 评价获取失败
				TaskFeedback.getInstance(1,
						TypeProductDetailActivity.this).failed(
						((LoadPJTask) task).getMsg());
				pj_load.setVisibility(View.GONE);
				pj_xj.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

	};
	// 关闭加载条
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	/**
	 * 设置显示的组件
	 */
	private void setPJVisibility(boolean is) {
		// true shows the content and the xj layout and hides the spinner; false shows only the
		// spinner.
		if (is) {
			pj_content.setVisibility(View.VISIBLE);
			pj_load.setVisibility(View.GONE);
			pj_xj.setVisibility(View.VISIBLE);
		} else {
			pj_load.setVisibility(View.VISIBLE);
			pj_xj.setVisibility(View.GONE);
			pj_content.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取商品详情信息
	 */
	private class ProDetailTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			// Only the first TaskParams is read, and it must contain "id".
			TaskParams param = params[0];

			try {
				String id = param.getString("id");
				// detailMap is written from the background run and read later in
				// proDetailListener.onPostExecute.
				detailMap = productService.loadProductById(id);
			} catch (Exception e) {
				// The exception message is stored in msg and published before the task reports
				// FAILED.
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}

			// A null map from the service also counts as failure, with an empty message.
			if (detailMap == null) {
				msg = "";
				publishProgress(msg);
				return TaskResult.FAILED;
			} else {
				return TaskResult.OK;
			}
		}
	}

	/**
	 * 获取图片信息
	 */
	private class LoadPicTask extends GenericTask {
		private String msg = "获取信息失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];

			try {
				String id = param.getString("id");
				// The fetched list goes straight into the global currentImgDatas, and
				// loadPicListener then adds to it or replaces it.
				SmartComApplication.currentImgDatas = productService
						.loadPicById(id);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}

			if (SmartComApplication.currentImgDatas == null) {
				msg = "";
				publishProgress(msg);
				return TaskResult.FAILED;
			} else {
				return TaskResult.OK;
			}
		}
	}

	/**
	 * 获取商家优惠券
	 */
	private class MoreCouponTask extends GenericTask {

		private String msg = "获取商家优惠券失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];

			try {
				publishProgress("正在获取商家优惠券");
				String id = param.getString("id");
				// currentSupplier is set to this product's supplier before the fetch, so it is set
				// even when the fetch then fails.
				SmartComApplication.currentSupplier = product.getSupplier();
				supCoupons = supplierService.loadCouponBySupplier(id);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}

			// Only null is a failure; an empty list returns OK and the coupon screen still opens.
			if (supCoupons == null) {
				msg = "获取商家优惠券失败";
				publishProgress(msg);
				return TaskResult.FAILED;
			} else {
				return TaskResult.OK;
			}

		}

	}

	/**
	 * 点击查看评论
	 * @param v
	 */
	public void onPJ(View v) {
		// 判断评论是否为空
		if (grades == null || grades.size() == 0) {
			// With no reviews loaded, or an empty list, only a toast is shown and no screen opens.
			ToastUtil.showToast(mContext, "暂无评价");
		} else {
			Intent intent = new Intent(mContext, GradesActivity.class);
			intent.putExtra("id", product.getId());
			// The review list is passed through a static field, while the product id goes into the
			// intent extra.
			SmartComApplication.grades = grades;
			startActivity(intent);
		}
	}
	/**
	 * 获取评论
	 */
	private void loadPJ() {
		// The params stay empty because LoadPJTask reads the product id straight from the product
		// field.
		TaskParams params = new TaskParams();
		LoadPJTask task = new LoadPJTask();
		task.setListener(loadPJListener);
		task.execute(params);
	}

	/**
	 * 获取评论信息
	 */
	private class LoadPJTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Requests page 1 with 20 reviews for the current product id.
				grades = productService.loadPJ(PAGE_SIZE, PAGE_NUM,
						product.getId());
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}

			// A null list fails with a fixed message, while an empty list returns OK and setPJData
			// shows a count of zero.
			if (grades == null) {
				msg = "获取评论失败";
				publishProgress(msg);
				return TaskResult.FAILED;
			} else {
				return TaskResult.OK;
			}
		}
	}

	/**
	 * 设置显示评论数据
	 */
	protected void setPJData() {
		// With no reviews the header reads "评价(0)" and the content shows the no-review text.
		if (grades == null || grades.size() == 0) {
			pj_num.setText("评价(0)");
			pj_content.setText("暂无评价");
			return;
		}
		// The first review supplies both the total count shown in the header and the single review
		// displayed.
		Grade grade = grades.get(0);
		// 设置评论数量
		pj_num.setText("评价(" + grade.getTotalCount() + ")");

		// 时间显示
		String t = grade.getTimeCreated();
		String date = "";
		if (t != null && !"".equals(t)) {
			// The time is formatted by CodeFromat.orderTime only when the string is non-empty;
			// otherwise the field is cleared.
			date = CodeFromat.orderTime(t);
		}
		pj_time.setText(date);
		// 显示内容
		String body = grade.getContent();
		// An empty body, or one equal to the stock placeholder text, is shown as that placeholder
		// in grey; real text is shown in black.
		if (body == null || "".equals(body)
				|| body.equals("这个人很懒!什么都没留下!!!")) {
			pj_content.setTextColor(getResources().getColor(R.color.huise_24));
			pj_content.setText("这个人很懒!什么都没留下!!!");
		} else {
			pj_content.setTextColor(getResources().getColor(R.color.sys_black));
			pj_content.setText(body);
		}
		// 设置星星显示
		switch (Integer.parseInt(grade.getGrade())) {
		// The grade string is parsed as an int, and 1 to 5 pick start_1 to start_5, so "4" shows
		// start_4. Text that is not a number makes parseInt throw a NumberFormatException.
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
		// Any other number, such as 0 or 6, shows start_6.
		default:
			pj_star.setImageResource(R.drawable.start_6);
			break;
		}
	}

}
