/*
 * Wraps the server's promotion-news and customer information-center endpoints: each public method
 * builds a URL under SmartComApplication.serverPath, sends it through the shared client from
 * SmartHttpClient and parses the JSON reply. Every reply is read for an errorCode field; the list
 * methods and updateInfoStatus throw an Exception carrying that code when it is non-empty and not
 * "success", while loadMsg returns null instead. Promotion objects are built field by field in
 * prese, called directly for one item or through getNews for arrays, and information-center
 * entries go through getMyMsgs to JsonPase.preseMyMsg. A non-200 status or a missing body yields
 * null (or false) rather than an exception.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.InfoMessage;
import com.jalvilio.mobile.entity.ProNews;
import com.jalvilio.mobile.http.SmartHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class MessageService {
	private static final String TAG = "SearchforKeyService";
	private Context context;
	
	public MessageService(Context context) {
		this.context = context;
	}
	
	/**
	 * 查看单个促销消息
	 * 
	 * @param promotionnewId
	 *            促销消息ID
	 */
	public ProNews loadMsg(String promotionnewId) throws Exception, IOException {
		// Returns null rather than throwing in four cases: a status other than 200, no response
		// entity, an errorCode other than "success", or an absent or JSON-null promotionnews
		// object. The id is appended unencoded, so it must already be URL-safe.
		HttpClient client = SmartHttpClient.getHttpClient();

		String HttpUrl = SmartComApplication.serverPath
				+ "mobile/promotion!queryPromotionnewsById.action?promotionnewId="
				+ promotionnewId;
		Log.i(TAG, "HttpUrl=" + HttpUrl);
		HttpGet getHttp = new HttpGet(HttpUrl);
		HttpResponse response = client.execute(getHttp);
		int code = response.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonStr = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws JSONException when the reply lacks errorCode, so a body without
				// that key fails the call instead of returning null.
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)
						&& errorCode.equals("success")) {
					if (!jsonObject.isNull("promotionnews")) {
						JSONObject proNews = jsonObject
								.getJSONObject("promotionnews");
						ProNews proNew = prese(proNews);
						return proNew;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 按关键字查询促销信息
	 */
	public List<ProNews> searchProNewsBykeyword(String keyword, int pageSIze,
			int pageNum, String hotAreaId) throws Exception, IOException {
		// Stays null unless the reply carries a promottionnewses array; an empty array gives an
		// empty list, so callers must handle both results.
		List<ProNews> promottionnewses = null;
		// A null keyword is concatenated as the literal text null; only the keyword is encoded, so
		// hotAreaId must already be URL-safe.
		HttpClient client = SmartHttpClient.getHttpClient();
		// 关键字需编码，以免空格或特殊字符破坏URL
		String HttpUrl = SmartComApplication.serverPath
				+ "mobile/promotion!searchProNewsBykeyword.action?keyword="
				+ (keyword == null ? null : URLEncoder.encode(keyword, "UTF-8"))
				+ "&pageSIze=" + pageSIze + "&pageNum=" + pageNum
				+ "&hotAreaId=" + hotAreaId;
		Log.i(TAG, "HttpUrl=" + HttpUrl);
		HttpGet getHttp = new HttpGet(HttpUrl);
		HttpResponse response = client.execute(getHttp);
		int code = response.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonStr = EntityUtils.toString(entity);
				Log.d(TAG, jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				// An empty errorCode skips both the exception and the parsing, so the method
				// returns null just as it does for a failed HTTP status.
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					}
					// 多个促销信息
					if (!jsonObject.isNull("promottionnewses")) {
						JSONArray promottionnewsesjson = jsonObject
								.getJSONArray("promottionnewses");
						promottionnewses = getNews(promottionnewsesjson);
					}
				}
			}
		}
		return promottionnewses;
	}
    
	/**
	 * Same request-and-parse flow as searchProNewsBykeyword, filtered by product category id
	 * instead of keyword; none of the query values are encoded, so each must be URL-safe.
	 */
	public List<ProNews> loadProNewsByscategoryId(String scategoryId,
			int pageSIze, int pageNum, String hotAreaId) throws Exception,
			IOException {
		List<ProNews> promottionnewses = null;
		HttpClient client = SmartHttpClient.getHttpClient();
		String HttpUrl = SmartComApplication.serverPath
				+ "mobile/promotion!loadProNewsByscategoryId.action?scategoryId="
				+ scategoryId
				+ "&pageSIze="
				+ pageSIze
				+ "&pageNum="
				+ pageNum
				+ "&hotAreaId=" + hotAreaId;
		Log.i(TAG, "HttpUrl=" + HttpUrl);
		HttpGet getHttp = new HttpGet(HttpUrl);
		HttpResponse response = client.execute(getHttp);
		int code = response.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonStr = EntityUtils.toString(entity);
				Log.d(TAG, jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					}
					// 促销信息 传入商品类别id
					if (!jsonObject.isNull("promottionnewses")) {
						JSONArray promottionnewsesjs = jsonObject
								.getJSONArray("promottionnewses");
						promottionnewses = getNews(promottionnewsesjs);
					}
				}
			}
		}
		return promottionnewses;
	}

	/**
	 * 查询热点促销
	 */
	public List<ProNews> loadProNewsByhotAreaId(String hotAreaId,
			int pageSIze, int pageNum) throws Exception,
			IOException {
		// Page size and number are appended as decimal text, e.g. 10 and 2 give
		// &pageSIze=10&pageNum=2; the query key spelling must match what the server reads.
		List<ProNews> promottionnewses = null;
		HttpClient client = SmartHttpClient.getHttpClient();
		String HttpUrl = SmartComApplication.serverPath
				+ "mobile/promotion!loadProNewsByhotAreaId.action?hotAreaId="
				+ hotAreaId + "&pageSIze=" + pageSIze + "&pageNum=" + pageNum;
		Log.i(TAG, "HttpUrl=" + HttpUrl);
		HttpGet getHttp = new HttpGet(HttpUrl);
		HttpResponse response = client.execute(getHttp);
		int code = response.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonStr = EntityUtils.toString(entity);
				Log.d(TAG, jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					}
					// 热点信息
					if (!jsonObject.isNull("promottionnewses")) {
						JSONArray promottionnewsesjs = jsonObject
								.getJSONArray("promottionnewses");
						promottionnewses = getNews(promottionnewsesjs);
					}
				}
			}
		}
		return promottionnewses;
	}

	/**
	 * 解析多个促销信息
	 */
	private List<ProNews> getNews(JSONArray array) throws Exception {
		// Callers check isNull before calling, so array is non-null there; a null array would
		// still return null. getJSONObject throws if any element is not an object, and the partly
		// built list is then discarded.
		List<ProNews> promottionnewsesReturn = null;
		if (array != null) {
			promottionnewsesReturn = new ArrayList<ProNews>();
			for (int i = 0; i < array.length(); i++) {
				// 多个促销信息
				JSONObject promoNews = array.getJSONObject(i);
				ProNews promottionnewse = prese(promoNews);
				promottionnewsesReturn.add(promottionnewse);
			}
			return promottionnewsesReturn;
		}
		return promottionnewsesReturn;
	}

	/**
	 * 解析单个促销信息
	 */
	private ProNews prese(JSONObject promoNews) throws Exception {
		// Fields whose key is absent or JSON null are not set and keep whatever default ProNews
		// gives them; every scalar is read with getString, so a numeric value arrives as its text
		// form.
		ProNews promottionnewse = new ProNews();
		if (!promoNews.isNull("description"))
			promottionnewse.setDescription(promoNews.getString("description"));
		if (!promoNews.isNull("id"))
			promottionnewse.setId(promoNews.getString("id"));
		if (!promoNews.isNull("pbeginTime"))
			promottionnewse.setPbeginTime(promoNews.getString("pbeginTime"));
		if (!promoNews.isNull("ptopic"))
			promottionnewse.setPtopic(promoNews.getString("ptopic"));
		if (!promoNews.isNull("pcontent"))
			promottionnewse.setPcontent(promoNews.getString("pcontent"));
		if (!promoNews.isNull("supplier")) {
			// The nested supplier is converted by JsonPase; getJSONObject throws if supplier is
			// present but is not a JSON object.
			JSONObject supplier2 = promoNews.getJSONObject("supplier");
			promottionnewse.setSupplier(JsonPase.getSupplierFromJson(supplier2));
		}
		return promottionnewse;
	}
	
	
	public List<InfoMessage> loadInfoCenter(String customerId,
			int pageSIze, int pageNum) throws Exception,
			IOException {
		
		// Same errorCode handling as the promotion lists: a non-success code throws, while an
		// empty code or a missing informationcenterList returns null.
		List<InfoMessage> myMsg = null;
		HttpClient client = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath
				+ "mobile/customer!loadInfoCenter.action?customerId="
				+ customerId + "&pageSize=" + pageSIze + "&pageNum=" + pageNum;
		Log.i(TAG, "HttpUrl=" + httpUrl);
		HttpGet getHttp = new HttpGet(httpUrl);
		HttpResponse response = client.execute(getHttp);
		int code = response.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonStr = EntityUtils.toString(entity);
				Log.d(TAG, jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				String errorCode = jsonObject.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					}
					if (!jsonObject.isNull("informationcenterList")) {
						JSONArray infoArrays = jsonObject
								.getJSONArray("informationcenterList");
						myMsg = getMyMsgs(infoArrays);
					}
				}
			}
		}
		return myMsg;
	}
	
	/**
	 * Mirrors getNews for information-center entries, handing each element to JsonPase.preseMyMsg;
	 * an empty array gives an empty list and a non-object element throws.
	 */
	private List<InfoMessage> getMyMsgs(JSONArray infoArrays) throws JSONException{
		List<InfoMessage> infoCenterList = null;
		if(infoArrays != null){
			infoCenterList = new ArrayList<InfoMessage>();
			for(int i=0 ; i< infoArrays.length() ; i++ ){
				JSONObject informationcenter = infoArrays.getJSONObject(i);
				InfoMessage myMsg = JsonPase.preseMyMsg(informationcenter);
				infoCenterList.add(myMsg);
			}
			return infoCenterList;
		}
		return infoCenterList;
	}
	    /**
     * 更新已读，未读，删除状态
     */
    public boolean updateInfoStatus(String customerId,List<String>infoCenterId,int InfoStatus)throws Exception, IOException{
    	Log.i(TAG, "提交订单");
		// Gson serialises this map into one JSON object; the status is stored as text, so 2
		// becomes "2", and the id list becomes a JSON array, e.g.
		// {"customerId":"c","newInfoStatus":"2","informationcenterIds":["a","b"]}, with key order
		// following HashMap iteration.
		Map<String, Object> parmas = new HashMap<String, Object>();
		parmas.put("customerId", customerId);
		parmas.put("newInfoStatus", InfoStatus+"");
		parmas.put("informationcenterIds", infoCenterId);
		
		HttpClient client = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath
		+ "mobile/informationcenter!updateInfoStatus.action";
		
		Gson gson = new Gson();
		String jsonStr = gson.toJson(parmas);
		
		HttpPost request = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The JSON is percent-encoded twice here and UrlEncodedFormEntity encodes the result once
		// more, so the server must apply the matching number of decodings to recover jsonStr.
		params.add(new BasicNameValuePair("jsonStr",URLEncoder.encode(URLEncoder.encode(jsonStr, "UTF-8"),"UTF-8")));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(params, "UTF-8");
		request.setEntity(entitydata);
		HttpResponse response = client.execute(request);
		int code = response.getStatusLine().getStatusCode();
		if (code == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				JSONObject jsonObject = new JSONObject(result);
				String errorCode = jsonObject.getString("errorCode");
				// Returns true only for "success"; any other non-empty code throws, while an empty
				// code, a non-200 status or a missing entity falls through to false.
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
