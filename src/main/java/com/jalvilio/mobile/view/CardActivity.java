/*
 * Shows a customer's membership card for one shop. onCreate reads the shop number, logo path and
 * optional supplier from the launching intent, binds the views, then starts a background task that
 * fetches the card. On success the card fields are filled in and a 3D flip turns the no-card panel
 * away to reveal the card panel; on failure an error message is rendered in the web view. The
 * button handlers all read the loaded card from the shared mCardInfo field: paying first checks in
 * the background for a pay password, and viewing records loads them into an application-wide field
 * before opening the record screen.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.CardInfo;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.module.Rotate3dAnim;
import com.jalvilio.mobile.module.RoundImageView;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CardActivity extends Activity {
	Context mContext;
	RelativeLayout mStartAnimView; // 要翻动的视图
	TextView cart_Integral,cart_number,cart_Balance;
	TextView cart_Discount;
	Button cart_btn_Upgrade,cart_btn_Recharge;
	LinearLayout lay_have_card;
	// 支持3D旋转的容器
	View mContainer = null;
	// 动画以毫秒为单位
	int mDuration = 300;
	// 中心点x坐标
	float mCenterX = 0.0f;
	// 中心点y坐标
	float mCenterY = 0.0f;
	float mDepthZ = 0.0f;
	Rotate3dAnim leftAnimation,rightAnimation;
	int mIndex = 0;
	WebView web;
	RelativeLayout haveCardRly,noCardRly;
	/**
	 * Holds the card on screen; it is set only in LoadCardListener.onPostExecute, on the UI
	 * thread, by copying backData after a successful load.
	 */
	CardInfo mCardInfo;
	/**
	 * True when launched with the Supplier_in extra; only then is mSupplier read, and both are
	 * forwarded to BillPayActivity on payment.
	 */
	boolean is_Supplier_in = false;
	RoundImageView logoRImg,logo_1;
	Supplier mSupplier;
	/**
	 * Logo path from the pic extra; when it is null or empty, onResume shows the default supplier
	 * drawable instead.
	 */
	String picStr;
	private ImageLoader mImageLoader;
	PersonalService personalService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_cart);
		this.mContext = this;
		// The field is still null here; initImageLoader ignores the passed value and returns the
		// library singleton after re-initialising it.
		mImageLoader = initImageLoader(this, mImageLoader, "test");
		// Both services must exist before loadCart runs, since LoadCardTask uses supplierService
		// and HasPayPwdTask uses personalService from background threads.
		supplierService = new SupplierService(this.mContext);
		personalService = new PersonalService(mContext);
		is_Supplier_in = getIntent().getBooleanExtra("Supplier_in", false);
		if(is_Supplier_in){
			mSupplier = (Supplier)getIntent().getSerializableExtra("supplier");
		}
		// Read before loadCart because LoadCardTask passes shopNo to getCardInfo.
		shopNo = getIntent().getStringExtra("shopNo");
		picStr = getIntent().getStringExtra("pic");
		initView();
		// The first load sends key 2, while onGetCard sends key 1; getCardInfo decides what each
		// key means.
		loadCart(2);
	}
	/**
	 * Written by LoadCardTask on its background thread and handed over to mCardInfo only in
	 * onPostExecute.
	 */
	CardInfo backData;
	private SupplierService supplierService;
	String shopNo;
	/**
	 * Fills the card panel from mCardInfo. The discount shows rebate multiplied by ten, so a
	 * fractional rebate of 0.9 reads 9.0.
	 */
	private void setData(){
		cart_Integral.setText("积分:"+mCardInfo.point);
		cart_number.setText("No."+mCardInfo.cardNo);
		cart_Balance.setText("余额:"+mCardInfo.cashAmount);
		// Only card type "2" shows the discount; for other types it stays invisible, as set in
		// initView.
		if("2".equals(mCardInfo.cardType)){
			cart_Discount.setVisibility(View.VISIBLE);
			cart_Discount.setText(mCardInfo.rebate*10+"");
		}
		if("2".equals(mCardInfo.upgrade)){
			cart_btn_Upgrade.setVisibility(View.VISIBLE);
		}
		// chargeTag is null-checked first; the recharge button appears only when it equals "1".
		if(mCardInfo.chargeTag!=null&&mCardInfo.chargeTag.equals("1")){
			cart_btn_Recharge.setVisibility(View.VISIBLE);
		}
		// The remark is rendered as HTML with a null base URL, so relative links in it have no
		// base to resolve against.
		web.loadDataWithBaseURL(null,mCardInfo.remark, "text/html", "UTF-8", null);
	}
	
	private void initView(){
		haveCardRly = (RelativeLayout)findViewById(R.id.have_card_Rly);
		noCardRly = (RelativeLayout)findViewById(R.id.no_card_Rly);
		mContainer = findViewById(R.id.container);
		// Both panels start visible and stacked; noCardRly is the front face that the flip rotates
		// away, and it is hidden only when the flip ends.
		haveCardRly.setVisibility(View.VISIBLE);
		noCardRly.setVisibility(View.VISIBLE);
		mStartAnimView  =noCardRly;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Hides any open soft keyboard for this window; HIDE_NOT_ALWAYS leaves it open if the user
		// forced it up.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		lay_have_card = (LinearLayout)findViewById(R.id.lay_have_card);
		// Card details stay hidden until a load succeeds.
		lay_have_card.setVisibility(View.GONE);
		web = (WebView)findViewById(R.id.web);
		web = (WebView)findViewById(R.id.web);
	    web.getSettings().setDefaultTextEncodingName("UTF-8");
	    logoRImg = (RoundImageView)findViewById(R.id.logo);
	    logo_1 = (RoundImageView)findViewById(R.id.logo_1);
	    cart_Integral = (TextView)findViewById(R.id.cart_Integral);
	    cart_number = (TextView)findViewById(R.id.cart_number);
	    cart_Balance = (TextView)findViewById(R.id.cart_Balance);
	    cart_Discount = (TextView)findViewById(R.id.cart_Discount);
	    cart_btn_Upgrade = (Button)findViewById(R.id.cart_btn_Upgrade);
	    cart_btn_Recharge = (Button)findViewById(R.id.cart_btn_Recharge);
	    // INVISIBLE rather than GONE keeps their layout space, so setData can reveal them without
	    // shifting the layout.
	    cart_Discount.setVisibility(View.INVISIBLE);
	    cart_btn_Upgrade.setVisibility(View.INVISIBLE);
	    cart_btn_Recharge.setVisibility(View.INVISIBLE);
	}
	/**
	 * The type travels under "key" and is read back with getInt in LoadCardTask. The listener is
	 * set before execute so the result reaches LoadCardListener.
	 */
	private void loadCart(int type){
		// 取得查询参数
		LoadCardTask carttask = new LoadCardTask();
		TaskParams params = new TaskParams();
		params.put("key", type);
		carttask.setListener(LoadCardListener);
		carttask.execute(new TaskParams[] { params });
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		//友盟统计
		MobclickAgent.onResume(this);
		super.onResume();
		// Inserts "M" before the last dot of the path, e.g. "logo/a.png" becomes "logo/aM.png".
		// This runs on every resume, so the logos are requested again each time.
		if(picStr!=null&&!("".equals(picStr))){
			// 使用带"M"后缀的图片地址
			String mediumPic = picStr.substring(0, picStr.lastIndexOf('.'))
				+"M"+picStr.substring(picStr.lastIndexOf('.'), picStr.length());
			mImageLoader.displayImage(mediumPic,logoRImg);
			mImageLoader.displayImage(mediumPic,logo_1);
		}else{
			logoRImg.setImageResource(R.drawable.supplier_img);
			logo_1.setImageResource(R.drawable.supplier_img);
		}
	}
	public void onBack(View view){
		finish();
	}
	public void onGetCard(View view){
		loadCart(1);
	}
	public void onRecord(View view){
		// Does nothing unless a card has loaded and its id is non-empty.
		if((mCardInfo!=null)){
			if(mCardInfo.id!=null&&!"".equals(mCardInfo.id)){
				TaskParams params=new TaskParams(); 
				MemberTask memberTask=new MemberTask(); 
				memberTask.setListener(MemberListener); 
				memberTask.execute(new TaskParams[]{params}); 
			}
		}
	}
	public void onPay(View view){
		// With no logged-in customer, opens the login screen instead of paying.
		if(SmartComApplication.customer==null){
			Intent intent=new Intent(CardActivity.this, LoginActivity.class); 
			startActivity(intent); 
		}else{
			// A supplierStatus other than 1 only shows a toast; the pay-password check runs only
			// for status 1.
			if(mCardInfo.supplierStatus!=1){
				ToastUtil.showToast(mContext, "该商家已经下线");
			}else{
				hasPayPwd();
			}
		}
	}
	
	private void hasPayPwd(){
		HasPayPwdTask hasPwdTask = new HasPayPwdTask();
		TaskParams param = new TaskParams();
		hasPwdTask.setListener(hasPayPwdListener);
		hasPwdTask.execute(param);
	}

	/**
	 * Gives OK when personalService reports a pay password, and FAILED otherwise. msg stays empty
	 * when there is simply no password, and holds the exception message when the call threw.
	 */
	private class HasPayPwdTask extends GenericTask {
		private String msg = ""; 

		public String getMsg(){ 
			return msg;
		} 
		@Override 
		protected TaskResult _doInBackground(TaskParams... params) { 
			TaskParams param=params[0]; 
			TaskResult returnresult;
			try{
				boolean is_Have = personalService.hasPayPwd(SmartComApplication.customer.getId());
				if(is_Have){
					returnresult = TaskResult.OK;
				}else{
					returnresult =  TaskResult.FAILED;
				}
			} 
			catch(Exception e){ 
				msg = e.getMessage();
				returnresult = TaskResult.FAILED;
			} 
			return returnresult; 
		}
	}
	
	private TaskListener hasPayPwdListener=new TaskAdapter(){ 
		@Override 
		public String getName(){ 
			return "hasPayPwdListener"; 
		} 
		@Override 
		public void onProgressUpdate(GenericTask task, Object param){ 
		} 
		@Override 
		public void onPostExecute(GenericTask task,TaskResult result){ 
			// On OK, opens the payment screen with the card and, when entered through a supplier,
			// the supplier too.
			if(result==TaskResult.OK){
				Intent intent=new Intent(mContext, BillPayActivity.class);
				if(is_Supplier_in){
					intent.putExtra("Supplier_in", is_Supplier_in);
					intent.putExtra("supplier", mSupplier);
				}
				intent.putExtra("cardInfo", mCardInfo);
				startActivity(intent);
			}else{
				// The server answers any code but success when no pay password is set, so every
				// failure except "10000" opens the set-password screen.
				if("10000".equals(((HasPayPwdTask)task).getMsg())){
					/* 自动登录 */ 
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					// Reached only when the task's message is exactly "10000".
					loginUtil.login();
				}else{
					ToastUtil.showToast(mContext, "您还未设置支付密码,请先设置支付密码");
					Intent intent = new Intent(mContext, SetPayPwdActivity.class);
					startActivity(intent);
				}
			}
		} 
		@Override 
		public void onPreExecute(GenericTask task){ 
		} 
	};
	
	/**
	 * Handles the result of MemberTask: on OK it opens the record screen, which uses the records
	 * stored in SmartComApplication.consumerrecords.
	 */
	private TaskListener MemberListener = new TaskAdapter() {
          
        @Override  
        public String getName() {  
            return "MemberListener";  
        }  
          
        @Override  
        public void onPreExecute(GenericTask task) {
            
        }        
          
        @Override  
        public void onProgressUpdate(GenericTask task, Object param) {  
              
        }  
          
        @Override  
        public void onPostExecute(GenericTask task, TaskResult result) {  
              
            if (result == TaskResult.OK) {  
            	TaskFeedback.getInstance(1,mContext).success("");
            	Intent intent = new Intent(CardActivity.this,MemBerCartRecordActivity.class);
        		startActivity(intent);
            }else { 
            	 // getMsg is never null here, because msg starts as "" and MemberTask falls back
            	 // to e.toString() when the exception has no message.
            	 if(((MemberTask) task).getMsg().equals("10000")){
        			/* 自动登录 */ 
            		AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
            		loginUtil.login();
            	}else{
            		TaskFeedback.getInstance(1,mContext).failed(((MemberTask)task).getMsg());
            	}
              } 
        } 
    };
    
    /**
     * Loads the consumption records of the current card's id into the application-wide
     * consumerrecords field.
     */
    private class MemberTask extends GenericTask {
  		private String msg = "";

  		public String getMsg() {
  			return msg;
  		}

  		@Override
  		protected TaskResult _doInBackground(TaskParams... params) {
  			publishProgress("正在获取...");
  			TaskParams param = params[0];
  			try {
  				// Clearing first means a failed or null load never leaves the previous records in
  				// place, and it lets the null check below catch a service that returns null.
  				SmartComApplication.consumerrecords = null;
  	    		SmartComApplication.consumerrecords = personalService
  						.loadConsumerRecords(mCardInfo.id);
  			} catch (Exception e) {
  				msg = e.getMessage() != null ? e.getMessage() : e.toString();
  				publishProgress(msg);
  				return TaskResult.FAILED;
  			}
  			if (SmartComApplication.consumerrecords == null) {
  				// When the service returned null, msg is still "", so the failure feedback carries
  				// an empty message.
  				publishProgress(msg);
  				return TaskResult.FAILED;
  			}
  			return TaskResult.OK;
  		}

  	}
	/**
	 * Upgrade sends key 2 and recharge sends key 1 to the same CardOperateActivity, each with the
	 * card's supplier id.
	 */
	public void onUpgrade(View view){
		Intent intent = new Intent(this,CardOperateActivity.class);
		intent.putExtra("key", 2);
		intent.putExtra("id",mCardInfo.supplierId);
		startActivity(intent);
	}
	public void onRecharge(View view){
		Intent intent = new Intent(this,CardOperateActivity.class);
		intent.putExtra("key", 1);
		intent.putExtra("id",mCardInfo.supplierId);
		startActivity(intent);
	}
	private TaskListener LoadCardListener=new TaskAdapter(){ 
		@Override 
		public String getName(){ 
			return "LoadCartListener"; 
		}
		@Override 
		public void onPostExecute(GenericTask task,TaskResult result){ 
			if(result==TaskResult.OK){
				// The copy happens on the UI thread, so setData and the button handlers only see a
				// complete result.
				mCardInfo = backData;
				setData();
				lay_have_card.setVisibility(View.VISIBLE);
				// The card panel is made visible before the flip so its content is present when it
				// rotates in.
				animStart();
			}else{
				// cardMsg is set only when the task threw; when getCardInfo returned null, it
				// keeps its previous value, which is null on the first load.
				web.loadDataWithBaseURL(null,cardMsg, "text/html", "UTF-8", null);
			}
		} 
		@Override 
		public void onProgressUpdate(GenericTask task,Object param){} 
		
		@Override 
		public void onPreExecute(GenericTask task){} 
	};
	
	String cardMsg;
	private class LoadCardTask extends GenericTask{ 
		private String msg=""; 
		public String getMsg(){ 
			return msg; 
		} 
		@Override 
		protected TaskResult _doInBackground(TaskParams... params){ 
			TaskParams param = params[0]; 
			TaskResult returnresult;
			int type;
			try{
				type = param.getInt("key");
				backData = supplierService.getCardInfo(SmartComApplication.customer.getId(), shopNo,type);
				if(backData==null){
					returnresult =  TaskResult.FAILED;
				}else{
					returnresult =  TaskResult.OK;
				}
			} 
			catch(Exception e){ 
				// Writes the activity's cardMsg, not this task's msg, because the listener reads
				// cardMsg.
				cardMsg = e.getMessage();
				returnresult = TaskResult.FAILED;
			} 
			return returnresult; 
		}
	}
	
	/**
	 * Integer division truncates the center, e.g. a width of 721 gives 360, stored as 360.0f. Both
	 * animations share the same pivot and duration, so the two faces turn together.
	 */
	private void animStart() {  
		// 计算中心点  
		mCenterX = mContainer.getWidth() / 2;  
		mCenterY = mContainer.getHeight() / 2;  
		// 构建3D旋转动画对象，左侧从0转到-90度，右侧从90转到0度  
		leftAnimation = new Rotate3dAnim(0, -90, 0, 0, mCenterX, mCenterY);
		rightAnimation = new Rotate3dAnim(90, 0, 0, 0, mCenterX, mCenterY); 
		leftAnimation.setFillAfter(true);  
		// 设置动画的时长  
		leftAnimation.setDuration(mDuration);  
		rightAnimation.setFillAfter(true);
		rightAnimation.setDuration(mDuration);
		// 启动动画  
		noCardRly.startAnimation(leftAnimation);
		haveCardRly.startAnimation(rightAnimation);
		// 设置动画事件监听器（用于处理动画结束后隐藏视图）  
		rightAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the front panel and clears both animations so the filled-after rotation no
				// longer applies once the flip has finished.
				noCardRly.setVisibility(View.GONE);
				noCardRly.setAnimation(null);
				haveCardRly.setAnimation(null);
			}
		});
	}  
	
	/**
	 * Each call destroys an already initialised singleton and re-initialises it, so the latest
	 * configuration, with the cache folder dirName under the app cache directory, replaces any
	 * earlier one.
	 */
	public ImageLoader initImageLoader(Context context, ImageLoader mImageLoader , String dirName) {
		mImageLoader = ImageLoader.getInstance();
		// 重新初始化前销毁已有实例
		if(mImageLoader.isInited()) mImageLoader.destroy();
		
		mImageLoader.init(initImageLoaderConfig(context, dirName));
		return mImageLoader;
	}
	
	private ImageLoaderConfiguration initImageLoaderConfig(Context context,
			String dirName) {
		// Uses three loader threads at priority NORM_PRIORITY - 2, which is 3. LIFO order loads
		// the most recently requested image first, and disc cache files are named by MD5 hash with
		// no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.memoryCacheSize(getMemoryCacheSize(context))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(context.getCacheDir(), dirName)))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		return config;
	}
	
	/**
	 * Uses one eighth of the app's memory class. For example, 64 MB gives 64 / 8 = 8, and 8 * 1024
	 * * 1024 = 8388608 bytes. Below Eclair it falls back to a fixed 2 MB.
	 */
	private int getMemoryCacheSize(Context context) {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}
}
