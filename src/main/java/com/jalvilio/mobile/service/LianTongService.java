/*
 * Loads office lists, a single office and business types from the server, and submits orders, all
 * through the shared SmartHttpClient with URLs built on SmartComApplication.serverPath. Every
 * method follows the same path: send the request, and only on HTTP 200 with a body parse the JSON
 * and read errorCode. On "success" it hands the named array or object to a JsonPase parser; for
 * any other non-empty code it throws an Exception whose message is that code. A non-200 status, a
 * missing body or an empty errorCode ends in null, or false for submitOrder.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.Busines;
import com.jalvilio.mobile.entity.UnicomOffice;
import com.jalvilio.mobile.entity.UnicomOrder;
import com.jalvilio.mobile.http.SmartHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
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
import org.json.JSONObject;

public class LianTongService {	
	/**
	 * Log tag for the request URLs and payloads this class writes with Log.i.
	 */
	private final static String TAG = "PropertyService";
	private Context mContext;

	public LianTongService(Context Context) {
		mContext = Context;
	}

	/**
	 * A non-null key adds a keyword filter, while allianceId and the page numbers go into the
	 * query unencoded, and a null allianceId becomes the text "null". Example: pageSize=10,
	 * pageNum=2, allianceId="7", key="a b" yields
	 * ...loadCMBbusinesshall.action?pageSize=10&pageNum=2&allianceId=7&keyword=a+b, since
	 * URLEncoder turns a space into '+'.
	 */
	public List<UnicomOffice> loadZSOfficese(String key,int pageSize, int pageNum,
			String allianceId) throws Exception, IOException {

		List<UnicomOffice> unicomOffices = null;
		HttpClient client = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+ "mobile/unicomOffice!loadCMBbusinesshall.action?pageSize="+ pageSize + "&pageNum=" + pageNum+"&allianceId="+allianceId;
		if(key != null){
			String keyword = URLEncoder.encode(key,"UTF-8");
			httpUrl += "&keyword="+keyword;
		}
		Log.i(TAG, "HttpUrl="+ httpUrl);
		HttpGet getRequest = new HttpGet(httpUrl);
		HttpResponse response = client.execute(getRequest);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						if(!jo.isNull("cmbbusinesshallList")){
							JSONArray jsonArray = jo.getJSONArray("cmbbusinesshallList");
								unicomOffices = JsonPase.getZSUnicomOffices( jsonArray);
						}
						// Returns null, not an empty list, when the response succeeds but carries
						// no cmbbusinesshallList, so callers must treat null as no results.
						return unicomOffices;
					}else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return null;

	}
	
	
	
	/**
	 * Pages through all offices with no filter. Results come from the unicomOffices array via
	 * JsonPase.getUnicomOffices, the same parser SearchOfficese uses.
	 */
	public List<UnicomOffice> loadUnicomOfficese(int pageSize, int pageNum)
			throws Exception, IOException {

		List<UnicomOffice> unicomOffices = null;
		HttpClient client = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+ "mobile/unicomOffice!loadAll?pageSize="+ pageSize + "&pageNum=" + pageNum;
        Log.i(TAG, "HttpUrl="+ httpUrl);
		HttpGet getRequest = new HttpGet(httpUrl);
		HttpResponse response = client.execute(getRequest);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						if(!jo.isNull("unicomOffices")){
							JSONArray jsonArray = jo.getJSONArray("unicomOffices");
								unicomOffices = JsonPase.getUnicomOffices( jsonArray);
						}
						return unicomOffices;
					}else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return null;

	}
	
	
	
	/**
	 * Fetches one office by id, which is appended to the query unencoded. Returns null both when
	 * the office object is absent and on a non-200 reply.
	 */
	public UnicomOffice loadOffice(String id)
			throws Exception, IOException {

		UnicomOffice office = null;
		HttpClient client = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+ "mobile/unicomOffice!loadById?uoid="+ id ;
		HttpGet getRequest = new HttpGet(httpUrl);
		HttpResponse response = client.execute(getRequest);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						if(!jo.isNull("unicomOffice")){
							JSONObject jsonObject = jo.getJSONObject("unicomOffice");
							   office = JsonPase.getOffice(jsonObject);
						}
						return office;
					}else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return null;

	}
	
	
	/**
	 * key must not be null: URLEncoder.encode throws NullPointerException on it, whereas
	 * loadZSOfficese simply leaves out a null key.
	 */
	public List<UnicomOffice> SearchOfficese(String key) throws Exception {
	    
		List<UnicomOffice> unicomOffices =null;
		HttpClient client = SmartHttpClient.getHttpClient();
		String keyword = URLEncoder.encode(key,"UTF-8");
		String httpUrl = SmartComApplication.serverPath+ "mobile/unicomOffice!searchByKeyword?keyword="+ keyword;
		Log.i(TAG, "HttpUrl="+httpUrl);
		HttpGet getRequest = new HttpGet(httpUrl);
		HttpResponse response = client.execute(getRequest);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						if(!jo.isNull("unicomOffices")){
							JSONArray jsonArray = jo.getJSONArray("unicomOffices");
								unicomOffices = JsonPase.getUnicomOffices(jsonArray);
						}
						return unicomOffices;
					}else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return null;
	}
	
	
	
	

	
	/**
	 * Loads the whole list of business types in one request with no paging parameters.
	 */
	public List<Busines> loadUnicomBusiness()
			throws Exception, IOException {

		List<Busines> business = null;
		HttpClient client = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+ "mobile/unicombt!loadAll" ;
		Log.i(TAG, "HttpUrl="+ httpUrl);
		HttpGet getRequest = new HttpGet(httpUrl);
		HttpResponse response = client.execute(getRequest);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						if(!jo.isNull("unicomBusinessTypes")){
							JSONArray jsonArray = jo.getJSONArray("unicomBusinessTypes");
								business = JsonPase.getBusiness( jsonArray);
						}
						return business;
					}else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return null;

	}
	
	
	
	/**
	 * Returns true on "success" and throws with errorCode for any other non-empty code. Returns
	 * false on a non-200 status, a missing body or an empty code.
	 */
	public boolean submitOrder(UnicomOrder order) throws Exception, IOException {

		HttpClient client = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath + "mobile/unicomOrder!submituOrder.action";
		Log.i(TAG, "HttpUrl=" + httpUrl);
		
		Gson gson = new Gson(); 
		// Gson serialises the order's fields into the single JSON string the server receives as
		// unicomOrderJson.
		String jsonStr=gson.toJson(order);
		Log.i(TAG, "===================jsonStr===" + jsonStr);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> parmas = new ArrayList<NameValuePair>();

		// The JSON is URL-encoded twice here and the form entity encodes it once more, so
		// recovering it takes the form decoding plus two further URL decodes. A space in jsonStr
		// becomes "+", then "%2B", then "%252B" in the body.
		parmas.add(new BasicNameValuePair("unicomOrderJson", URLEncoder.encode(URLEncoder.encode(jsonStr,"UTF-8"),"UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(parmas,"UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());
		HttpResponse response = client.execute(post);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG,"======获取响应json字符串"+ json);
				JSONObject jo = new JSONObject(json);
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
	
}
