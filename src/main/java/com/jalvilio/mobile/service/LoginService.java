/*
 * Logs a customer in and out against the server, and holds helpers that turn a customer JSON
 * object into a Customer with its addresses, alliance ids and follow lists. loginFromLocal posts
 * an encoded password through the shared SmartHttpClient and hands the returned customer object to
 * JsonPase.getCustomerFromJson. loginOut calls the logout action and then blanks the stored
 * username and password in SmartComApplication.mPref. The private getCustomerFromJson delegates
 * arrays to getAddressesFromJson and getLiancesFromJson and also writes default hot-area ids into
 * SmartComApplication.hotAreaIdCustomers.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.Address;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.MDEncode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class LoginService {

	private static final String TAG = "LoginService";
	private Context context;

	public LoginService(Context context) {
		this.context = context;
	}
/**
 * 登录
 * @param mobileNumber
 * @param password
 * @return
 * @throws Exception
 * @throws IOException
 */
	public Customer loginFromLocal(String mobileNumber, String password)
			throws Exception, IOException {
		Log.i(TAG, "登录LoginService");
		// The MDEncode result, not the raw password argument, is what goes into the request.
		// mobileNumber is appended to the query unencoded.
		String pd = MDEncode.encode(password);
		HttpClient client = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath	+ "mobile/login!login.action?mobileNumber=" + mobileNumber;
		Log.i(TAG, "HttpUrl=" + httpUrl);
		// the password hash goes in the body, out of URLs that servers and proxies log
		HttpPost postRequest = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("password", pd));
		postRequest.setEntity(new UrlEncodedFormEntity(paramPairs, "UTF-8"));
		HttpResponse response = client.execute(postRequest);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG,json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG,errorCode);
				// Returns the parsed Customer on "success" when a customer object is present.
				// Returns null on success without one, on a non-200 status, on a missing body or
				// on an empty errorCode. Any other code is thrown as an Exception carrying that
				// code.
				if (!TextUtils.isEmpty(errorCode)) {
					if (errorCode.equals("success")) {
						if (!jo.isNull("customer")) {
							Customer customer = JsonPase.getCustomerFromJson(
									jo.getJSONObject("customer"));
							return customer;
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
	 * 退出登录
	 * @throws Exception
	 * @throws IOException
	 */
	public void loginOut()
			throws Exception, IOException {
		Log.i(TAG, "登录LoginService");
		HttpClient client = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath
				+ "mobile/login!logout.action";
		Log.i(TAG, "HttpUrl=" + httpUrl);
		HttpGet getRequest = new HttpGet(httpUrl);
		// Consuming the body lets the shared client reuse the connection. The preferences below
		// are cleared only after the request returns, so an IOException leaves the saved login in
		// place.
		client.execute(getRequest).getEntity().consumeContent();
		SharedPreferences.Editor editor = SmartComApplication.mPref.edit();
		editor.putString("username_key", "");
		editor.putString("password_key", "");
		// commit writes synchronously, and the blank strings replace the saved username and
		// password values rather than removing the keys.
		editor.commit();
	}
	
	
	
	
	private Customer getCustomerFromJson(JSONObject jo) throws JSONException {
		Log.i(TAG, "正在解析Json数据");
		Customer customer = new Customer();
		if (!jo.isNull("id")) {
			customer.setId(jo.getString("id"));
		}

		if (!jo.isNull("contactName")) {
			customer.setContactName(jo.getString("contactName"));
		}
		if (!jo.isNull("userName")) {
			customer.setNickName(jo.getString("userName"));
		}
		if (!jo.isNull("birthday")) {
             
			// birthday goes through CodeFromat.subTimeByT. A missing or null birthday, like a
			// missing cardNumber, shows as "--" instead of staying unset.
			customer.setBirthday(CodeFromat.subTimeByT(jo.getString("birthday")));
		}else{
			customer.setBirthday("--");
		}
		// cashAmount may arrive as the text "null" or "", which getDouble would reject with
		// JSONException, so those values are skipped and cashAmount stays unset. A string such as
		// "12.5" still parses to 12.5.
		if (!jo.isNull("cashAmount")&&!jo.getString("cashAmount").equals("null")&&!jo.getString("cashAmount").equals("")) {
			customer.setCashAmount(jo.getDouble("cashAmount"));
		}
		if (!jo.isNull("sex")) {
			customer.setSex(jo.getInt("sex"));
		}
		
		if (!jo.isNull("cardNumber")) {
			customer.setCardNumber(jo.getString("cardNumber"));
		}else{
			customer.setCardNumber("--");
		}
		if (!jo.isNull("creditPoint")) {
			customer.setCreditPoint(jo.getInt("creditPoint"));
		}

		if (!jo.isNull("avatarPic")) {
			customer.setAvatarPic(jo.getString("avatarPic"));
		}
		if (!jo.isNull("contactMobile")) {
			customer.setPhone(jo.getString("contactMobile"));
		}

		if (!jo.isNull("customeralliances")) {
			JSONArray jsonArray = jo.getJSONArray("customeralliances");
			customer.setCustomeralliances(getLiancesFromJson(jsonArray));
		}
		if (!jo.isNull("customeraddresses")) {
			JSONArray addresssArray = jo.getJSONArray("customeraddresses");
			customer.setCustomeraddresses(getAddressesFromJson(addresssArray));
		}
		// Follow entries are sorted by followType: 1 adds followObjectId to favSuppliers, 2 to
		// favThreeTypes and 3 to favFourTypes. Other types, and entries missing either field, are
		// ignored.
		if (!jo.isNull("customerfollows")) {
			JSONArray fArray = jo.getJSONArray("customerfollows");
			if (fArray != null) {
				for (int i = 0; i < fArray.length(); i++) {
					JSONObject json = fArray.getJSONObject(i);
					if (!json.isNull("followType")) {
						int type = json.getInt("followType");
						if (!json.isNull("followObjectId")) {
							if (type == 1) {
								customer.favSuppliers.add(json.getString("followObjectId"));
							} else if (type == 2) {
								customer.favThreeTypes.add(json.getString("followObjectId"));
							} else if (type == 3) {
								customer.favFourTypes.add(json.getString("followObjectId"));
							}
						}

					}
				}
			}
		}

		if (!jo.isNull("hotareaCustomers")) {
			JSONArray hArray = jo.getJSONArray("hotareaCustomers");
			if (hArray != null) {
				for (int i = 0; i < hArray.length(); i++) {
					JSONObject json = hArray.getJSONObject(i);
					if (!json.isNull("isDefault")) {
						// Only entries with isDefault 1 contribute, and such an entry must carry a
						// hotarea object with an id, or getJSONObject or getString throws
						// JSONException. Ids are appended to the shared static list, which nothing
						// here clears.
						int falg = json.getInt("isDefault");
						if (falg == 1) {
							JSONObject jo1 = json.getJSONObject("hotarea");
							SmartComApplication.hotAreaIdCustomers.add(jo1.getString("id"));
						}
					}
				}
			}
		}
		return customer;
	}

	/**
	 * Returns null for a null array. Otherwise it returns one Address per element in array order,
	 * even when an element has none of the known fields, with absent fields left unset.
	 */
	private List<Address> getAddressesFromJson(JSONArray array)
			throws JSONException {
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
			return addresses;
		}
		return addresses;
	}

	/**
	 * Returns null for a null array. Otherwise it returns the businessAllianceId of each element
	 * in order, skipping elements that lack it, so the list can be shorter than the array.
	 */
	private List<String> getLiancesFromJson(JSONArray jsonArray)
			throws JSONException {
		if (jsonArray != null) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				if (!jo.isNull("businessAllianceId")) {
					list.add(jo.getString("businessAllianceId"));
				}
			}
			return list;
		}
		return null;
	}

}
