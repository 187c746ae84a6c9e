/*
 * Sends account requests to the server as form POSTs and reads the JSON replies: password change,
 * card-based registration, regular registration and password reset. Each public method hashes the
 * password with MDEncode and puts its fields in a string map. It serializes the map with Gson,
 * URL-encodes that JSON twice and posts it as one named form field to serverPath plus an action
 * path. A reply counts only when the status is 200, a body is present and its errorCode is
 * "success"; any other non-empty errorCode is thrown as the message of a plain Exception. The
 * private helpers turn a customer JSON object, with its address, alliance and follow arrays, into
 * Customer and Address objects.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.Address;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.MDEncode;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no request state between calls; each method builds its own map, post and parsed reply, and
 * fetches its client from SmartHttpClient.getHttpClient on every call.
 */
public class RegisterService {

	private Context context;

	private final static String TAG = "RegditService";
	
	public RegisterService(Context context) {
		this.context = context;
	}

	/**
	 * 修改用户密码
	 * 
	 * @param oldPassWord
	 *            旧密码
	 * @param newPassWord
	 *            新密码
	 * @return
	 * @throws Exception
	 * @throws IOException
	 * @throws org.json.JSONException
	 */
	public boolean updatePwd(String oldPassWord, String newPassWord)
		throws Exception, IOException {
		Log.i(TAG, "RegditService");
		// Stays false when the status is not 200, the body is absent or errorCode is empty; none
		// of those cases throws.
		boolean isOk = false;
		// Both old and new passwords are hashed, so the map carries only MDEncode output and never
		// the typed passwords.
		String oldPwd = MDEncode.encode(oldPassWord);// 初始密码
		String newPwd = MDEncode.encode(newPassWord);// 新密码
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("oldpwd", oldPwd);
		map.put("newpwd", newPwd);

		HttpClient httpClient = SmartHttpClient.getHttpClient();

		String httpUrl = SmartComApplication.serverPath
				+"mobile/customer!updatePassword.action";
		Log.i(TAG, "HttpUrl=" + httpUrl);
	
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// The JSON is URL-encoded twice here, and UrlEncodedFormEntity encodes it a third time, so
		// a space in the JSON becomes "+", then "%2B", then "%252B" on the wire.
		paramPairs.add(new BasicNameValuePair("updateJson", URLEncoder.encode(
				URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,
				"UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());

		// Blocks until the reply arrives; an IOException from the transport propagates to the
		// caller unchanged.
		HttpResponse response = httpClient.execute(post);
		// Any status other than 200 skips parsing entirely and returns false, even if the server
		// sent an errorCode in the body.
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonOfregister = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + jsonOfregister);
				JSONObject jo = new JSONObject(jsonOfregister);

				// getString throws JSONException when the reply has no errorCode key, so a
				// malformed reply surfaces as an exception rather than as false.
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						// The server's code itself becomes the exception message, so callers read
						// the failure reason from getMessage().
						throw new Exception(errorCode);
					} else {
						isOk = true;
					}
				}
			}
		}

		return isOk;
	}

	/**
	 * 机构会员卡注册
	 * 
	 * @param cardNumber
	 *            会员卡
	 * @param mobile
	 *            手机号
	 * @param verifyCode
	 *            验证码
	 * @param userName
	 *            用户名
	 * @param passWord
	 *            密码
	 * @param sex
	 *            性別
	 * @param birthday
	 *            生日
	 * @return
	 * @throws Exception
	 * @throws IOException
	 * @throws org.json.JSONException
	 */
	public Customer cardRegister(String cardNumber, String mobile,
			String verifyCode, String userName, String passWord, int sex,
			String birthday) throws Exception, IOException {
		Log.i(TAG, "注册RegditService");
		// Returned as null when the request does not reach the success branch or when the reply
		// holds no customer object.
		Customer customer = null;
		String pass = MDEncode.encode(passWord);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cardNumber", cardNumber);
		map.put("mobileNumber", mobile);
		map.put("verifyCode", verifyCode);
		map.put("userName", userName);
		map.put("password", pass);
		// Gender is sent as its decimal string because the map holds only strings, e.g. sex 1
		// becomes "1".
		map.put("gender", sex + "");
		map.put("birthday", birthday);
		map.put("equipment", "Android");
		// Sends the application-wide DEVICE_ID as the equipment identifier alongside the fixed
		// platform name.
		map.put("equipmentId", SmartComApplication.DEVICE_ID);

		// 不同的appType设置不同的用户来源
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
		default:
			break;
		}

		HttpClient httpClient = SmartHttpClient.getHttpClient();

		String httpUrl = SmartComApplication.serverPath
				+ "mobile/register!cardRegister.action";
		Log.i(TAG, "HttpUrl=" + httpUrl);

		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// Uses the same triple encoding as updatePwd, under the field name cardRegisterJson.
		paramPairs.add(new BasicNameValuePair("cardRegisterJson",
				URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,
				"UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());

		HttpResponse response = httpClient.execute(post);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonOfregister = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + jsonOfregister);
				JSONObject jo = new JSONObject(jsonOfregister);

				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						// 非空判断
						if (!jo.isNull("customer")) {
							// Parsing is done by JsonPase.getCustomerFromJson, not by this class's
							// private method of the same name.
							customer = JsonPase.getCustomerFromJson(jo
									.getJSONObject("customer"));
						}
					}
				}
			}
		}

		return customer;
	}

	/**
	 * 会员注册与填写推荐码注册时的注册
	 * 
	 * @param promotionCode
	 *            推荐码
	 * @param mobile
	 *            手机号
	 * @param verifyCode
	 *            验证码
	 * @param userName
	 *            用户名
	 * @param passWord
	 *            密码
	 * @param sex
	 *            性別
	 * @param birthday
	 *            生日
	 * @return
	 * @throws Exception
	 * @throws IOException
	 * @throws org.json.JSONException
	 */
	public Customer doRegister(String promotionCode, String mobile,
			String verifyCode, String userName, String passWord, int sex,
			String birthday) throws Exception, IOException {
		Log.i(TAG, "注册RegditService");
		Customer customer = null;
		String pass = MDEncode.encode(passWord);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", mobile);
		map.put("verifyCode", verifyCode);
		map.put("userName", userName);
		map.put("password", pass);
		map.put("gender", sex + "");
		map.put("birthday", birthday);
		// Unlike cardRegister, this sends the promotion code and the currently chosen city code,
		// and no card number.
		map.put("promotionCode", promotionCode);
		map.put("cityCode",SmartComApplication.choseCityCode);
		map.put("equipment", "Android");
		map.put("equipmentId", SmartComApplication.DEVICE_ID);

		// 不同的appType设置不同的用户来源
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
			map.put("clientName", "和生活");
			break;
		default:
			break;
		}
		HttpClient httpClient = SmartHttpClient.getHttpClient();

		String httpUrl = SmartComApplication.serverPath
				+ "mobile/register!register.action";
		Log.i(TAG, "HttpUrl=" + httpUrl);

		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// Same triple encoding as the other requests, under the field name registerJson.
		paramPairs.add(new BasicNameValuePair("registerJson", URLEncoder.encode(
				URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,
				"UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());

		HttpResponse response = httpClient.execute(post);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonOfregister = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + jsonOfregister);
				JSONObject jo = new JSONObject(jsonOfregister);

				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						// 非空判断
						if (!jo.isNull("customer")) {
							customer = JsonPase.getCustomerFromJson(jo
									.getJSONObject("customer"));
						}
					}
				}
			}
		}

		return customer;
	}

	/**
	 * 修改密码
	 * 
	 * @param mobile
	 *            手机号
	 * @param verifyCode
	 *            验证码
	 * @param password
	 *            密码
	 * 
	 * @throws Exception
	 * @throws IOException
	 * @throws org.json.JSONException
	 */
	public Customer doLostPassWord(String mobile, String verifyCode,
			String password) throws Exception, IOException {
		Log.i(TAG, "修改密码RegditService");
		Customer customer = null;
		// Only the new password is hashed and sent, alongside the mobile number and verify code;
		// no old password is part of this request.
		String passwords = MDEncode.encode(password);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobileNumber", mobile);
		map.put("verifyCode", verifyCode);

		map.put("password", passwords);

		HttpClient httpClient = SmartHttpClient.getHttpClient();

		String httpUrl = SmartComApplication.serverPath
				+ "mobile/register!forgetPass.action";
		Log.i(TAG, "HttpUrl=" + httpUrl);

		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("forgetPassJson", URLEncoder
				.encode(URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,
				"UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());

		HttpResponse response = httpClient.execute(post);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonOfregister = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + jsonOfregister);
				JSONObject jo = new JSONObject(jsonOfregister);

				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						// Unlike the registration methods there is no isNull check here, so a
						// success reply without a customer object makes getJSONObject throw
						// JSONException.
						customer = JsonPase.getCustomerFromJson(jo
								.getJSONObject("customer"));
						Log.i(TAG, customer.toString());
					}
				}
			}
		}

		return customer;
	}

	/**
	 * 解析Json获取customer
	 * 
	 * @param jo
	 * @return
	 * @throws org.json.JSONException
	 */
	private Customer getCustomerFromJson(JSONObject jo) throws JSONException {

		// Every field is optional. isNull is true for both a missing key and a JSON null, so such
		// keys leave the Customer's default value in place.
		Log.i(TAG, "正在解析Json数据");
		Customer customer = new Customer();
		if (!jo.isNull("contactName")) {
			customer.setContactName(jo.getString("contactName"));
		}
		if (!jo.isNull("id")) {
			customer.setId(jo.getString("id"));
		}

		if (!jo.isNull("userName")) {
			// The server's userName is stored as the customer's nick name.
			customer.setNickName(jo.getString("userName"));
		}
		if (!jo.isNull("birthday")) {
			// Birthday and cardNumber fall back to "--" when absent, so this parser always sets
			// both.
			customer.setBirthday(CodeFromat.subTimeByT(jo.getString("birthday")));
		} else {
			customer.setBirthday("--");
		}

		// cashAmount is read only when it is also not the text "null" or an empty string, because
		// getDouble throws JSONException on those; e.g. "12.5" parses to 12.5.
		if (!jo.isNull("cashAmount") && !jo.getString("cashAmount").equals("null") && !jo.getString("cashAmount").equals("")) {
			customer.setCashAmount(jo.getDouble("cashAmount"));
		}
		if (!jo.isNull("sex")) {
			customer.setSex(jo.getInt("sex"));
		}
		if (!jo.isNull("cardNumber")) {
			customer.setCardNumber(jo.getString("cardNumber"));
		} else {
			customer.setCardNumber("--");
		}
		if (!jo.isNull("creditPoint")) {
			customer.setCreditPoint(jo.getInt("creditPoint"));
		}
		if (!jo.isNull("avatarPic")) {
			customer.setAvatarPic(jo.getString("avatarPic"));
		}
		if (!jo.isNull("customeralliances")) {
			JSONArray jsonArray = jo.getJSONArray("customeralliances");
			// A present alliance array becomes a list of alliance id strings via
			// getLiancesFromJson.
			customer.setCustomeralliances(this.getLiancesFromJson(jsonArray));
		}

		if (!jo.isNull("customeraddresses")) {
			JSONArray addresssArray = jo.getJSONArray("customeraddresses");
			customer.setCustomeraddresses(getAddressesFromJson(addresssArray));
		}

		// 获取customerfollows
		if (!jo.isNull("customerfollows")) {
			// Each follow entry is routed by followType: 1 goes to favSuppliers, 2 to
			// favThreeTypes and 3 to favFourTypes. Other types, and entries lacking followType or
			// followObjectId, are skipped.
			JSONArray fArray = jo.getJSONArray("customerfollows");
			if (fArray != null) {
				for (int i = 0; i < fArray.length(); i++) {
					JSONObject json = fArray.getJSONObject(i);
					if (!json.isNull("followType")) {
						int type = json.getInt("followType");
						if (!json.isNull("followObjectId")) {
							if (type == 1) {
								customer.favSuppliers.add(json
										.getString("followObjectId"));
							} else if (type == 2) {
								customer.favThreeTypes.add(json
										.getString("followObjectId"));
							} else if (type == 3) {
								customer.favFourTypes.add(json
										.getString("followObjectId"));
							}
						}
					}
				}
			}
		}

		return customer;
	}

	/**
	 * 解析json返回List(地址List)
	 * 
	 * @return
	 * @throws org.json.JSONException
	 */
	private List<Address> getAddressesFromJson(JSONArray array)
			throws JSONException {
		// Null input yields null, and an empty array yields an empty list; each element produces
		// one Address even if none of its keys are present.
		List<Address> addresses = null;

		if (array != null) {
			addresses = new ArrayList<Address>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				Address address = new Address();
				if (!jo.isNull("id")) {
					address.setId(jo.getString("id"));
				}
				if (!jo.isNull("customerAddress")) {
					address.setCustomerAddress(jo.getString("customerAddress"));
				}
				if (!jo.isNull("customerName")) {
					address.setCustomerName(jo.getString("customerName"));
				}
				if (!jo.isNull("description")) {
					address.setDescription(jo.getString("description"));
				}
				if (!jo.isNull("telephone")) {
					address.setTelephone(jo.getString("telephone"));
				}
				addresses.add(address);
			}
		}

		return addresses;
	}

	/**
	 * 获取联盟ID
	 * 
	 * @param jsonArray
	 * @return
	 * @throws org.json.JSONException
	 */
	private List<String> getLiancesFromJson(JSONArray jsonArray)
			throws JSONException {

		if (jsonArray != null) {
			// Entries without businessAllianceId are dropped, so the list can be shorter than the
			// array; null input returns null rather than an empty list.
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				if (!jo.isNull("businessAllianceId")) {
					list.add(jo.getString("businessAllianceId"));
				}
			}
			return list;
		} else {
			return null;
		}

	}
}
