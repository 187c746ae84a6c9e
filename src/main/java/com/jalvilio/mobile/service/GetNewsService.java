/*
 * Fetches a set of push counters from the server and returns them as a name-to-count map.
 * loadMypush sends one GET through the shared SmartHttpClient to a path under
 * SmartComApplication.serverPath. It parses the JSON body and copies five counters out of the
 * myPushVO object, putting 0 for any counter that is absent or null. Every other outcome yields
 * null rather than an exception, unless the request or the JSON parsing itself throws.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.http.SmartHttpClient;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetNewsService {
	
	private Context context;
	public GetNewsService(Context context){
		this.context = context;
	}
	/**
	 * Returns null when the status is not 200, the body is missing, errorCode is not "success" or
	 * myPushVO is null. A missing errorCode key makes getString throw JSONException.
	 */
	public HashMap<String, Integer> loadMypush() throws Exception,IOException{
		
		HttpClient client = SmartHttpClient.getHttpClient();
		String url = SmartComApplication.serverPath + "mobile/customer!loadmypush.action";
		HttpGet get = new HttpGet(url);
		HttpResponse response = client.execute(get);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode) && errorCode.equals("success")){
					if(!jo.isNull("myPushVO")){
						// Example: {"errorCode":"success","myPushVO":{"myCouponCountNum":3}} gives
						// myCouponCountNum=3 and the other four keys 0, so callers can read every
						// key without a null check.
						HashMap<String , Integer> myPushMap=new HashMap<String, Integer>();
						JSONObject jo1 = jo.getJSONObject("myPushVO");
						if(!jo1.isNull("informationCenterCountNum")){
							myPushMap.put("informationCenterCountNum", jo1.getInt("informationCenterCountNum"));
						}else{
							myPushMap.put("informationCenterCountNum", 0);
						}
						if(!jo1.isNull("myCouponCanUseCountNum")){
							myPushMap.put("myCouponCanUseCountNum", jo1.getInt("myCouponCanUseCountNum"));
						}else{
							myPushMap.put("myCouponCanUseCountNum", 0);
						}
						if(!jo1.isNull("myCouponCountNum")){
							myPushMap.put("myCouponCountNum", jo1.getInt("myCouponCountNum"));
						}else{
							myPushMap.put("myCouponCountNum", 0);
						}
						if(!jo1.isNull("promotionnewsCountNum")){
							myPushMap.put("promotionnewsCountNum", jo1.getInt("promotionnewsCountNum"));
						}else{
							myPushMap.put("promotionnewsCountNum", 0);
						}
						if(!jo1.isNull("myPropertyNotiTotals")){
							myPushMap.put("myPropertyNotiTotals", jo1.getInt("myPropertyNotiTotals"));
						}else{
							myPushMap.put("myPropertyNotiTotals", 0);
						}
						return myPushMap;
					}
				}
			}
		}
		return null;
	} 
}
