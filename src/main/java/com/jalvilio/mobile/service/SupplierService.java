/*
 * Wraps the app's supplier, coupon, banner, category, favourite, member-card and payment HTTP
 * endpoints, turning each server reply into entity objects, maps or plain values. Every public
 * method follows one pattern: build a URL on SmartComApplication.serverPath, run a GET or a form
 * POST through the client from SmartHttpClient.getHttpClient(), and read the body only when the
 * status is 200 and an entity is present. The body must be a JSON object with an errorCode string.
 * The value "success" leads to parsing, done either by JsonPase, by Gson or by the private helpers
 * at the end of the class. Some methods throw a non-success errorCode as an Exception, while
 * others return null, false or an empty string. loadCouponBySupplier also writes category names
 * into the shared SmartComApplication.currentSupplier, so that object must be set before it is
 * called.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.Alliancebusinessdis;
import com.jalvilio.mobile.entity.Banner;
import com.jalvilio.mobile.entity.CardInfo;
import com.jalvilio.mobile.entity.ChargeInfo;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.entity.SupCoupon;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.entity.UpGradeVO;
import com.jalvilio.mobile.http.SmartHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only the Context passed to the constructor, and every method builds its own
 * request and response locals, so one instance can serve several calls in a row.
 */
public class SupplierService {
	private static final String TAG = "SupplierService";
	private Context context;
	public SupplierService(Context context) {
		this.context = context;
	}

	/**
	 * Fetches the discounts of one alliance with a GET; allianceId is appended to the query as
	 * given, without URL encoding. A list is returned only when errorCode is "success" and
	 * allianceBusinessDiscount is present and non-null. Every other outcome, including a
	 * non-success errorCode or a non-200 status, yields null rather than an exception.
	 */
	public List<Alliancebusinessdis> searchAlliancebusinessdiscount(String allianceId)
			throws Exception, IOException {
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder path =new StringBuilder(SmartComApplication.serverPath);
		String allianceIdStr = allianceId;
		path.append("mobile/promotion!searchAlliancebusinessdiscount.action?allianceId=").append(allianceIdStr);

		String HttpUrl = path.toString();
		Log.i(TAG, "HttpUrl="+HttpUrl);

		HttpGet httpGet = new HttpGet(HttpUrl);

		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);

		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();

		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws JSONException when the reply has no errorCode key, so a body
				// without it fails the whole call instead of falling through to the null return.
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jsonObject.isNull("allianceBusinessDiscount")) {
							JSONArray jsonArray = jsonObject.getJSONArray("allianceBusinessDiscount");
							List<Alliancebusinessdis> list = JsonPase.getAllianceBusinessDis(jsonArray);
							return list;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * 根据名称查询商家
	 * @param hotAreaId
	 * @param companyName
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<Supplier> searchSupplier(String hotAreaId, String companyName,boolean isSHeQu)
			throws Exception, IOException {
		// Searches suppliers by company name, either inside one hot area or across all suppliers,
		// and throws the server's errorCode when it is not "success".
		Log.i(TAG, "商家列表SupplierService");
		// The name is percent-encoded twice, so a second decode on the receiving side recovers it:
		// "a b" becomes "a+b" after the first pass and "a%2Bb" after the second. URLEncoder
		// rejects a null string, so companyName must not be null here.
		companyName = URLEncoder.encode(URLEncoder.encode(companyName, "UTF-8"),"UTF-8");
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl="";
		// isSHeQu picks the endpoint. When true, both hotAreaId and companyName are sent. When
		// false, only companyName is sent and hotAreaId is ignored.
		if(isSHeQu){
			HttpUrl = url.append("mobile/supplier!getHotSupplierByHotAreaAndSupplierNameNEW.action?hotAreaId=").append(hotAreaId).append("&companyName=").append(companyName).toString();
		}else{

			HttpUrl = url.append("mobile/supplier!getAllSupplierBySupplierName.action?companyName=").append(companyName).toString();
		}
		Log.i(TAG, "HttpUrl="+HttpUrl);

		HttpGet httpGet = new HttpGet(HttpUrl);

		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);

		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();

		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jsonObject.isNull("supplierList")) {
							JSONArray jsonArray = jsonObject.getJSONArray("supplierList");
							List<Supplier> list = JsonPase.getSuppliers(jsonArray);
							return list;
						}
					} else {
						// A reply with a non-empty errorCode other than "success" surfaces as an
						// Exception whose message is that code. An empty errorCode skips both
						// branches and the method returns null.
						throw new Exception(errorCode);
					}

				}
			}
		}
		return null;
	}

	/**
	 * 根据关键字查询所有商家
	 * @param allianceId
	 * @param companyName
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<Supplier> searchSupplierByName(String allianceId, String companyName,int pageNum,int pageSize)
			throws Exception, IOException {

		// Only a non-empty name is double-encoded; an empty string is appended to the query
		// unchanged.
		if (companyName != null && !"".equals(companyName)) {
			companyName = URLEncoder.encode(URLEncoder.encode(companyName, "UTF-8"), "UTF-8");
		}
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		//商家列表
		StringBuilder path =new StringBuilder(SmartComApplication.serverPath);

		// With allianceId "3", companyName "" and paging 1 and 20, the query ends in
		// "?allianceId=3&companyName=&pageNum=1&pageSize=20".
		path.append("mobile/supplier!getAllSupplierBySupplierName.action?").append("allianceId=").append(allianceId).append("&companyName=").append(companyName).append("&pageNum=").append(pageNum).append("&pageSize=").append(pageSize);

		String HttpUrl = path.toString();
		Log.i(TAG, "HttpUrl="+HttpUrl);

		HttpGet httpGet = new HttpGet(HttpUrl);

		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);

		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();

		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jsonObject.isNull("supplierList")) {
							JSONArray jsonArray = jsonObject.getJSONArray("supplierList");
							List<Supplier> list = JsonPase.getSuppliers(jsonArray);
							return list;
						}
					} else {
						throw new Exception(errorCode);
					}

				}
			}
		}
		return null;
	}

	/**
	 * 查询商家详细信息
	 * @param id 商家id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public Supplier loadSupplier(String id) throws Exception, IOException {
		// Loads one supplier's details by id. The "supplier" object is turned into an entity by
		// JsonPase.getSupplierFromJson. A non-success errorCode returns null here instead of
		// throwing.
		Log.i(TAG, "商家列表SupplierService");

		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/supplier!loadSupplier.action?supplierId=").append(id).toString();

		Log.i(TAG, "HttpUrl="+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jsonObject.isNull("supplier")) {
							JSONObject json = jsonObject.getJSONObject("supplier");
							Supplier supplier = JsonPase.getSupplierFromJson(json);
							return supplier;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * 根据热门商圈查询商家信息
	 * @param hotAreaId
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<Supplier> suppliersByHotArea(String hotAreaId) throws Exception, IOException {
		// Lists the suppliers of a hot area. Unlike the other list methods, it has Gson map the
		// reply straight onto Supplier objects instead of going through JsonPase.
		Log.i(TAG, "商家列表SupplierService");

		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/supplier!getSupplierByHotArea.action?hotAreaId=").append(hotAreaId).toString();

		Log.i(TAG, "HttpUrl="+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {

						Gson g = new Gson();
						// The anonymous TypeToken subclass keeps the generic List<Supplier> type
						// at runtime so Gson can build typed elements. getString("suppliers")
						// throws JSONException when the key is absent; there is no isNull check
						// before it.
						List<Supplier> supplierList = g.fromJson(jsonObject.getString("suppliers"), new TypeToken<List<Supplier>>(){

				        }.getType());

						return supplierList;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Claims a coupon for a customer by posting couponId and customerId as a UTF-8 form. It
	 * returns the claimed coupon on success, throws the errorCode otherwise, and returns null on a
	 * non-200 status or empty body.
	 */
	public MyCoupon receiveCoupon(String couponId,String customerId) throws Exception, IOException {
		android.util.Log.i(TAG, "领取优惠券");

		MyCoupon mycoupon = null;

		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/coupon!receiveCoupon.action").toString();

		Log.i(TAG, "HttpUrl="+HttpUrl);
		HttpPost httpPost = new HttpPost(HttpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();

		paramPairs.add(new BasicNameValuePair("couponId", couponId));
		paramPairs.add(new BasicNameValuePair("customerId", customerId));

		Log.i(TAG+"12345678", paramPairs.toString());

		// Passing "UTF-8" makes the form entity percent-encode non-ASCII values as UTF-8 bytes in
		// the request body.
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,"UTF-8");

		httpPost.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());

		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// 获取应答状态码
		int errorCode = httpResponse.getStatusLine().getStatusCode();
		if (errorCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorMessage = jsonObject.getString("errorCode");

				if (!TextUtils.isEmpty(errorMessage)) {
					if (errorMessage.equals("success")) {

						// getJSONObject throws JSONException when "mycoupon" is missing, so a
						// success reply must carry it. The result is then logged through toString,
						// so it must be non-null at this point.
						mycoupon = getMyCouponFromJson(jsonObject.getJSONObject("mycoupon"));
						Log.i(TAG, mycoupon.toString());
					} else {
						throw new Exception(errorMessage);
					}
				}
			}
		}
		return mycoupon;
	}

	/**
	 * Copies one claimed-coupon JSON object into a MyCoupon. Every common field is read with a
	 * strict getter, so any missing key throws JSONException. A null argument yields null.
	 */
	private MyCoupon getMyCouponFromJson(JSONObject json) throws JSONException {
		MyCoupon coupon = null;
		if (json != null) {
			coupon = new MyCoupon();
			int ctype = json.getInt("couponType");
			coupon = new MyCoupon();
			coupon.setCcontent(json.getString("ccontent"));
			coupon.setCode(json.getString("code"));
			coupon.setCompanyName(json.getString("companyName"));
			coupon.setCouponType(ctype);
			coupon.setDescription(json.getString("description"));
			coupon.setId(json.getString("id"));
			coupon.setSupplierId(json.getString("supplierId"));
			coupon.setValidEndTime(json.getString("validEndTime"));
			coupon.setValidBeginTime(json.getString("validBeginTime"));
			// couponType decides which amount fields exist. Type 1 reads discountPercent, type 2
			// reads upAmount and minusAmount (for example 100 and 20), and type 3 reads
			// vouchersValue. Any other type leaves all amount fields unset.
			if(ctype == 1){
				coupon.setDiscountPercent(json.getDouble("discountPercent"));
			}else if(ctype == 2){
				coupon.setUpAmount(json.getDouble("upAmount"));
				coupon.setMinusAmount(json.getDouble("minusAmount"));
			}else if(ctype == 3){
				coupon.setVouchersValue(json.getDouble("vouchersValue"));
			}

		}
		return coupon;
	}
	/**
	 * 加载商家，商家的所有优惠券
	 * @param supplierId
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<SupCoupon> loadCouponBySupplier(String supplierId) throws Exception, IOException {
		// Loads a supplier's coupons, throws a non-success errorCode, and returns null when
		// supplierCouponVO or its couponVOList is absent.
		Log.i(TAG, "获取商家优惠券SupplierService");
		List<SupCoupon> listsCoupons = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/supplier!loadCouponBySupplier.action?supplierId=").append(supplierId).toString();

		Log.i(TAG, "HttpUrl="+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {

						if (!jsonObject.isNull("supplierCouponVO")) {
							JSONObject jSonCoupon = jsonObject.getJSONObject("supplierCouponVO");
							// Both category names are written into the shared current supplier
							// before the coupon list is parsed. currentSupplier therefore must be
							// non-null, or this line throws NullPointerException. The sfirstName
							// and ssecondName keys must also exist.
							SmartComApplication.currentSupplier.setSfirstcategory(jSonCoupon.getString("sfirstName"));
							SmartComApplication.currentSupplier.setSsecondcategory(jSonCoupon.getString("ssecondName"));
							if (!jSonCoupon.isNull("couponVOList")) {

								JSONArray jArray = jSonCoupon.getJSONArray("couponVOList");
								listsCoupons = getCouponsFromJson(jArray);
							}
						}

					} else {
						throw new Exception(errorCode);
					}

				}
			}
		}
		return listsCoupons;
	}
	/**
	 * Turns the couponVOList array into SupCoupon objects. A null array yields null, while an
	 * empty array yields an empty list. Every optional field is guarded by isNull, so absent
	 * fields stay at the entity's defaults.
	 */
	private List<SupCoupon> getCouponsFromJson(JSONArray jarry) throws JSONException {
		List<SupCoupon> couponList = null;
		if (jarry != null) {
			couponList = new ArrayList<SupCoupon>();
			for (int i = 0; i < jarry.length(); i++) {
				JSONObject json = jarry.getJSONObject(i);
				// -1 marks an entry whose outer object carries no "type". That value is stored
				// through setGetType as is.
				int type = -1;
				if(!json.isNull("type")){
					type = json.getInt("type");
				}
				if (!json.isNull("coupon")) {

					JSONObject couponJson = json.getJSONObject("coupon");
					SupCoupon coupon = new SupCoupon();
					coupon.setGetType(type);
					// The redemption code sits on the outer entry, not on the nested coupon, and
					// it is read only when the type is 1.
					if (type == 1) {
						if (!(json.isNull("code"))) {
							coupon.setCode(json.getString("code"));
						}
					}
					if (!couponJson.isNull("ccontent")) {
						coupon.setCcontent(couponJson.getString("ccontent"));
					}
					if (!couponJson.isNull("cname")) {
						coupon.setCname(couponJson.getString("cname"));
					}
					if (!couponJson.isNull("ctype")) {
						int ctype = couponJson.getInt("ctype");
						coupon.setCtype(ctype);
						// ctype picks the amount fields in the same way as getMyCouponFromJson: 1
						// is a percentage, 2 a threshold and reduction pair, and 3 a voucher
						// value. Here the ctype itself is optional, but once it is present, the
						// matching amount keys must exist or getDouble throws.
						if(ctype == 1){
							coupon.setDiscountPercent(couponJson.getDouble("discountPercent"));
						}else if(ctype == 2){
							coupon.setUpAmount(couponJson.getDouble("upAmount"));
							coupon.setMinusAmount(couponJson.getDouble("minusAmount"));
						}else if(ctype == 3){
							coupon.setVouchersValue(couponJson.getDouble("vouchersValue"));
						}
					}
					if (!couponJson.isNull("description")) {
						coupon.setDescription(couponJson.getString("description"));
					}
					if (!couponJson.isNull("id")) {
						coupon.setId(couponJson.getString("id"));
					}

					if (!couponJson.isNull("validEndTime")) {
						coupon.setValidEndTime(couponJson.getString("validEndTime"));
					}
					if (!couponJson.isNull("validBeginTime")) {
						coupon.setValidBeginTime(couponJson.getString("validBeginTime"));
					}
					// Only entries with a nested "coupon" object are added, so the result can be
					// shorter than the input array.
					couponList.add(coupon);
				}
			}
		}

		return couponList;
	}

	/**
	 * 热门标签和商家广告
	 * @param hotAreaId
	 * @param bannertype
	 * @throws IOException
	 * @throws Exception
	 */
public List<Banner> getBannerByHotArea(String hotAreaId, int bannertype)
		throws Exception, IOException {
	// Loads banners for a hot area and banner type. Any outcome other than success with a
	// bannerList returns null, without throwing.
	HttpClient httpClient = SmartHttpClient.getHttpClient();
	StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
	String HttpUrl = url.append("mobile/supplier!getBannerByHotArea.action?hotAreaId=").append(hotAreaId).append("&hbtype=").append(bannertype).toString();
	// hotAreaId must not be null, because equals is called on it. When it is empty, the builder is
	// rebuilt so the query carries only hbtype. For example, bannertype 2 gives
	// "...getBannerByHotArea.action?hbtype=2".
	if(hotAreaId.equals("")){
		url =new StringBuilder(SmartComApplication.serverPath);
		HttpUrl = url.append("mobile/supplier!getBannerByHotArea.action?hbtype=").append(bannertype).toString();
	}
	// The local is fixed at 4, so the switch always takes the shared case 3/4 branch and appends
	// "&businesshallType=3". Because url is the same builder HttpUrl was taken from, the new
	// toString holds the full query plus this parameter.
	int businesshallType = 4;
	switch (businesshallType) {
		case 0:
			HttpUrl= url.append("&businesshallType=").append(0).toString();
			break;
		case 1:
			HttpUrl= url.append("&businesshallType=").append(1).toString();
			break;
		case 2:
			HttpUrl= url.append("&businesshallType=").append(2).toString();
			break;
		case 3:
		case 4:
			HttpUrl= url.append("&businesshallType=").append(3).toString();
			break;
		default:
			break;
	}
	HttpGet httpGet = new HttpGet(HttpUrl);
	// 得到http应答对象
	HttpResponse httpResponse = httpClient.execute(httpGet);
	// 获取应答状态码
	int statusCode = httpResponse.getStatusLine().getStatusCode();
	if (statusCode == 200) {
		// 读取应答数据
		HttpEntity entity = httpResponse.getEntity();
		String jsonStr = null;
		if (entity != null) {
			jsonStr = EntityUtils.toString(entity);
			Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
			JSONObject jsonObject = new JSONObject(jsonStr);
			String errorCode = jsonObject.getString("errorCode");
			Log.d(TAG, errorCode);
			if (!TextUtils.isEmpty(errorCode)) {
				if (errorCode.equals("success")) {
					if (!jsonObject.isNull("bannerList")) {
						JSONArray jArray = jsonObject.getJSONArray("bannerList");
						List<Banner> list = JsonPase.getBannerByJson(jArray);
						return list;
					}
				}
			}
		}
	}
	return null;
}
	/*
     * 取消收藏
     */
	public boolean cancelFav(String supplierId, String type) throws Exception, IOException {
		// Removes a favourite. The target id and follow type are posted as one JSON string, and
		// the method returns true only for a 200 status with errorCode "success". Every other
		// reply, including a non-success code, returns false instead of throwing.
		Log.i(TAG, "favoriteSupplier");
		boolean isOK = false;
		// Gson serialises this map as a JSON object with the keys followObjectId and followType.
		// Key order follows the HashMap iteration order.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("followObjectId", supplierId);
		map.put("followType", type);

		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/supplier!cancelFav.action?").toString();
		Log.i(TAG, "HttpUrl="+HttpUrl);

		Gson g = new Gson();
		String jsonStr = g.toJson(map);

		Log.i(TAG, "==jsonStr==["+jsonStr+"]");

		HttpPost httpPost = new HttpPost(HttpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();

		// The JSON text is percent-encoded twice here, and UrlEncodedFormEntity then applies its
		// own form encoding on top when it builds the body.
		paramPairs.add(new BasicNameValuePair("SupplierJson", URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"),"UTF-8")));
		Log.i(TAG+"12345678", paramPairs.toString());

		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,"UTF-8");
		httpPost.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());

		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// 获取应答状态码
		int errorCode = httpResponse.getStatusLine().getStatusCode();
		if (errorCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr2 = null;
			if (entity != null) {
				jsonStr2 = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr2);
				JSONObject jsonObject = new JSONObject(jsonStr2);
				String errorMessage = jsonObject.getString("errorCode");
				Log.d(TAG, errorMessage);
				if (!TextUtils.isEmpty(errorMessage)) {
					if (errorMessage.equals("success")) {
						isOK = true;
					}
				}
			}
		}
		return isOK;
	}
	/*
     * 商家收藏
     */
	public boolean favorite(String supplierId, String type) throws Exception, IOException {
		// Adds a favourite through the same request and reply handling as cancelFav, differing
		// only in the endpoint. It returns true only on a "success" errorCode.
		Log.i(TAG, "favoriteSupplier");
		boolean isOK = false;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("followObjectId", supplierId);
		map.put("followType", type);

		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/supplier!favorite.action?").toString();
		Log.i(TAG, "HttpUrl="+HttpUrl);

		Gson g = new Gson();
		String jsonStr = g.toJson(map);

		Log.i(TAG, "==jsonStr==["+jsonStr+"]");

		HttpPost httpPost = new HttpPost(HttpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();

		paramPairs.add(new BasicNameValuePair("SupplierJson", URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"),"UTF-8")));
		Log.i(TAG+"12345678", paramPairs.toString());

		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,"UTF-8");
		httpPost.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());

		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// 获取应答状态码
		int errorCode = httpResponse.getStatusLine().getStatusCode();
		if (errorCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr2 = null;
			if (entity != null) {
				jsonStr2 = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr2);
				JSONObject jsonObject = new JSONObject(jsonStr2);
				String errorMessage = jsonObject.getString("errorCode");
				Log.d(TAG, errorMessage);
				if (!TextUtils.isEmpty(errorMessage)) {
					if (errorMessage.equals("success")) {
						isOK = true;
					}
				}
			}
		}
		return isOK;
	}

/**
 * 商家列表分类搜索
 * 判断fcategoryId的值  为0 查询所有商家的分类，否则根据一级分类查询二级分类和相应商家数量
 * <p>Title: getSCategoryByHotArea</p>
 * @param fcategoryId
 * @param hotAreaId
 * @return
 * @throws Exception
 * @throws IOException
 */
	public List<HashMap<String,Object>> getSCategoryByHotArea(int fcategoryId, String hotAreaId)
			throws Exception, IOException {
		// Loads category data for a hot area. An fcategoryId of 0 asks for all categories, while
		// any other value narrows the query to that first-level category. A non-success errorCode
		// is thrown.
		Log.i(TAG, "商家分类SupplierService");
		List<HashMap<String,Object>> sCategorys = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/supplier!getSCategoryByHotArea.action?hotAreaId=").append(hotAreaId).toString();

		//value='0' 查询所有商家的分类
		if (fcategoryId!=0) {
			// The builder is recreated so that the URL holds only the narrowed query. With
			// fcategoryId 5 and hotAreaId "12", the query becomes "?fcategoryId=5&hotAreaId=12".
			url =new StringBuilder(SmartComApplication.serverPath);
			HttpUrl = url.append("mobile/supplier!getSCategoryByHotArea.action?fcategoryId=").append(fcategoryId).append("&hotAreaId=").append(hotAreaId).toString();
		}
		Log.i(TAG, "商家分类SupplierService"+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.i(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jsonObject.isNull("sfirstcategoryList")) {
							JSONArray jArray = jsonObject.getJSONArray("sfirstcategoryList");
							sCategorys = getSCategorysFromJson(jArray);
						}
					} else {
						throw new Exception(errorCode);
					}

				}
			}
		}
		return sCategorys;
	}

	/**获取联盟类型
	 * @param id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<HashMap<String,Object>> getLMTypeByHotArea(int id)
			throws Exception, IOException {
		// Fetches the categories of one business alliance by its numeric id. The sCategoryVOs
		// array is parsed by JsonPase.paresLMType, and a non-success errorCode is thrown.
		Log.i(TAG, "联盟分类SupplierService");
		List<HashMap<String,Object>> sCategorys = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/businessalliance!querySupplierCategoryAndNum.action?businessallianceId=").append(id).toString();
		Log.i(TAG, "联盟分类SupplierService"+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.i(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jsonObject.isNull("sCategoryVOs")) {
							JSONArray jArray = jsonObject.getJSONArray("sCategoryVOs");
							sCategorys = JsonPase.paresLMType(jArray);
						}
					} else {
						throw new Exception(errorCode);
					}

				}
			}
		}
		return sCategorys;
	}
	public List<HashMap<String,Object>> getCityClassification()
			throws Exception, IOException {
		// Fetches the city-wide classification without parameters. Its sfirstcategoryList goes
		// through the same getSCategorysFromJson parser as getSCategoryByHotArea, so both results
		// share one map layout.
		Log.i(TAG, "商家分类SupplierService");
		List<HashMap<String,Object>> sCategorys = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/supplier!cityClassification.action").toString();
		Log.i(TAG, "商家分类SupplierService"+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.i(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jsonObject.isNull("sfirstcategoryList")) {
							JSONArray jArray = jsonObject.getJSONArray("sfirstcategoryList");
							sCategorys = getSCategorysFromJson(jArray);
						}
					} else {
						throw new Exception(errorCode);
					}

				}
			}
		}
		return sCategorys;
	}
	/**
	 * 解析一二级分类
	 * <p>Title: getSCategorysFromJson</p>
	 * @param jsonArry
	 * @return
	 * @throws JSONException
	 */
	private List<HashMap<String,Object>> getSCategorysFromJson(JSONArray jsonArry) throws JSONException {
		// Builds one map per first-level category with the keys cnameCn, cnameEn and description,
		// plus ssecondcategories holding the nested list. A null array yields null.
		List<HashMap<String,Object>> sCategorysMap = new ArrayList<HashMap<String,Object>>();
		if(jsonArry==null){
			sCategorysMap=null;

		}else {
			HashMap<String,Object> map = null;
			Log.i(TAG,"一级分类的大小" +jsonArry.length());
			for(int i=0;i<jsonArry.length();i++){
				// The cast assumes every array element is a JSON object; any other element type
				// throws ClassCastException.
				JSONObject  jsonObject = (JSONObject) jsonArry.get(i);
				map=new HashMap<String,Object>();
				map.clear();
				// A missing or JSON-null field is stored as "" rather than omitted, so readers can
				// call get on any of the three keys without a null check.
				if(!(jsonObject.isNull("cnameCn"))){
					map.put("cnameCn", jsonObject.getString("cnameCn"));
				}else {
					map.put("cnameCn", "");
				}
				if(!(jsonObject.isNull("cnameEn"))){
					map.put("cnameEn", jsonObject.getString("cnameEn"));
				}else{
					map.put("cnameEn", "");
				}
				if(!(jsonObject.isNull("description"))){
					map.put("description", jsonObject.getString("description"));
				}else
				{
					map.put("description", "");
				}
				// getSecondcategories never returns null, so this key always holds a list, which
				// is empty when the category has no second level.
				map.put("ssecondcategories", getSecondcategories(jsonObject));
				sCategorysMap.add(map);

			}
		}

		return sCategorysMap;
	}
	/**
	 * 解析二级分类
	 * <p>Title: getSecondcategories</p>
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private List<HashMap<String, String>> getSecondcategories(JSONObject json) throws JSONException {
		// Reads the ssecondcategories array of one category into maps with id, cnameCn and
		// description. Missing values become "", and an absent or null array gives an empty list.
		List<HashMap<String, String>> secondcategories = new ArrayList<HashMap<String, String>>();
		if (!json.isNull("ssecondcategories")) {
			JSONArray jsonArray= json.getJSONArray("ssecondcategories");
			Log.i(TAG,"ssecondcategories" +jsonArray.length());
			HashMap<String, String> map  = null;
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				map = new HashMap<String, String>();
				map.clear();
				if(!(jsonObject.isNull("id"))){
					map.put("id", jsonObject.getString("id"));
				} else{
					map.put("id", "");
				}
				if(!(jsonObject.isNull("cnameCn"))){
					map.put("cnameCn", jsonObject.getString("cnameCn"));
				}else {
					map.put("cnameCn", "");
				}
				if(!(jsonObject.isNull("description"))){
					map.put("description", jsonObject.getString("description"));
				}else {
					map.put("description", "");
				}
				Log.i("解析json，获得商家二级分类", map.toString());
				secondcategories.add(map);

			}
		}

		return secondcategories;
	}

	public String loadSupActivityById(String activityId) throws Exception, IOException {
		// Returns the "activity" field of the reply as raw text. Any outcome other than success
		// with that field present gives null.
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder path =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = path.append("mobile/supplier!loadActivityBySupplier.action?supplierId=").append(activityId).toString();

		Log.i(TAG, "HttpUrl="+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if(!jsonObject.isNull("activity")){
							String activityContent = jsonObject.getString("activity");
							return activityContent;
						}
					}
				}
			}
		}
		return null;
	}

	public  HashMap<String,String> loadBannerActivityById(String bannerId) throws Exception {
		// On success this returns a map in which "title" and "link" are always present, falling
		// back to fixed defaults, while "html" holds the url field only when the reply has one. A
		// non-success code or a non-200 reply returns null.
		HashMap<String,String> ret = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder path =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = path.append("mobile/supplier!loadUrlByBannerId.action?bannerId=").append(bannerId).toString();

		Log.i(TAG, "HttpUrl="+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();

		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// The map is created only on success, so callers can tell a failed request
						// (null) from a successful reply that lacks a url (a map without "html").
						ret = new HashMap<String,String>();
						if(!jsonObject.isNull("url")){
							String url = jsonObject.getString("url");
							ret.put("html", url);
						}
						if(!jsonObject.isNull("title")){
							String title = jsonObject.getString("title");
							ret.put("title", title);
						}else{
							String title="宅生活!发现家门口的美好生活!!!";
							ret.put("title", title);
						}
						if(!jsonObject.isNull("link")){
							String link = jsonObject.getString("link");
							ret.put("link", link);
						}else{
							String link = "www.shop.example";
							ret.put("link", link);
						}

					}
				}
			}
		}
		return ret;
	}
	/**
	 * 获取商家会员信息
	 * @param customerId
	 * @return
	 * @throws Exception
	 */
	public CardInfo getCardInfo(String customerId, String supplierId,
			int memberCardType) throws Exception {

		// Loads a customer's card information at one supplier. A non-success errorCode is thrown
		// with the reply's cardInfo text as its message, so a failing reply must carry that key or
		// getString throws JSONException instead.
		CardInfo cardInfo = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		String url = SmartComApplication.serverPath;
		// memberCardType 1 selects the new-card endpoint and 2 selects the existing member-card
		// endpoint. Both end in "?", so the customerId and supplierId pair appended next forms the
		// query.
		switch (memberCardType) {
		case 1:
			url = SmartComApplication.serverPath + "mobile/memberCard!getNewCardInfo.action?";
			break;
		case 2:
			url = SmartComApplication.serverPath + "mobile/memberCard!getMemberCardInfo.action?";
			break;
		default:
			break;
		}
		url += "customerId=" + customerId + "&supplierId=" + supplierId;

		Log.i(TAG, "HttpUrl=" + url);
		HttpGet httpGet = new HttpGet(url);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jsonObject.isNull("cardInfo")) {
							cardInfo = JsonPase.preaseCardInfo(jsonObject
									.getJSONObject("cardInfo"));
						}
					}else{
						throw new Exception(jsonObject.getString("cardInfo"));
					}
				}
			}
		}

		return cardInfo;
	}

	/**
	 * 获取商家会员实体卡储值列表
	 * @param supplierId
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<ChargeInfo> getChargeInfo(String supplierId) throws Exception ,IOException{
		// Loads a supplier's card top-up options from the chargeInfo array through
		// JsonPase.getChargeInfo. It throws a non-success errorCode and returns null when the
		// array is absent.
		List<ChargeInfo> data = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder path =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = path.append("mobile/memberCard!getChargeInfo.action?supplierId=").append(supplierId).toString();
		Log.i(TAG, "HttpUrl="+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int errorCode = httpResponse.getStatusLine().getStatusCode();
		if (errorCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorMessage = jsonObject.getString("errorCode");
				if (!TextUtils.isEmpty(errorMessage)) {
					if (errorMessage.equals("success")) {
						if (!jsonObject.isNull("chargeInfo")) {
							data = JsonPase.getChargeInfo(jsonObject.getJSONArray("chargeInfo"));
						}
					} else {
						throw new Exception(errorMessage);
					}
				}
			}
		}
		return data;
	}

	/**
	 * 获取商家会员实体卡升级列表
	 * @param supplierId
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<UpGradeVO> getUpGradeVO(String supplierId) throws Exception, IOException{
		// Loads the supplier's card upgrade options from upgradeInfo through
		// JsonPase.getUpGradeVO, with the same null and exception rules as getChargeInfo.
		List<UpGradeVO> data = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder path =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = path.append("mobile/memberCard!getUpgradeInfo.action?supplierId=").append(supplierId).toString();
		Log.i(TAG, "HttpUrl="+HttpUrl);
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int errorCode = httpResponse.getStatusLine().getStatusCode();
		if (errorCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorMessage = jsonObject.getString("errorCode");
				if (!TextUtils.isEmpty(errorMessage)) {
					if (errorMessage.equals("success")) {
						if (!jsonObject.isNull("upgradeInfo")) {
							data = JsonPase.getUpGradeVO(jsonObject.getJSONArray("upgradeInfo"));
						}
					} else {
						throw new Exception(errorMessage);
					}
				}
			}
		}
		return data;
	}

	/**
	 * 充值获取流水号
	 * @param rechargeId
	 * @param customerId
	 * @param cityCode
	 * @param paymentAmount
	 * @return
	 * @throws Exception
	 */
	public String rechargeTn(String rechargeId, String customerId,
			String cityCode, double paymentAmount, String supplierId, String type)
					throws Exception {
		// Requests a payment serial number for a top-up. It returns "" unless the reply is
		// "success" with a non-empty tn, and throws a non-success errorCode.
		String tn = "";

		HashMap<String, String> orderMap = new HashMap<String, String>();
		orderMap.put("type", type);
		orderMap.put("rechargeId", rechargeId);
		orderMap.put("customerId", customerId);
		// Concatenating with "" turns the double into its Java string form, so an amount of 50 is
		// sent as "50.0" and 12.5 as "12.5".
		orderMap.put("paymentAmount", ""+paymentAmount);
		orderMap.put("cityCode", cityCode);
		orderMap.put("supplierId", supplierId);

		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder url =new StringBuilder(SmartComApplication.serverPath);
		String HttpUrl = url.append("mobile/unionpay!loadTn.action").toString();

		Log.i(TAG, "HttpUrl="+HttpUrl);

		Gson g = new Gson();
		String jsonStr = g.toJson(orderMap);
		Log.i(TAG, "==================="+"jsonStr==="+jsonStr);
		HttpPost httpPost = new HttpPost(HttpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// As in the favourite calls, the order JSON is percent-encoded twice before the form
		// entity adds its own encoding.
		paramPairs.add(new BasicNameValuePair("unionpayJson", URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"),"UTF-8")));

		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,"UTF-8");
		httpPost.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());

		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// 获取应答状态码
		int errorCode = httpResponse.getStatusLine().getStatusCode();
		if (errorCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr2 = null;
			if (entity != null) {
				jsonStr2 = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + jsonStr2);

				JSONObject jsonObject = new JSONObject(jsonStr2);
				String errorMessage = jsonObject.getString("errorCode");

				if (!TextUtils.isEmpty(errorMessage)) {
					if (errorMessage.equals("success")) {
						if (!jsonObject.isNull("tn")) {
							String t = jsonObject.getString("tn");
							// An empty tn is treated the same as a missing one, so the caller only
							// ever sees "" or a real serial number.
							if (!TextUtils.isEmpty(t)) {
								tn = t;
							}
						}
					} else {
						throw new Exception(errorMessage);
					}
				}
			}
		}

		return tn;
	}
	
	
	/**
	 * 附近有优惠(附近商家)
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public List<Supplier> getPaySuppliers(int pageNum, int pageSize, String shopNo, double curLat, double curLot) throws Exception {

		// Lists nearby branches for a shop number, page by page, and throws a non-success
		// errorCode.
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		
		StringBuilder path =new StringBuilder(SmartComApplication.serverPath);
		// curLot is sent as longitude and curLat as latitude. With shopNo "S1", curLat 31.2,
		// curLot 121.5 and paging 1 and 10, the query is
		// "?shopNo=S1&longitude=121.5&latitude=31.2&pageNum=1&pageSize=10".
		path.append("mobile/supplier!querySubbranchByShopNo.action?").append("shopNo=").append(shopNo).append("&").append("longitude=").append(curLot).append("&").append("latitude=").append(curLat).append("&").append("pageNum=").append(pageNum).append("&").append("pageSize=").append(pageSize);
		
		// As in getBannerByHotArea, the fixed value 4 always falls into the shared case and
		// appends "&businesshallType=3". append returns the same builder, so reassigning path
		// changes nothing.
		int businesshallType = 4;
		switch (businesshallType) {
			case 0:
				path= path.append("&businesshallType=").append(0);
				break;
			case 1:
				path= path.append("&businesshallType=").append(1);
				break;
			case 2:
				path= path.append("&businesshallType=").append(2);
				break;
			case 3:
			case 4:
				path= path.append("&businesshallType=").append(3);
				break;
			default:
				break;
		}
		

		String HttpUrl = path.toString();
		Log.i(TAG, "HttpUrl="+HttpUrl);
		
		HttpGet httpGet = new HttpGet(HttpUrl);
		// 得到http应答对象
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// 获取应答状态码
		int statusCode = httpResponse.getStatusLine().getStatusCode();

		if (statusCode == 200) {
			// 读取应答数据
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = null;
			if (entity != null) {
				jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);

				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// This endpoint lists the suppliers under supplierVOs rather than
						// supplierList, but they are parsed by the same JsonPase.getSuppliers as
						// the search methods.
						if (!jsonObject.isNull("supplierVOs")) {
							JSONArray jsonArray = jsonObject.getJSONArray("supplierVOs");
							List<Supplier> list = JsonPase.getSuppliers(jsonArray);
							return list;
						}
					} else {
						throw new Exception(errorCode);
					}

				}
			}
		}
		return null;
	}

}
