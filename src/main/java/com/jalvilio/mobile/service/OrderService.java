/*
 * Wraps the server's order and payment endpoints. Each public method builds a request from its
 * arguments and static values in SmartComApplication (serverPath, choseCityCode, allPayId), sends
 * it through the shared client from SmartHttpClient, and reads the errorCode field of the JSON
 * reply. A reply of "success" leads to parsing the result, and any other non-empty code is thrown
 * as an Exception with that code as message. A non-200 status, a missing body or an empty code
 * yields the method's default (null, "" or false). The order flow chains calls: submitOrder turns
 * the cart into nested maps and returns OrderSuccess items, whose ids allPayOrder and BalancePay
 * then send.
 */
package com.jalvilio.mobile.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.CmbOrder;
import com.jalvilio.mobile.entity.GradeList;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.entity.OrderSuccess;
import com.jalvilio.mobile.entity.PayMethod;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.ShoppingCart;
import com.jalvilio.mobile.entity.ShoppingCartIterm;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.util.Operation;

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

/**
 * 订单相关接口
 */
public class OrderService {

	private static final String TAG = "OrderService";
	
	private Context context;
	
	/**
	 * Keeps the given Context, and each request method takes only its own arguments and the static
	 * fields above.
	 */
	public OrderService(Context context) {
		this.context = context;
	}
	
	/**
	 * 提交多个订单
	 * @param shoppingCart
	 * @throws Exception 
	 * @throws IOException 
	 */
	public List<OrderSuccess> submitOrder(ShoppingCart shoppingCart) throws Exception,IOException {
		Log.i(TAG, "提交订单");
		// Stays null unless the server reports success and includes a non-null orderList, so
		// callers must handle null as well as an exception.
		List<OrderSuccess> data = null;
		String type = "1";
		HashMap<String,Object> orderMap = new HashMap<String, Object>();
		orderMap.put("ordertype", type);
		// The cart items become plain maps so that Gson writes only the chosen keys; a null cart
		// or item list throws NullPointerException here, before any request is made.
		orderMap.put("shoppingCartItermList",getShoppingCartItem(shoppingCart.getShoppingCartItermList()));
		
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		// The endpoint path is appended directly to serverPath, so serverPath has to carry its own
		// trailing separator.
		String httpUrl = SmartComApplication.serverPath+"mobile/order!submitOrder.action";
		Log.i(TAG, "HttpUrl="+httpUrl);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(orderMap);
		Log.i(TAG, "===================jsonStr==="+jsonStr);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// The JSON is percent-encoded twice here, and the form entity encodes it once more: a
		// space becomes "+", then "%2B", then "%252B" on the wire, so the receiver sees JSON only
		// after three decodes.
		String temp = URLEncoder.encode(jsonStr, "UTF-8");
		temp = URLEncoder.encode(temp, "UTF-8");
		paramPairs.add(new BasicNameValuePair("orderJson",temp));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs, "UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());
		// Blocks until the server answers; connection failures surface as IOException to the
		// caller.
		HttpResponse response = httpClient.execute(post);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串"+json);
				JSONObject jo = new JSONObject(json);
				// getString throws JSONException when the key is absent, so a reply without
				// errorCode fails rather than returning null.
				String errorCode = jo.getString("errorCode");
				// An empty errorCode is neither success nor error, and the method falls through to
				// return null.
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						if(!jo.isNull("orderList")){
							JSONArray array = jo.getJSONArray("orderList");
							data = getListFromJson(array);
						}
					} else{
						// The server's code itself becomes the exception message, which is how
						// callers learn the reason.
						throw new Exception(errorCode);
					}
				}
			}
		}
		return data;
	}
	
	/**
	 * 提交多个订单
	 * @param data
	 * @throws Exception 
	 * @throws IOException 
	 */
	public String allPayOrder(List<OrderSuccess> data, String paymentType_id) throws Exception,IOException {
		Log.i(TAG, "提交订单");
		// Returned as "" when the reply lacks bigordersId or the request does not succeed.
		String bigordersId = "";
		
		List<String> idList = new ArrayList<String>();
		// The ids keep the order of data; data must be non-null, and an empty list sends an empty
		// idList.
		for(int i=0; i<data.size(); i++){
			idList.add(data.get(i).getId());
		}
		HashMap<String,Object> orderMap = new HashMap<String, Object>();
		orderMap.put("idList", idList);
		orderMap.put("paymentType_id", paymentType_id);
		// The city code is read from static application state at call time, not passed in.
		orderMap.put("cityCode",SmartComApplication.choseCityCode);
		
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+"mobile/order!submitBigOrder.action";
		Log.i(TAG, "HttpUrl="+httpUrl);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(orderMap);
		Log.i(TAG, "===================jsonStr==="+jsonStr);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		String temp = URLEncoder.encode(jsonStr, "UTF-8");
		temp = URLEncoder.encode(temp, "UTF-8");
		paramPairs.add(new BasicNameValuePair("orderJson",temp));
		// Logs the encoded parameters under a separate tag from TAG.
		Log.i("OrderService12345678", paramPairs.toString());
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs, "UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());
		HttpResponse response = httpClient.execute(post);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串"+json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						if(!jo.isNull("bigordersId")){
							bigordersId = jo.getString("bigordersId");
						}
					} else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return bigordersId;
	}
	
	
	/**
	 * 银联获取tn码
	 * @param id 订单Id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public String loadUPTN(String id,String type,String money,String balancePayAmount) throws Exception,IOException {
		Log.i(TAG, "获取银联TN");
		String tn = "";
		// Every value is a String, so Gson writes all of them as JSON strings; Gson's default
		// skips map entries whose value is null, so a null argument drops its key from the
		// request.
		HashMap<String,String> orderMap = new HashMap<String, String>();
		// type is fixed to "1", while the caller's type argument is sent as payType.
		orderMap.put("type", "1");
		orderMap.put("payType", type);
		orderMap.put("bigordersId", id);
		orderMap.put("paymentAmount",money);
		orderMap.put("balancePayAmount",balancePayAmount);
		orderMap.put("cityCode",SmartComApplication.choseCityCode);
		
		
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+"mobile/unionpay!loadTn.action";
		Log.i(TAG, "HttpUrl="+httpUrl);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(orderMap);
		Log.i(TAG, "===================jsonStr==="+jsonStr);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		String temp = URLEncoder.encode(jsonStr, "UTF-8");
		temp = URLEncoder.encode(temp, "UTF-8");
		// This endpoint reads the parameter named unionpayJson rather than orderJson, with the
		// same double pre-encoding.
		paramPairs.add(new BasicNameValuePair("unionpayJson",temp));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs, "UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());
		HttpResponse response = httpClient.execute(post);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串"+json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						// tn stays "" when success is reported without a tn, so an empty result
						// needs checking as well as exceptions.
						if(!jo.isNull("tn")){
							tn = jo.getString("tn");
						}
					} else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return tn;
	}
	
	/**
	 * 取消订单
	 * @param id 订单Id
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public boolean cancelOrder(String id) throws Exception,IOException {
		Log.i(TAG, "取消订单");
		boolean isOk = false;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+"mobile/order!cancelOrder.action";
		Log.i(TAG, "HttpUrl="+httpUrl);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// The bare id, not JSON, is encoded twice; a null id makes URLEncoder throw before any
		// request.
		String temp = URLEncoder.encode(id, "UTF-8");
		temp = URLEncoder.encode(temp, "UTF-8");
		paramPairs.add(new BasicNameValuePair("orderId",temp));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs, "UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());
		HttpResponse response = httpClient.execute(post);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串"+json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						
						// true only on an explicit success code; any other code throws, and
						// transport problems leave false.
						isOk = true;
					} else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return isOk;
	}
	
	/**
	 * JSON数据转换成订单List
	 * @param array 订单数组
	 * @return
	 * @throws JSONException 
	 */
	private List<OrderSuccess> getListFromJson(JSONArray array) throws JSONException {
		List<OrderSuccess> data = null;
			// A null array returns null, while an empty array returns an empty list.
			if(array != null){
				data = new ArrayList<OrderSuccess>();
				OrderSuccess success;
				// Each element yields one OrderSuccess even when all of its fields are absent,
				// leaving those setters uncalled.
				for(int i=0; i<array.length(); i++){
					JSONObject jo = array.getJSONObject(i);
					success = new OrderSuccess();
					if(!jo.isNull("id")){
						success.setId(jo.getString("id"));
					}
					if(!jo.isNull("consumerCode")){
						success.setConsumerCode(jo.getString("consumerCode"));
					}
					if(!jo.isNull("paymentMethod")){
						// getInt throws JSONException when the value cannot be read as a number,
						// which aborts the whole list.
						success.setPaymentMethod(jo.getInt("paymentMethod"));
					}
					if(!jo.isNull("deliveryType")){
						success.setDeliveryType(jo.getInt("deliveryType"));
					}
					if(!jo.isNull("totalAmount")){
						success.setTotalAmount(jo.getDouble("totalAmount"));
					}
					if(!jo.isNull("supplier")){
						// The nested supplier object is flattened into companyName and supplierId
						// on the same OrderSuccess.
						JSONObject joSupplier = jo.getJSONObject("supplier");
						if(!joSupplier.isNull("companyName")){
							success.setCompanyName(joSupplier.getString("companyName"));
						}
						if(!joSupplier.isNull("id")){
							success.setSupplierId(joSupplier.getString("id"));
						}
					}
					data.add(success);
				}
			}
		return data;
	}
	/**
	 * 生成订单数据
	 * @param shoppingCartItermList
	 * @return
	 */
	private List<HashMap<String, Object>> getShoppingCartItem(List<ShoppingCartIterm> shoppingCartItermList) {
		List<HashMap<String, Object>> scList = new ArrayList<HashMap<String,Object>>();
		// A null item list throws NullPointerException, and an empty one yields an empty list.
		for(ShoppingCartIterm shopItem : shoppingCartItermList){
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Numeric payment method and delivery type are sent as strings through concatenation
			// with "".
			hashMap.put("paymentMethod", shopItem.getPaymentMethod()+"");
			hashMap.put("deliveryType", shopItem.getDeliveryType()+"");
			hashMap.put("deliveryTime", shopItem.getDeliveryTime());
			// For delivery type 1 the address is put as null, which Gson's default skips, so the
			// key is left out of the JSON.
			if(shopItem.getDeliveryType() == 1){
				hashMap.put("address", null);
			}  else{
				hashMap.put("address", shopItem.getAddress());
			}
			hashMap.put("supplier", shopItem.getSupplier());
			hashMap.put("supplierTotalPrice", shopItem.getTotalAmount());
			
			//应付金额 = 总金额 - 优惠券面值；代金券面值不小于总金额时为0
			double zhezhangheMonty = 0;
			
			// With the isDaiJin flag the amount is floored at zero: total 30 with coupon 50 gives
			// 0, and total 80 with coupon 50 passes 80 and 50 to Operation.sub.
			if(shopItem.isDaiJin()){
				if(shopItem.getTotalAmount()>shopItem.getCouponAmount()){
					zhezhangheMonty = Operation.sub(shopItem.getTotalAmount(),shopItem.getCouponAmount());
				}else{
					zhezhangheMonty = 0;
				}
			}else{
				// Without the flag the coupon amount goes to Operation.sub with no zero floor.
				zhezhangheMonty = Operation.sub(shopItem.getTotalAmount(),shopItem.getCouponAmount());
			}
			
			double supplierShippingMoney = shopItem.getYunfei();
			
			// supplierPayPrice combines the freight from getYunfei with the discounted amount
			// through Operation.add, for example freight 10 and a discounted 30.
			hashMap.put("supplierPayPrice", Operation.add(supplierShippingMoney, zhezhangheMonty));
			
			// A null coupon gives an empty map, which Gson writes as {} rather than omitting the
			// key.
			hashMap.put("mycoupon", getMyCoupon(shopItem.getMycoupon()));
			hashMap.put("customerNote", shopItem.getCustomerNote());
			hashMap.put("products", getProduct(shopItem.getProducts()));
			
			scList.add(hashMap);
		}
		return scList;
	}
	/**
	 * 优惠券转换为提交数据
	 * @param mycoupon
	 * @return
	 */
	private HashMap<String, Object> getMyCoupon(MyCoupon mycoupon) {
		HashMap<String, Object> couMap = new HashMap<String, Object>();
		// Copies the coupon fields one by one, so a new field on MyCoupon is not sent unless a
		// line is added here.
		if(mycoupon != null){
			couMap.put("id", mycoupon.getId());
			couMap.put("discountPercent", mycoupon.getDiscountPercent());
			couMap.put("minusAmount", mycoupon.getMinusAmount());
			couMap.put("validEndTime", mycoupon.getValidEndTime());
			couMap.put("vouchersValue", mycoupon.getVouchersValue());
			couMap.put("description", mycoupon.getDescription());
			couMap.put("upAmount", mycoupon.getUpAmount());
			couMap.put("companyName", mycoupon.getCompanyName());
			couMap.put("supplierId", mycoupon.getSupplierId());
			couMap.put("couponType", mycoupon.getCouponType());
			couMap.put("code", mycoupon.getCode());
			couMap.put("validBeginTime", mycoupon.getValidBeginTime());
		}
		return couMap;
	}
	
	/**
	 * 商品列表转换为提交数据
	 * @param products
	 * @return
	 */
	private List<HashMap<String, Object>> getProduct(List<Product> products) {
		List<HashMap<String, Object>> productList = new ArrayList<HashMap<String,Object>>();
		// A null products list throws NullPointerException.
		for(Product p : products){
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// buyNum goes out as a string, while the other product fields keep the types their
			// getters return.
			hashMap.put("buyNum", p.getNum()+"");
			hashMap.put("id", p.getId());
			hashMap.put("pprice", p.getPprice());
			hashMap.put("pname", p.getPname());
			hashMap.put("memberPrice", p.getMemberPrice());
			productList.add(hashMap);
		}
		return productList;
	}
	
	
	/**
	 * 余额支付
	 * @param data 所有订单
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public boolean BalancePay(List<OrderSuccess> data) throws Exception,IOException {
		Log.i(TAG, "提交订单");
		HashMap<String,Object> orderMap = new HashMap<String, Object>();
		// bigordersId comes from the static SmartComApplication.allPayId, not from data, so
		// whatever value it holds at call time is sent.
		orderMap.put("bigordersId", SmartComApplication.allPayId);
		// mergeType is fixed to "2".
		orderMap.put("mergeType", "2");
		List<String> idList = new ArrayList<String>();
		double money = 0;
		for(int i=0; i<data.size(); i++){
			idList.add(data.get(i).getId());
			// The totals of all orders are accumulated through Operation.add, starting from 0.
			money = Operation.add(money, data.get(i).getTotalAmount());
		}
		orderMap.put("idList", idList);
		// The sum is sent as a string by concatenation: a double sum of 20 becomes "20.0".
		orderMap.put("paymentAmount", money+"");
		
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+"mobile/order!callBackBalancePay.action";
		Gson gson = new Gson();
		String jsonStr = gson.toJson(orderMap);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		String temp = URLEncoder.encode(jsonStr, "UTF-8");
		temp = URLEncoder.encode(temp, "UTF-8");
		paramPairs.add(new BasicNameValuePair("orderJson",temp));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs, "UTF-8");
		post.setEntity(entitydata);
		HttpResponse response = httpClient.execute(post);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						// Returns at once on success; 440 then covers non-200, a missing body and
						// an empty errorCode.
						return true;
					} else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 个人流水记录
	 * @param bigOrderId 订单编号
	 * @param balancePaymentMoney 余额支付金额
	 * @param thirdPartyPaymentMoney 三方支付金额
	 * @param bstatus 流水类型
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public boolean FlowingWaterPay(String bigOrderId, double balancePaymentMoney, double thirdPartyPaymentMoney, String bstatus) throws Exception,IOException {
		Log.i(TAG, "提交订单");
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+"mobile/order!personalFlowingWater.action";
		
		// All values are strings, so the doubles are converted by concatenation.
		Map<String, String> data = new HashMap<String, String>();
		data.put("bigOrderId", bigOrderId);
		// Double-to-string conversion switches to exponent form from ten million up: 10000000.0 is
		// sent as "1.0E7".
		data.put("balancePaymentMoney", balancePaymentMoney+"");
		data.put("thirdPartyPaymentMoney", thirdPartyPaymentMoney+"");
		data.put("bstatus", bstatus);
		
		Gson gson = new Gson();
		String jsonStr = gson.toJson(data);
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		String temp = URLEncoder.encode(jsonStr, "UTF-8");
		temp = URLEncoder.encode(temp, "UTF-8");
		// Sent under orderJson with the same double pre-encoding as the other POST methods.
		paramPairs.add(new BasicNameValuePair("orderJson",temp));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs, "UTF-8");
		post.setEntity(entitydata);
		HttpResponse response = httpClient.execute(post);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						return true;
					} else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 创建招商订单获取订单编号
	 * @param allPayId 订单ID
	 * @param customerId 用户ID
	 * @param choseCityCode 城市
	 * @return
	 * @throws Exception
	 */
	public CmbOrder cmbPayOrder(String allPayId, String customerId, String choseCityCode) throws Exception {
		CmbOrder cmbOrder = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		// The three arguments are appended to the query string exactly as given, with no encoding
		// here, unlike the POST bodies.
		String httpUrl = SmartComApplication.serverPath+"mobile/loadCmbOrderCodeAction!loadCmbCode.action?cityCode="+choseCityCode+"&customerId="+customerId+"&bigorderId="+allPayId;
		Log.i(TAG, "HttpUrl="+httpUrl);
		// Uses GET, so the parameters travel in the URL rather than in a form body.
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串"+json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						// A CmbOrder is created whenever success is reported, even if neither
						// field is present, so a non-null result can still hold unset values.
						cmbOrder = new CmbOrder();
						if(!jo.isNull("cmbOrderCode")){
							cmbOrder.setCmbOrderCode(jo.getString("cmbOrderCode"));
						}
						if(!jo.isNull("cmborderId")){
							cmbOrder.setCmborderId(jo.getString("cmborderId"));
						}
					} else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return cmbOrder;
	}
	
	/**
	 * 根据招商订单Id取消招商订单
	 * @param cmborderId 招商订单Id
	 * @return
	 * @throws Exception
	 */
	public boolean cancelCmbPayOrder(String cmborderId) throws Exception {
		boolean isOk = false;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		// The id is appended to the query as given.
		String httpUrl = SmartComApplication.serverPath+"mobile/loadCmbOrderCodeAction!cancelById.action?cmborderId="+cmborderId;
		Log.i(TAG, "HttpUrl="+httpUrl);
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串"+json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						
						isOk = true;
					} else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return isOk;
	}
	
	/**
	 * 请求招商支付返回地址
	 * @param back_cmb_url 返回地址
	 * @return
	 * @throws Exception
	 */
	public boolean backCmbPayOrder(String back_cmb_url) throws Exception {
		boolean isOk = false;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		// The caller supplies the full URL; serverPath is not prefixed here.
		String httpUrl = back_cmb_url;
		Log.i(TAG, "HttpUrl="+httpUrl);
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串"+json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					// Only success gives true; other codes throw, and a non-200 status or an empty
					// code gives false.
					if(errorCode.equals("success")){
						
						isOk = true;
					} else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return isOk;
	}
	
	/**
	 * 获取支付方式
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<PayMethod> loadPayType(int type) throws Exception,IOException {
		List<PayMethod> data = null;
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		// The integer type goes into the operatorType query parameter.
		String httpUrl = SmartComApplication.serverPath+"mobile/order!loadPayType?operatorType="+type;
		Log.i(TAG, "HttpUrl="+httpUrl);
		HttpGet request = new HttpGet(httpUrl);
		HttpResponse response = httpClient.execute(request);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串"+json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						  if(!jo.isNull("operatorspaytypeList")){
							  // Parsing of the pay-method array is handed to
							  // JsonPase.getPayMethod; without operatorspaytypeList the result
							  // stays null.
							  data = JsonPase.getPayMethod(jo.getJSONArray("operatorspaytypeList"));
						  }
					} else{
						throw new Exception(errorCode);
					}
				}
			}
		}
		return data;
	}
	
	/**
	 * 获取优惠后金额
	 * @return
	 * @throws Exception
	 * @throws IOException
	 */
	public List<GradeList> getRebate(String customerId, List<String> ids, List<Double> spending) throws Exception,IOException {
		Log.i(TAG, "提交订单");
		List<GradeList> data = null;
		HashMap<String,Object> orderMap = new HashMap<String, Object>();
		orderMap.put("customerId", customerId);
		orderMap.put("supplierIds", ids);
		orderMap.put("spending", spending);
		HttpClient httpClient = SmartHttpClient.getHttpClient();
		String httpUrl = SmartComApplication.serverPath+"mobile/grade!getGradesByCustomer.action";
		Log.i(TAG, "HttpUrl="+httpUrl);
		Gson gson = new Gson();
		HttpPost post = new HttpPost(httpUrl);
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		// Unlike the other POST methods, these three form fields are sent without extra
		// pre-encoding, and the two lists go as JSON arrays.
		paramPairs.add(new BasicNameValuePair("customerId",customerId));
		// Gson writes ids as a JSON array of strings, for example ["a","b"].
		paramPairs.add(new BasicNameValuePair("supplierIds",gson.toJson(ids)));
		// spending goes as a JSON array of numbers, parallel to the supplier ids in the same
		// order.
		paramPairs.add(new BasicNameValuePair("spending",gson.toJson(spending)));
		UrlEncodedFormEntity entitydata = new UrlEncodedFormEntity(paramPairs, "UTF-8");
		post.setEntity(entitydata);
		Log.i(TAG, entitydata.toString());
		HttpResponse response = httpClient.execute(post);
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			HttpEntity entity = response.getEntity();
			if(entity != null){
				String json = EntityUtils.toString(entity);
				Log.i(TAG, "======获取响应json字符串"+json);
				JSONObject jo = new JSONObject(json);
				String errorCode = jo.getString("errorCode");
				if(!TextUtils.isEmpty(errorCode)){
					if(errorCode.equals("success")){
						  if(!jo.isNull("gradelist")){
							  // Parsing is handed to JsonPase.preaseGradelist; a success without
							  // gradelist leaves null.
							  data = JsonPase.preaseGradelist(jo.getJSONArray("gradelist"));
						  }
					} else if(!errorCode.equals("empty")){
						throw new Exception(errorCode);
					}
				}
			}
		}
		return data;
	}
}
