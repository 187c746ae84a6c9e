/*
 * Wraps the server's property-management and convenience-service endpoints as blocking calls that
 * return entity objects or success flags. Each public method builds a URL from
 * SmartComApplication.serverPath and sends either a GET with query parameters or a POST with one
 * form field holding URL-encoded JSON. It then checks the reply's "errorCode" against "success".
 * Any other non-empty code is thrown as an Exception carrying that code, except in queryOpen and
 * loadMsg. A non-200 status, a missing body or an empty code yields null, false or 0 instead. The
 * private get* helpers turn JSON arrays into entity lists, copying only fields that are present
 * and non-null.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.OfficePhone;
import com.jalvilio.mobile.entity.ProNotic;
import com.jalvilio.mobile.entity.Serv;
import com.jalvilio.mobile.entity.ServType;
import com.jalvilio.mobile.entity.ServiceState;
import com.jalvilio.mobile.entity.Servicedeclaration;
import com.jalvilio.mobile.entity.Serviceproject;
import com.jalvilio.mobile.entity.Suggestion;
import com.jalvilio.mobile.entity.Suggestionrecord;
import com.jalvilio.mobile.entity.VillageNews;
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

public class PropertyService {
	/**
	 * Log tag for every line this class writes; full server replies are logged at info level under
	 * it.
	 */
	private static final String TAG = "PropertyService";
	private Context context;

	public PropertyService(Context context) {
		this.context = context;
	}

	/**
	 * 统计物业通知数量
	 */
	public int queryNewInfosNum(String customerId,
			String propertyCompanyId, int infoStatus)
			throws Exception, IOException {

		// Stays 0 when the status is not 200, the body is absent, errorCode is empty, or
		// "notificationNum" is missing or null, so callers see the same 0 for "no notices" and "no
		// usable answer".
		int result = 0;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		// String.valueOf turns a null serverPath into the text "null". The relative path appended
		// next has no leading slash, so serverPath must already end with one.
		StringBuilder localSB = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		// Example: customerId "c1", propertyCompanyId "p2" and infoStatus 1 give serverPath +
		// "mobile/customer!countPropertyNotification.action?customerId=c1&propertyCompanyId=p2&infoStatus=1".
		// Values are appended without URL encoding, so they must already be safe in a query
		// string.
		String httpUrl = localSB.append("mobile/customer!countPropertyNotification.action?")
				.append("customerId=").append(customerId)
				.append("&propertyCompanyId=").append(propertyCompanyId)
				.append("&infoStatus=").append(infoStatus).toString();

		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		// Only HTTP 200 is parsed; any other status skips straight to returning 0 without raising
		// an error.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + json);
				JSONObject jo = new JSONObject(json);
				// getString throws JSONException when "errorCode" is absent, so a reply without
				// that key fails the call instead of returning 0.
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);
				// An empty errorCode skips both branches, leaving result at 0.
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						// isNull is true both for a missing key and for JSON null, so either keeps
						// 0. getInt also accepts a numeric string such as "3" and returns 3.
						if (!jo.isNull("notificationNum")) {
							result = jo.getInt("notificationNum");
						}
					}
				}
			}
		}
		return result;
	}

	public boolean upCommunityIdList(String json)
			throws Exception, IOException {

		// Becomes true only for a 200 reply whose errorCode is exactly "success"; every other
		// outcome either throws or returns false.
		boolean isOk = false;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append("mobile/convenience!recordPhone.action").toString();
		Log.i(TAG, "HttpUrl=" + httpUrl);
		HttpPost post = new HttpPost(httpUrl);

		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// The caller's JSON is URL-encoded twice here, and UrlEncodedFormEntity encodes it a third
		// time. A "{" becomes "%7B", then "%257B", then "%25257B" in the body, so the server must
		// decode twice more after normal form decoding.
		String postJson = URLEncoder.encode(URLEncoder.encode(json, "UTF-8"),
				"UTF-8");
		paramPairs.add(new BasicNameValuePair("postJson", postJson));

		// The body is a single UTF-8 form field named "postJson"; the URL carries no query
		// parameters.
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,
				"UTF-8");
		post.setEntity(entitydata);
		HttpResponse response = httpClient.execute(post);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String jsonResult = EntityUtils.toString(entity);
				JSONObject jsonObject = new JSONObject(jsonResult);
				String errorCode = jsonObject.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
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
	 * 列出指定类型的便民服务
	 * @param id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<Serv> loadType(String id,String hotAreaId)
			throws Exception, IOException {
		// Stays null unless a success reply carries a non-null "communityServList", so null is
		// returned both for an empty answer and for a failed request.
		List<Serv> servs = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		// Example: id "7" and hotAreaId "h1" give
		// "...loadConvenienceByType.action?serviceType=7&hotAreaId=h1". A null argument is
		// appended as the literal text "null".
		String httpUrl = sb.append(
				"mobile/convenience!loadConvenienceByType.action?serviceType=")
				.append(id)
				.append("&hotAreaId=").append(hotAreaId).toString();

		Log.i(TAG, "HttpUrl=" + httpUrl);
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);

				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						if(!jo.isNull("communityServList")){
							JSONArray jsonArray = jo
									.getJSONArray("communityServList");
							servs = getType(jsonArray);
						}
						// Returns from inside the success branch, giving the parsed list or null
						// when the list key was absent.
						return servs;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Maps each array element to a Serv, copying id, serviceName, supplierId and telephone when
	 * present and keeping array order. A null array gives null and an empty array an empty list.
	 * getJSONObject throws JSONException if an element is not an object.
	 */
	private List<Serv> getType(JSONArray jsonArray) throws JSONException {
		List<Serv> servs = null;
		if (jsonArray != null) {
			servs = new ArrayList<Serv>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Serv serv = new Serv();
				JSONObject jo = jsonArray.getJSONObject(i);
				if(!jo.isNull("id")) serv.setId(jo.getString("id"));
				if(!jo.isNull("serviceName")) serv.setServiceName(jo.getString("serviceName"));
				if(!jo.isNull("supplierId")) serv.setSupplierId(jo.getString("supplierId"));
				if(!jo.isNull("telephone")) serv.setTelephone(jo.getString("telephone"));
				servs.add(serv);
			}
			return servs;
		}
		return servs;
	}

	/**
	 * 列出便民服务分类
	 * 
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<ServType> loadConType() throws Exception, IOException {
		// Stays null unless the success reply has a non-null "communityServTypeList"; no
		// parameters are sent, so the same URL is requested every time.
		List<ServType> servTypes = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append("mobile/convenience!loadConType.action")
				.toString();

		Log.i(TAG, "HttpUrl=" + httpUrl);
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);

				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						if(!jo.isNull("communityServTypeList")){
							JSONArray jsonArray = jo
									.getJSONArray("communityServTypeList");
							servTypes = getConType(jsonArray);
						}
						// Reached only on "success"; returns the parsed types or null when the
						// list key was missing.
						return servTypes;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Maps each element to a ServType with only id and serviceTypeName copied; a null array gives
	 * null, an empty array an empty list.
	 */
	private List<ServType> getConType(JSONArray jsonArray) throws JSONException {
		List<ServType> servTypes = null;
		if (jsonArray != null) {
			servTypes = new ArrayList<ServType>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				ServType servType = new ServType();
				if(!jo.isNull("id")) servType.setId(jo.getString("id"));
				if(!jo.isNull("serviceTypeName")) servType.setServiceTypeName(jo.getString("serviceTypeName"));
				servTypes.add(servType);
			}
			return servTypes;
		}
		return servTypes;
	}
	/**
	 * 小区是否已经开通工单服务
	 * 
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public String queryOpen(String id) throws Exception, IOException {

		// Unlike the other methods, this one never throws on a non-success code. It returns the
		// errorCode text verbatim, for example "success" or any other code, and the caller
		// compares it. It returns null for a non-200 status, a missing body or an empty code.
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		// Example: id "h1" gives "...estate!queryOpen.action?hotAreaId=h1"; the id is appended
		// unencoded.
		String httpUrl = sb.append("mobile/estate!queryOpen.action?hotAreaId=")
				.append(id).toString();

		Log.i(TAG, "HttpUrl=" + httpUrl);
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {

				String json = EntityUtils.toString(entity);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if (TextUtils.isEmpty(errorCode)) {
					return null;
				} else {
					return errorCode;
				}
			}
		}
		return null;
	}

	/**
	 * 列出指定物业公司的相关信息
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<OfficePhone> loadPropertyPhone(String id) throws Exception,
			IOException {

		// Fetches the company's phone list by propertyCompanyId. A success reply without
		// "listOfficePhone" falls through to the final return null.
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append(
				"mobile/estate!loadPropertyPhone.action?propertyCompanyId=")
				.append(id).toString();

		Log.i(TAG, "HttpUrl=" + httpUrl);
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						if(!jo.isNull("listOfficePhone")){
							// Parsed by getOfficePhone, which keeps server order and copies id,
							// department, description and phoneNumber.
							JSONArray jsonArray = jo.getJSONArray("listOfficePhone");
							List<OfficePhone> data = getOfficePhone(jsonArray);
							return data;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 查询指定物业的公告
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<VillageNews> loadVillageNews(String id) throws Exception,
			IOException {
		// Same request and reply pattern as loadPropertyPhone, keyed by propertyCompanyId, but
		// reading the "villageNewses" array.
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append(
				"mobile/estate!loadVillageNews.action?propertyCompanyId=")
				.append(id).toString();

		Log.i(TAG, "HttpUrl=" + httpUrl);
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						// 租户所有的公告
						if(!jo.isNull("villageNewses")){
							JSONArray jsonArray = jo.getJSONArray("villageNewses");
							// A success reply with "villageNewses" absent or null skips this and
							// returns null, the same value a failed request gives.
							List<VillageNews> data = getVillageNews(jsonArray);
							return data;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 查询投诉信息
	 * 
	 * @param id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<Suggestion> loadSuggestion(String id) throws Exception,
			IOException {

		// Builds the URL like the other GETs but does not log it; only the reply is logged.
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append(
				"mobile/estate!loadSuggestion.action?propertyCompanyId=")
				.append(id).toString();
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						// 该租户的所有投诉
						if(!jo.isNull("suggestions")){
							JSONArray jsonArray = jo.getJSONArray("suggestions");
							// getSuggestions copies list-level fields such as channel and sstatus.
							// The detailed record history comes only from loadSuggestionById.
							List<Suggestion> suggestions = getSuggestions(jsonArray);
							return suggestions;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 提交投诉信息
	 * 
	 * @param id
	 * @param content
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public boolean submitSuggestion(String id, String content)
			throws Exception, IOException {
		// Becomes true only for a 200 reply whose errorCode is "success"; a non-success code is
		// thrown instead.
		boolean isOk = false;
		Log.i(TAG, "RegditService");
		// Gson serialises this map to a JSON object such as
		// {"propertyCompanyId":"p2","scontent":"text"}. Key order follows HashMap iteration and is
		// not fixed.
		Map<String, String> map = new HashMap<String, String>();
		map.put("propertyCompanyId", id);
		map.put("scontent", content);
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append(
				"mobile/estate!submitSuggestion.action").toString();
		Log.i(TAG, "HttpUrl=" + httpUrl);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		Log.i(TAG, "===================jsonStr===" + jsonStr);

		HttpPost post = new HttpPost(httpUrl);

		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// Same triple encoding as upCommunityIdList: two URLEncoder passes here plus the form
		// entity's own pass. The field is named "estateJson", the name every POST in this class
		// uses except upCommunityIdList.
		String estateJson = URLEncoder.encode(
				URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8");
		paramPairs.add(new BasicNameValuePair("estateJson", estateJson));

		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,
				"UTF-8");
		post.setEntity(entitydata);

		HttpResponse response = httpClient.execute(post);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String strResult = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + strResult);
				// strResult is reused: it first holds the whole body and then only the errorCode.
				// getString throws JSONException if that key is missing.
				strResult = new JSONObject(strResult).getString("errorCode");
				if (!TextUtils.isEmpty(strResult)) {
					if (!strResult.equals("success")) {
						throw new Exception(strResult);
					} else {
						isOk = true;
					}
				}
			}
		}
		return isOk;
	}
	/**
	 * 根据投诉id删除
	 * @param id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public boolean deleteSuggestionById(String id)
			throws Exception, IOException {
		// Deletes by sending {"suggestionId": id} in the same encoded "estateJson" field. It
		// returns true only when the server answers "success".
		boolean isOk = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("suggestionId", id);
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append(
				"mobile/estate!deleteSuggestionById.action").toString();
		Log.i(TAG, "HttpUrl=" + httpUrl);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		Log.i(TAG, "===================jsonStr===" + jsonStr);

		HttpPost post = new HttpPost(httpUrl);

		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		String estateJson = URLEncoder.encode(
				URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8");
		paramPairs.add(new BasicNameValuePair("estateJson", estateJson));

		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,
				"UTF-8");
		post.setEntity(entitydata);

		// The POST is sent only after the entity is set; a non-200 reply leaves isOk false without
		// an exception.
		HttpResponse response = httpClient.execute(post);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String strResult = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + strResult);
				strResult = new JSONObject(strResult).getString("errorCode");
				if (!TextUtils.isEmpty(strResult)) {
					if (!strResult.equals("success")) {
						throw new Exception(strResult);
					} else {
						isOk = true;
					}
				}
			}
		}
		return isOk;
	}

	/**
	 * Loads one complaint with its handling history. It returns null for a non-200 status, a
	 * missing body, an empty code, or a success reply without "suggestion".
	 */
	public Suggestion loadSuggestionById(String id)
			throws Exception, IOException {
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append(
				"mobile/estate!loadSuggestionById.action?suggestionId=")
				.append(id).toString();
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						// 投诉详细信息
						if(!jo.isNull("suggestion")){
							// Reply shape read here:
							// {"suggestion":{"suggestion":{scontent,sstatus,sresult,timeCreated},"suggestionrecords":[...]}}.
							// jo is replaced by the outer object so the records lookup below reads
							// from it.
							Suggestion suggestion =new Suggestion();
							jo = jo.getJSONObject("suggestion");
							// getJSONObject throws JSONException if the outer object lacks an
							// inner "suggestion". The suggestion id is not copied onto the
							// returned object.
							JSONObject suggestionrecord = jo.getJSONObject("suggestion");
							if(!suggestionrecord.isNull("scontent")) suggestion.setScontent(suggestionrecord.getString("scontent"));
							// sstatus is read as an int; getInt also accepts a numeric string and
							// throws for non-numeric text.
							if(!suggestionrecord.isNull("sstatus")) suggestion.setSstatus(suggestionrecord.getInt("sstatus"));
							if(!suggestionrecord.isNull("sresult")) suggestion.setSresult(suggestionrecord.getString("sresult"));
							if(!suggestionrecord.isNull("timeCreated")) suggestion.setTimeCreated(suggestionrecord.getString("timeCreated"));
							if (!jo.isNull("suggestionrecords")){
								JSONArray jsonArray = jo.getJSONArray("suggestionrecords");
								// Records are converted by getLsit; when "suggestionrecords" is
								// absent, the suggestion keeps whatever its own default list is.
								List<Suggestionrecord> suggestionrecords = getLsit(jsonArray);
								suggestion.setSuggestionrecords(suggestionrecords);
							}
							return suggestion;
						}
					}
				}
			}
		}
		return null;
	}


	/**
	 * 列出物业工单
	 * 
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<Servicedeclaration> loadPropertyOrder() throws Exception, IOException {
		// No identifying parameter is sent; the request carries only what the HTTP client itself
		// adds.
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append("mobile/estate!loadPropertyOrder.action").toString();
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						if(!jo.isNull("servicedeclarationList")){
							JSONArray jsonArray = jo.getJSONArray("servicedeclarationList");
							// getServicedeclarations fills the summary fields, including stitle
							// and repairChannel, but no states or items; those come from
							// loadServicedeclaration.
							List<Servicedeclaration> servicedeclarations = getServicedeclarations(jsonArray);
							return servicedeclarations;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * 列出所有的服务信息
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<Serviceproject> loadServiceProject(String id) throws Exception, IOException {
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		// Example: id "p2" gives "...loadServiceProject.action?propertyCompanyId=p2"; the id is
		// appended unencoded.
		String httpUrl = sb.append("mobile/estate!loadServiceProject.action?propertyCompanyId=").append(id).toString();
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						if(!jo.isNull("serviceprojects")){
							JSONArray jsonArray = jo.getJSONArray("serviceprojects");
							// Each project is returned with check set to false by
							// getServiceprojects, whatever selection the caller held before.
							List<Serviceproject> serviceprojects = getServiceprojects(jsonArray);
							return serviceprojects;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * 工单详情信息
	 * @param id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public Servicedeclaration loadServicedeclaration(String id)throws Exception, IOException {
		// Calls the loadPropertyOrderById endpoint with serviceDeclarationId. The reply puts
		// "servicedeclaration", "servicedeclarationrecordList" and "servicedeclarationitemList"
		// side by side at the top level, unlike the nested layout read by loadSuggestionById.
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append("mobile/estate!loadPropertyOrderById.action?serviceDeclarationId=").append(id).toString();
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "服务器响应的json字符串:" + json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				Log.d(TAG, errorCode);
				if (!TextUtils.isEmpty(errorCode)) {
					if (!errorCode.equals("success")) {
						throw new Exception(errorCode);
					} else {
						if(!jo.isNull("servicedeclaration")){
							Servicedeclaration s = new Servicedeclaration();
							JSONObject servicedeclaration = jo.getJSONObject("servicedeclaration");
							// Only id, sdStatus, sresult and timeCreated are copied; description,
							// stitle and repairChannel are not read here.
							if(!servicedeclaration.isNull("id")) s.setId(servicedeclaration.getString("id"));
							if(!servicedeclaration.isNull("sdStatus")) s.setSdStatus(servicedeclaration.getInt("sdStatus"));
							if(!servicedeclaration.isNull("sresult")) s.setSresult(servicedeclaration.getString("sresult"));
							if(!servicedeclaration.isNull("timeCreated")) s.setTimeCreated(servicedeclaration.getString("timeCreated"));
							if (!jo.isNull("servicedeclarationrecordList")){
								JSONArray jsonArray = jo.getJSONArray("servicedeclarationrecordList");
								// State history rows are converted by getStateList; when the list
								// key is absent, setServiceStates is not called.
								List<ServiceState> state = getStateList(jsonArray);
								s.setServiceStates(state);
							}
							if(!jo.isNull("servicedeclarationitemList")){
								JSONArray jsonArray = jo.getJSONArray("servicedeclarationitemList");
								// Items are unwrapped from their "serviceproject" objects by
								// getServicedeclarationitemLists before being attached.
								List<Serviceproject> serviceprojects = getServicedeclarationitemLists(jsonArray);
								s.setServiceprojects(serviceprojects);
							}
							return s;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据工单id删除
	 * @param id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public boolean deletePropertyOrder(String id)
			throws Exception, IOException {
		// Deletes a work order by posting {"serviceDeclarationId": id} in the encoded "estateJson"
		// field. It returns true only on "success".
		boolean isOk = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("serviceDeclarationId", id);
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append(
				"mobile/estate!deletePropertyOrder.action").toString();
		Log.i(TAG, "HttpUrl=" + httpUrl);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		Log.i(TAG, "===================jsonStr===" + jsonStr);

		HttpPost post = new HttpPost(httpUrl);

		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		String estateJson = URLEncoder.encode(
				URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8");
		paramPairs.add(new BasicNameValuePair("estateJson", estateJson));

		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,
				"UTF-8");
		post.setEntity(entitydata);

		HttpResponse response = httpClient.execute(post);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String strResult = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + strResult);
				strResult = new JSONObject(strResult).getString("errorCode");
				if (!TextUtils.isEmpty(strResult)) {
					if (!strResult.equals("success")) {
						throw new Exception(strResult);
					} else {
						isOk = true;
					}
				}
			}
		}
		return isOk;
	}

	/**
	 * 新增工单
	 * @param id
	 * @param other
	 * @param list
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public boolean submitPropertyOrder(String id,Serviceproject other,List<Serviceproject> list)
			throws Exception, IOException {
		// Builds stitle from project ids, not names. It becomes true only for a 200 reply whose
		// errorCode is "success".
		boolean isOk = false;
		Log.i(TAG, "RegditService");
		StringBuilder serviceNames = new StringBuilder(); 
		String description="";
		// list must be non-null, since size() is called on it. Each id is followed by a comma.
		for(int i=0;i<list.size();i++){
			Serviceproject serviceproject= list.get(i);
			serviceNames.append(serviceproject.getId()).append(',');
		}
		// Example: list ids "3" and "5" with other id "9" give stitle "3,5,9". Without other the
		// result is "3,5,", with a trailing comma. An empty list and a null other give "".
		if(other!=null){
			description =other.getDescription();
			serviceNames.append(other.getId());
		}
		String stitle = serviceNames.toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("propertyCompanyId", id);
		map.put("stitle", stitle);
		// description is "" unless other is given, in which case it is other's description as set
		// by the caller.
		map.put("description", description);
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
		String httpUrl = sb.append("mobile/estate!submitPropertyOrder.action").toString();
		Log.i(TAG, "HttpUrl=" + httpUrl);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		Log.i(TAG, "===================jsonStr===" + jsonStr);

		HttpPost post = new HttpPost(httpUrl);

		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// Same double URLEncoder pass plus form encoding as the other POSTs, so the server must
		// decode the field twice after form decoding.
		String estateJson = URLEncoder.encode(
				URLEncoder.encode(jsonStr, "UTF-8"), "UTF-8");
		paramPairs.add(new BasicNameValuePair("estateJson", estateJson));

		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs,
				"UTF-8");
		post.setEntity(entitydata);

		HttpResponse response = httpClient.execute(post);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String strResult = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串" + strResult);
				JSONObject jo = new JSONObject(strResult);
				strResult = jo.getString("errorCode");
				if (!TextUtils.isEmpty(strResult)) {
					if (!strResult.equals("success")) {
						throw new Exception(strResult);
					} else {
						isOk = true;
					}
				}
			}
		}
		return isOk;
	}
	/**
	 * 提供工单一对多集合
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	private List<ServiceState> getStateList(JSONArray jsonArray) throws JSONException{
		// Maps each history row to a ServiceState with dealPeople, sdrStatus (as int) and
		// timeUpdated. A null array gives null and an empty array an empty list.
		List<ServiceState> list = null;
		if(jsonArray!=null){
			list = new ArrayList<ServiceState>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				ServiceState s = new ServiceState();
				if(!jo.isNull("dealPeople")) s.setDealPeople(jo.getString("dealPeople"));
				if(!jo.isNull("sdrStatus")) s.setSdrStatus(jo.getInt("sdrStatus"));
				if(!jo.isNull("timeUpdated")) s.setTimeUpdated(jo.getString("timeUpdated"));
				list.add(s);
			}
			return list;
		}
		return list;
	}
	/**
	 * Each element wraps its project under "serviceproject". The project fields come from that
	 * inner object, while jo1, the wrapper, is kept for the description of "其他" items.
	 */
	private List<Serviceproject> getServicedeclarationitemLists(JSONArray jsonArray) throws JSONException{
		List<Serviceproject> list = null;
		if(jsonArray!=null){
			list = new ArrayList<Serviceproject>();
			for(int i=0;i<jsonArray.length();i++){
                JSONObject jo1 = jsonArray.getJSONObject(i);
                // getJSONObject throws JSONException if an element has no "serviceproject" object.
                JSONObject jo = jo1.getJSONObject("serviceproject");
				Serviceproject s = new Serviceproject();
				if(!jo.isNull("id")) s.setId(jo.getString("id"));
				if(!jo.isNull("serviceName")) s.setServiceName(jo.getString("serviceName"));
				if(!jo.isNull("fee")) s.setFee(jo.getString("fee"));
				if(!jo.isNull("unit")) s.setUnit(jo.getString("unit"));
                // “其他”项的描述取自工单条目，其余取自服务项目
                if(jo.getString("serviceName").equals("其他")){
                    if(!jo1.isNull("description")) s.setDescription(jo1.getString("description"));
                }else {
                    if(!jo.isNull("description")) s.setDescription(jo.getString("description"));
                }
				// Every parsed item starts with check false, so any selection flag is reset on
				// each load.
				s.setCheck(false);
				list.add(s);
			}
			return list;
		}
		return list;
	}
	/**
	 * Maps flat project objects, copying id, serviceName, fee, unit and description as strings,
	 * and sets check to false on each. A null array gives null and an empty array an empty list.
	 */
	private List<Serviceproject> getServiceprojects(JSONArray jsonArray) throws JSONException{
		List<Serviceproject> list = null;
		if(jsonArray!=null){
			list = new ArrayList<Serviceproject>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				Serviceproject s = new Serviceproject();
				if(!jo.isNull("id")) s.setId(jo.getString("id"));
				if(!jo.isNull("serviceName")) s.setServiceName(jo.getString("serviceName"));
				if(!jo.isNull("fee")) s.setFee(jo.getString("fee"));
				if(!jo.isNull("unit")) s.setUnit(jo.getString("unit"));
				if(!jo.isNull("description")) s.setDescription(jo.getString("description"));
				s.setCheck(false);
				list.add(s);
			}
			return list;
		}
		return list;
	}
	/**
	 * 提供物业维修工单
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	private List<Servicedeclaration> getServicedeclarations(JSONArray jsonArray) throws JSONException{
		List<Servicedeclaration> list = null;
		if(jsonArray!=null){
			list = new ArrayList<Servicedeclaration>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				Servicedeclaration s = new Servicedeclaration();
				if(!jo.isNull("id")) s.setId(jo.getString("id"));
				if(!jo.isNull("sdStatus")) s.setSdStatus(jo.getInt("sdStatus"));
				if(!jo.isNull("sresult")) s.setSresult(jo.getString("sresult"));
				if(!jo.isNull("description")) s.setDescription(jo.getString("description"));
				if(!jo.isNull("stitle")) s.setStitle(jo.getString("stitle"));
				if(!jo.isNull("timeCreated")) s.setTimeCreated(jo.getString("timeCreated"));
				if(!jo.isNull("repairChannel")) s.setRepairChannel(jo.getInt("repairChannel"));
				list.add(s);
			}
			return list;
		}
		return list;
	}

	/**
	 * 投诉一对多集合
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	private List<Suggestionrecord> getLsit(JSONArray jsonArray) throws JSONException {
		List<Suggestionrecord> list = null;
		if(jsonArray!=null){
			list = new ArrayList<Suggestionrecord>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				Suggestionrecord suggestionrecord= new Suggestionrecord();
				if(!jo.isNull("dealPeople")) suggestionrecord.setDealPeople(jo.getString("dealPeople"));
				if(!jo.isNull("srStatus")) suggestionrecord.setSrStatus(jo.getInt("srStatus"));
				if(!jo.isNull("timeUpdated")) suggestionrecord.setTimeUpdated(jo.getString("timeUpdated"));
				list.add(suggestionrecord);
			}
			return list;
		}
		return list;
	}
	/**
	 * 提供投诉集合
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	private List<Suggestion> getSuggestions(JSONArray jsonArray) throws JSONException{
		List<Suggestion> suggestions = null;
		if(jsonArray!=null){
			suggestions = new ArrayList<Suggestion>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				Suggestion suggestion =new Suggestion();
				if(!jo.isNull("id")) suggestion.setId(jo.getString("id"));
				if(!jo.isNull("channel")) suggestion.setChannel(jo.getInt("channel"));
				if(!jo.isNull("description")) suggestion.setDescription(jo.getString("description"));
				if(!jo.isNull("scontent")) suggestion.setScontent(jo.getString("scontent"));
				if(!jo.isNull("sresult")) suggestion.setSresult(jo.getString("sresult"));
				if(!jo.isNull("sstatus")) suggestion.setSstatus(jo.getInt("sstatus"));
				if(!jo.isNull("timeCreated")) suggestion.setTimeCreated(jo.getString("timeCreated"));
				suggestions.add(suggestion);

			}
			return suggestions;
		}
		return suggestions;
	}
	/**
	 * 提取租户公告信息
	 * 
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	private List<VillageNews> getVillageNews(JSONArray jsonArray)
			throws JSONException {
		List<VillageNews> villageNews = null;
		if (jsonArray != null) {
			villageNews = new ArrayList<VillageNews>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				VillageNews news = new VillageNews();
				if(!jo.isNull("id")) news.setId(jo.getString("id"));
				if(!jo.isNull("description")) news.setDescription(jo.getString("description"));
				if(!jo.isNull("timeCreated")) news.setTimeCreated(jo.getString("timeCreated"));
				if(!jo.isNull("timePublished")) news.setTimePublished(jo.getString("timePublished"));
				if(!jo.isNull("vnContent")) news.setVnContent(jo.getString("vnContent"));
				if(!jo.isNull("vntitle")) news.setVntitle(jo.getString("vntitle"));
				villageNews.add(news);

			}
			return villageNews;
		}
		return villageNews;
	}

	/**
	 * Maps phone entries, copying id, department, description and phoneNumber when non-null. A
	 * null array gives null.
	 */
	private List<OfficePhone> getOfficePhone(JSONArray jsonArray)
			throws JSONException {
		List<OfficePhone> phones = null;
		if (jsonArray != null) {
			phones = new ArrayList<OfficePhone>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				OfficePhone phone = new OfficePhone();
				if(!jo.isNull("id")) phone.setId(jo.getString("id"));
				if(!jo.isNull("department")) phone.setDepartment(jo.getString("department"));
				if(!jo.isNull("description")) phone.setDescription(jo.getString("description"));
				if(!jo.isNull("phoneNumber")) phone.setPhoneNumber(jo.getString("phoneNumber"));
				phones.add(phone);
			}
			return phones;
		}
		return phones;
	}

    /**
     *查看客户消息通知详细内容
     *
     * @return
     * @throws Exception
     * @throws IOException
     */
    public ProNotic loadMsg(String id)
            throws Exception, IOException {


        // Fetches one customer notice by its notification id. Unlike most methods here, a
        // non-success errorCode returns null rather than throwing.
        HttpClient httpClient = SmartHttpClient.getHttpClient();
        StringBuilder sb = new StringBuilder(String.valueOf(SmartComApplication.serverPath));
        // Example: id "n5" gives
        // "...queryPropertyNoticeById.action?customerPropertyNotificationId=n5"; the id is
        // appended unencoded.
        String httpUrl = sb.append(
                "mobile/customer!queryPropertyNoticeById.action?customerPropertyNotificationId=")
                .append(id)
                .toString();

        Log.i(TAG, "HttpUrl=" + httpUrl);
        HttpGet request = new HttpGet(httpUrl);
        HttpResponse response = httpClient.execute(request);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String json = EntityUtils.toString(entity);
                Log.i(TAG, "服务器响应的json字符串:" + json);
                JSONObject jo = new JSONObject(json);
                String errorCode = jo.getString("errorCode");
                Log.d(TAG, errorCode);
                if (!TextUtils.isEmpty(errorCode)) {
                    // Only "success" proceeds; any other non-empty code and an empty code both end
                    // in the final return null.
                    if (errorCode.equals("success")) {
                        if (!jo.isNull("customerPropertyNotification")){
                                JSONObject  data= jo.getJSONObject("customerPropertyNotification");
                                // Parsing of the notification object is delegated to
                                // JsonPase.preaseProNotic, and its result is returned unchanged.
                                ProNotic proNotic =JsonPase.preaseProNotic(data);
                                return proNotic;
                        }
                    }
                }
            }
        }
        return null;
    }
}
