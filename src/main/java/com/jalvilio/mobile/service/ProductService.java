/*
 * Fetches product, picture, category and review data from the shop server and turns the JSON
 * replies into ImgData, Product and Grade objects or nested HashMaps. Each public method builds a
 * URL from SmartComApplication.serverPath plus an action path and query. It sends an HTTP GET
 * through the client from SmartHttpClient.getHttpClient() and reads the body only on status 200.
 * It then checks the top-level "errorCode" string before handing the reply to a private parser.
 * Most methods throw an Exception carrying that code when it is not "success", while a few return
 * null instead. Every call blocks on the network until the reply is read.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.Grade;
import com.jalvilio.mobile.entity.ImgData;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.http.SmartHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request data and parsed results live only in method locals, so calls on one instance share no
 * parsed state.
 */
public class ProductService {

   private static final String TAG = "ProductService";
   /**
    * Context，构造方法传进来的参数
    */
   private Context context;

   /**
    * 构造方法，得到Context
    * 
    * @param context
    */
   public ProductService(Context context) {
      this.context = context;
   }

   /**
    *  得到商品图片列表
    * 
    * @param id
    *           商品id
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<ImgData> loadPicById(String id) throws Exception, IOException {
      // Returns the product's picture records on success. It returns null when the status is not
      // 200, the body is missing, "errorCode" is empty, or "productPicBooks" is absent or JSON
      // null.
      Log.i("ProductService", "商品列表ProductService");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      // The id is appended without encoding, so it must already be URL-safe.
      String httpUrl = SmartComApplication.serverPath
            + "mobile/product!loadPicById?productId=" + id;

      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      // execute blocks until the server answers and throws IOException on connection failure,
      // which goes straight to the caller.
      HttpResponse response = httpClient.execute(request);
      // Any status other than 200 skips parsing and falls through to return null, so the return
      // value alone cannot tell a server failure from a missing list.
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            // The body is read fully into one string before parsing; the JSONObject constructor
            // throws JSONException if it is not a JSON object.
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            // getString throws JSONException when "errorCode" is missing, so such a reply fails
            // before the checks below.
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            // An empty errorCode string counts as neither success nor failure; control falls
            // through to return null.
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode.equals("success")) {
                  // The server's code becomes the exception message, e.g. a reply
                  // {"errorCode":"noData"} surfaces as Exception("noData").
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               if(!jo.isNull("productPicBooks")){
                  JSONArray jArray = jo.getJSONArray("productPicBooks");
                  List<ImgData> list = getPicFromJson(jArray);
                  return list;
               }
            }
         }
      }
      return null;
   }

   /**
    * 从json转本地对象
    * 
    * @param jArray
    * @return
    * @throws JSONException
    */
   private List<ImgData> getPicFromJson(JSONArray jArray) throws JSONException {
      // Returns null only when jArray is null; otherwise returns one ImgData per element in array
      // order, which is an empty list for an empty array.
      List<ImgData> list = null;
      if (jArray != null) {
        list = new ArrayList<ImgData>();
         for (int i = 0; i < jArray.length(); i++) {
            // getJSONObject throws if an element is not an object, which aborts the whole list.
            JSONObject jObject = jArray.getJSONObject(i);
            ImgData data = new ImgData();

            // Each field is copied only when present and non-null, so absent fields keep ImgData's
            // own defaults.
            if (!jObject.isNull("id")) {
               data.setId(jObject.getString("id"));
            }
            if (!jObject.isNull("description")) {
               data.setDescription(jObject.getString("description"));
            }
            // The JSON key "pictureTitle" maps to title, and "pictureUrl" maps to path below.
            if (!jObject.isNull("pictureTitle")) {
               data.setTitle(jObject.getString("pictureTitle"));
            }
            if (!jObject.isNull("pictureUrl")) {
               data.setPath((jObject.getString("pictureUrl")));
            }
            list.add(data);
         }
      }
      return list;
   }
   /**
    *  得到最热商品列表
    * 
    * @param supplierId
    *           店铺id
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<Product> loadHotProductBySupplier(String supplierId) throws Exception,
         IOException {
      // Fetches the hot products of one supplier; on success the list comes from "productList" via
      // getProductsFromJson.
      Log.i("ProductService", "商品列表ProductService");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      String httpUrl = SmartComApplication.serverPath
            + "mobile/product!loadHotProductBySupplier.action?supplierId=" + supplierId;

      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      // The same status, body and errorCode checks as loadPicById apply, with null for every
      // non-throwing failure.
      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode.equals("success")) {
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               List<Product> list = getProductsFromJson(jo);
               return list;
            }
         }
      }
      return null;
   }

   /**
    * 获取商品列表
    * 
    * @param pageSize
    *           rows 每页行数,如每页20条纪录
    * @param pageNum
    *           page 当前页码,如10页的第五页
    * @param supplierId
    *           店铺id
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<Product> loadProductBySupplier(int pageSize, int pageNum, String supplierId)
         throws Exception, IOException {
      // Paged fetch of a supplier's products, where pageSize and pageNum are sent unchanged. For
      // example, 20 and 5 produce "...?pageSize=20&pageNum=5&supplierId=..." for the fifth page of
      // twenty rows.
      Log.i("ProductService", "商品列表ProductService");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      String httpUrl = SmartComApplication.serverPath
            + "mobile/product!loadProductBySupplier.action?pageSize=" + pageSize
            + "&pageNum=" + pageNum + "&supplierId=" + supplierId;

      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      // Values go into the query as plain text, so supplierId must already be URL-safe.
      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode.equals("success")) {
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               List<Product> list = getProductsFromJson(jo);
               return list;
            }
         }
      }
      return null;
   }
   
   
   /**
    * 搜索小区内产品
    * @param hotAreaId
    *           小区ID
    * @param keyWord
    *           关键字
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<Product> serchProduct( String hotAreaId, String keyWord)
         throws Exception, IOException {
      // Searches products in one hot area by keyword and parses them as platform products, so each
      // Product may carry its supplier.
      Log.i("ProductService", "搜索小区内商品serchProduct");
      // 关键字经过两次URL编码
      String encodedOnce = URLEncoder.encode(keyWord, HTTP.UTF_8);
      String encodedKeyWord= URLEncoder.encode(encodedOnce, HTTP.UTF_8);
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      // Only the keyword is encoded; hotAreaId is appended as given.
      String httpUrl = SmartComApplication.serverPath
            + "/mobile/product!searchProductByHotArea.action?keyword=" + encodedKeyWord+"&hotAreaId="+hotAreaId;
      // A fixed businesshallType of 3 is added here; serchAllProduct, loadProductByhotArea and
      // loadProductBypSysCategory send the same value.
      httpUrl=httpUrl+"&businesshallType="+3;
      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "搜索小区内商品serchProduct服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode.equals("success")) {
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               List<Product> list = getPsysProductsFromJson(jo);
               return list;
            }
         }
      }
      return null;
   }
   /**
    * 搜索全城内商品
    * @param keyWord
    *           关键字
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<Product> serchAllProduct( String keyWord)
         throws Exception, IOException {
      // City-wide keyword search with the same double encoding and parsing as serchProduct but no
      // hot area. Here the query key is "keyWord" with a capital W.
      Log.i("ProductService", "搜索全城内商品serchProduct");
      // 关键字经过两次URL编码
      String encodedOnce = URLEncoder.encode(keyWord, HTTP.UTF_8);
      String encodedKeyWord= URLEncoder.encode(encodedOnce, HTTP.UTF_8);
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      String httpUrl = SmartComApplication.serverPath
            + "/mobile/product!loadProductByKeyWord.action?keyWord=" + encodedKeyWord;
      // The URL is logged before businesshallType is appended, so the logged line is shorter than
      // the request actually sent.
      Log.i("ProductService", "HttpUrl=" + httpUrl);
      httpUrl=httpUrl+"&businesshallType="+3;
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "搜索全城内商品serchProduct服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode.equals("success")) {
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               List<Product> list = getPsysProductsFromJson(jo);
               return list;
            }
         }
      }
      return null;
   }
   /**
    * 获取小区商品列表
    * @param pageSize
    *           rows 每页行数,如每页20条纪录
    * @param pageNum
    *           page 当前页码,如10页的第五页
    * @param hotAreaId
    *           小区ID
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<Product> loadProductByhotArea(int pageSize, int pageNum, String hotAreaId)
         throws Exception, IOException {
      // Paged product list for one hot area, parsed as platform products with optional supplier
      // data.
      Log.i("ProductService", "商品列表ProductService");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      String httpUrl = SmartComApplication.serverPath
            + "mobile/product!loadProductByhotArea.action?pageSize=" + pageSize
            + "&pageNum=" + pageNum + "&hotAreaId=" + hotAreaId;
      // businesshallType is appended after the paging and area values, giving
      // "...&hotAreaId=...&businesshallType=3".
      httpUrl=httpUrl+"&businesshallType="+3;
      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode.equals("success")) {
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               List<Product> list = getPsysProductsFromJson(jo);
               return list;
            }
         }
      }
      return null;
   }

   /**
    * 店内商品搜索
    * 
    * @param supplierId
    *           店铺id
    * @param keyword
    *           关键字
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<Product> searchProductBykeyword(String supplierId, String keyword,
         String hotAreaId) throws Exception, IOException {
      // Searches within one supplier's shop. The keyword is encoded only once here, so "a b" is
      // sent as "a+b".
      Log.i("ProductService", "店内商品搜索ProductService");
      String key = URLEncoder.encode(keyword, "UTF-8");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      // supplierId and hotAreaId are appended without encoding.
      String httpUrl = SmartComApplication.serverPath
            + "mobile/product!searchProductBykeyword.action?supplierId=" + supplierId
            + "&keyword=" + key + "&hotAreaId=" + hotAreaId;
      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               // Only a "success" code is parsed. Any other code does not throw but falls through
               // to return null, so callers get null for server errors, bad status and empty codes
               // alike.
               if (errorCode.equals("success")) {
                  // 解析json字符串
                  List<Product> list = getProductsFromJson(jo);
                  return list;
               }
            }
         }
      }
      return null;
   }

   /**
    * 店内自定义分类ID获取商品
    *
    * @param pCCategoryId
    *           自定义分类ID
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<Product> loadProductByPCCategory(String pCCategoryId)
         throws Exception, IOException {
      // Products of one shop-defined category; the query key is spelled "PCCategoryId" with
      // capitals.
      Log.i("ProductService", "店内分类ID获取商品");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      String httpUrl = SmartComApplication.serverPath
            + "mobile/product!loadProductByPCCategory.action?PCCategoryId="
            + pCCategoryId;
      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode.equals("success")) {
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               List<Product> list = getProductsFromJson(jo);
               return list;
            }
         }
      }
      return null;
   }

   /**
    * 平台系统分类ID获取商品
    * @param pageSize
    *           rows 每页行数,如每页20条纪录
    * @param pageNum
    *           page 当前页码,如10页的第五页
    * @param psysCateId
    *           平台系统分类ID
    * @param psysCateType
    *           平台系统分类类别
    * @param hotAreaId
    *           小区ID
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<Product> loadProductBypSysCategory(int pageSize, int pageNum,
         String psysCateId, int psysCateType,String hotAreaId) throws Exception, IOException {
      // Paged products of a platform category. psysCateType is an int here but a String in
      // getPSystemCategory and getPSThreeCategory.
      Log.i("ProductService", "店内分类ID获取商品");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      // For example, pageSize 20, pageNum 1, psysCateId "7", type 2 and hotAreaId "9" give
      // "...?pageSize=20&pageNum=1&psysCateId=7&psysCateType=2&hotAreaId=9", and
      // businesshallType=3 is added next.
      String httpUrl = SmartComApplication.serverPath
            + "mobile/product!loadProductBypSysCategory.action?pageSize=" + pageSize
            + "&pageNum=" + pageNum + "&psysCateId=" + psysCateId + "&psysCateType="
            + psysCateType+"&hotAreaId="+hotAreaId;
      httpUrl=httpUrl+"&businesshallType="+3;
      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode.equals("success")) {
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               List<Product> list = getPsysProductsFromJson(jo);
               return list;
            }
         }
      }
      return null;
   }

   /**
    * 从json转本地对象
    * 
    * @param jObject
    * @return
    * @throws Exception
    */
   private List<Product> getProductsFromJson(JSONObject jObject)
         throws Exception {
      // Returns null when "productList" is missing or JSON null, and otherwise a list in array
      // order, which is empty for an empty array.
      List<Product> list = null;
      if (!jObject.isNull("productList")) {
         // A value under "productList" that is not an array makes getJSONArray throw
         // JSONException.
         JSONArray jArray = jObject.getJSONArray("productList");
         if (jArray != null) {
            list = new ArrayList<Product>();
            for (int i = 0; i < jArray.length(); i++) {
               // The cast throws ClassCastException when an element is not a JSON object, e.g. a
               // bare number in the array.
               JSONObject json = (JSONObject) jArray.get(i);
               list.add(getProductFromJson(json));
            }
         }
      }

      return list;
   }

   /**
    * 从供应商商品的json转本地对象
    * 
    * @param jObject
    * @return
    * @throws Exception
    */
   private Product getProductFromJson(JSONObject jObject) throws Exception {
      // Builds one supplier-side Product. Each field is set only when the key exists and is
      // non-null, so missing fields keep the Product defaults.
      Product product = new Product();
      if (!jObject.isNull("id")) {
         product.setId(jObject.getString("id"));
      }
      if (!jObject.isNull("pname")) {
         product.setPname(jObject.getString("pname"));
      }
      if (!jObject.isNull("imgUrl")) {
         product.setImgUrl(jObject.getString("imgUrl"));
      }
      if (!jObject.isNull("pdescription")) {
         product.setPdescription(jObject.getString("pdescription"));
      }
      if (!jObject.isNull("pprice")) {
         // getDouble accepts numbers and numeric strings, so "12.5" becomes 12.5; other text
         // throws JSONException and aborts the list.
         product.setPprice(jObject.getDouble("pprice"));
      }
      if (!jObject.isNull("oldPrice")) {
         product.setOldPrice(jObject.getDouble("oldPrice"));
      }
      if (!jObject.isNull("isPurchase")) {
         // getInt truncates a fractional number, so 1.9 becomes 1.
         product.setIsPurchase(jObject.getInt("isPurchase"));
      }
      if (!jObject.isNull("memberPrice")) {
         product.setMemberPrice(jObject.getDouble("memberPrice"));
      }
      if (!jObject.isNull("punit")) {
         product.setPunit(jObject.getString("punit"));
      }
      return product;
   }

   /**
    * 从平台商品的json转本地对象
    * 
    * @param jObject
    * @return
    * @throws Exception
    */
   private List<Product> getPsysProductsFromJson(JSONObject jObject)
         throws Exception {
      // There is no isNull check before reading: a missing or JSON-null "productList" makes
      // getJSONArray throw JSONException, which reaches the public caller.
      List<Product> list = null;
      JSONArray jArray = jObject.getJSONArray("productList");
      if (jArray != null) {
         list = new ArrayList<Product>();
         for (int i = 0; i < jArray.length(); i++) {
            JSONObject json = (JSONObject) jArray.get(i);
            // Each element becomes a platform Product via getPsysProductFromJson; a non-object
            // element throws ClassCastException from the cast.
            list.add(getPsysProductFromJson(json));
         }
      }

      return list;
   }

   /**
    * 从平台商品的json转本地对象
    * 
    * @param jObject
    * @return
    * @throws Exception
    */
   private Product getPsysProductFromJson(JSONObject jObject) throws Exception {
      // Uses the same field mapping as getProductFromJson plus an optional nested supplier.
      Product product = new Product();
      if (!jObject.isNull("id")) {
         product.setId(jObject.getString("id"));
      }
      if (!jObject.isNull("punit")) {
         product.setPunit(jObject.getString("punit"));
      }
      if (!jObject.isNull("pname")) {
         product.setPname(jObject.getString("pname"));
      }
      if (!jObject.isNull("imgUrl")) {
         product.setImgUrl(jObject.getString("imgUrl"));
      }
      if (!jObject.isNull("pdescription")) {
         product.setPdescription(jObject.getString("pdescription"));
      }
      if (!jObject.isNull("pprice")) {
         product.setPprice(jObject.getDouble("pprice"));
      }
      if (!jObject.isNull("oldPrice")) {
         product.setOldPrice(jObject.getDouble("oldPrice"));
      }
      if (!jObject.isNull("isPurchase")) {
         product.setIsPurchase(jObject.getInt("isPurchase"));
      }
      if (!jObject.isNull("memberPrice")) {
         product.setMemberPrice(jObject.getDouble("memberPrice"));
      }
      if (!jObject.isNull("supplier")) {
         // A non-object value under "supplier" makes getJSONObject throw; an object is converted
         // by JsonPase.getSupplierFromJson.
         JSONObject json = jObject.getJSONObject("supplier");
         product.setSupplier(JsonPase.getSupplierFromJson(json));
      }
      return product;
   }

   /**
    * 店铺搜索框中自定义分类
    * 
    * @param supplierId
    *           店铺id
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<HashMap<String, Object>> loadPCCategoryBySupplier(String supplierId)
         throws Exception, IOException {
      // Loads a shop's own category tree. Returns null when the status, body or code check fails,
      // and does not throw for non-success codes.
      Log.i("ProductService", "店内商品搜索ProductService");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      String httpUrl = SmartComApplication.serverPath
            + "mobile/product!loadPCCategoryBySupplier.action?supplierId=" + supplierId;
      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      // list stays null unless a success reply is parsed, so null is the result for every failure
      // path that does not throw.
      List<HashMap<String, Object>> list = null;
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (errorCode.equals("success")) {
                  // 解析json字符串
                  JSONArray jArray = jo.getJSONArray("productcustomcategorys");
                  list = getPCCategoryFromJson(jArray);
               }
            }
         }
      }
      return list;
   }

   /**
    * 从json转自定义分类对象(携带两级目录)
    * @param jArray
    * @return
    * @throws Exception
    */
   private List<HashMap<String, Object>> getPCCategoryFromJson(
         JSONArray jArray) throws Exception {
      // Groups flat category rows into first-level entries, each holding the list of its
      // second-level rows, in order of first appearance.
      List<HashMap<String, Object>> oneType = new ArrayList<HashMap<String, Object>>();
      // 已归入某个一级分类的条目下标
      List<Integer> types = new ArrayList<Integer>();
      JSONObject jsonObject1;
      // For n rows the work is n by n, because each unclaimed row i triggers a full pass over all
      // rows. Rows [{id 1, A, x}, {id 2, B, null}, {id 3, A, y}] give [{id 1, A, [x/1, y/3]}, {id
      // 2, B, []}]. Row 3 is never an outer row because the first pass claimed it.
      for (int i = 0; i < jArray.length(); i++) {
         jsonObject1 = (JSONObject) jArray.get(i);
         // getString throws when "pfirstCname" is missing, and rows are grouped by exact,
         // case-sensitive string equality.
         String firstType = jsonObject1.getString("pfirstCname");
         if (!types.contains(i)) {
            JSONObject jsonObject2;
            HashMap<String, Object> map = new HashMap<String, Object>();
            List<HashMap<String, String>> twoType = new ArrayList<HashMap<String, String>>();
            for (int j = 0; j < jArray.length(); j++) {
               jsonObject2 = (JSONObject) jArray.get(j);
               String firstCategory = jsonObject2.getString("pfirstCname");
               // The inner pass also meets row i itself, so row i's own second-level name lands in
               // its group and index i is claimed.
               if (firstCategory.equals(firstType)) {
                  // Rows with a null or missing "psecondCname" still join the group but add no
                  // child, so a first-level entry may have an empty "secondType" list.
                  if (!jsonObject2.isNull("psecondCname")) {
                     HashMap<String, String> linkMap = new HashMap<String, String>();
                     linkMap.put("psecondCname", jsonObject2.getString("psecondCname"));
                     linkMap.put("id", jsonObject2.getString("id"));
                     twoType.add(linkMap);
                  }
                  // Claiming j here stops later outer passes from creating a second map for the
                  // same first-level name. contains compares boxed Integers by value, so the
                  // indices match.
                  types.add(j);
               }
            }
            // The group id is the id of its first row, which also appears as a child id when that
            // row has a second-level name.
            map.put("id", jsonObject1.getString("id"));
            map.put("pfirstCname", firstType);
            map.put("secondType", twoType);
            oneType.add(map);
         }
      }
      Log.i("########", oneType.toString());
      return oneType;
   }
   
   
   /**
    * 获取商品图片和描述
    * 
    * @param productId
    *           商品Id
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public HashMap<String, String> loadProductById(String productId)
         throws Exception, IOException {
      // Fetches one product's image URL and description. On success both keys are present in the
      // returned map, holding null when the field is absent or JSON null.
      Log.i("ProductService", "商品列表ProductService");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      HashMap<String, String> map=null;
      String httpUrl = SmartComApplication.serverPath
            + "mobile/product!loadProductById.action?productId=" + productId;

      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (errorCode.equals("success")) {
                  // 解析json字符串
                  JSONObject jObject = jo.getJSONObject("product");
                  if(jObject!=null){
                     HashMap<String, String> map2=new HashMap<String, String>();
                     if(!jObject.isNull("imgUrl")){
                        map2.put("imgUrl", jObject.getString("imgUrl"));
                     }else{
                        // Storing null keeps the key present, so map2.containsKey("imgUrl") is
                        // true even when get returns null.
                        map2.put("imgUrl", null);
                     }
                     if(!jObject.isNull("pdescription")){
                        map2.put("pdescription", jObject.getString("pdescription"));
                     }else{
                        map2.put("pdescription", null);
                     }
                     // map is set only after both keys are filled, so callers see either null or a
                     // complete two-key map.
                     map=map2;
                  }
               }
            }
         }
      }
      return map;
   }
   
   
   /**
    * 获取平台商品一二级目录
    * 
    * @param type
    *           平台系统分类类别
    * @param hotAreaId
    *           小区ID
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<HashMap<String, Object>> getPSystemCategory(String type,String hotAreaId)
           throws Exception {
      // Loads first-level platform categories with their second-level children for a category type
      // and hot area; non-success codes throw.
      Log.i("ProductService", "店内商品搜索ProductService");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      // getPSThreeCategory uses the same action path, but this call sends hotAreaId and reads
      // "firstSecondSystemCategoryVOs".
      String httpUrl = SmartComApplication.serverPath
            + "mobile/supplier!getPSystemCategory.action?psysCateType=" + type+"&hotAreaId="+hotAreaId;
      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      List<HashMap<String, Object>> list = null;
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode
                     .equals("success")) {
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               JSONArray jArray = jo.getJSONArray("firstSecondSystemCategoryVOs");
               list = getPSCategorysFromJson(jArray);
            }
         }
      }
      return list;
   }
   /**
    * 一二级目录解析
    * @param jArray
    * @return
    * @throws JSONException
    */
   private List<HashMap<String, Object>> getPSCategorysFromJson(
           JSONArray jArray) throws JSONException {
       // Output keys differ in case from the JSON keys: "pfirstCName" is exposed as "pFirstCName"
       // and "pcDescription" as "pCDescription", so callers must read the renamed keys.
       List<HashMap<String, Object>> oneType = new ArrayList<HashMap<String, Object>>();
       // A null array yields null, while an empty array yields an empty list.
       if(jArray==null){
          return null;
       }else{
          Log.i("ProductService", "一级分类的大小"+jArray.length());
          JSONObject jsonObject1,jsonObject2;
          for (int i = 0; i < jArray.length(); i++) {
             jsonObject2=(JSONObject) jArray.get(i);
             // Each element wraps the category in "pfirstSystemCategory" and its children in
             // "psecondSystemCategories"; if either is missing, JSONException is thrown.
             jsonObject1 = jsonObject2.getJSONObject("pfirstSystemCategory");
             HashMap<String, Object> map = new HashMap<String, Object>();
             map.clear();
             map.put("id", jsonObject1.getString("id"));
             map.put("pFirstCName", jsonObject1.getString("pfirstCName"));
             map.put("pCDescription", jsonObject1.getString("pcDescription"));
             JSONArray array=jsonObject2.getJSONArray("psecondSystemCategories");
             // Children built by getSecondcategories are stored under "psecondSystemCategories",
             // the same name as in the JSON.
             map.put("psecondSystemCategories", getSecondcategories(array));
             oneType.add(map);
          }
       }
       return oneType;
    }
   /**
    * 商品二级分类解析
    * @param jArray
    * @return
    * @throws JSONException 
    */
   private List<HashMap<String, String>> getSecondcategories(JSONArray jArray) throws JSONException {
      // Every key is read with getString, so a child missing "id", "psecondCName",
      // "PFirstSysCate_id" or "pcDescription" aborts the whole parse. Numeric values come back in
      // string form, so 12 becomes "12".
      List<HashMap<String, String>> secondcategories = new ArrayList<HashMap<String, String>>();
      JSONObject jsonObject1;
      if(jArray==null){
         return null;
      }else{
         for(int i=0;i<jArray.length();i++){
            jsonObject1=(JSONObject) jArray.get(i);
            HashMap<String, String> map=new HashMap<String, String>();
            map.clear();
            map.put("id", jsonObject1.getString("id"));
            map.put("pSecondCName", jsonObject1.getString("psecondCName"));
            // The JSON key starts with a capital, "PFirstSysCate_id", and is stored as
            // "pFirstSysCate_id".
            map.put("pFirstSysCate_id", jsonObject1.getString("PFirstSysCate_id"));
            map.put("pCDescription", jsonObject1.getString("pcDescription"));
            Log.i("解析json，获得商品二级分类", map.toString());
            secondcategories.add(map);
         }
      }
            
      return secondcategories;
   }
   /**
    * 获取平台商品三四级目录
    * 
    * @param type
    *           平台系统分类类别
    * @param id
    *           平台系统分类ID
    * @return
    * @throws Exception
    *            服务器返回错误时，抛出错误
    */
   public List<HashMap<String, Object>> getPSThreeCategory(String type,String id)
           throws Exception {
      // Loads third-level platform categories with fourth-level children under one category id. It
      // calls the same endpoint as getPSystemCategory, but with psysCateId in place of hotAreaId.
      Log.i("ProductService", "店内商品搜索ProductService");
      HttpClient httpClient = SmartHttpClient.getHttpClient();
      String httpUrl = SmartComApplication.serverPath
            + "mobile/supplier!getPSystemCategory.action?psysCateType=" + type+"&psysCateId="+id;
      Log.i("ProductService", "HttpUrl=" + httpUrl);
      HttpGet request = new HttpGet(httpUrl);
      HttpResponse response = httpClient.execute(request);
      List<HashMap<String, Object>> list = null;
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         HttpEntity httpEntity = response.getEntity();
         if (httpEntity != null) {
            String jsonStr = EntityUtils.toString(httpEntity);
            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
            JSONObject jo = new JSONObject(jsonStr);
            String errorCode = jo.getString("errorCode");
            Log.d("ProductService", errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
               if (!errorCode.equals("success")) {
                  throw new Exception(errorCode);
               }
               // 解析json字符串
               JSONArray jArray = jo.getJSONArray("thirdFouthSystemCategoryVOs");
               list = getPSThreeFromJson(jArray);
            }
         }
      }
      return list;
   }
   
   /**
    * 三四级目录解析
    * @param jArray
    * @return
    * @throws JSONException
    */
   private List<HashMap<String, Object>> getPSThreeFromJson(
           JSONArray jArray) throws JSONException {
       // Works like getPSCategorysFromJson one level down: "pthirdCName" becomes "pThirdCName",
       // and children go under "pfourthSystemCategories".
       List<HashMap<String, Object>> oneType = new ArrayList<HashMap<String, Object>>();
       if(jArray==null){
          return null;
       }else{
          Log.i("ProductService", "一级分类的大小"+jArray.length());
          JSONObject jsonObject1,jsonObject2;
          for (int i = 0; i < jArray.length(); i++) {
             jsonObject2=(JSONObject) jArray.get(i);
             // A missing "pthirdSystemCategory" or "pfourthSystemCategories" makes getJSONObject
             // or getJSONArray throw and aborts the whole list.
             jsonObject1 = jsonObject2.getJSONObject("pthirdSystemCategory");
             HashMap<String, Object> map = new HashMap<String, Object>();
             map.clear();
             map.put("id", jsonObject1.getString("id"));
             map.put("pThirdCName", jsonObject1.getString("pthirdCName"));
             map.put("pCDescription", jsonObject1.getString("pcDescription"));
             JSONArray array=jsonObject2.getJSONArray("pfourthSystemCategories");
             map.put("pfourthSystemCategories", getPSFourcategories(array));
             oneType.add(map);
          }
       }
       return oneType;
    }
   /**
    * 商品四级分类解析
    * @param jArray
    * @return
    * @throws JSONException 
    */
   private List<HashMap<String, String>> getPSFourcategories(JSONArray jArray) throws JSONException {
      // Returns null for a null array. Otherwise returns maps keyed "id", "pFourthCName",
      // "pThirdSysCate_id" and "pCDescription" in array order.
      List<HashMap<String, String>> secondcategories = null;
      JSONObject jsonObject1;
      if(jArray==null){
         return null;
      }else{
         secondcategories = new ArrayList<HashMap<String, String>>();
         for(int i=0;i<jArray.length();i++){
            jsonObject1=(JSONObject) jArray.get(i);
            HashMap<String, String> map=new HashMap<String, String>();
            map.clear();
            map.put("id", jsonObject1.getString("id"));
            map.put("pFourthCName", jsonObject1.getString("pfourthCName"));
            // The JSON key "PThirdSysCate_id" starts with a capital and is stored with a lowercase
            // first letter.
            map.put("pThirdSysCate_id", jsonObject1.getString("PThirdSysCate_id"));
            map.put("pCDescription", jsonObject1.getString("pcDescription"));
            Log.i("解析json，获得商品二级分类", map.toString());
            secondcategories.add(map);
         }
           return secondcategories;         
      }

   }
   
   
   
   /**
    * 商品评论
    * @param pageSize
    * 每页条目
    * @param pageNum
    * 页码
    * @param id
    * 商品ID
    * @return
    * @throws Exception
    */
   public List<Grade> loadPJ(int pageSize, int pageNum, String id) throws Exception, IOException {
	      // Loads one page of reviews for a product, and JsonPase.paserGrades parses the reply.
	      Log.i("ProductService", "获取评论ProductService");
	      HttpClient httpClient = SmartHttpClient.getHttpClient();
	      // loadPJ and loadSJPJ call the same action and differ only in sending productId or
	      // supplierId; pageSize and pageNum are sent unchanged.
	      String httpUrl = SmartComApplication.serverPath
	            + "mobile/suppliermobile/suppliergrade!querySupplierGrade.action?productId=" + id+"&pageSize="+pageSize+"&pageNum="+pageNum;

	      Log.i("ProductService", "HttpUrl=" + httpUrl);
	      HttpGet request = new HttpGet(httpUrl);
	      HttpResponse response = httpClient.execute(request);
	      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	         HttpEntity httpEntity = response.getEntity();
	         if (httpEntity != null) {
	            String jsonStr = EntityUtils.toString(httpEntity);
	            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
	            JSONObject jo = new JSONObject(jsonStr);
	            String errorCode = jo.getString("errorCode");
	            Log.d("ProductService", errorCode);
	            if (!TextUtils.isEmpty(errorCode)) {
	            	// A non-success code throws with the code as message, just as in the product
	            	// list methods.
	            	if (!errorCode.equals("success")) {
	            		throw new Exception(errorCode);
	            	}
	               // 解析json字符串
	               List<Grade> list = JsonPase.paserGrades(jo);
	               return list;
	            }
	         }
	      }
	      return null;
   }
   /**
    * 供应商评论
    * @param pageSize
    * 每页条目
    * @param pageNum
    * 页码
    * @param id
    * 供应商ID
    * @return
    * @throws Exception
    */
   public List<Grade> loadSJPJ(int pageSize, int pageNum, String id) throws Exception, IOException {
	      // Loads one page of reviews for a supplier, with the same null and throw rules as
	      // loadPJ.
	      Log.i("ProductService", "获取评论ProductService");
	      HttpClient httpClient = SmartHttpClient.getHttpClient();
	      String httpUrl = SmartComApplication.serverPath
	            + "mobile/suppliermobile/suppliergrade!querySupplierGrade.action?supplierId=" + id+"&pageSize="+pageSize+"&pageNum="+pageNum;

	      Log.i("ProductService", "HttpUrl=" + httpUrl);
	      HttpGet request = new HttpGet(httpUrl);
	      HttpResponse response = httpClient.execute(request);
	      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	         HttpEntity httpEntity = response.getEntity();
	         if (httpEntity != null) {
	            String jsonStr = EntityUtils.toString(httpEntity);
	            Log.i("ProductService", "服务器响应的json字符串:" + jsonStr);
	            JSONObject jo = new JSONObject(jsonStr);
	            String errorCode = jo.getString("errorCode");
	            Log.d("ProductService", errorCode);
	            if (!TextUtils.isEmpty(errorCode)) {
	            	if (!errorCode.equals("success")) {
	            		throw new Exception(errorCode);
	            	}
	               // 解析json字符串
	               List<Grade> list = JsonPase.paserGrades(jo);
	               return list;
	            }
	         }
	      }
	      return null;
}
}
