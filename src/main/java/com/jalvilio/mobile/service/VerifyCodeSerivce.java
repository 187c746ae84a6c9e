/*
 * Asks the server over HTTP GET to issue a verification code for a phone number, and to check a
 * membership card number. Both methods share one reply rule: status 200 with a body whose
 * errorCode is "success" counts as success, and any other non-empty errorCode is thrown as an
 * Exception message. Other outcomes return the method's default value.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.http.SmartHttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VerifyCodeSerivce {

	private Context context;
	
	private final static String TAG = "VerifyCodeSerivce";
	
	public VerifyCodeSerivce(Context context) {
		this.context = context;
	}

	/**
	 * 获取验证码
	 * 
	 * @throws Exception
	 * @throws IOException
	 * @throws org.json.JSONException
	 */
	public String getVerifyCode(String phoneNumber, String promotionCode,int type) throws Exception,
			IOException {
		Log.i(TAG, "获取验证码VerifyCodeSerivce");		
		// Returned still empty when the request does not succeed or the reply has no verifyCode,
		// so callers cannot tell those cases apart by value alone.
		String verifyCode = "";
		HttpClient httpClient = SmartHttpClient.getHttpClient();

		// Only promotionCode is percent-encoded; the phone number and type are appended as they
		// are, e.g. type 1 gives "&type=1".
		String httpUrl = SmartComApplication.serverPath
				+"mobile/register!regVerifyCode.action?mobileNumber="
				+ phoneNumber+ "&type="+type+"&promotionCode="+Uri.encode(promotionCode);
		Log.i(TAG, "HttpUrl=" + httpUrl);
		
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);				

				JSONObject jo = new JSONObject(result);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);				
				if(!TextUtils.isEmpty(errorCode)){
					if(!errorCode.equals("success")){
						throw new Exception(errorCode);
					}else{
						if(!jo.isNull("verifyCode"))
							verifyCode = jo.getString("verifyCode");
					}
				}
			}
		}
		return verifyCode;
	}
	
	
	/**
	 * 验证会员卡
	 * 
	 * @throws Exception
	 * @throws IOException
	 * @throws org.json.JSONException
	 */
	public boolean cardVerify(String cardNumber) throws Exception,
			IOException {
		boolean isOk = false;
		HttpClient httpClient = SmartHttpClient.getHttpClient();

		// cardNumber is appended without encoding, so it has to contain only characters valid in a
		// query string.
		String httpUrl = SmartComApplication.serverPath
				+"mobile/register!cardVerify.action?cardNumber="
				+ cardNumber;
		Log.i(TAG, "HttpUrl=" + httpUrl);
		
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				Log.i("@@@@@@@@@@@@@@@VerifyCodeSerivce@@@@@@@@@@@@@@",result);
				JSONObject jo = new JSONObject(result);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);				
				if(!TextUtils.isEmpty(errorCode)){
					if(!errorCode.equals("success")){
						throw new Exception(errorCode);
					}else{
						// Set only on an explicit success code; a non-200 status or a missing body
						// returns false without throwing.
						isOk = true;
					}
				}
			}
		}
		return isOk;
	}
}
