/*
 * Shows one supplier's products in a paged list, with keyword search, a category popup and a buy
 * button that adds items to the shared shopping cart in SmartComApplication. onCreate builds the
 * views, then setData reads the supplier id from the Intent and starts the first page load, and
 * only then does initpopu use that id to fetch the category tree. Each background task writes its
 * result into an activity field (backProductList, searchProducts, typeProducts, productTypes), and
 * its listener reads that field on the UI thread to refill the single ProductListAdapter.
 * loadingHandler closes the loading dialog after every task, whatever the result.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.PCCategoryExAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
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
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 描述：供应商商品列表
 */

public class SupProuuctListActivity extends Activity {
	
	/**
	 * products is the list the adapter shows during paging; backProductList holds only the latest
	 * page returned by LoadProductTask before it is merged in.
	 */
	private List<Product> products,backProductList = new ArrayList<Product>();
	private Context mContext;
	private ListView productLV;
	private TextView loadMore,supplierName,cartNumTxt;
	private ProductListAdapter productListAdapter;
	/**
	 * Next page to request, starting at 1; it grows only after a full page comes back, and the
	 * "所有商品" category resets it to 1.
	 */
	private int pageNum =1;
	private final int pageSize =20;
	private LoadingDialog loadingDialog;
	private ImageView cartImg,searchProduct;
	private GenericTask loadProductTask;
	private ProductService productService;
	View footView;
	private Supplier supplier;
	private final int RESULT_OK=0;
	private LinearLayout frame_linear,allType;
	private TextView products_type;
	private String itemId;
	private Button cancle;
	private EditText productNameEdt;
	private List<Product> searchProducts;
	private ExpandableListView expandableListView;
	PopupWindow ipopupwindow;
	private ImageView buyImg;
	boolean isKeycodeSearch;
	private ViewGroup anim_mask_layout;
	private BroadcastActivity broadcastShopCart;
	private List<Product> typeProducts;
	/**
	 * Left at 800 and not read anywhere in this class; the buy animation runs through
	 * AnimUtility.setAnim.
	 */
	private int AnimationDuration = 800;
	private ShoppingCartIterm sCartIterm = null;
	private PCCategoryExAdapter exAdapter;
	
	/**
	 * Category groups for the popup; each map has "id", "pfirstCname" and a "secondType" list of
	 * child maps. PCCProductTask replaces the whole list.
	 */
	private List<HashMap<String, Object>> productTypes = new ArrayList<HashMap<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_sup_products_list);
		productService = new ProductService(this);
		// The supplier chosen on an earlier screen; the buy button compares cart items against its
		// id.
		supplier = SmartComApplication.currentSupplier;
		/**清空查看更多的商品**/
		if(SmartComApplication.products!=null&& SmartComApplication.products.size()!=0)SmartComApplication.products.clear();
		loadingDialog = new LoadingDialog(this);
		mContext = this;
		initView();
		onClickLisener();
		setData();
		// Must run after setData, because the category request passes itemId, which setData reads
		// from the Intent.
		initpopu(allType);
		// Listens for the FINISH_ACTIVITY broadcast; onDestroy unregisters it.
		broadcastShopCart = new BroadcastActivity(this, this);
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);
	}

	/**
	 * Builds the category popup around the shared expandable list and adapter, then starts
	 * PCCProductTask; the adapter starts with the field's initial empty list until that task
	 * replaces it.
	 */
	private void initpopu(View v){

		// 一个自定义的布局,作为显示的内容
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.smart_product_type, null);
		popupWindow_view.findViewById(R.id.product_type_titlebar).setVisibility(View.GONE);
		expandableListView = (ExpandableListView) popupWindow_view.findViewById(R.id.product_type_exlist);
		expandableListView.setDivider(null);// 设置group的分割线透明
		expandableListView.setGroupIndicator(null);// 设置group的图标透明
		expandableListView.setPadding(0, 0, 2, 10);// 设置列表距离右边的距离

		exAdapter = new PCCategoryExAdapter(this,productTypes);
		expandableListView.setAdapter(exAdapter);
		
		// Sized from the screen, e.g. a 1080x1920 display gives a 540x1280 popup.
		ipopupwindow = new PopupWindow(popupWindow_view, getWindowManager().getDefaultDisplay().getWidth() / 2,
				getWindowManager().getDefaultDisplay().getHeight() * 2 / 3);

		// 点击其他地方消失
		ipopupwindow.setBackgroundDrawable(new BitmapDrawable());
		ipopupwindow.setOutsideTouchable(true);
		// Focusable lets the popup take touches and the back key, so it can be closed without
		// picking a category.
		ipopupwindow.setFocusable(true);
		// Dismissal by any route hides the dim overlay that showPopu made visible.
		ipopupwindow.setOnDismissListener(new MyOnDismissListener());
		onClickListener();
		TaskParams params= new TaskParams();
		PCCProductTask pccProductTask= new PCCProductTask();
		pccProductTask.setListener(pCCProductListener);
		params.put("id", itemId);
		pccProductTask.execute(params);
	
	}

	/**
	 * 一级二级类别点击事件
	 */
	private void onClickListener(){
		// Returning false leaves the default behaviour in place, so a group with children still
		// expands; the reload below runs only for groups without children.
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				exAdapter.setSelected(groupPosition);
				// Unchecked cast; PCCProductTask stores "secondType" as a list of string maps,
				// including an empty list for the synthetic first group.
				List<HashMap<String, String>> childList=(List<HashMap<String, String>>) productTypes.get(groupPosition).get("secondType");
				/**如果没有二级目录了就把商品刷成一级目录下的**/
				if(childList==null||childList.size()==0){
					ipopupwindow.dismiss();
					String pcCategoryID = productTypes.get(groupPosition).get("id").toString();
					String psecondCname =productTypes.get(groupPosition).get("pfirstCname").toString();
					products_type.setText(psecondCname);

					if (NetWorkUtil.isNetworkAvailable(mContext)) {
						// Matches the entry PCCProductTask puts first, so choosing it reloads page
						// 1 of the supplier's full list instead of asking for category "0".
						if(pcCategoryID.equals("0")&&psecondCname.equals("所有商品")){
							pageNum = 1;
							setData();
						}else{
							TaskParams pc= new TaskParams();
							typeProductTask= new TypeProductTask();
							typeProductTask.setListener(typeProductListener);
							pc.put("id", pcCategoryID);
							typeProductTask.execute(pc);
							
						}
						// Clears any old search keyword so the box matches the list now shown.
						productNameEdt.setText("");
						
		
					}else{
						ToastUtil.showNetWork(mContext);
					}
				}
					return false;
			}
		});
		
		// A child is always a leaf, so picking one closes the popup and loads that category's
		// products.
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ipopupwindow.dismiss();
				String pcCategoryID = exAdapter.getChild(groupPosition, childPosition).get("id");
				String psecondCname=exAdapter.getChild(groupPosition, childPosition).get("psecondCname");
				products_type.setText(psecondCname);
				if (NetWorkUtil.isNetworkAvailable(mContext)) {
					
					TaskParams pc= new TaskParams();
					typeProductTask= new TypeProductTask();
					typeProductTask.setListener(typeProductListener);
					pc.put("id", pcCategoryID);
					typeProductTask.execute(pc);
					productNameEdt.setText("");
				}else{
					ToastUtil.showNetWork(mContext);
				}
				return false;
			}
		});
		
		
	}
	class MyOnDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			frame_linear.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the dim overlay first, then drops the popup below the tapped view; MyOnDismissListener
	 * hides the overlay again.
	 */
	public void showPopu(View view) {
		frame_linear.setVisibility(View.VISIBLE);
		ipopupwindow.showAsDropDown(view);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registBroad in onCreate so the receiver does not outlive the activity.
		broadcastShopCart.unregistBroad();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Redraws the cart badge from the global count, which ProductListAdapter's buy button
		// changes.
		Utils.showShopCart(cartNumTxt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Refreshes the badge on return, e.g. after ShopCartActivity or ProductDetailActivity
		// changed the cart.
		Utils.showShopCart(cartNumTxt);
	}


	/**
	 * Always starts a load using the current pageNum, so callers that want the first page set
	 * pageNum to 1 beforehand.
	 */
	private void setData(){
		Intent intent = getIntent();
		itemId=intent.getStringExtra("SUPPLIERID");
		initListView();
		// Resets the category label, since this path always shows the supplier's full list.
		products_type.setText("所有商品");
		supplierName.setText(intent.getStringExtra("supplierName"));
	}
	/**
	 * 初始化界面*/
	private void initView(){
		frame_linear =  (LinearLayout) findViewById(R.id.frame_linear);
		// Alpha 100 of 255 makes the overlay partly see-through, dimming the list behind it.
		frame_linear.getBackground().setAlpha(100);
		frame_linear.setVisibility(View.GONE);
		
		products_type = (TextView) findViewById(R.id.products_type);
		allType=(LinearLayout)findViewById(R.id.main_supplier_all_type);
		allType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopu(v);
			}
		});
		
		
		// Touching the overlay closes search mode: it hides itself, brings back the category
		// button and closes the keyboard.
		frame_linear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
			}
		});
		
		frame_linear.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
			}
		});
		cancle=(Button)findViewById(R.id.back);
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		supplierName = (TextView) findViewById(R.id.supplier_products_name);
		searchProduct =(ImageView) findViewById(R.id.search_products_btn);
		productNameEdt =(EditText) findViewById(R.id.products_eName);
		productLV = (ListView) findViewById(R.id.products_list);
		footView =getLayoutInflater().inflate(R.layout.rest_footer_view, null);
		loadMore = (TextView)footView.findViewById(R.id.product_list_footer_loading_text);
		
		productLV.addFooterView(footView);	
		cartNumTxt = (TextView) findViewById(R.id.shopping_cart_result_tv);
		// A count of 0 leaves the badge in its layout state; onResume refreshes it again through
		// Utils.showShopCart.
		if (SmartComApplication.shopCartNum != 0){
			cartNumTxt.setVisibility(View.VISIBLE);
			cartNumTxt.setText(SmartComApplication.shopCartNum+"");
		}
		cartImg=(ImageView) findViewById(R.id.shopping_img_cart);
		cartImg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupProuuctListActivity.this,ShopCartActivity.class);
				startActivity(intent);
			}
		});

		cartNumTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupProuuctListActivity.this,ShopCartActivity.class);
				startActivity(intent);
			}
		});	
		// products is still null here, so the adapter reports 0 rows until the first load calls
		// setProducts.
		productListAdapter= new ProductListAdapter(this,products,productLV);
		productLV.setAdapter(productListAdapter);
	}
	/**
	 * 初始化列表
	 */
	private void initListView(){
		TaskParams params = new TaskParams();
		loadProductTask = new LoadProductTask();
		loadProductTask.setListener(productTaskListener);
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		params.put("supplierId",itemId);	
		loadProductTask.execute(params);
		
	}
	/**
	 * 搜索框、返回、加载更多、搜索按钮的监听事件
	 */
	private void onClickLisener(){
		// Returning false lets the edit text still handle the key after the search starts.
		productNameEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					String keyword = productNameEdt.getText().toString();
					if(keyword == null||"".equals(keyword)){
						ToastUtil.showToast(SupProuuctListActivity.this, "请输入关键字");
					}else{
						// Marks a keyboard search so the click that may follow on this field does
						// not reopen the overlay; onClick then clears the flag.
						isKeycodeSearch=true;
						frame_linear.setVisibility(View.GONE);
						allType.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if(imm.isActive()){
							imm.hideSoftInputFromWindow(v.getWindowToken(),0);
						}
						if (NetWorkUtil.isNetworkAvailable(mContext)) {
							TaskParams params = new TaskParams();
							searchProductTask= new SearchProductTask();
							searchProductTask.setListener(searchProductListener);
							params.put("id", itemId);
							params.put("keyword", keyword);
							searchProductTask.execute(params);
						}else{
							ToastUtil.showNetWork(mContext);
						}
					}
				}
				return false;
			}
		});
		// Focusing the field enters search mode: the category button is hidden and the dim overlay
		// covers the list.
		productNameEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					allType.setVisibility(View.GONE);
					frame_linear.setVisibility(View.VISIBLE);
				}
			}
		});
		productNameEdt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isKeycodeSearch){
					allType.setVisibility(View.GONE);
					frame_linear.setVisibility(View.VISIBLE);
				}else{
					isKeycodeSearch=false;
				}
			}
		});

		// Sets the same finish listener again; it replaces the one set in initView.
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Loads the next page; pageNum already points past the last full page, and the footer is
		// disabled once no more pages remain.
		loadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initListView();
			}
		});
		
		// Runs the same search as the Enter key, minus the isKeycodeSearch flag, since a button
		// tap does not involve a click on the field.
		searchProduct.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = productNameEdt.getText().toString();
				if(keyword == null||"".equals(keyword)){
					ToastUtil.showToast(SupProuuctListActivity.this, "请输入关键字");
				}else{
					frame_linear.setVisibility(View.GONE);
					allType.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					}
					if (NetWorkUtil.isNetworkAvailable(mContext)) {
						TaskParams params = new TaskParams();
						searchProductTask= new SearchProductTask();
						searchProductTask.setListener(searchProductListener);
						params.put("id", itemId);
						params.put("keyword", keyword);
						searchProductTask.execute(params);
		
					}else{
						ToastUtil.showNetWork(mContext);
					}
				}
				
			}
		});
	}

	/**
	 * 商品列表适配器
	 */
	private class ProductListAdapter extends BaseAdapter{

		/**
		 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		private  class ViewHolder{
			public TextView name,price,num,old_supplier_product_price,unit;
			public ImageView image;
			public Button buyBtn;
		}
		 public List<Product> products;
		 private Context context;
	     private LayoutInflater inflater; 
	     private FinalBitmap fb;
		
		public ProductListAdapter(Context context,List<Product> list,ListView lv){
			this.context=context;
			this.products=list;
			inflater = LayoutInflater.from(this.context); 
			// Images load through FinalBitmap; when a load fails the supplier placeholder is
			// shown.
			fb = FinalBitmap.create(mContext); 
			fb.configLoadfailImage(R.drawable.supplier_img);
		}
		/**
		 * Swaps in a new list reference, so callers must keep passing the list they later change
		 * or rebuild.
		 */
		public void setProducts(List<Product> p){
			this.products = p;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, which covers the time before the first load.
			return products==null?0:products.size();
		}

		@Override
		public Product getItem(int position) {
			return products.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Product product =products.get(position);
			ViewHolder holder;
			if(convertView ==null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.supplier_product_item,null);
				holder.name = (TextView) convertView.findViewById(R.id.supplier_product_name);
				holder.image =(ImageView) convertView.findViewById(R.id.supplier_product_img);
				holder.num = (TextView) convertView.findViewById(R.id.product_buy_num);
				holder.buyBtn = (Button) convertView.findViewById(R.id.product_buy_btn);
				holder.price = (TextView) convertView.findViewById(R.id.supplier_product_price);
				holder.unit = (TextView) convertView.findViewById(R.id.unit);
				holder.old_supplier_product_price = (TextView) convertView.findViewById(R.id.old_supplier_product_price);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder)convertView.getTag();
			}
			
			String brandPic = product.getImgUrl();
			holder.name.setText(product.getPname());
			holder.price.setText("￥"+Operation.doubleToStr(product.getPprice()));
			holder.num.setVisibility(View.GONE);
			holder.unit.setText(product.getPunit());
			// Built before the zero check below, so the row still gets its text when the price is
			// then hidden.
			holder.old_supplier_product_price.setText("原价：￥"+product.getOldPrice()+product.getPunit());
			// Strike-through marks the old price; these flags are set on the row's own paint every
			// time it is bound.
			holder.old_supplier_product_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
			// An old price of 0 means there is no discount to show, so the crossed-out line is
			// hidden.
			if(product.getOldPrice()==0){
				holder.old_supplier_product_price.setVisibility(View.GONE);
			}else{
				holder.old_supplier_product_price.setVisibility(View.VISIBLE);
			}
			if(brandPic==null||"".equals(brandPic)){
				holder.image.setImageResource(R.drawable.supplier_img);
			}else{
				// Inserts "L" before the last dot, e.g. "img/p12.jpg" becomes "img/p12L.jpg".
				brandPic = brandPic.substring(0, brandPic.lastIndexOf('.'))+ "L"+brandPic.substring(brandPic.lastIndexOf('.'),brandPic.length());
				fb.display(holder.image,brandPic);
			}

			// Only products with isPurchase 1 can be bought here; INVISIBLE rather than GONE keeps
			// the row layout the same.
			if(product.getIsPurchase()==1){
				holder.buyBtn.setVisibility(View.VISIBLE);
			}else{
				holder.buyBtn.setVisibility(View.INVISIBLE);
			}
			// Adds one unit to the global cart: bump the badge count, find the cart item for this
			// supplier, then raise the matching product's num or add the product with num + 1.
			holder.buyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
					v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
					buyImg = new ImageView(mContext);// buyImg是动画中移动的图片
					buyImg.setImageResource(R.drawable.sign);
					AnimUtility.setAnim(SupProuuctListActivity.this, buyImg,cartImg, start_location);// 开始执行动画
					// The badge count goes up once per tap, whether or not the product was already
					// in the cart.
					SmartComApplication.shopCartNum++;
					cartNumTxt.setVisibility(View.VISIBLE);
					cartNumTxt.setText(""+SmartComApplication.shopCartNum);
					boolean flag = false;
					// The cart holds one ShoppingCartIterm per supplier, matched by supplier id.
					List<ShoppingCartIterm> shoppingCartIterms= SmartComApplication.shoppingCart.getShoppingCartItermList();
					if(shoppingCartIterms.size()!=0){
						for(int i = 0;i < shoppingCartIterms.size();i++){
							ShoppingCartIterm shoppingCartIterm = SmartComApplication.shoppingCart.getShoppingCartItermList().get(i);
							String idKey = supplier.getId();
							String idVla = shoppingCartIterm.getSupplier().getId();
							if(idVla.equals(idKey)){
								sCartIterm = shoppingCartIterm;
								List<Product> products = SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getProducts();
								if(products.size()!=0){
									boolean temp= false;
									for(int j= 0;j<products.size();j++){
										Product p= products.get(j);
										String key = p.getId();
										String value = product.getId();
										// Products match by id; e.g. a cart entry with num 2
										// becomes 3 and temp records that no new entry is needed.
										if(value.equals(key)){
											int num= SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getProducts().get(j).getNum();
											SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getProducts().get(j).setNum(num+1);
											temp=true;
										}
									}
									if(!temp){
										product.setNum(product.getNum()+1);
										// The row's own Product object goes into the cart, so its
										// num field is the one the cart reads later.
										SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getProducts().add(product);
									}
								}else{
									product.setNum(product.getNum()+1);
									SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getProducts().add(product);
								}
								flag = true;
							}
						}
						// No item for this supplier exists yet, so a new one is made holding just
						// this product.
						if(!flag){
							sCartIterm = new ShoppingCartIterm();
							sCartIterm.setSupplier(supplier);
							product.setNum(product.getNum()+1);
							sCartIterm.getProducts().add(product);
							SmartComApplication.shoppingCart.getShoppingCartItermList().add(sCartIterm);
						}
					}else{
						sCartIterm = new ShoppingCartIterm();
						sCartIterm.setSupplier(supplier);
						product.setNum(product.getNum()+1);
						sCartIterm.getProducts().add(product);
						SmartComApplication.shoppingCart.getShoppingCartItermList().add(sCartIterm);
					}	
				}
			});

			// A row tap stores the product globally and also passes its fields as extras to the
			// detail screen.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ProductDetailActivity.class);
					SmartComApplication.currentProduct = product;
					intent.putExtra("Id", product.getId());
					intent.putExtra("Name", product.getPname());
					intent.putExtra("Price",product.getPprice());
					intent.putExtra("ImgUrl",product.getImgUrl());
					intent.putExtra("unit",product.getPunit());
					intent.putExtra("IsPurchase", product.getIsPurchase());
					intent.putExtra("OldPrice", product.getOldPrice());
					context.startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	

	/**
	 * 供应商商品列表异步加载
	 */
	public class LoadProductTask extends GenericTask{
		/**
		 * Default text, replaced by the exception message when loading fails; the listener reads
		 * it through getMsg.
		 */
		private String msg ="加载失败";
		
		public String getMsg()
		{
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			publishProgress("正在加载中...");
			TaskParams param = params[0];
			try {
				int pageSize = param.getInt("pageSize");
				
				int pageNum= param.getInt("pageNum");
				String supplierId = param.getString("supplierId");
				// The page goes into the activity field and is merged into products only in
				// onPostExecute on the UI thread.
				backProductList=productService.loadProductBySupplier(pageSize, pageNum, supplierId);
			} catch (Exception e) {
				msg=e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	private TaskListener productTaskListener = new TaskAdapter(){
		@Override
		public void onPreExecute(GenericTask task){
			loadMore.setText("正在加载商品");
			loadingDialog.show();
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param){
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result){
			// Any message closes the dialog, because loadingHandler overrides dispatchMessage and
			// ignores its content.
			loadingHandler.sendEmptyMessage(1);

			if (result == TaskResult.OK){
				// An empty page ends paging and leaves the list as it was.
				if(backProductList == null || backProductList.size() == 0){
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}else{
					// Page 1 starts a new list; later pages add to SmartComApplication.products,
					// which the previous load set to the same list.
					if(pageNum == 1){
						products = new ArrayList<Product>();
						products.addAll(backProductList);
					}else{
						products = SmartComApplication.products;
						products.addAll(backProductList);
					}
					// A short page is the last one, e.g. 7 items against pageSize 20; a full page
					// of 20 moves pageNum forward and keeps the footer enabled.
					if(backProductList.size()< pageSize){
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					}else{
						pageNum= pageNum + 1;
						loadMore.setText("加载更多");
						loadMore.setEnabled(true);
					}
				}
				footView.setVisibility(View.VISIBLE);
				productListAdapter.setProducts(products);	
				// Shares the merged list globally so the next page can add to it.
				SmartComApplication.products = products;
			}else{
				// On failure pageNum stays the same, so tapping the footer asks for the same page
				// again.
				TaskFeedback.getInstance(1, SupProuuctListActivity.this).failed(((LoadProductTask)task).getMsg());
				footView.setVisibility(View.VISIBLE);
				loadMore.setText("加载更多");
				loadMore.setEnabled(true);
			}
		}

		@Override
		public String getName() {
			return "load";
		}
	};
	
	private Handler loadingHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg)
		{
			if ((loadingDialog != null) && (loadingDialog.isShowing()))
				loadingDialog.dismiss();
		}
	};
	
	private GenericTask searchProductTask;
	
	/**
	 * Search results replace the list and hide the footer, because search is not paged.
	 */
	private TaskListener searchProductListener = new TaskAdapter(){
		@Override
		public void onPreExecute(GenericTask task){
			loadingDialog.show();
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param){
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result){
			loadingHandler.sendEmptyMessage(1);
            
			if (result == TaskResult.OK)
			{
				TaskFeedback.getInstance(1, SupProuuctListActivity.this).success("");
				productListAdapter.setProducts(searchProducts);
				footView.setVisibility(View.GONE);
			}
			else
			{
				TaskFeedback.getInstance(1, SupProuuctListActivity.this).failed(((SearchProductTask)task).getMsg());
				// A failed search shows an empty list instead of leaving the old rows on screen.
				searchProducts = new ArrayList<Product>();
				productListAdapter.setProducts(searchProducts);
				footView.setVisibility(View.GONE);
			}
		}

		@Override
		public String getName() {
			return "searchProductListener";
		}
	};
	
	private class  SearchProductTask extends GenericTask{

		private String msg = "";

		public String getMsg(){
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params){
			TaskParams param = params[0];
			try {
				String supplierId = param.getString("id");
				String keyword = param.getString("keyword");
				// The search is limited to the supplier and also to
				// SmartComApplication.currentHotArea when one is chosen (the city-wide list has none).
				searchProducts = productService.searchProductBykeyword(supplierId, keyword,
						SmartComApplication.currentHotArea == null ? "" : SmartComApplication.currentHotArea.getId());
			} catch (Exception e){
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			// A null result becomes a failure with "无搜索结果" as the message; an empty list still
			// counts as OK.
			if (searchProducts == null){
				msg = "无搜索结果";
				publishProgress(msg);
				return TaskResult.FAILED;
			}else{
				return TaskResult.OK;
			}
		}
	} 
	
	/**
	 * 根据商品类别查询商品*/
	private GenericTask typeProductTask;
	/**
	 * Category results replace both the shown list and SmartComApplication.products, and the
	 * footer is hidden because they are not paged.
	 */
	private TaskListener typeProductListener = new TaskAdapter(){
		@Override
		public void onPreExecute(GenericTask task){
			loadingDialog.show();
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param){
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result){
			loadingHandler.sendEmptyMessage(1);
          
			if (result == TaskResult.OK){
				TaskFeedback.getInstance(1, SupProuuctListActivity.this).success("");
				SmartComApplication.products = typeProducts;
				productListAdapter.setProducts(typeProducts);
				footView.setVisibility(View.GONE);
			}else{
				TaskFeedback.getInstance(1, SupProuuctListActivity.this).failed(((TypeProductTask)task).getMsg());
				// On failure the list is emptied so no products from the earlier category stay
				// visible.
				typeProducts = new ArrayList<Product>();
				SmartComApplication.products = typeProducts;
				productListAdapter.setProducts(typeProducts);
				footView.setVisibility(View.GONE);
			}
		}

		@Override
		public String getName() {
			return "typeProductListener";
		}
	};
	
	
	
	private class  TypeProductTask extends GenericTask{

		private String msg = "获取商品失败";

		public String getMsg(){
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params){
			TaskParams param = params[0];
			try {
				String pCCategoryId = param.getString("id");
				typeProducts = productService.loadProductByPCCategory(pCCategoryId);
			} catch (Exception e){
				// Unlike the other tasks, the exception message is not stored, so getMsg still
				// returns the default text.
				publishProgress(e.getMessage());
				return TaskResult.FAILED;
			}
			if (typeProducts == null){
				msg = "";
				publishProgress(msg);
				return TaskResult.FAILED;
			}else{
				return TaskResult.OK;
			}
		}
	} 
	
	private class  PCCProductTask extends GenericTask{

		private String msg = "";
		
		public String getMsg(){
			return msg;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params){
			TaskParams param = params[0];
			try {
			    // A synthetic "所有商品" group with id "0" and no children is always placed first, so
			    // picking it takes the group-click path that reloads the full list.
			    productTypes=new ArrayList<HashMap<String,Object>>();
			    HashMap<String, Object> typeMap = new HashMap<String, Object>();
				typeMap.put("id","0");
				typeMap.put("pfirstCname","所有商品");
				typeMap.put("secondType",new ArrayList<HashMap<String, String>>());
				productTypes.add(typeMap);
				String supplierId = param.getString("id");
				// The supplier's categories follow the synthetic group in the order the service
				// returns them.
				productTypes.addAll(productService.loadPCCategoryBySupplier(supplierId));
				
			} catch (Exception e){
				publishProgress(e.getMessage());
				return TaskResult.FAILED;
			}
			if (productTypes == null){
				msg = "";
				publishProgress(msg);
				return TaskResult.FAILED;
			}else{
				return TaskResult.OK;
			}
		}
	} 
	
	private TaskListener pCCProductListener = new TaskAdapter(){
		@Override
		public void onPreExecute(GenericTask task){
			loadingDialog.show();
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param){
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result){
			loadingHandler.sendEmptyMessage(1);
          
			if (result == TaskResult.OK){
				TaskFeedback.getInstance(1, SupProuuctListActivity.this).success("");
				// The list is only passed to the adapter on success; on failure the popup keeps
				// its initial empty list and no feedback is shown.
				exAdapter.setGroupList(productTypes);
				// Starts with the first group, "所有商品", selected, which matches the label setData
				// sets.
				exAdapter.setSelected(0);
			}
		}

		@Override
		public String getName() {
			return "hotProductListener";
		}
	};
}
