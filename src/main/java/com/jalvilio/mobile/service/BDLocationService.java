/*
 * Wraps the server's locate and supplier actions as blocking HTTP calls. Each method builds its
 * URL from SmartComApplication.serverPath, or in one case from a fixed absolute address, sends it
 * through the client from SmartHttpClient.getHttpClient, and turns the JSON reply into entity
 * objects. Most methods follow one path: a reply is read only on a 200 status with a body, it must
 * carry an errorCode string, and only the value "success" leads to parsing a named array or
 * object. Other codes either throw an Exception holding the code or quietly yield null, depending
 * on the method. Parsing goes through Gson, JsonPase or the private helpers here, and
 * getSupplierByName also writes SmartComApplication.propertyCompanyId.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.Business;
import com.jalvilio.mobile.entity.CityModel;
import com.jalvilio.mobile.entity.District;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.entity.Position;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.http.SmartHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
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
 * Keeps no per-request state: each method gets its client, builds its own URL and parses its own
 * reply, so calls do not depend on one another's order. Each call blocks on network I/O, and
 * Android rejects network access on the main thread, so callers run these methods in the
 * background.
 */
public class BDLocationService {
    private Context context;
    private static final String TAG = "BDLocationService";

    public BDLocationService(Context context) {
        this.context = context;
    }

    /**
     * Asks the type=3 variant of queryHotArea for hot areas, with queryword set to the keyword and
     * queryid set to id. The keyword is URL-encoded once in UTF-8, so "a b" becomes "a+b", while
     * id is appended as is and must already be URL-safe. Returns null on a non-200 status, an
     * empty body, or any errorCode other than "success"; unlike most siblings, it never throws for
     * a failure code.
     */
    public List<HotArea> getAreaByKeyword(String keyword, String id) throws Exception, IOException {
        List<HotArea> list = null;
        HttpClient client = SmartHttpClient.getHttpClient();
        keyword = URLEncoder.encode(keyword, "UTF-8");
        String HttpUrl = SmartComApplication.serverPath + "mobile/locate!queryHotArea.action?type=3&queryword=" + keyword + "&queryid=" + id;
        Log.i(TAG, "HttpUrl=" + HttpUrl);
        HttpGet httpGet = new HttpGet(HttpUrl);

        HttpResponse response = client.execute(httpGet);
        // A status other than 200 skips parsing and falls through to return list, which is still
        // null.
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.d(TAG, strResult);
            JSONObject jo = new JSONObject(strResult);
            // getString throws JSONException when the reply has no errorCode key, so such a body
            // aborts the call instead of producing null.
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    Gson gson = new Gson();
                    // The hotareas value is read back as a string and handed to Gson, which maps
                    // each element onto HotArea by field name. The anonymous TypeToken subclass
                    // keeps the List<HotArea> element type that erasure would otherwise drop. A
                    // missing hotareas key makes getString throw JSONException.
                    list = gson.fromJson(jo.getString("hotareas"), new TypeToken<List<HotArea>>() {
                    }.getType());
                }
            }
        }
        return list;
    }

    /**
     * Fetches the type=2 regions for a location and maps them to Business items through
     * getBusinesss. Unlike getAreaByKeyword, any non-success errorCode is thrown as an Exception
     * whose message is the code. A missing or JSON-null regions value returns null.
     */
    public List<Business> getBusiness(String location) throws Exception, IOException {
        // Encoded twice, so escapes from the first pass are escaped again: a space becomes "+" and
        // then "%2B", and a literal "%" becomes "%25" and then "%2525".
        location = URLEncoder.encode(URLEncoder.encode(location, "UTF-8"), "UTF-8");
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/locate!queryHotArea.action?type=2&queryword=" + location;
        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            // An empty errorCode skips both branches and ends in null rather than an exception.
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    // isNull is true both for an absent key and for an explicit JSON null, so
                    // either case returns null instead of failing inside getJSONArray.
                    if (!jo.isNull("regions")) {
                        return getBusinesss(jo.getJSONArray("regions"));
                    }
                } else
                    throw new Exception(errorCode);
            }
        }
        return null;
    }

    /**
     * Copies only id and businessCircle from each element, in array order. Fields that are absent
     * or JSON null stay at Business defaults, but the element is still added, so the list has one
     * entry per array element. A non-object element makes getJSONObject throw JSONException.
     */
    private List<Business> getBusinesss(JSONArray array) throws JSONException {
        if (array != null) {
            List<Business> list = new ArrayList<Business>();
            Business business = null;
            for (int i = 0; i < array.length(); i++) {
                business = new Business();
                JSONObject jo = array.getJSONObject(i);
                if (!jo.isNull("id"))
                    business.setId(jo.getString("id"));
                if (!jo.isNull("businessCircle"))
                    business.setBusinessCircle(jo.getString("businessCircle"));
                list.add(business);
            }
            return list;
        } else
            return null;
    }

    /**
     * Follows the same flow as getBusiness, using type=1 and no query word. The regions array
     * becomes District items through getDistricts, a failure code throws, and a missing array
     * returns null.
     */
    public List<District> getDistrict() throws Exception, IOException {
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/locate!queryHotArea.action?type=1";
        Log.i("http", HttpUrl);
        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    if (!jo.isNull("regions")) {
                        return getDistricts(jo.getJSONArray("regions"));
                    }
                } else
                    throw new Exception(errorCode);
            }
        }
        return null;
    }

    /**
     * Works like getBusinesss but for the district key: it builds one District per element and
     * copies id and district only when they are present and non-null.
     */
    private List<District> getDistricts(JSONArray array) throws JSONException {
        if (array != null) {
            List<District> list = new ArrayList<District>();
            District district = null;
            for (int i = 0; i < array.length(); i++) {
                district = new District();
                JSONObject jo = array.getJSONObject(i);
                if (!jo.isNull("id"))
                    district.setId(jo.getString("id"));
                if (!jo.isNull("district"))
                    district.setDistrict(jo.getString("district"));
                list.add(district);
            }
            return list;
        } else
            return null;
    }

    /**
     * Loads the city list from a fixed absolute address instead of serverPath. Unlike its
     * siblings, it starts from an empty list and returns that empty list on a non-200 status, an
     * empty body or a non-success errorCode. Callers therefore need no null check in those cases.
     */
    public List<CityModel> getCityModels() throws Exception, IOException {
        List<CityModel> list = new ArrayList<CityModel>();
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = "http://www.service.example/mobile/locate!loadServiceAddress.action";
        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return list;
            String strResult = EntityUtils.toString(entity);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    Gson gson = new Gson();
                    // Gson replaces the empty list entirely. A missing cityserveraddressList key
                    // makes getString throw JSONException.
                    list = gson.fromJson(jo.getString("cityserveraddressList"), new TypeToken<List<CityModel>>() {
                    }.getType());
                }
            }
        }
        return list;
    }

    /**
     * Asks loadLocation for hot areas near a point, with longitude and latitude written in
     * Double's default format: 121.47 and 31.23 give "longitude=121.47&latitude=31.23". Failure
     * handling matches getAreaByKeyword, returning null on any non-success outcome and never
     * throwing the code.
     */
    public List<HotArea> getLocation(double longitude, double latitude, String district) throws Exception,
            IOException {
        List<HotArea> list = null;
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/locate!loadLocation.action?longitude=" + longitude
                + "&latitude=" + latitude;
        Log.i("http", HttpUrl);
        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    Gson gson = new Gson();
                    list = gson.fromJson(jo.getString("hotareas"), new TypeToken<List<HotArea>>() {
                    }.getType());
                }
            }
        }
        return list;
    }

    /**
     * Searches loadHotAreaByKeyword for hot areas by keyword and city, both UTF-8 encoded twice as
     * in getBusiness. Parses hotareas through Gson like getLocation, and returns null rather than
     * throwing on any non-success outcome.
     */
    public List<HotArea> getHotAreaByKeyword(String keyword, String city) throws Exception, IOException {
        Log.i(TAG, "获取小区BDLocationService");
        List<HotArea> list = null;
        HttpClient client = SmartHttpClient.getHttpClient();
        keyword = URLEncoder.encode(URLEncoder.encode(keyword, "UTF-8"), "UTF-8");
        city = URLEncoder.encode(URLEncoder.encode(city, "UTF-8"), "UTF-8");
        String HttpUrl = SmartComApplication.serverPath + "mobile/locate!loadHotAreaByKeyword.action?keyword="
                + keyword + "&city=" + city;
        Log.i(TAG, "HttpUrl=" + HttpUrl);
        HttpGet httpGet = new HttpGet(HttpUrl);

        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.d(TAG, strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    Gson gson = new Gson();
                    list = gson.fromJson(jo.getString("hotareas"), new TypeToken<List<HotArea>>() {
                    }.getType());
                }
            }
        }
        return list;
    }

    /**
     * Lists suppliers for one hot area near a point through queryHotSupplier. hotAreaId is
     * inserted unencoded, businesshallType is fixed at 3, and customerId is appended only when it
     * is neither null nor empty. On success the supplierVO array goes to JsonPase.prseSuppliers; a
     * failure code throws.
     */
    public List<Supplier> getSupplierByHotArea(String hotAreaId, double longitude, double latitude,
            String customerId) throws Exception, IOException {
        Log.i(TAG, "获取小区BDLocationService");
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/supplier!queryHotSupplier.action?hotAreaId="
                + hotAreaId + "&longitude=" + longitude + "&latitude=" + latitude;
        HttpUrl += "&businesshallType=" + 3;
        if (customerId != null && !"".equals(customerId)) {
            HttpUrl += "&customerId=" + customerId;
        }
        Log.i(TAG, "热推商家HttpUrl=" + HttpUrl);
        HttpGet httpGet = new HttpGet(HttpUrl);

        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.d(TAG, strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    // A success reply without supplierVO, or with it set to JSON null, returns
                    // null rather than an empty list.
                    if (!jo.isNull("supplierVO")) {
                        return JsonPase.prseSuppliers(jo.getJSONArray("supplierVO"));
                    }
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return null;
    }

    /**
     * Pages through homePage suppliers around a point. For pageNum 2 and pageSize 10, the query
     * carries "&pageNum=2&pageSize=10", then customerId when it is non-null, then
     * businesshallType=3.
     */
    public List<Supplier> getSupplierByCity(String customerId, int pageSize,
            int pageNum, double longitude, double latitude) throws Exception,
            IOException {
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/supplier!homePage.action?longitude="
                + longitude + "&latitude=" + latitude + "&pageNum=" + pageNum + "&pageSize=" + pageSize;
        // Only null is excluded here, so an empty customerId still yields "&customerId=" with no
        // value. getSupplierByHotArea, by contrast, also skips empty strings.
        if (customerId != null) {
            // Rebuilds the whole URL instead of appending, so this variant differs from the first
            // only by its trailing customerId.
            HttpUrl = SmartComApplication.serverPath + "mobile/supplier!homePage.action?longitude="
                    + longitude + "&latitude=" + latitude + "&pageNum=" + pageNum + "&pageSize=" + pageSize
                    + "&customerId=" + customerId;
        }
        // Appended after the optional customerId, so businesshallType is always the last
        // parameter.
        HttpUrl += "&businesshallType=" + 3;

        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.d(TAG, strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    if (!jo.isNull("supplierVO")) {
                        return JsonPase.prseSuppliers(jo.getJSONArray("supplierVO"));
                    }
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return null;
    }

    /**
     * Searches the same homePage action by keyword, paged like getSupplierByCity. customerId and
     * hotareaId are added unencoded and only when non-null, and businesshallType=3 is always the
     * last parameter. The reply is handled exactly as in getSupplierByCity.
     */
    public List<Supplier> getSupplierByKeyword(String customerId, int pageSize,
            int pageNum, double longitude, double latitude, String keyWord, String hotareaId)
            throws Exception, IOException {
        // 两次转码
        keyWord = URLEncoder.encode(URLEncoder.encode(keyWord, "UTF-8"), "UTF-8");
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/supplier!homePage.action?longitude=" + longitude + "&latitude="
                + latitude + "&pageNum=" + pageNum +
                "&pageSize=" + pageSize + "&keyWord=" + keyWord;
        if (customerId != null) {
            HttpUrl += "&customerId=" + customerId;
        }

        if (hotareaId != null) {
            HttpUrl += "&hotareaId=" + hotareaId;
        }
        HttpUrl += "&businesshallType=" + 3;

        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.d(TAG, strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    if (!jo.isNull("supplierVO")) {
                        return JsonPase.prseSuppliers(jo.getJSONArray("supplierVO"));
                    }
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return null;
    }

    /**
     * Filters homePage suppliers by category, hot area and position, on top of paging and
     * coordinates. categoryId and categoryType are sent together, and only when typeId is
     * non-empty: typeId "12" with typeRank 2 adds "&categoryId=12&categoryType=2", while an empty
     * typeId drops typeRank as well. position is skipped when null or empty, but customerId and
     * hotareaId only when null. No value is URL-encoded, so each must already be URL-safe.
     */
    public List<Supplier> getSupplierByType(String customerId, int pageSize,
            int pageNum, double longitude, double latitude, String typeId, int typeRank,
            String hotareaId, String position) throws Exception, IOException {
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/supplier!homePage.action?longitude=" + longitude + "&latitude=" + latitude + "&pageNum="
                + pageNum + "&pageSize=" + pageSize;
        if (typeId != null && !"".equals(typeId)) {
            HttpUrl += "&categoryId=" + typeId + "&categoryType=" + typeRank;
        }
        if (customerId != null) {
            HttpUrl += "&customerId=" + customerId;
        }

        if (hotareaId != null) {
            HttpUrl += "&hotareaId=" + hotareaId;
        }
        if (position != null && !"".equals(position)) {
            HttpUrl += "&position=" + position;
        }
        HttpUrl += "&businesshallType=" + 3;

        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.d(TAG, strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    if (!jo.isNull("supplierVO")) {
                        return JsonPase.prseSuppliers(jo.getJSONArray("supplierVO"));
                    }
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return null;
    }

    /**
     * Loads the classification list for a hot area from loadPosition and parses
     * communityclassificationList with JsonPase.prsePosition. A failure code throws, and a missing
     * or JSON-null list returns null.
     */
    public List<Position> getTypeByHotArea(String hotAreaId) throws Exception, IOException {

        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/supplier!loadPosition.action?hotareaId="
                + hotAreaId;
        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.d(TAG, strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    if (!jo.isNull("communityclassificationList")) {
                        return JsonPase.prsePosition(jo.getJSONArray("communityclassificationList"));
                    }
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return null;
    }

    /**
     * Looks up suppliers by alliance name, encoded twice like the other free-text parameters in
     * this class.
     */
    public List<Supplier> getSupplierByName(String allianceName) throws Exception, IOException {
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/supplier!getSupplierByAllianceName.action?allianceName="
                + URLEncoder.encode(URLEncoder.encode(allianceName, "UTF-8"), "UTF-8");
        Log.i(TAG, "HttpUrl=" + HttpUrl);
        HttpGet httpGet = new HttpGet(HttpUrl);

        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.d(TAG, strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    // 物业公司id
                    if (!jo.isNull("propertyCompanyId")) {
                        // Writes the shared static field before the supplier list is checked, so
                        // even a success reply without suppliers updates it. Later readers see the
                        // value from the latest successful reply that carried one.
                        SmartComApplication.propertyCompanyId = jo.getString("propertyCompanyId");
                    }
                    if (!jo.isNull("suppliers")) {
                        // Passes the whole reply, so getSuppliersFromJson reads the suppliers
                        // array itself.
                        return getSuppliersFromJson(jo);
                    }
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return null;
    }

    /**
     * Chooses among three supplier actions by type. Type 1 uses the FCategory action with id as
     * fcategoryId. Type 0 calls the hot-supplier action with only hotAreaId, leaving id out. Any
     * other value, such as 2 or -1, keeps the default SCategory lookup with id as scategoryId.
     * Every variant reads supplierList and parses it with getSupplierListFromJson; a failure code
     * throws.
     */
    public List<Supplier> loadSupplierBySCategory(String id, int type, String hotAreaId) throws Exception,
            IOException {
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/supplier!loadSupplierBySCategory.action?scategoryId="
                + id + "&hotAreaId=" + hotAreaId;
        // type is checked only after the default URL is built, so a matching branch overwrites it
        // entirely.
        if (type == 1) {
            HttpUrl = SmartComApplication.serverPath + "mobile/supplier!loadSupplierByFCategory.action?fcategoryId="
                    + id + "&hotAreaId=" + hotAreaId;
        } else if (type == 0) {
            HttpUrl = SmartComApplication.serverPath + "mobile/supplier!getHotSupplierByHotAreaAndSupplierNameNEW.action?hotAreaId="
                    + hotAreaId;
        }
        Log.i(TAG, "商家列表SupplierService" + HttpUrl);
        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.i(TAG, "服务器响应的json字符串:" + strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    if (!jo.isNull("supplierList")) {
                        return getSupplierListFromJson(jo);
                    }
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return null;
    }

    // 商家渠道
    public List<Supplier> loadSupplierBySCategory_qudao(String secondCategoryId, String allianceId) throws Exception,
            IOException {
        // Fetches suppliers for an alliance and a second-category id, both placed in the query
        // unencoded. The reply is read as in loadSupplierBySCategory, through supplierList and
        // getSupplierListFromJson.
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath
                + "mobile/supplier!getSupplierByAllianceIdAndSecondCategoryId.action?allianceId="
                + allianceId + "&secondCategoryId=" + secondCategoryId;
        Log.i(TAG, "商家列表loadSupplierBySCategory_qudao" + HttpUrl);

        HttpGet httpGet = new HttpGet(HttpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.i(TAG, "服务器响应的json字符串:" + strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            Log.d(TAG, errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    if (!jo.isNull("supplierList")) {
                        return getSupplierListFromJson(jo);
                    }
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return null;
    }

    /**
     * Turns the supplierList array of a reply into Supplier objects, one per element and in array
     * order, handing each element to JsonPase.getSupplierFromJson. getJSONArray throws
     * JSONException when the key is missing or not an array, and the cast throws
     * ClassCastException when an element is not an object. That is why callers check isNull first.
     */
    private List<Supplier> getSupplierListFromJson(JSONObject json) throws Exception {
        JSONArray jArray = json.getJSONArray("supplierList");
        if (jArray != null) {
            List<Supplier> supplier = new ArrayList<Supplier>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jo = (JSONObject) jArray.get(i);
                supplier.add(JsonPase.getSupplierFromJson(jo));
            }
            return supplier;
        }
        return null;
    }

    /**
     * Does the same conversion as getSupplierListFromJson, but for the suppliers key that
     * getSupplierByName receives.
     */
    private List<Supplier> getSuppliersFromJson(JSONObject json) throws Exception {
        JSONArray jArray = json.getJSONArray("suppliers");
        if (jArray != null) {
            List<Supplier> supplier = new ArrayList<Supplier>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jo = (JSONObject) jArray.get(i);
                supplier.add(JsonPase.getSupplierFromJson(jo));
            }
            return supplier;
        }
        return null;
    }

    /**
     * 設置默認小區為當前小區
     */
    public boolean setDefaultHotArea(String hotAreaId) throws Exception, IOException {

        Log.i(TAG, "新增地址");
        // Starts as false, so an empty body, a non-200 status or an empty errorCode all report
        // failure without throwing.
        boolean isOk = false;
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/locate!setDefaultHotArea.action";
        Log.i(TAG, "HttpUrl=" + HttpUrl);
        HttpPost httpPost = new HttpPost(HttpUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The id is encoded twice here, and UrlEncodedFormEntity encodes the form value once more.
        // "a b" therefore becomes "a+b", then "a%2Bb", and travels in the body as "a%252Bb".
        params.add(new BasicNameValuePair("hotAreaId", URLEncoder.encode(URLEncoder.encode(hotAreaId, "UTF-8"),
                "UTF-8")));
        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params, "UTF-8");
        httpPost.setEntity(urlEncodedFormEntity);
        Log.i(TAG, urlEncodedFormEntity.toString());
        // Sent as a POST with a form body, unlike the GET requests elsewhere in this class.
        HttpResponse response = client.execute(httpPost);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return isOk;
            String strResult = EntityUtils.toString(entity);
            Log.i(TAG, "======获取响应json字符串" + strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            if (!TextUtils.isEmpty(errorCode)) {
                // Only an exact "success" returns true; any other non-empty code is thrown as an
                // Exception holding that code.
                if (errorCode.equals("success")) {
                    isOk = true;
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return isOk;
    }

    /**
     * 取消默认小区
     */
    public boolean cancelDefaultHotArea(String hotAreaId) throws Exception, IOException {
        // Uses the same request shape and result rules as setDefaultHotArea, against the
        // cancelDefaultHotArea action. It returns true only on success, false on an empty body or
        // non-200 status, and throws an Exception for any other code.
        boolean isOk = false;
        HttpClient client = SmartHttpClient.getHttpClient();
        String HttpUrl = SmartComApplication.serverPath + "mobile/locate!cancelDefaultHotArea.action";
        Log.i(TAG, "HttpUrl=" + HttpUrl);
        HttpPost httpPost = new HttpPost(HttpUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("hotAreaId", URLEncoder.encode(URLEncoder.encode(hotAreaId, "UTF-8"),
                "UTF-8")));
        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params, "UTF-8");
        httpPost.setEntity(urlEncodedFormEntity);
        Log.i(TAG, urlEncodedFormEntity.toString());
        HttpResponse response = client.execute(httpPost);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return isOk;
            String strResult = EntityUtils.toString(entity);
            Log.i(TAG, "======获取响应json字符串" + strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    isOk = true;
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return isOk;
    }

    /**
     * Fetches hot areas for the two coordinate pairs, sent as given in Double's default format,
     * and parses the reply by hand instead of through Gson. No errorCode is read, so any 200 reply
     * with a non-null hotareas array is accepted.
     */
    public List<HotArea> loadHotAreaParmters(double longitudeleft, double latitudeleft, double longituderight,
            double latituderight) throws Exception {
        List<HotArea> data = null;
        HttpClient client = SmartHttpClient.getHttpClient();
        String httpUrl = SmartComApplication.serverPath + "mobile/loadHotAreaParmtersAction!loadHotAreaParmters?"
                + "longitudeleft=" + longitudeleft + "&latitudeleft=" + latitudeleft + "&longituderight=" + longituderight
                + "&latituderight=" + latituderight;
        Log.i(TAG, "加载小区参数" + httpUrl);
        HttpGet httpGet = new HttpGet(httpUrl);
        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String strResult = EntityUtils.toString(entity);
                Log.i(TAG, "服务器响应的json字符串:" + strResult);
                JSONObject jo = new JSONObject(strResult);
                // When hotareas is absent or JSON null, data stays null and the caller gets null;
                // an empty array gives an empty list.
                if (!jo.isNull("hotareas")) {
                    JSONArray jArray = jo.getJSONArray("hotareas");
                    if (jArray != null) {
                        data = new ArrayList<HotArea>();
                        HotArea area = null;
                        JSONObject jsonObject = null;
                        for (int i = 0; i < jArray.length(); i++) {
                            jsonObject = jArray.getJSONObject(i);
                            area = new HotArea();
                            // Only id, areaName and the two coordinates are copied; absent fields
                            // keep HotArea defaults. getDouble also accepts numeric strings, so
                            // both "31.2" and 31.2 parse to the same value.
                            if (!jsonObject.isNull("id")) {
                                area.setId(jsonObject.getString("id"));
                            }
                            if (!jsonObject.isNull("slatitude")) {
                                area.setSlatitude(jsonObject.getDouble("slatitude"));
                            }
                            if (!jsonObject.isNull("areaName")) {
                                area.setAreaName(jsonObject.getString("areaName"));
                            }
                            if (!jsonObject.isNull("slongitude")) {
                                area.setSlongitude(jsonObject.getDouble("slongitude"));
                            }
                            data.add(area);
                        }
                        return data;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Returns the id of the propertyCompany object for a hot area. On success the result is that
     * id, or null when propertyCompany is absent or JSON null. A failure code throws, and a
     * non-200 status or empty body gives null. customerId is appended only when it is non-empty.
     */
    public String queryDataInHotArea(String hotAreaId, String customerId) throws Exception, IOException {

        String id = null;
        HttpClient client = SmartHttpClient.getHttpClient();
        String httpUrl = SmartComApplication.serverPath + "mobile/hotarea!queryDataInHotArea.action?hotAreaId="
                + hotAreaId;
        if (customerId != null && !"".equals(customerId)) {
            httpUrl += "&customerId=" + customerId;
        }
        Log.i(TAG, "HttpUrl=" + httpUrl);
        HttpGet httpGet = new HttpGet(httpUrl);

        HttpResponse response = client.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity == null)
                return null;
            String strResult = EntityUtils.toString(entity);
            Log.i(TAG, "======获取响应json字符串" + strResult);
            JSONObject jo = new JSONObject(strResult);
            String errorCode = jo.getString("errorCode");
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("success")) {
                    if (!jo.isNull("propertyCompany")) {
                        // getString throws JSONException when the propertyCompany object has no id
                        // key, so that case fails instead of returning null.
                        id = jo.getJSONObject("propertyCompany").getString("id");
                    }
                    return id;
                } else {
                    throw new Exception(errorCode);
                }
            }
        }
        return null;
    }
}
