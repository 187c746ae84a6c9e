/*
 * Wraps the server's customer account endpoints for an Android client: messages, sign-in, profile
 * edits, balance, notices, coupons, orders, favourites, member cards, addresses, reviews and
 * payment passwords. Each public method takes the shared client from SmartHttpClient, builds a URL
 * on SmartComApplication.serverPath, runs a blocking GET or form POST, and parses the JSON reply
 * into entity objects, sometimes through private helpers or JsonPase. Most replies are judged by
 * the same rule: the reply must be HTTP 200 with a body whose "errorCode" equals "success". A
 * non-empty other code is usually thrown as an Exception with that code as its message, and a
 * non-200 reply or missing body yields the method's default (null, false or 0.0). Query values are
 * joined into URLs as given, so callers must pass values that are already URL-safe.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.BiLLFlow;
import com.jalvilio.mobile.entity.Consumerrecord;
import com.jalvilio.mobile.entity.Evaluate;
import com.jalvilio.mobile.entity.InfoMessage;
import com.jalvilio.mobile.entity.MemberCart;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.entity.MyFavType;
import com.jalvilio.mobile.entity.Orders;
import com.jalvilio.mobile.entity.ProNotic;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.util.MDEncode;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Keeps no state between calls besides the stored context; every method builds and sends a fresh
 * request on the shared client, so each call stands alone on the client side.
 */
public class PersonalService {
	/**
	 * Log tag used by most log calls in this class; two calls add a number to it, and the coupon
	 * grouping loop logs under its own literal tag.
	 */
	private static final String TAG = "CouponsService";

	private Context context;

	public PersonalService(Context context) {
		this.context = context;
	}

	/**
	 * Fetches one information-centre message by id over GET. Unlike most methods here, it never
	 * throws on a non-success errorCode. Any reply that is not a success with a non-null
	 * "informationcenter" object falls through to null, so callers cannot tell a server error from
	 * a missing message.
	 */
	public InfoMessage loadMsg(String id) throws Exception, IOException {
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!queryInformationcenterById.action?informationcenterId=" + id);
		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		// Only a 200 status is read; any other status, even another 2xx, skips parsing and returns
		// the default.
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				// getString throws JSONException when the key is absent, so a reply without
				// "errorCode" ends the call with an exception, not a null result.
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jo.isNull("informationcenter")) {
							InfoMessage msgList = JsonPase.preseMyMsg(jo
									.getJSONObject("informationcenter"));
							return msgList;

						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Registers a sign-in for the given customer, device id and app version, posting the values as
	 * one JSON form field, and returns the server's "msg" string on success. A non-success
	 * errorCode is thrown. A non-200 reply or an empty errorCode returns null.
	 */
	public String signle(String customerId, String version, String equipmentId)
			throws Exception, IOException {
		String s = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("customerId", customerId);
		map.put("equipment", "Android");
		map.put("equipmentId", equipmentId);
		map.put("version", version);
		// The selector is the constant 4, so only the case 4 branch runs and sets clientName; the
		// other cases never execute as written.
		switch (4) {
		case 0:
			map.put("clientName", "宅生活");
			break;
		case 1:
			map.put("clientName", "沃宅生活");
			break;
		case 2:
			map.put("clientName", "招行宅生活");
			break;
		case 3:
			map.put("clientName", "和社区");
			break;
		case 4:
			map.put("clientName", "和校园");
			break;
		}

		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/sigin!sigin.action");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost httpPost = new HttpPost(mHttpUrl.toString());

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The Gson JSON is percent-encoded twice before the form entity encodes it a third time. A
		// space becomes "+", then "%2B", then "%252B" on the wire, so the server must undo two
		// layers beyond normal form decoding.
		list.add(new BasicNameValuePair("siginJson", 
				URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(list,
				"UTF-8");
		httpPost.setEntity(entitydata);
		HttpResponse response = mHttpClient.execute(httpPost);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String strJson = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(strJson);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// getString throws if "msg" is missing, so a success reply must carry that
						// key or the caller sees a JSONException.
						s = jo.getString("msg");
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return s;

	}

	/**
	 * Uploads a head image value and returns the "imageHeadAddress" string from a success reply. A
	 * non-success errorCode is thrown, and other outcomes return null.
	 */
	public String updatePhoto(String tp) throws Exception, IOException {
		String s = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("headImage", tp);
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!updateAvatar.action");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost httpPost = new HttpPost(mHttpUrl.toString());

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// This post sends tp as given in a plain "headImage" form field. It skips the
		// double-encoded JSON wrapper that the other profile updates use.
		list.add(new BasicNameValuePair("headImage", tp));
		// No charset is passed here, unlike the UTF-8 form entities in the neighbouring methods,
		// so the library's default encoding applies to tp.
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(list,
				null);
		httpPost.setEntity(entitydata);
		HttpResponse response = mHttpClient.execute(httpPost);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String strJson = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(strJson);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						s = jo.getString("imageHeadAddress");
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return s;

	}

	/**
	 * Sends the birthday string inside a CustomerJson form field and returns true only on a
	 * success reply. Any other non-empty errorCode is thrown, and a non-200 status, missing body
	 * or empty code returns false.
	 */
	public boolean updateBirthday(String str) throws Exception, IOException {
		boolean b = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("birthday", str);
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!updateBirthday.action");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost httpPost = new HttpPost(mHttpUrl.toString());

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The birthday and sex updates, the nickname change and address creation all use the
		// CustomerJson field name and the same double percent-encoding of the Gson output.
		list.add(new BasicNameValuePair("CustomerJson", 
				URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(list,
				"UTF-8");
		httpPost.setEntity(entitydata);
		HttpResponse response = mHttpClient.execute(httpPost);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String strJson = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(strJson);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						b = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return b;

	}

	/**
	 * Updates the customer's sex with the same request and result rules as updateBirthday. The int
	 * code goes to the server as it is given.
	 */
	public boolean updateSex(int i) throws Exception, IOException {
		boolean b = false;
		Map<String, String> map = new HashMap<String, String>();
		// The int is turned into a string so the map stays String-typed. Gson therefore sends it
		// quoted: 1 becomes {"sex":"1"}, not {"sex":1}.
		map.put("sex", i + "");
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!updateSex.action");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost httpPost = new HttpPost(mHttpUrl.toString());

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("CustomerJson", 
				URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(list,
				"UTF-8");
		httpPost.setEntity(entitydata);
		HttpResponse response = mHttpClient.execute(httpPost);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String strJson = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(strJson);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						b = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return b;

	}

	/**
	 * Changes the display name, which is sent under the JSON key "username". It follows the same
	 * success, throw and false rules as the other profile updates.
	 */
	public boolean updateNickName(String str) throws Exception, IOException {
		boolean b = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", str);
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!updateUserName.action");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost httpPost = new HttpPost(mHttpUrl.toString());

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("CustomerJson", 
				URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(list,
				"UTF-8");
		httpPost.setEntity(entitydata);
		HttpResponse response = mHttpClient.execute(httpPost);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String strJson = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(strJson);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						b = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return b;

	}

	/**
	 * Reads the account's cash balance by customer id. It returns 0.0 when the reply is not 200,
	 * has no body, has an empty errorCode, or carries no usable "cashAmount". A non-success
	 * errorCode is thrown.
	 */
	public double loadBalance(String id) throws Exception, IOException {
		double balance = 0.0;
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!loadMyAccountBalance.action?customerId=" + id);

		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// The field is rejected when it is JSON null, the literal text "null" or
						// an empty string. Otherwise getDouble also accepts numeric strings:
						// {"cashAmount":"12.5"} yields 12.5, while {"cashAmount":"abc"} throws
						// JSONException.
						if (!jo.isNull("cashAmount") && !jo.getString("cashAmount").equals("null")
								&& !jo.getString("cashAmount").equals("")) {
							balance = jo.getDouble("cashAmount");
						}
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return balance;
	}
	
	/**
	 * Loads one page of property notices for a customer and company, and parses each entry with
	 * JsonPase.preaseProNotic.
	 */
	public List<ProNotic> loadmypropertyNotice(String propertyCompanyId,String customerId,int pageSize,int pageNum) throws Exception, IOException {
		List<ProNotic> noticList = null;
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!loadmypropertyNotice.action?pageSize="+pageSize+"&pageNum="+pageNum+"&customerId="+customerId+"&propertyCompanyId="+propertyCompanyId);

		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "======获取响应json字符串" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// A null result means the notices key was absent or the request failed. An
						// empty list means the server sent an empty array, so callers can tell "no
						// data" apart from "nothing returned".
						if (!jo.isNull("customerPropertyNotifications")) {
							noticList = new ArrayList<ProNotic>();
							JSONArray array = jo.getJSONArray("customerPropertyNotifications");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject js = array.getJSONObject(i);
									ProNotic n = JsonPase.preaseProNotic(js);
									noticList.add(n);
								}
							}
							return noticList;
						}
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return noticList;
	}
	

	/**
	 * Loads the consumption records of one member card by its id and builds each Consumerrecord by
	 * hand, field by field.
	 */
	public List<Consumerrecord> loadConsumerRecords(String id)
			throws Exception, IOException {
		Log.i(TAG, "会员卡销毁记录");
		List<Consumerrecord> cList = null;
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!loadConsumerRecords.action?memberCardId=" + id);

		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "======获取响应json字符串" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// The list is created only when "consumerrecordses" is present. The method
						// returns it straight away, so the final return is reached only with null
						// or after a non-success code was thrown.
						if (!jo.isNull("consumerrecordses")) {
							cList = new ArrayList<Consumerrecord>();
							JSONArray array = jo
									.getJSONArray("consumerrecordses");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject js = array.getJSONObject(i);
									Consumerrecord c = new Consumerrecord();
									// Each field is copied only when present and non-null, so
									// missing keys leave the Consumerrecord defaults, such as 0.0
									// for consume and balance and null for strings.
									if (!js.isNull("consume")) {
										c.consume = js.getDouble("consume");
									}
									if (!js.isNull("consumeTime")) {
										c.consumeTime = js
												.getString("consumeTime");
									}
									if (!js.isNull("description")) {
										c.description = js
												.getString("description");
									}
									if (!js.isNull("id")) {
										c.id = js.getString("id");
									}
									if (!js.isNull("balance")) {
										c.balance = js.getDouble("balance");
									}
									if (!js.isNull("membercardId")) {
										c.membercardId = js
												.getString("membercardId");
									}
									if (!js.isNull("consumerName")) {
										c.consumerName = js
												.getString("consumerName");
									}
									if (!js.isNull("consumerType")) {
										c.consumerType = js
												.getString("consumerType");
									}
									cList.add(c);
								}
							}

							return cList;
						}
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return cList;
	}

	/**
	 * Creates a delivery address for the customer and returns the new "addressId" from a success
	 * reply. A success reply without that key returns null, as do non-200 replies. Other error
	 * codes are thrown.
	 */
	public String addMyCustomerAddress(String name, String phone,
			String address, String customerId) throws Exception, IOException {
		Log.i(TAG, "新增地址");
		String id = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("customerName", name);
		map.put("telephone", phone);
		map.put("customerAddress", address);
		map.put("customerId", customerId);
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!AddMyCustomerAddress.action");
		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		Log.i(TAG, "===================jsonStr===" + jsonStr);
		HttpPost httpPost = new HttpPost(mHttpUrl.toString());

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("CustomerJson",
				URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		Log.i(TAG + 12345678, list.toString());
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(list,
				"UTF-8");
		httpPost.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());
		HttpResponse response = mHttpClient.execute(httpPost);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr1 = EntityUtils.toString(httpEntity);
				Log.i(TAG, "======获取响应json字符串" + jsonStr1);
				JSONObject jo = new JSONObject(jsonStr1);
				String errorCode = jo.getString("errorCode");

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// The id is read as a string, so a numeric id such as 42 comes back as
						// "42".
						if (!jo.isNull("addressId")) {
							id = jo.getString("addressId");
						}
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return id;
	}

	/**
	 * Fetches the customer's coupons together with the suppliers they belong to. On success the
	 * map holds "suppliers" (a List of Supplier) and "mycoupons" (a HashMap from supplierId to a
	 * List of MyCoupon). It returns null when the request fails, and a non-success code is thrown.
	 */
	public HashMap<String, Object> loadMyConpon(int state, String customerId)
			throws Exception, IOException {
		Log.i(TAG, "获取我的优惠券列表");
		HashMap<String, Object> resultMap = null;
		boolean isSup = false;
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl;
		// A state of 2 is the only value sent to the server as conponStatus. It also turns on
		// isSup, which drops coupons of type 4 during grouping. Every other state requests all
		// coupons without a status filter.
		if (state == 2) {
			isSup = true;
			mHttpUrl = new StringBuilder(SmartComApplication.serverPath
					+ "mobile/customer!loadMyConpon.action?conponStatus="
					+ state + "&customerId=" + customerId);
		} else {
			mHttpUrl = new StringBuilder(SmartComApplication.serverPath
					+ "mobile/customer!loadMyConpon.action?customerId="
					+ customerId);
		}
		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// getJSONObject and getJSONArray throw when "mycouponVO" or either of its
						// arrays is missing or null, so a success reply must carry all three.
						JSONObject myJo = jo.getJSONObject("mycouponVO");
						JSONArray cArray = myJo.getJSONArray("mycoupons");
						JSONArray sArray = myJo.getJSONArray("suppliers");
						resultMap = new HashMap<String, Object>();
						List<Supplier> suppliers = getSuppliersFromJson(sArray);
						resultMap.put("suppliers", suppliers);
						HashMap<String, List<MyCoupon>> coupons = getMyCouponsFromJson(
								cArray, isSup);
						resultMap.put("mycoupons", coupons);
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return resultMap;

	}

	/**
	 * Groups the coupon array by supplierId into a map of per-supplier lists, building MyCoupon
	 * objects with type-specific amounts. The grouping compares every pair, so the work grows with
	 * the square of the array length.
	 */
	private HashMap<String, List<MyCoupon>> getMyCouponsFromJson(
			JSONArray cArray, boolean isSup) throws Exception {
		HashMap<String, List<MyCoupon>> resultMap = null;
		if (cArray != null) {
			resultMap = new HashMap<String, List<MyCoupon>>();
			// Holds the array indices already handled. An outer index found here was grouped along
			// with an earlier entry for the same supplier and is skipped, so each supplier's list
			// is built only once.
			List<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < cArray.length(); i++) {
				JSONObject over = cArray.getJSONObject(i);
				String keyName = over.getString("supplierId");
				List<MyCoupon> coupons = new ArrayList<MyCoupon>();
				// Worked case with isSup true and entries A(s1, type 1), B(s2, type 4), C(s1, type
				// 3). At i=0, A and C are grouped under s1 and indices 0 and 2 are marked. At i=1,
				// B is marked but skipped, so s2 maps to an empty list. At i=2, the index is
				// already marked. The result is {s1:[A,C], s2:[]}.
				if (!list.contains(i)) {
					for (int j = 0; j < cArray.length(); j++) {
						JSONObject jo2 = cArray.getJSONObject(j);
						// getString throws if an entry lacks "supplierId", which aborts the whole
						// coupon load.
						if (jo2.getString("supplierId").equals(keyName)) {
							int type = jo2.getInt("couponType");
							// Skipped type-4 entries are still marked as handled. Their supplier
							// therefore keeps an empty list rather than no key at all.
							if (isSup && type == 4) {
								list.add(j);
								continue;
							}
							MyCoupon mc = new MyCoupon();
							if (!jo2.isNull("ccontent")) {
								mc.setCcontent(jo2.getString("ccontent"));
							}
							if (!jo2.isNull("code")) {
								mc.setCode(jo2.getString("code"));
							}
							if (!jo2.isNull("companyName")) {
								mc.setCompanyName(jo2.getString("companyName"));
							}
							mc.setCouponType(type);
							if (!jo2.isNull("description")) {
								mc.setDescription(jo2.getString("description"));
							}
							if (!jo2.isNull("id")) {
								mc.setId(jo2.getString("id"));
							}
							if (!jo2.isNull("supplierId")) {
								mc.setSupplierId(jo2.getString("supplierId"));
							}
							if (!jo2.isNull("validEndTime")) {
								mc.setValidEndTime(jo2
										.getString("validEndTime"));
							}
							if (!jo2.isNull("couponStatus")) {
								mc.setState(jo2.getInt("couponStatus"));
							}
							if (!jo2.isNull("validBeginTime")) {
								mc.setValidBeginTime(jo2
										.getString("validBeginTime"));
							}
							// Only types 1, 2 and 3 read extra amount fields. Any other type keeps
							// just the common fields, and the matching amounts stay at their
							// defaults.
							if (type == 1) {
								if (!jo2.isNull("discountPercent")) {
									mc.setDiscountPercent(jo2
											.getDouble("discountPercent"));
								}
							} else if (type == 2) {
								if (!jo2.isNull("upAmount")) {
									mc.setUpAmount(jo2.getDouble("upAmount"));
								}
								if (!jo2.isNull("minusAmount")) {
									mc.setMinusAmount(jo2
											.getDouble("minusAmount"));
								}
							} else if (type == 3) {
								if (!jo2.isNull("vouchersValue")) {
									mc.setVouchersValue(jo2
											.getDouble("vouchersValue"));
								}
							}
							list.add(j);
							coupons.add(mc);
						}
					}
					// One put is made per distinct supplierId, the first time an unmarked index
					// with that id is reached. Later entries with the same id are already marked
					// and never overwrite it.
					resultMap.put(keyName, coupons);
					Log.i("@@@@@@@@@@@@@@@@@@", resultMap.toString());
				}
			}
		}
		return resultMap;
	}

	/**
	 * Turns the supplier array into Supplier objects through JsonPase.getSupplierFromJson, keeping
	 * the array order. A null array gives null, and an empty array gives an empty list.
	 */
	private List<Supplier> getSuppliersFromJson(JSONArray sArray)
			throws Exception {
		List<Supplier> suppliers = null;
		if (sArray != null) {
			suppliers = new ArrayList<Supplier>();
			for (int i = 0; i < sArray.length(); i++) {
				JSONObject jo = sArray.getJSONObject(i);
				Supplier supplier = JsonPase.getSupplierFromJson(jo);
				suppliers.add(supplier);
			}
		}
		return suppliers;
	}

	/**
	 * Loads the personal-centre counters without parameters and converts them through
	 * getAccountsFromJson. It returns null when "myCenterAcountVO" is absent or the request fails,
	 * and a non-success code is thrown.
	 */
	public HashMap<String, Integer> loadMyAccount() throws Exception,
			IOException {
		Log.i(TAG, "个人中心信息");
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!loadMyAccount.action");
		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jo.isNull("myCenterAcountVO")) {
							HashMap<String, Integer> accounts = getAccountsFromJson(jo
									.getJSONObject("myCenterAcountVO"));
							return accounts;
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
	 * Copies each counter under a client-side constant key: myHistoryTotal becomes
	 * ORDER_OLD_TOTAL, myOrderTotal becomes ORDER_WAIT_TOTAL, and so on. A counter absent from the
	 * reply gets no entry, so get returns null for it and callers must not unbox it blindly.
	 */
	private HashMap<String, Integer> getAccountsFromJson(JSONObject jo)
			throws JSONException {
		HashMap<String, Integer> accounts = new HashMap<String, Integer>();
		if (!jo.isNull("myCouponTotal")) {
			accounts.put("MY_COUPON_TOTAL", jo.getInt("myCouponTotal"));
		}
		if (!jo.isNull("myHistoryTotal")) {
			accounts.put("ORDER_OLD_TOTAL", jo.getInt("myHistoryTotal"));
		}
		if (!jo.isNull("myMenberCards")) {
			accounts.put("MY_MENBENR_TOTAL", jo.getInt("myMenberCards"));
		}
		if (!jo.isNull("myNewsTotal")) {
			accounts.put("MY_MSG_TOTAL", jo.getInt("myNewsTotal"));
		}
		if (!jo.isNull("myOrderTotal")) {
			accounts.put("ORDER_WAIT_TOTAL", jo.getInt("myOrderTotal"));
		}
		if (!jo.isNull("unPayedOrderTotal")) {
			accounts.put("ORDER_PAY_WAIT_TOTAL", jo.getInt("unPayedOrderTotal"));
		}
		return accounts;
	}

	/**
	 * Loads orders filtered by status from the order!loadOrderbyStatus endpoint without paging.
	 * The paged overload below and loadMyOrder call different endpoints but share
	 * getOrdersFromJson.
	 */
	public List<Orders> loadMyOrders(int orderStatus) throws Exception,
			IOException {
		Log.i(TAG, "商品列表ProductService");
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/order!loadOrderbyStatus.action?status="
						+ orderStatus);

		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jo.isNull("ordersList")) {
							JSONArray jArray = jo.getJSONArray("ordersList");
							List<Orders> orderList = getOrdersFromJson(jArray);
							return orderList;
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
	 * Paged order list from customer!loadMyOrders. It returns null when "ordersList" is absent or
	 * the request fails, and a non-success code is thrown.
	 */
	public List<Orders> loadMyOrders(int orderStatus, int pageSize, int pageNum)
			throws Exception, IOException {
		Log.i(TAG, "商品列表ProductService");
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!loadMyOrders.action?orderStatus="
						+ orderStatus + "&pageSize=" + pageSize + "&pageNum="
						+ pageNum);

		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jo.isNull("ordersList")) {
							JSONArray jArray = jo.getJSONArray("ordersList");
							List<Orders> orderList = getOrdersFromJson(jArray);
							return orderList;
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
	 * Builds an Orders object from each array entry, setting only the fields present. It parses
	 * the nested supplier through JsonPase and the "ordersiterms" line items through
	 * getProductFromJson.
	 */
	private List<Orders> getOrdersFromJson(JSONArray array) throws Exception {
		List<Orders> orders = null;
		if (array != null) {
			orders = new ArrayList<Orders>();
			for (int i = 0; i < array.length(); i++) {
				Orders order = new Orders();
				JSONObject jo = array.getJSONObject(i);
				if (!jo.isNull("id")) {
					order.setId(jo.getString("id"));
				}
				if (!jo.isNull("consumerCode")) {
					order.setConsumerCode(jo.getString("consumerCode"));
				}
				if (!jo.isNull("totalAmount")) {
					order.setTotalAmount(jo.getDouble("totalAmount"));
				}
				if (!jo.isNull("supplier")) {
					JSONObject jo1 = jo.getJSONObject("supplier");
					Supplier supplier = JsonPase.getSupplierFromJson(jo1);
					order.setSupplier(supplier);
				}
				if (!jo.isNull("timeCreated")) {
					order.setTimeCreated(jo.getString("timeCreated"));
				}
				if (!jo.isNull("ordersiterms")) {
					JSONArray jarray = jo.getJSONArray("ordersiterms");
					order.setProducts(getProductFromJson(jarray));
				}
				// The server's managerNote is stored as the order's coupon name, and orderSequence
				// becomes the order number. The client names differ from the JSON keys.
				if (!jo.isNull("managerNote")) {
					order.setCouponName(jo.getString("managerNote"));
				}
				if (!jo.isNull("orderSequence")) {
					order.setOrderNum(jo.getString("orderSequence"));
				}
				if (!jo.isNull("orderStatus")) {
					order.setOrderState(jo.getInt("orderStatus"));
				}
				if (!jo.isNull("stockingStatus")) {
					order.setStockingStatus(jo.getInt("stockingStatus"));
				}
				if (!jo.isNull("paymentMethod")) {
					order.setPaymentMethod(jo.getInt("paymentMethod"));
				}
				if (!jo.isNull("deliveryType")) {
					order.setDeliveryType(jo.getInt("deliveryType"));
				}
				orders.add(order);
			}
		}
		return orders;
	}

	/**
	 * Turns order line items into Product objects. Quantity, price and the purchase flag come from
	 * the item itself, and id, name and image come from its nested "product" object.
	 */
	private List<Product> getProductFromJson(JSONArray jarray)
			throws JSONException {
		List<Product> products = null;
		if (jarray != null) {
			products = new ArrayList<Product>();
			for (int i = 0; i < jarray.length(); i++) {
				Product product = new Product();
				JSONObject jo = jarray.getJSONObject(i);
				if (!jo.isNull("quantity")) {
					product.setNum(jo.getInt("quantity"));
				}
				if (!jo.isNull("productPrice")) {
					product.setPprice(jo.getDouble("productPrice"));
				}
				if(!jo.isNull("isPurchase")){
					product.setIsPurchase(jo.getInt("isPurchase"));
				}
				// An item without a nested product still becomes a Product, holding only quantity,
				// price and flag.
				if (!jo.isNull("product")) {
					JSONObject jo1 = jo.getJSONObject("product");
					if (!jo1.isNull("id")) {
						product.setId(jo1.getString("id"));
					}
					if (!jo1.isNull("pname")) {
						product.setPname(jo1.getString("pname"));
					}
					if (!jo1.isNull("imgUrl")) {
						product.setImgUrl(jo1.getString("imgUrl"));
					}
				}
				products.add(product);
			}
		}

		return products;
	}

	/**
	 * Loads the customer's followed categories and suppliers. On success the map always holds
	 * "type" (a List of MyFavType, possibly empty). It holds "supplier" only when the suppliers
	 * array is non-null.
	 */
	public HashMap<String, Object> loadMyfollow() throws Exception, IOException {
		Log.i(TAG, "商品列表ProductService");
		HashMap<String, Object> favMap = null;
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!loadMyfollow.action");

		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// getJSONObject throws if "customerFollowVO" is missing, so a success
						// reply without it ends in JSONException.
						JSONObject jso = jo.getJSONObject("customerFollowVO");
						favMap = new HashMap<String, Object>();
						favMap.put("type", getFavType(jso));

						if (!jso.isNull("suppliers")) {
							favMap.put(
									"supplier",
									getFavSup(jso.getJSONArray("suppliers")));
						}
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return favMap;
	}

	/**
	 * Same conversion as getSuppliersFromJson, applied to followed suppliers.
	 */
	private List<Supplier> getFavSup(JSONArray jsonArray) throws Exception {
		List<Supplier> favSuppliers = null;
		if (jsonArray != null) {
			favSuppliers = new ArrayList<Supplier>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				Supplier supplier = JsonPase.getSupplierFromJson(jo);
				favSuppliers.add(supplier);
			}
		}
		return favSuppliers;
	}

	/**
	 * Merges the two category arrays into one list, fourth-level entries first and then
	 * third-level ones. The level is recorded in each type field, so callers can tell them apart
	 * after the merge.
	 */
	private List<MyFavType> getFavType(JSONObject jso) throws JSONException {
		List<MyFavType> favTypes = new ArrayList<MyFavType>();
		if (!jso.isNull("PFourthSystemCategories")) {
			JSONArray fourArray = jso.getJSONArray("PFourthSystemCategories");
			if (fourArray != null) {
				for (int i = 0; i < fourArray.length(); i++) {
					JSONObject jo = fourArray.getJSONObject(i);
					MyFavType type = new MyFavType();
					if (!jo.isNull("id")) {
						type.setId(jo.getString("id"));
					}
					if (!jo.isNull("pfourthCName")) {
						type.setName(jo.getString("pfourthCName"));
					}
					if (!jo.isNull("pcDescription")) {
						type.setDescription(jo.getString("pcDescription"));
					}
					// Fourth-level entries take their name from pfourthCName and are tagged 4.
					// Third-level entries below use pthirdCName and are tagged 3.
					type.setType(4);
					favTypes.add(type);
				}
			}
		}

		if (!jso.isNull("PThirdSystemCategories")) {
			JSONArray thirdArray = jso.getJSONArray("PThirdSystemCategories");
			if (thirdArray != null) {
				for (int i = 0; i < thirdArray.length(); i++) {
					JSONObject jo = thirdArray.getJSONObject(i);
					MyFavType type = new MyFavType();
					if (!jo.isNull("id")) {
						type.setId(jo.getString("id"));
					}
					if (!jo.isNull("pthirdCName")) {
						type.setName(jo.getString("pthirdCName"));
					}
					if (!jo.isNull("pcDescription")) {
						type.setDescription(jo.getString("pcDescription"));
					}
					type.setType(3);
					favTypes.add(type);
				}
			}
		}

		return favTypes;
	}

	/**
	 * Loads the customer's member cards. It returns null when "myMemberCardVOs" is absent or the
	 * request fails, and a non-success code is thrown.
	 */
	public List<MemberCart> loadMyMemberCard() throws Exception, IOException {
		List<MemberCart> list = null;
		Log.i(TAG, "个人中心loadMyMemberCard");
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!loadMyMemberCard.action");

		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jo.isNull("myMemberCardVOs")
								&& !jo.isNull("myMemberCardVOs")) {
							JSONArray jArray = jo
									.getJSONArray("myMemberCardVOs");
							List<MemberCart> memberCarts = getMemberCartFromJson(jArray);
							list = memberCarts;
						}
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Builds a MemberCart from each entry. Card numbers, cash, points, level and id come from the
	 * nested "membercard", and the supplier comes from "supplier".
	 */
	private List<MemberCart> getMemberCartFromJson(JSONArray jArray)
			throws Exception {
		List<MemberCart> memberCarts = null;
		if (jArray != null) {
			memberCarts = new ArrayList<MemberCart>();
			for (int i = 0; i < jArray.length(); i++) {
				MemberCart cart = new MemberCart();
				JSONObject jo = jArray.getJSONObject(i);
				if (!jo.isNull("membercard")) {
					JSONObject jo1 = jo.getJSONObject("membercard");
					if (!jo1.isNull("cardNum")) {
						cart.setCardNum(jo1.getString("cardNum"));
					}
					if (!jo1.isNull("cashAmount")) {
						cart.setCashAmount((jo1.getDouble("cashAmount")));
					}
					if (!jo1.isNull("creditPoint")) {
						cart.setCreditPoint((jo1.getInt("creditPoint")));
					}
					if (!jo1.isNull("levelName")) {
						cart.setLevelName((jo1.getString("levelName")));
					}
					if (!jo1.isNull("id")) {
						cart.setId(jo1.getString("id"));
					}
				}
				if (!jo.isNull("supplier")) {
					JSONObject jo2 = jo.getJSONObject("supplier");
					Supplier s = JsonPase.getSupplierFromJson(jo2);
					cart.setSupplier(s);
				}
				// An entry with neither nested object is still added as an empty MemberCart, so
				// the list length always matches the array length.
				memberCarts.add(cart);
			}
		}
		return memberCarts;
	}

	/**
	 * Deletes an address by id with a GET request. It returns true on success and false on a
	 * non-200 reply, missing body or empty code, and throws on other codes.
	 */
	public boolean deleteAddress(String id) throws Exception, IOException {
		boolean b = false;
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!deleteAddress.action?addressId="
						+ id);

		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						b = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return b;
	}

	/**
	 * Replaces an address's fields and adds its id to the JSON. The body goes under the form field
	 * "addressJSON", which differs from the CustomerJson field used for creation, with the same
	 * double encoding.
	 */
	public boolean updateAddress(String customerId, String id, String name,
			String telePhone, String address) throws Exception, IOException {
		boolean b = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("customerName", name);
		map.put("telephone", telePhone);
		map.put("customerAddress", address);
		map.put("customerId", customerId);
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!updateAddress.action");
		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost httpPost = new HttpPost(mHttpUrl.toString());

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("addressJSON",
				URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		Log.i(TAG + 12345678, list.toString());
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(list,
				"UTF-8");
		httpPost.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());
		HttpResponse response = mHttpClient.execute(httpPost);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr1 = EntityUtils.toString(httpEntity);
				Log.i(TAG, "======获取响应json字符串" + jsonStr1);
				JSONObject jo = new JSONObject(jsonStr1);
				String errorCode = jo.getString("errorCode");

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						b = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return b;
	}
	/**
	 * Loads order and account counters for the personal centre from the suppcustomer path, which
	 * has no ".action" suffix. Unlike loadMyAccount, it keeps the server's own key names, and a
	 * success reply returns a map even when no counter is present.
	 */
	public HashMap<String, Integer> locadMyCenter(String customerId) throws Exception,
		IOException {
		Log.i(TAG, "个人中心信息");
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
				+ "suppcustomer/myCenterAction!locadMyCenter?customerId="+customerId);
		Log.i(TAG, "HttpUrl=" + mHttpUrl);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);
		
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);
				
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						// Each counter is added only when present, so a success reply with no
						// counters yields an empty map rather than null.
						HashMap<String, Integer> accounts = new HashMap<String, Integer>();
						if (!jo.isNull("waiteSendNum")) {
							accounts.put("waiteSendNum",
									jo.getInt("waiteSendNum"));
						}
						if (!jo.isNull("waiteRecivenNum")) {
							accounts.put("waiteRecivenNum",
									jo.getInt("waiteRecivenNum"));
						}
						if (!jo.isNull("waitePayedNum")) {
							accounts.put("waitePayedNum",
									jo.getInt("waitePayedNum"));
						}
						if (!jo.isNull("waiteRedNum")) {
							accounts.put("waiteRedNum", jo.getInt("waiteRedNum"));
						}
						if (!jo.isNull("inBackMoneyNum")) {
							accounts.put("inBackMoneyNum", jo.getInt("inBackMoneyNum"));
						}
						if (!jo.isNull("myNewsTotal")) {
							accounts.put("myNewsTotal", jo.getInt("myNewsTotal"));
						}
						if (!jo.isNull("myCouponTotal")) {
							accounts.put("myCouponTotal", jo.getInt("myCouponTotal"));
						}
						if (!jo.isNull("myMenberCards")) {
							accounts.put("myMenberCards", jo.getInt("myMenberCards"));
						}
						return accounts;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Submits a batch of supplier and product reviews as one JSON array. It returns true on
	 * success, and a non-success code is thrown.
	 */
	public boolean evaluate(List<Evaluate> list) throws Exception, IOException {
		boolean path = false;

		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!evaluateSupplierAndProducts.action");
		// Null content is replaced with "" in place, so the caller's Evaluate objects change. Gson
		// leaves null fields out by default, so this keeps "content" present in every serialized
		// review.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getContent() == null
					|| list.get(i).getContent().equals("")) {
				list.get(i).setContent("");
			}
		}

		Gson gson = new Gson();
		String jsonStr = gson.toJson(list);
		HttpPost httpPost = new HttpPost(mHttpUrl.toString());

		List<NameValuePair> liList = new ArrayList<NameValuePair>();
		liList.add(new BasicNameValuePair("jsonStr",  
				URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		// Passes no charset, unlike most form posts here. Because the value was percent-encoded
		// twice above, it is already plain ASCII.
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(liList, null);
		httpPost.setEntity(entitydata);
		HttpResponse response = mHttpClient.execute(httpPost);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String strJson = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(strJson);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						path = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}

		return path;
	}

	/**
	 * Paged order list for an explicit customer id from customer!loadMyOrder. It uses the same
	 * null and throw rules as the other order loaders and the same parser.
	 */
	public List<Orders> loadMyOrder(int orderStatus, int pageSize, int pageNum,
			String customerId) throws Exception, IOException {
		Log.i(TAG, "商品列表ProductService");
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!loadMyOrder.action?orderStatus="
						+ orderStatus + "&pageSize=" + pageSize + "&pageNum="
						+ pageNum + "&customerId=" + customerId);

		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jo.isNull("ordersList")) {
							JSONArray jArray = jo.getJSONArray("ordersList");
							List<Orders> orderList = getOrdersFromJson(jArray);
							return orderList;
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
	 * Loads one page of the customer's bill flow. JsonPase.getBillFlowFromJson parses
	 * "customerlbillflowList". It returns null when that key is absent or the request fails.
	 */
	public List<BiLLFlow> loadBiLLFlow(int pageSize, int pageNum,
			String customerId) throws Exception, IOException {
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		// This path has no ".action" suffix, unlike most customer endpoints.
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
						+ "mobile/customer!loadCustomerBiLLFlow?customerId="
						+ customerId + "&pageSize=" + pageSize + "&pageNum="
						+ pageNum);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);

				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jo.isNull("customerlbillflowList")) {
							JSONArray jArray = jo
									.getJSONArray("customerlbillflowList");
							List<BiLLFlow> list = JsonPase
									.getBillFlowFromJson(jArray);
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
	 * Sets a new status on a set of notifications through the propertyMobile path. It returns true
	 * on success, false on a non-200 reply, missing body or empty code, and throws on other codes.
	 */
	public boolean updateNoteStatus(List<String> idList,int newInfoStatus) throws Exception, IOException {
		Log.i(TAG, "提交订单");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("newInfoStatus", newInfoStatus+ "");
		// The list goes in as a JSON array next to the status string. Ids ["a","b"] with status 1
		// serialize to {"newInfoStatus":"1","noteIds":["a","b"]}, with key order set by the
		// HashMap.
		map.put("noteIds", idList);
		
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		StringBuilder mHttpUrl = new StringBuilder(SmartComApplication.serverPath + "propertyMobile/notification!updateNoteStatus.action");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost httpPost = new HttpPost(mHttpUrl.toString());
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// This JSON is sent with only the form entity's own encoding, not the double
		// percent-encoding used by the other JSON posts, so the server must read it without extra
		// decoding.
		list.add(new BasicNameValuePair("jsonStr", jsonStr));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(list,"UTF-8");
		httpPost.setEntity(entitydata);
		HttpResponse response = mHttpClient.execute(httpPost);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String strJson = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(strJson);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						return true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Asks whether the customer has a payment password. True comes only from a success reply.
	 * Every other non-empty code is thrown, and false comes back only from a non-200 reply,
	 * missing body or empty code.
	 */
	public boolean hasPayPwd(String customerId) throws Exception, IOException {
		boolean isHave = false;
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
				+ "mobile/customer!validatePasswordPayHas.action?customerId=" + customerId);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						isHave = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return isHave;
	}
	
	/**
	 * Checks the login password. It is passed through MDEncode.encode first, then posted in the
	 * form body, while the customer id goes in the query string.
	 */
	public boolean verifyLoginPwd(String customerId, String passwordLogin) throws Exception, IOException {
		boolean isOk = false;
		String pwd = MDEncode.encode(passwordLogin);
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
				+ "mobile/customer!validatePassword.action?customerId=" + customerId);
		final HttpPost mHttpPost = new HttpPost(mHttpUrl.toString());
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Only the encoded value leaves the device. The raw passwordLogin argument is used just to
		// compute it.
		list.add(new BasicNameValuePair("passwordLogin", pwd));
		mHttpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		HttpResponse response = mHttpClient.execute(mHttpPost);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						isOk = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return isOk;
	}
	
	/**
	 * Checks an SMS code for the payment password flow by placing the code in the query string as
	 * given. A success reply gives true, and any other non-empty code is thrown.
	 */
	public boolean verifySmsCode(String code) throws Exception, IOException {
		boolean isOk = false;
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
				+ "mobile/customer!validatePasswordPayCode.action?passwordPayCodeSms=" + code);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						isOk = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return isOk;
	}
	
	/**
	 * Sets the payment password. The parameter is replaced by its MDEncode.encode result and sent
	 * as a GET query value, with the usual success, throw and false rules.
	 */
	public boolean setPayPwd(String pwd) throws Exception, IOException {
		boolean isOk = false;
		pwd = MDEncode.encode(pwd);
		HttpClient mHttpClient = SmartHttpClient.getHttpClient();
		final StringBuilder mHttpUrl = new StringBuilder(
				SmartComApplication.serverPath
				+ "mobile/customer!updatePasswordPay.action?passwordPay=" + pwd);
		final HttpGet mHttpGet = new HttpGet(mHttpUrl.toString());
		HttpResponse response = mHttpClient.execute(mHttpGet);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String jsonStr = EntityUtils.toString(httpEntity);
				JSONObject jo = new JSONObject(jsonStr);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						isOk = true;
					} else {
						throw new Exception(errorCode);
					}
				}
			}
		}
		return isOk;
	}

    /**
     * Pays a supplier from a member card. The supplier, card, amount, customer and encoded pay
     * password are packed into one orderJson form field with the double encoding. It returns true
     * on success and throws on other error codes.
     */
    public boolean subPayBill(String pwd, String supplierId, String cardId,
            String money,String customerId) throws Exception, IOException {
        Log.i(TAG, "");
        boolean isOk = false;
        // The parameter is overwritten with its encoded form before the map is built, so the raw
        // password never reaches orderMap.
        pwd = MDEncode.encode(pwd);
        HashMap<String, String> orderMap = new HashMap<String, String>();
        orderMap.put("supplierId", supplierId);
        orderMap.put("membercardId", cardId);
        // The amount stays a caller-supplied string and is not parsed or checked here, so its
        // format is whatever the server accepts.
        orderMap.put("thirdPartyPaymentMoney", money);
        orderMap.put("customerId", customerId);
        orderMap.put("passwordPay", pwd);

        HttpClient mHttpClient = SmartHttpClient.getHttpClient();
        StringBuilder mHttpUrl = new StringBuilder(
                SmartComApplication.serverPath
                        + "mobile/order!membercardPay.action");
        Log.i(TAG, "HttpUrl=" + mHttpUrl);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(orderMap);
        HttpPost httpPost = new HttpPost(mHttpUrl.toString());

        // the payload holds the pay password hash, so it is not logged
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("orderJson", 
                URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
        UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(list,
                "UTF-8");
        httpPost.setEntity(entitydata);
        Log.i(TAG, entitydata.toString());
        HttpResponse response = mHttpClient.execute(httpPost);

        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {
                String jsonStr1 = EntityUtils.toString(httpEntity);
                Log.i(TAG, "======获取响应json字符串" + jsonStr1);
                JSONObject jo = new JSONObject(jsonStr1);
                String errorCode = jo.getString("errorCode");
                if (!TextUtils.isEmpty(errorCode)) {
                    if (errorCode.equals("success")) {
                        isOk = true;
                    } else {
                        throw new Exception(errorCode);
                    }
                }
            }
        }
        return isOk;

    }
	
}
