/*
 * Holds app-wide state in static fields that screens read and write directly, and sets that state
 * up once per process in onCreate. onCreate first stores the instance and opens the default shared
 * preferences, then makes sure a device id exists. It restores the chosen city, server path, city
 * code, login city, property company and last hot area, and finally starts the image loader and
 * the Baidu map manager. Fields that are not restored keep their Java defaults, or the empty lists
 * and carts created here, until other code fills them. None of these fields is synchronized.
 */
package com.jalvilio.mobile.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.jalvilio.mobile.consts.Preference;
import com.jalvilio.mobile.entity.Address;
import com.jalvilio.mobile.entity.Banner;
import com.jalvilio.mobile.entity.Busines;
import com.jalvilio.mobile.entity.Business;
import com.jalvilio.mobile.entity.CityModel;
import com.jalvilio.mobile.entity.Consumerrecord;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.entity.District;
import com.jalvilio.mobile.entity.Grade;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.entity.ImgData;
import com.jalvilio.mobile.entity.InfoMessage;
import com.jalvilio.mobile.entity.MemberCart;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.entity.MyFavType;
import com.jalvilio.mobile.entity.OfficePhone;
import com.jalvilio.mobile.entity.OrderSuccess;
import com.jalvilio.mobile.entity.Orders;
import com.jalvilio.mobile.entity.PayMethod;
import com.jalvilio.mobile.entity.ProNews;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.Serv;
import com.jalvilio.mobile.entity.ServType;
import com.jalvilio.mobile.entity.Servicedeclaration;
import com.jalvilio.mobile.entity.Serviceproject;
import com.jalvilio.mobile.entity.ShoppingCart;
import com.jalvilio.mobile.entity.SupCoupon;
import com.jalvilio.mobile.entity.Suggestion;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.entity.UnicomOffice;
import com.jalvilio.mobile.entity.VillageNews;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局状态。onCreate 恢复偏好设置里保存的城市、服务器、热点地区和物业公司。
 */
public class SmartComApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null until the Application has been created.
	 */
	private static SmartComApplication instance;

	/** 百度地图/定位 key */
	public String mapKey = "local_map_key";

	/**
	 * Default shared preferences, opened in onCreate. Other classes such as WelcomeActivity write
	 * through this field, so it is null until onCreate has run.
	 */
	public static SharedPreferences mPref;
	/**
	 * Saved under Preference.DEVICE_ID so the same value is reused on every later launch.
	 */
	public static String DEVICE_ID;
	public static String VERSION;
	public static BMapManager mBMapManager;

	/** 服务器地址，以 "/" 结尾 */
	public static String serverPath;
	public static String allPayId;

	/*********** 用户 ***********/
	public static Customer customer;
	public static List<Address> customerAddresses;
	public static Address currenAddress;
	/**
	 * Starts empty rather than null, like cityModels, suppliers, SCategory and the two split
	 * coupon lists, so callers can add to these without a null check.
	 */
	public static List<String> hotAreaIdCustomers = new ArrayList<String>();
	public static List<Supplier> favSuppliers;
	public static List<MyFavType> favTypes;
	public static List<MemberCart> memberCarts;
	public static List<InfoMessage> myMsgs;
	public static List<Orders> orderList;
	public static List<Orders> oldOrderList;
	public static List<Consumerrecord> consumerrecords;

	/*********** 购物车、订单 ***********/
	public static ShoppingCart shoppingCart = new ShoppingCart();
	public static ShoppingCart currentShoppingCart = new ShoppingCart();
	public static int shopCartNum;
	public static List<Orders> payOrderList;
	public static Orders currentOrder;
	public static List<OrderSuccess> orderSuccesses;
	public static List<OrderSuccess> payOrders;
	public static List<PayMethod> payMethods;

	/*********** 标志 ***********/
	/** 1 未开通物业，2 已开通，3 手机号未在物业登记 */
	public static int isPropertyOpen;
	/** true: 菜单按钮为菜单模式(侧边栏)；false: 返回模式 */
	public static boolean isMenu = true;
	public static boolean productFlag;
	public static boolean isCartOrPhone;
	public static boolean isShowBack;
	public static boolean isShowMenu;
	/** 推送红点：1 有新推送 */
	public static int isMyPush_coupon;
	/**
	 * Like isMyPush_coupon, these are set to 1 by MyPushMessageReceiver. isMyPush_msg is for
	 * personal messages, isMyPush_message for promotions and isMyPush_NotiTotals for property
	 * notices.
	 */
	public static int isMyPush_msg;
	public static int isMyPush_message;
	public static int isMyPush_NotiTotals;

	/*********** 定位、城市、热点地区 ***********/
	public static double curLat;
	public static double curLot;
	public static String curCity;
	public static String district;
	public static String locationAddress;
	/**
	 * Restored in onCreate and null if never saved. Together with serverPath, it decides whether
	 * WelcomeActivity sends the user to the city list.
	 */
	public static String choseCity;
	public static String choseCityCode;
	public static String login_city;
	public static String hotAreaId;
	/**
	 * Rebuilt in onCreate from the saved id, name and coordinates only, so other HotArea fields
	 * stay unset. It is null when no id was saved. WelcomeActivity then picks
	 * AMainTabHostActivity, and bdpush Utils adds no area tag.
	 */
	public static HotArea currentHotArea;
	/**
	 * Defaults to an empty string rather than null when never saved.
	 */
	public static String propertyCompanyId;
	public static List<CityModel> cityModels = new ArrayList<CityModel>();
	public static List<District> districts;
	public static List<Business> businesses;
	public static List<HotArea> areas;
	public static List<HotArea> historyHotAreas;

	/*********** 商家、商品 ***********/
	public static List<Supplier> suppliers = new ArrayList<Supplier>();
	public static List<Supplier> souResultSuppliers;
	public static Supplier currentSupplier;
	public static List<HashMap<String, Object>> SCategory = new ArrayList<HashMap<String, Object>>();
	public static List<HashMap<String, Object>> MainCategory;
	public static List<HashMap<String, Object>> productTypes;
	public static List<HashMap<String, Object>> threeTypes;
	public static List<Product> products;
	public static Product currentProduct;
	public static List<ImgData> currentImgDatas;
	public static List<Grade> grades;
	public static List<Banner> bannerPaths;
	public static List<Banner> bannerPathp;
	public static List<Banner> bannerPathc;
	public static List<Banner> bannerPathq;
	public static List<Banner> bannerPathl;
	public static ProNews currentProNews;

	/*********** 优惠券 ***********/
	public static List<SupCoupon> supCoupons;
	public static List<SupCoupon> supCoupons_no = new ArrayList<SupCoupon>();
	public static List<SupCoupon> supCoupons_ok = new ArrayList<SupCoupon>();
	public static SupCoupon currentSupCoupon;
	public static HashMap<String, Object> mySupCoupons;
	public static HashMap<String, Object> myCoupons;
	public static HashMap<String, Object> myCoupons_ok;
	public static HashMap<String, Object> myCoupons_no;
	public static HashMap<String, Object> myCoupons_out;
	public static List<MyCoupon> currentMyCoupons;
	public static MyCoupon currentCoupon;

	/*********** 物业、便民 ***********/
	public static List<VillageNews> villageNewses;
	public static VillageNews currentVillageNews;
	public static List<Suggestion> suggestions;
	public static Suggestion currentSuggestion;
	public static List<Servicedeclaration> servicedeclarations;
	public static Servicedeclaration currentServicedeclaration;
	public static List<Serviceproject> serviceprojects;
	public static List<Serv> currentServ;
	public static List<ServType> servTypes;
	public static List<OfficePhone> officePhones;

	/*********** 联通 ***********/
	public static List<UnicomOffice> offices;
	public static UnicomOffice office;
	public static List<Busines> unicomBusiness;

	public static SmartComApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance already works for anything started later in this method.
		instance = this;
		mPref = PreferenceManager.getDefaultSharedPreferences(this);

		DEVICE_ID = mPref.getString(Preference.DEVICE_ID, "");
		// Runs only when no id was saved. It tries ANDROID_ID, falls back to a random UUID if that
		// is null or empty, and then saves whichever value was chosen.
		if ("".equals(DEVICE_ID)) {
			DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if (DEVICE_ID == null || "".equals(DEVICE_ID)) {
				DEVICE_ID = UUID.randomUUID().toString();
			}
			mPref.edit().putString(Preference.DEVICE_ID, DEVICE_ID).commit();
		}

		// 恢复上次选择的城市和服务器（没存过的仍为 null）
		choseCity = mPref.getString(Preference.CHOSE_CITY_KEY, null);
		// A null default leaves these unset on first run, unlike propertyCompanyId below, which
		// defaults to an empty string.
		serverPath = mPref.getString(Preference.CHOSE_HOST_KEY, null);
		choseCityCode = mPref.getString(Preference.CHOSE_CITY_ID_KEY, null);
		login_city = mPref.getString(Preference.LOGIN_CITY_KEY, null);
		propertyCompanyId = mPref.getString(Preference.propertyCompanyId, "");
		// 恢复上次选择的热点地区
		String areaId = mPref.getString(Preference.HOTAREA_ID, "");
		// An empty saved id means no hot area was chosen; currentHotArea and hotAreaId then keep
		// their null defaults.
		if (!"".equals(areaId)) {
			HotArea area = new HotArea();
			area.setId(areaId);
			area.setAreaName(mPref.getString(Preference.HOTAREA_NAME, ""));
			// Coordinates are stored as strings and parsed here. A missing value reads as "0" and
			// becomes 0.0, while a non-numeric one makes parseDouble throw NumberFormatException.
			area.setSlatitude(Double.parseDouble(mPref.getString(Preference.HOTAREA_LAT, "0")));
			area.setSlongitude(Double.parseDouble(mPref.getString(Preference.HOTAREA_LOT, "0")));
			currentHotArea = area;
			hotAreaId = areaId;
		}

		// The image loader gets its default configuration once, here, before any activity of the
		// app is created.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		mBMapManager = new BMapManager(this);
		// The engine starts with mapKey and a listener whose two callbacks are empty, so network
		// and permission error codes from it are not acted on.
		mBMapManager.init(mapKey, new MyGeneralListener());
	}

	/**
	 * 百度地图引擎事件
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}
}
