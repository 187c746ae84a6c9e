/*
 * Shows one supplier's page, taken from SmartComApplication.currentSupplier: header images,
 * delivery mode, a dated notice, coupon counts, a star rating, alliance badges, a follow toggle, a
 * list of hot products and an HTML promotion in a WebView. onCreate must call initView before
 * setData, because setData fills the views, and setData before loadSuppActivity, because that
 * reads the supplier setData stores. Three background tasks load data into activity fields
 * (hotProducts, supCoupons, activityStr), and their listeners read those fields back on the UI
 * thread when each task ends. Follow and unfollow change the UI and customer.favSuppliers at once,
 * and their listeners undo the change if the server call fails. The buy button on each product row
 * adds to the application-wide shopping cart.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.ShoppingCartIterm;
import com.jalvilio.mobile.entity.SupCoupon;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.entity.Unis;
import com.jalvilio.mobile.service.ProductService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.ui.CustomDialog;
import com.jalvilio.mobile.util.AnimUtility;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.DateUtil;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.ListUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Registered as the click listener for back, the product list button, the list footer, phone,
 * address and about; other views get their own listeners.
 */
public class SupplierActivity extends Activity implements OnClickListener{
	
	private Button back;
	private Button commodity;
	private ImageView suppllierImg;
	private ImageView logoImg;
	private TextView supplierName;
	private TextView noticeTopic;
	private TextView couponTxt;
	private TextView voucherTxt;
	private TextView lipinTxt;
	private ImageView ratingImg;
	/**
	 * cartImg is both the cart shortcut and the landing point of the buy animation; buyImg is
	 * replaced on every buy tap by the image that flies there.
	 */
	private ImageView cartImg,buyImg;
	private TextView cartNumTxt;
	private ImageButton buyBtn;
	private Button buyAnmin;
	private LinearLayout fav;
	private LinearLayout phone;
	private LinearLayout unsin;
	private LinearLayout address;
	private LinearLayout about;
	private LinearLayout cancle;
	
	/**
	 * Filled by HotProductTask on a background thread and null until then, which
	 * ProductAdapter.getCount treats as zero rows.
	 */
	private List<Product> hotProducts;
	private ListView promotlonLV;
	
	private SupplierService supplierService;
	private GenericTask hotProductTask;
	private ProductService productService;
	
	private Supplier supplier;
	/**
	 * Alliance entries picked from supplier.getUnion() by ID "1" to "4". Each stays null when the
	 * list lacks that ID, and the badge click handlers check for that.
	 */
	private Unis ltUnis;
	private Unis zsUnis;
	private Unis wzfUnis;
	private Unis heUnis;
	/**
	 * Cart item for this supplier touched by the last buy tap, either found in the shared cart or
	 * newly created.
	 */
	private ShoppingCartIterm sCartIterm = null;
	private ProductAdapter productAdapter;
	private double scale;

	private ImageView deliveryImg;
	
	private ImageView addressImg;

	private FinalBitmap fb;
	
	private ImageView favImg;
	private TextView favTxt;
	
	private int scrWidth;
	private int scrHeight;
	/**
	 * Side of the square brand image and height of the logo: 0.375 of screen width. With the
	 * logo's 0.625 width the two fill the screen, e.g. a 720 px screen gives 270 and 450.
	 */
	private int height ;
	
	private TextView deliveryTV;

	private BroadcastActivity broadcastShopCart;
	
	private LoadingDialog loadingDialog;
	/**
	 * HTML returned by LoadSupActivityTask, shown in web only when non-empty.
	 */
	private String activityStr;
	private WebView web;
	
	/**
	 * Index of this supplier's ID in customer.favSuppliers. FavSupplierListener sets it before the
	 * unfollow dialog opens, and the dialog's confirm button removes that entry.
	 */
	private int pos;
	LinearLayout webLy;
	
	/**
	 * Any message closes the shared loading dialog if it is open. The Handler is created with the
	 * activity on the main thread, so the dismiss runs there. The two handlers below do the same
	 * for the unfollow and follow dialogs.
	 */
	private Handler loadingHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog!=null&&loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	private LoadingDialog canleFavDialog;
	private Handler canlefacHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if (canleFavDialog!=null&&canleFavDialog.isShowing()) {
				canleFavDialog.dismiss();
			}
		}
	};

	private LoadingDialog favDialog;
	private Handler favHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if (favDialog!=null&&favDialog.isShowing()) {
				favDialog.dismiss();
			}
		}
	};	

	/**
	 * Screen width is read first because initView sizes the header images from it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_supplier);
		//获取屏幕宽高
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		scrWidth = wm.getDefaultDisplay().getWidth();
		scrHeight = wm.getDefaultDisplay().getHeight();
		
		scale = 0.234375;
		height = (int) Math.round(scrWidth * 0.375);
		
		canleFavDialog = new LoadingDialog(this,"取消关注...");
		favDialog = new LoadingDialog(this,"关注...");
		loadingDialog = new LoadingDialog(this);
		fb = FinalBitmap.create(this);
		supplierService = new SupplierService(this);
		productService = new ProductService(this);
		// Order matters: initView looks up the views, setData fills them and stores supplier, and
		// loadSuppActivity needs the supplier's ID.
		initView();
		setData();
		loadSuppActivity();
		
		// Listens for FINISH_ACTIVITY; onDestroy unregisters the same receiver.
		broadcastShopCart = new BroadcastActivity(this, this);
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);
	}
	
	/**
	 * Starts the task that fetches the supplier's HTML promotion; LoadSupActivityListener shows or
	 * hides the web area based on the result. Needs supplier, so it runs after setData.
	 */
	private void loadSuppActivity() {
		TaskParams params = new TaskParams();
		LoadSupActivityTask task = new LoadSupActivityTask();
		params.put("id", supplier.getId());
		task.setListener(LoadSupActivityListener);
		task.execute(params);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause, so each visible period is reported as one
		// session.
		MobclickAgent.onResume(this);
		
		// Runs on every resume, not only at creation, so the cart count view is handed to
		// Utils.showShopCart again when the cart screen or other screens return here.
		Utils.showShopCart(cartNumTxt);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registBroad in onCreate.
		broadcastShopCart.unregistBroad();
	}

	/**
	 * Looks up the views and sizes the two header images from scrWidth. The adapter starts with
	 * hotProducts still null, so the list stays empty until hotProductListener passes in the
	 * loaded list.
	 */
	private void initView() {
		suppllierImg = (ImageView) findViewById(R.id.supplier_introduce_img);
		LinearLayout.LayoutParams supParams = new LinearLayout.LayoutParams(height, height);
		suppllierImg.setLayoutParams(supParams);
		logoImg = (ImageView) findViewById(R.id.supplier_introduce_logo);
		// Logo width for the 720 px example: round(720 × 0.625) = 450, next to the 270 px brand
		// image.
		int w = (int) Math.round(scrWidth * 0.625);
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(w, height);
		logoImg.setLayoutParams(logoParams);
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		unsin = (LinearLayout) findViewById(R.id.supplier_introduce_unsin_lay);
		commodity = (Button) findViewById(R.id.supplier_introduce_list_btn);
		commodity.setOnClickListener(this);
		
		supplierName = (TextView) findViewById(R.id.supplier_name);
		noticeTopic = (TextView) findViewById(R.id.supplier_introduce_noticeTopic);
		ratingImg = (ImageView) findViewById(R.id.supplier_ratingBar);
		
		fav = (LinearLayout) findViewById(R.id.supplier_introduce_fav);
		favImg = (ImageView) findViewById(R.id.supplier_introduce_fav_img);
		favTxt = (TextView) findViewById(R.id.supplier_introduce_fav_txt);
		
		phone = (LinearLayout) findViewById(R.id.supplier_introduce_phone);
		phone.setOnClickListener(this);
		addressImg = (ImageView) findViewById(R.id.supAddress_img);
		
		address = (LinearLayout) findViewById(R.id.supplier_introduce_address);
		address.setOnClickListener(this);
		about = (LinearLayout) findViewById(R.id.supplier_introduce_about);
		about.setOnClickListener(this);
		
		voucherTxt = (TextView) findViewById(R.id.voucher_num_txt);
		couponTxt = (TextView) findViewById(R.id.coupon_num_txt);
		cartNumTxt = (TextView) findViewById(R.id.shopping_cart_result_tv);
		lipinTxt = (TextView) findViewById(R.id.lipin_num_txt);
		
		cartImg = (ImageView) findViewById(R.id.shopping_img_cart);
		// The cart icon and the count text both open the cart screen.
		cartImg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupplierActivity.this,ShopCartActivity.class);
				startActivity(intent);
			}
			
		});
		cartNumTxt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupplierActivity.this,ShopCartActivity.class);
				startActivity(intent);
			}
			
		});
		deliveryLay = (LinearLayout) findViewById(R.id.supplier_introduce_isDelivery);
		deliveryImg = (ImageView) findViewById(R.id.delivery_img);
		deliveryTV = (TextView) findViewById(R.id.delivery_txt);
		
		promotlonLV = (ListView) findViewById(R.id.supplier_introduce_Promotlon_list);
		productAdapter = new ProductAdapter(hotProducts, this, promotlonLV);
		promotlonLV.setAdapter(productAdapter);
		
		webLy = (LinearLayout) findViewById(R.id.web_lay);
		web = (WebView) findViewById(R.id.web);
		// Matches the UTF-8 charset passed to loadDataWithBaseURL when the promotion arrives.
		web.getSettings().setDefaultTextEncodingName("UTF-8");
		//加载更多
		footTxt = (TextView) findViewById(R.id.footer_more);
		// Shares the onClick case of the product list button.
		footTxt.setOnClickListener(this);
		
		ListUtil listUtil = new ListUtil();
		// Sizes the list for its current, empty content; hotProductListener repeats this once rows
		// arrive.
		listUtil.setListViewHeightBasedOnChildren(promotlonLV);
	}

	/**
	 * Copies SmartComApplication.currentSupplier into supplier, which must not be null here, and
	 * fills every section from it. It ends by starting the hot product load.
	 */
	private void setData() {
		supplier = SmartComApplication.currentSupplier;
		//地址
		double sLat  = supplier.getsLatitude();
		double sLont = supplier.getsLongitude();
		// A coordinate of exactly 0 on either axis counts as no location. That disables the
		// address button and shows the plain marker.
		if (sLat != 0 && sLont != 0) {
			address.setEnabled(true);
			addressImg.setImageResource(R.drawable.smart_shopping_marker_icon);
		}else {
			address.setEnabled(false);
			addressImg.setImageResource(R.drawable.smart_shopping_marker_nor);
		}
		// Inserts "M" before the extension, e.g. "shop/a.jpg" becomes "shop/aM.jpg". lastIndexOf
		// picks the final dot, so the URL is expected to contain one. A null or empty URL falls
		// back to a bundled image.
		String brandPic = supplier.getBrandPic();
		if (brandPic!=null && !"".equals(brandPic)) {
			String preFix = brandPic.substring(0,brandPic.lastIndexOf('.'));
			String endFix = brandPic.substring(brandPic.lastIndexOf('.'), brandPic.length());
			brandPic = preFix+"M"+endFix;
			fb.display(suppllierImg, brandPic);
		}else {
			suppllierImg.setImageResource(R.drawable.supplier_img);
		}
		String companyPic = supplier.getCompanyPic();
		if (companyPic!=null && !"".equals(companyPic)) {
			fb.display(logoImg, companyPic);
		}else {
			logoImg.setImageResource(R.drawable.supplier_logo);
		}
		// Delivery modes 1 and 3 get an icon, a label and a tap that opens the fee popup at the
		// label's screen position. Any other value means no delivery and sets no click listener.
		if (supplier.getIsDelivery() == 1) {
			deliveryImg.setImageResource(R.drawable.delivery_true);
			deliveryTV.setText("小区送货");
			deliveryLay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] location = new int[2];
					deliveryTV.getLocationOnScreen(location); 
					int x = location[0];
					int y = location[1];
					showDialog(x,y);
				}
			});
		}else if (supplier.getIsDelivery() == 3) {
			deliveryImg.setImageResource(R.drawable.delivery_all);
			deliveryTV.setText("全城送货");
			deliveryLay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] location = new int[2];
					deliveryTV.getLocationOnScreen(location); 
					int x = location[0];
					int y = location[1];
					showDialog(x,y);
				}
			});
		}else {
			deliveryImg.setImageResource(R.drawable.delivery_false);
			deliveryTV.setText("不送货");
		}
		supplierName.setText(supplier.getCompanyName());
		
		String notice = supplier.getNoticeTopic();
		String endTime = supplier.getNoticeEndTime();
		String stratTime = supplier.getNoticeBeginTime();
		// The notice shows only when topic, begin and end time are all present, where the text
		// "null" counts as absent, and both DateUtil checks pass on the times reformatted by
		// CodeFromat.msgTime.
		if (notice==null || "null".equals(notice) || "".equals(notice) || endTime==null || "null".equals(endTime) || "".equals(endTime) || stratTime==null || "null".equals(stratTime)  || "".equals(stratTime)) {
			noticeTopic.setVisibility(View.GONE);
		}else {
			endTime = CodeFromat.msgTime(endTime);
			boolean isS = DateUtil.compare_start_date(CodeFromat.msgTime(stratTime));
			boolean isE = DateUtil.compare_end_date(endTime);
			if(isS && isE){
				noticeTopic.setVisibility(View.VISIBLE);
				noticeTopic.setText("公告:"+supplier.getNoticeTopic());
			}else {
				noticeTopic.setVisibility(View.GONE);
			}
		}
		//优惠券信息
		findViewById(R.id.supplier_introduce_voucher).setVisibility(View.VISIBLE);
		findViewById(R.id.supplier_introduce_coupon).setVisibility(View.VISIBLE);
		findViewById(R.id.gift).setVisibility(View.VISIBLE);
		// The three coupon figures are shown with unit suffixes even when they are zero;
		// onDiscount checks for the all-zero case.
		couponTxt.setText(supplier.getPromotionStatus()+"张");
		voucherTxt.setText(supplier.getCouponsPrice()+"元");
		lipinTxt.setText(supplier.getGiftCouponNumber()+"张");
		//设置星级
		if(supplier.getGradePoint() > 0 && supplier.getGradePoint() <= 1){
			ratingImg.setImageResource(R.drawable.supplier_star_1);
		}else if(supplier.getGradePoint() > 1 && supplier.getGradePoint() <= 2){
			ratingImg.setImageResource(R.drawable.supplier_star_2);
		}else if(supplier.getGradePoint() > 2 && supplier.getGradePoint() <= 3){
			ratingImg.setImageResource(R.drawable.supplier_star_3);
		}else if(supplier.getGradePoint() > 3 && supplier.getGradePoint() <= 4){
			ratingImg.setImageResource(R.drawable.supplier_star_4);
		}else if(supplier.getGradePoint() > 4){
			ratingImg.setImageResource(R.drawable.supplier_star_5);
		}else {
			ratingImg.setImageResource(R.drawable.supplier_star_0);
		}
		
		// Each badge view is created once and added when its ID appears, so an ID is expected at
		// most once per list, because Android rejects adding a view that already has a parent.
		// Unknown IDs are skipped.
		if (supplier.getUnion()!=null) {
			unsin.setVisibility(View.VISIBLE);
			final ImageView zsUnisImg = new ImageView(SupplierActivity.this);
			final ImageView ltUnisImg = new ImageView(SupplierActivity.this);
			final ImageView wzfUnisImg = new ImageView(SupplierActivity.this);
			final ImageView heUnisImg = new ImageView(SupplierActivity.this);

			for(int i=0;i<supplier.getUnion().size();i++){
				String imgName = supplier.getUnion().get(i).getBusinessAllianceId();
				if (imgName.equals("1")) {
					ltUnis = supplier.getUnion().get(i);
					ltUnisImg.setImageResource(R.drawable.liantong_logo);
					unsin.addView(ltUnisImg);
				}else if(imgName.equals("2")){
					zsUnis = supplier.getUnion().get(i);
					zsUnisImg.setImageResource(R.drawable.zhaoshang_logo);
					unsin.addView(zsUnisImg);
				}else if(imgName.equals("3")){
					wzfUnis = supplier.getUnion().get(i);
					wzfUnisImg.setImageResource(R.drawable.wozhifu);
					unsin.addView(wzfUnisImg);
				}else if(imgName.equals("4")){
					heUnis = supplier.getUnion().get(i);
					heUnisImg.setImageResource(R.drawable.logo_he);
					unsin.addView(heUnisImg);
				}
			}
			
			// Listeners are set on all four views even when a view was never added; the null
			// checks guard the dialog call when that entry was not found.
			ltUnisImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(ltUnis != null)
					unisDialog(ltUnis.getAlliancePublish(), ltUnis.getAllianceName());
				}
			});
			zsUnisImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(zsUnis != null)
					unisDialog(zsUnis.getAlliancePublish(), zsUnis.getAllianceName());
				}
			});
			wzfUnisImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(wzfUnis != null)
					unisDialog(wzfUnis.getAlliancePublish(), wzfUnis.getAllianceName());
				}
			});
			heUnisImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(heUnis != null)
					unisDialog(heUnis.getAlliancePublish(), heUnis.getAllianceName());
				}
			});
			
		}else {
			// INVISIBLE rather than GONE keeps the badge row's space in the layout.
			unsin.setVisibility(View.INVISIBLE);
		}
		// The label shows whether the logged-in customer already follows this supplier. Every
		// branch attaches a FavSupplierListener, which checks the list again on each tap, and a
		// guest sees the follow label.
		String id = supplier.getId();
		if (SmartComApplication.customer!=null) {
			boolean is = false;
			for (int i = 0; i < SmartComApplication.customer.favSuppliers.size(); i++) {
				String key = SmartComApplication.customer.favSuppliers.get(i);
				if(key.equals(id)){
					favTxt.setText("取消关注");
					favImg.setImageResource(R.drawable.main_supplier_starred_stl);
					fav.setOnClickListener(new FavSupplierListener());
					is = true;
					break;
				}
			}
			if (!is) {
				favTxt.setText("关注");
				favImg.setImageResource(R.drawable.main_supplier_starred_nor);
				fav.setOnClickListener(new FavSupplierListener());
			}
		}else {
			favTxt.setText("关注");
			favImg.setImageResource(R.drawable.main_supplier_starred_nor);
			fav.setOnClickListener(new FavSupplierListener());
		}
		
		initListView(supplier.getId());	
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.supplier_introduce_list_btn:
		case R.id.footer_more:
			intent = new Intent(this,SupProuuctListActivity.class);
			// Stores this supplier in the application-wide field again so the product list screen
			// finds it there as well as in the extras.
			SmartComApplication.currentSupplier = supplier;
			intent.putExtra("SUPPLIERID", supplier.getId());
			intent.putExtra("supplierName", supplier.getCompanyName());
			startActivity(intent);
			break;
		case R.id.supplier_introduce_phone:
			String phoneStr = supplier.getContactPhone();
			String mobileStr = supplier.getContactMobile();
			// Uses the landline when it is non-empty, otherwise the mobile number. ACTION_DIAL
			// only opens the dialer with the number filled in.
			if (phoneStr != null && !"".equals(phoneStr)) {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneStr));
				startActivity(intent);
			}else {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mobileStr));
				startActivity(intent);
			}
			break;
		case R.id.supplier_introduce_address:
			intent = new Intent(this,SupAddressActivity.class);
			SmartComApplication.currentSupplier = supplier;
			startActivity(intent);
			break;
		case R.id.supplier_introduce_about:
			Intent i = new Intent(this,SupplierAboutActivity.class);
			i.putExtra("name", supplier.getCompanyName());
			String content = supplier.getDescription();
			i.putExtra("content", content);
			startActivity(i);
			break;
		// Same coupon load as onDiscount, but without its all-zero check.
		case R.id.supplier_introduce_more:
			TaskParams params = new TaskParams();
			moreCouponTask = new MoreCouponTask();
			params.put("id", supplier.getId());
			moreCouponTask.setListener(moreCouponListener);
			moreCouponTask.execute(params);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads hot products for the given ID. The result lands in hotProducts, and hotProductListener
	 * passes it to the adapter.
	 */
	private void initListView(String supplierId) {
		TaskParams params = new TaskParams();
		hotProductTask = new HotProductTask();
		hotProductTask.setListener(hotProductListener);
		params.put("id", supplierId);
		hotProductTask.execute(params);
	}

	/**
	 * Opens a popup whose top-left corner sits at the given screen point, here the delivery label.
	 * It is 300 pixels wide and shows the shipping fee, the free-delivery threshold and the
	 * service text. Tapping the content or outside it cancels the popup.
	 */
	protected void showDialog(int x,int y) {
		deliveryView = getLayoutInflater().inflate(R.layout.songhuo_dialog, null);
		deliverytextBt = (TextView)deliveryView.findViewById(R.id.text_bt);
		deliverytextView = (TextView)deliveryView.findViewById(R.id.text);
		// e.g. a shipment of 5 and a least value of 50 read "运费5元，满50免费送货。": a fee of 5 yuan, with
		// free delivery from 50.
		deliverytextView.setText("运费"+supplier.getShipment()+"元，满"+supplier.getDeliveryLeastValue()+"免费送货。");
		deliverytextBt.setText(supplier.getServiceDesc());
		deliveryView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deliverydialog.cancel();
			}
		});
		deliverydialog = new Dialog(this,R.style.Dialog_Fullscreen);
		Window win = deliverydialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		win.setGravity(Gravity.TOP|Gravity.LEFT);
		params.x = x;
		params.y = y;
		params.width = 300;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(params);
		deliverydialog.setCancelable(true);
		deliverydialog.setCanceledOnTouchOutside(true);
		deliverydialog.setContentView(deliveryView);
		deliverydialog.show();
	}
	/**
	 * The fields below hold the last delivery popup and its views; each showDialog call replaces
	 * them.
	 */
	private Dialog deliverydialog;

	private LinearLayout deliveryLay;

	private TextView deliverytextBt;

	private TextView deliverytextView;

	private View deliveryView;

	private GenericTask moreCouponTask;

	/**
	 * Filled by MoreCouponTask and handed to SmartComApplication.supCoupons on success.
	 */
	private List<SupCoupon> supCoupons = null;

	private Dialog phoneDialog;

	private TextView footTxt;
	
	/**
	 * Shows an alliance's member offer in a dialog that slides in at the bottom of the screen. An
	 * empty name or message leaves the layout's own text in place.
	 */
	protected void unisDialog(String unisMsg,String unisName) {
		unisDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		unisDialog.setContentView(R.layout.unis_dialog);
		Window window = unisDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PhoneDialog);
		RelativeLayout lay = (RelativeLayout) unisDialog.findViewById(R.id.photo_cut_lay);
		if (unisName!=null && !unisName.equals("")) {
			final TextView name = (TextView) unisDialog.findViewById(R.id.name);
			name.setText(unisName+"会员专属优惠");
		}
		if (unisMsg!=null && !unisMsg.equals("")) {
			final TextView phone = (TextView) unisDialog.findViewById(R.id.phone);
			// Turns each two-character sequence of backslash and n in the server text into a real
			// line break, so a message stored as "A\nB" shows on two lines.
			String s =unisMsg.replace("\\n", "\n");
			phone.setText(s);
		}
		final Button cancle = (Button) unisDialog.findViewById(R.id.cancle);
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				unisDialog.dismiss();
			}
		});
		// A tap on the surrounding layout dismisses the dialog the same way as the cancel button.
		lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				unisDialog.dismiss();
			}
		});
		unisDialog.show();
	}
	
	private Dialog unisDialog;
	
	/**
	 * Has the public (View) signature that a layout onClick attribute needs, and opens the grades
	 * screen for this supplier's ID.
	 */
	public void onPJ(View v){
		Intent intent = new Intent(this,SupGradesActivity.class);
		intent.putExtra("id", supplier.getId());
		startActivity(intent);
	}
	
	/**
	 * Guests are sent to login. Otherwise the card screen gets the brand picture (an empty string
	 * when null), the ID and the supplier itself, which putExtra only accepts as Serializable or
	 * Parcelable.
	 */
	public void onMember(View v){
		if (SmartComApplication.customer == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}else {
			Intent intent = new Intent(this, CardActivity.class);
			intent.putExtra("pic", supplier.getBrandPic()==null?"":supplier.getBrandPic());
			intent.putExtra("shopNo", supplier.getId());
			intent.putExtra("Supplier_in", true);
			intent.putExtra("supplier", supplier);
			startActivity(intent);
		}
	}
	
	/**
	 * When all three coupon figures are zero, only a toast is shown and no request is made;
	 * otherwise the coupon list is fetched.
	 */
	public void onDiscount(View v){
		if (supplier.getPromotionStatus() == 0&&supplier.getCouponsPrice() == 0&&supplier.getGiftCouponNumber() ==0) {
			ToastUtil.showToast(this, "商家还没发放优惠券...");
		}else {
			TaskParams params = new TaskParams();
			moreCouponTask = new MoreCouponTask();
			params.put("id", supplier.getId());
			moreCouponTask.setListener(moreCouponListener);
			moreCouponTask.execute(params);
		}
		
	}
	
	/**
	 * Result of the coupon load. On success the list is handed over and the coupons screen opens;
	 * on failure the task's message is shown.
	 */
	private TaskListener moreCouponListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "hotProductListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Dismisses the loading dialog through the handler whatever the result.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, SupplierActivity.this).success(
						"");
				// The coupons screen gets the list through the application-wide field, so the
				// field is set before the screen starts.
				SmartComApplication.supCoupons = supCoupons;
				Intent intent = new Intent(SupplierActivity.this,SupplierCouponsActivity.class);
				startActivity(intent);
			} else {
				// msg is the exception message, or empty when the service returned null.
				TaskFeedback.getInstance(1, SupplierActivity.this).failed(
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
	 * Result of the hot product load: on success the adapter gets the new list and the list is
	 * measured again.
	 */
	private TaskListener hotProductListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "hotProductListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Shares loadingDialog with the coupon load, so whichever task ends first hides it.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, SupplierActivity.this).success(
						"");
				// The rows have changed, so the height first set in initView for an empty list is
				// measured again.
				productAdapter.setList(hotProducts);
				ListUtil listUtil = new ListUtil();
				listUtil.setListViewHeightBasedOnChildren(promotlonLV);
			} else {
				TaskFeedback.getInstance(1, SupplierActivity.this).failed(
						((HotProductTask) task).getMsg());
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
	 * Result of the follow request. On failure it undoes what FavSupplierListener did before the
	 * call: the label and icon go back to follow, and the ID leaves favSuppliers.
	 */
	private TaskListener mFavSupplierListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "VerifyCode";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			favHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, SupplierActivity.this).success(
						"关注成功");
			} else {
				TaskFeedback.getInstance(1, SupplierActivity.this).failed("关注失败");
				favTxt.setText("关注");
				favImg.setImageResource(R.drawable.main_supplier_starred_nor);
				// The argument is a String, so this removes the first entry equal to the ID, not
				// an entry by index.
				SmartComApplication.customer.favSuppliers.remove(supplier.getId());
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			favDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

	};
	
	/**
	 * Result of the unfollow request. On failure it restores the unfollow label and icon and puts
	 * the ID back.
	 */
	private TaskListener cancelFavListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "cancelFavListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			canleFavDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			canlefacHandler.sendEmptyMessage(1);
			if(result == TaskResult.OK){
				TaskFeedback.getInstance(1, SupplierActivity.this).success(
						"取消成功");
			} else {
				TaskFeedback.getInstance(1, SupplierActivity.this).failed("取消失败");
				favTxt.setText("取消关注");
				favImg.setImageResource(R.drawable.main_supplier_starred_stl);
				// Adds the ID only when it is absent, so no duplicate enters the list.
				if (!SmartComApplication.customer.favSuppliers.contains(supplier.getId())) {
					SmartComApplication.customer.favSuppliers.add(supplier.getId());
				}
			}
				
		}
	};

	
	/**
	 * Shows the web area only when LoadSupActivityTask returned non-empty HTML; otherwise both the
	 * container and the WebView are hidden.
	 */
	private TaskListener LoadSupActivityListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoadSupActivityListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK){
				webLy.setVisibility(View.VISIBLE);
				web.setVisibility(View.VISIBLE);
				// With a null base URL and the UTF-8 charset, activityStr is rendered as a
				// standalone HTML string.
				web.loadDataWithBaseURL(null, activityStr, "text/html", "UTF-8", null);
			}else {
				webLy.setVisibility(View.GONE);
				web.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Calls the product service off the UI thread and writes the list into hotProducts. An
	 * exception or a null list gives FAILED, with msg left empty.
	 */
	private class HotProductTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String supplierId = param.getString("id");
				hotProducts = productService.loadHotProductBySupplier(supplierId);
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
			return (hotProducts==null)?TaskResult.FAILED:TaskResult.OK;
		}
	}
	
	/**
	 * Stores this supplier as the current supplier again and loads its coupons into supCoupons for
	 * moreCouponListener.
	 */
	private class MoreCouponTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String supplierId = param.getString("id");
				SmartComApplication.currentSupplier = supplier;
				supCoupons = supplierService.loadCouponBySupplier(supplierId);
			} catch (Exception e) {
				msg  = e.getMessage();
				// publishProgress sends msg to onProgressUpdate, which moreCouponListener leaves
				// empty; the listener reads msg through getMsg instead.
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			if (supCoupons == null) {
				msg  = "";
				publishProgress(msg);
				return TaskResult.FAILED;
			} 
			return TaskResult.OK;
		}
	}
	
	private Product currentProduct = null;
	/**
	 * Binds hot products to rows. A ViewHolder is kept as each row's tag, so recycled rows skip
	 * the findViewById calls.
	 */
	public class ProductAdapter extends BaseAdapter {
		private List<Product> products;
		private LayoutInflater mInflater;
		private Context mContext;
		class ViewHolder {
			public TextView name;
			public ImageView image;
			public TextView price;
			public Button buyBtn;
			public TextView num;
			public TextView old_supplier_product_price;
			public ImageView buyImg ;
			public TextView unit;
			
		}
		public ProductAdapter(List<Product> products, Context context, ListView lv) {
			this.products = products;
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		/**
		 * Replaces the list and redraws. hotProductListener passes in the list the background task
		 * loaded.
		 */
		public void setList(List<Product> list) {
			this.products = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Null is allowed here because the adapter is built before any products load.
			return products == null ? 0 : products.size();
		}

		@Override
		public Product getItem(int arg0) {
			return products.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Product product = products.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.supplier_product_item, null);
				holder.unit = (TextView) convertView.findViewById(R.id.unit);
				holder.name = (TextView) convertView.findViewById(R.id.supplier_product_name);
				holder.image = (ImageView) convertView.findViewById(R.id.supplier_product_img);
				holder.num = (TextView) convertView.findViewById(R.id.product_buy_num);
				holder.buyBtn = (Button) convertView.findViewById(R.id.product_buy_btn);
				holder.price =  (TextView) convertView.findViewById(R.id.supplier_product_price);
				holder.old_supplier_product_price = (TextView) convertView.findViewById(R.id.old_supplier_product_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String brandPic = product.getImgUrl();
			holder.name.setText(product.getPname());
			holder.old_supplier_product_price.setText("原价：￥" + product.getOldPrice() + product.getPunit());
			// setFlags replaces all paint flags with strike-through plus anti-aliasing, so the old
			// price is crossed out. An old price of 0 hides the line instead.
			holder.old_supplier_product_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			System.out.println(product.getOldPrice());
			if (product.getOldPrice() == 0) {
				holder.old_supplier_product_price.setVisibility(View.GONE);
			} else {
				holder.old_supplier_product_price.setVisibility(View.VISIBLE);
			}
			// Each tap flies an image from the button to the cart icon, raises the global cart
			// count by one and adds the product under this supplier. Trace on an empty cart: the
			// first tap finds no items and creates one for this supplier, with the product's num
			// raised by one. The second tap finds that item, matches the product ID and raises
			// that entry's num again.
			holder.buyBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标 
			    	v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）  
			    	buyImg = new ImageView(mContext);
					buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片 
					AnimUtility.setAnim(SupplierActivity.this, buyImg,cartImg, start_location);
					 
					// The count goes up once per tap, even when the tap only raises an existing
					// entry's num.
					SmartComApplication.shopCartNum++;
					cartNumTxt.setVisibility(View.VISIBLE);
					cartNumTxt.setText(""+SmartComApplication.shopCartNum);
					List<ShoppingCartIterm> shoppingCartIterms = SmartComApplication.shoppingCart
							.getShoppingCartItermList();
					// Cart items are grouped by supplier ID, and within an item products are
					// matched by product ID.
					if (shoppingCartIterms.size() != 0) {
						boolean flag = false;
						for (int i = 0; i < shoppingCartIterms.size(); i++) {
							ShoppingCartIterm shoppingCartIterm = SmartComApplication.shoppingCart
									.getShoppingCartItermList().get(i);
							String idKey = supplier.getId() ;
							if (shoppingCartIterm.getSupplier().getId().equals(idKey)) {
								sCartIterm = shoppingCartIterm;
								List<Product> products = SmartComApplication.shoppingCart
										.getShoppingCartItermList().get(i).getProducts();
								if (products.size() != 0) {
									boolean temp = false;
									for (int j = 0; j < products.size(); j++) {
										Product p = products.get(j);
										String key = p.getId() ;
										if (product.getId().equals(key)) {
											int num = SmartComApplication.shoppingCart
													.getShoppingCartItermList().get(i).getProducts()
													.get(j).getNum();
											SmartComApplication.shoppingCart
													.getShoppingCartItermList().get(i).getProducts()
													.get(j).setNum(num + 1);
											temp = true;
										}
									}
									if (!temp) {
										// The row's own Product object is added, so the row and
										// the cart entry share the same object and the same num.
										product.setNum(product.getNum() + 1);
										SmartComApplication.shoppingCart
												.getShoppingCartItermList().get(i).getProducts()
												.add(product);
									}
								} else {
									product.setNum(product.getNum() + 1);
									SmartComApplication.shoppingCart
											.getShoppingCartItermList().get(i).getProducts()
											.add(product);
								}
								flag = true;
							}
						}
						// This supplier has no item yet, so a new one is created holding this
						// product.
						if (!flag) {
							sCartIterm = new ShoppingCartIterm();
							sCartIterm.setSupplier(supplier);
							product.setNum(product.getNum() + 1);
							sCartIterm.getProducts().add(product);
							SmartComApplication.shoppingCart.getShoppingCartItermList()
									.add(sCartIterm);
						}
					} else {
						sCartIterm = new ShoppingCartIterm();
						sCartIterm.setSupplier(supplier);
						product.setNum(product.getNum() + 1);
						sCartIterm.getProducts().add(product);
						SmartComApplication.shoppingCart.getShoppingCartItermList().add(sCartIterm);
					}
				}
			});
			// INVISIBLE rather than GONE keeps the row layout the same with or without the button.
			if (product.getIsPurchase() == 1) {
				holder.buyBtn.setVisibility(View.VISIBLE);
			}else {
				holder.buyBtn.setVisibility(View.INVISIBLE);
			}
			
			holder.price.setText("￥"+Operation.doubleToStr(product.getPprice()));
			holder.num.setVisibility(View.GONE);
			holder.unit.setText(product.getPunit());
			// Inserts "L" before the extension, e.g. "p/x.jpg" becomes "p/xL.jpg"; the URL is
			// expected to contain a dot.
			if (brandPic!=null && !"".equals(brandPic)) {
				String preFix = brandPic.substring(0,brandPic.lastIndexOf('.'));
				String endFix = brandPic.substring(brandPic.lastIndexOf('.'), brandPic.length());
				brandPic = preFix+"L"+endFix;
				fb.display(holder.image, brandPic);
			}else {
				holder.image.setImageResource(R.drawable.supplier_img);
			}
			
			// Opens the product detail screen. The product is passed both through
			// SmartComApplication.currentProduct and as extras.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ProductDetailActivity.class);
					SmartComApplication.currentProduct = product;
					intent.putExtra("Id", product.getId());
					intent.putExtra("Name", product.getPname());
					intent.putExtra("Price", product.getPprice());
					intent.putExtra("ImgUrl", product.getImgUrl());
					intent.putExtra("unit", product.getPunit());
					intent.putExtra("OldPrice", product.getOldPrice());
					intent.putExtra("IsPurchase", product.getIsPurchase());
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Decides at tap time from customer.favSuppliers. A followed supplier gets a confirm dialog
	 * before unfollowing, an unfollowed one is followed at once, and a guest gets the login
	 * prompt.
	 */
	class FavSupplierListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if (SmartComApplication.customer != null) {
				boolean is = true;
				String id = supplier.getId();
				for (int i = 0; i < SmartComApplication.customer.favSuppliers.size(); i++) {
					final String key = SmartComApplication.customer.favSuppliers.get(i);
					if(key.equals(id)){
						is = false;
						// The confirm button reads this index later.
						pos = i;
						break;
					}
				}
				
				if (!is) {
					CustomDialog.Builder builder = new CustomDialog.Builder(SupplierActivity.this);
					builder.setMessage("确认不再接收商家的促销券吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CancelFavTask cancelFavTask = new CancelFavTask();
							cancelFavTask.setListener(cancelFavListener);
							TaskParams params = new TaskParams();
							params.put("supplierId",supplier.getId() );
							cancelFavTask.execute(params);
							// The button and the list are switched right away, before the server
							// answers. A failed request is reported, and the listener switches
							// them back.
							favTxt.setText("关注");
							favImg.setImageResource(R.drawable.main_supplier_starred_nor);
							// pos is an int, so this removes by index, using the position found
							// when the dialog opened.
							SmartComApplication.customer.favSuppliers.remove(pos);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else  {
					// Following needs no confirmation. The label and list change before the result
					// arrives, and mFavSupplierListener undoes them on failure.
					FavSupplierTask regditTask = new FavSupplierTask();
					regditTask.setListener(mFavSupplierListener);
					TaskParams params = new TaskParams();
					params.put("supplierId", supplier.getId());
					regditTask.execute(params);
					favTxt.setText("取消关注");
					favImg.setImageResource(R.drawable.main_supplier_starred_stl);
					SmartComApplication.customer.favSuppliers.add(supplier.getId());
				}
			}else {
				DialogUtil.loginShow(SupplierActivity.this);
			}
			
		}
	}
	/**
	 * Sends the unfollow request through a new SupplierService. True maps to OK; false or an
	 * exception maps to FAILED. The progress text goes to an onProgressUpdate that does nothing.
	 */
	private class CancelFavTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			boolean cancelFav;
			publishProgress("正在取消关注");
			try {
				String supplierId = param.getString("supplierId");
				cancelFav = new SupplierService(SupplierActivity.this).cancelFav(supplierId, "1");
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
			return (cancelFav)?TaskResult.OK:TaskResult.FAILED;
		}
	}
	
	/**
	 * Same pattern as CancelFavTask for following: true from the service gives OK, anything else
	 * FAILED.
	 */
	private class FavSupplierTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			boolean favorite;
			publishProgress("正在收藏商家");
			try {
				String supplierId = param.getString("supplierId");
				favorite = new SupplierService(SupplierActivity.this).favorite(supplierId,"1");
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
			return (favorite)?TaskResult.OK:TaskResult.FAILED;
		}
	}
	
	/**
	 * Stores the fetched HTML in activityStr. A null or empty result, or an exception, gives
	 * FAILED, which hides the web area.
	 */
	private class LoadSupActivityTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result;
			try {
				String id = param.getString("id");
				activityStr = supplierService.loadSupActivityById(id);
				result = (activityStr==null || "".equals(activityStr))?TaskResult.FAILED:TaskResult.OK;
			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
}
