/*
 * Collects a recipient name, phone and address, checks them, and sends them to the personal
 * service on a background task. The add button's listener checks the fields in order and starts
 * AddressTask only when all of them pass and the network is available. The task builds
 * currentAddress and stores the returned id in addressId. onPostExecute reads both, appends the
 * address to the application-wide customerAddresses list and closes the screen with result code 2.
 * When the request fails, a message of "10000" starts an automatic login; any other message is
 * reported through TaskFeedback.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Address;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 地址添加界面
 */
public class AddaddressActivity extends Activity {

	private EditText nameEdt;
	private EditText phoneEdt;
	private EditText addressEdt;
	private Button addBtn,backBtn;
	private PersonalService personalService;
	private LoadingDialog loadingDialog;
	private Context mContext;
	
	private Address currentAddress;
	
	/**
	 * Dismisses the loading dialog for any message; because dispatchMessage is overridden, the
	 * message's what value is ignored.
	 */
	private Handler loadingHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_add_address);
		personalService = new PersonalService(this);
		mContext = this;
		loadingDialog = new LoadingDialog(this, "正在添加...");		
		initView();
		initListener();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Written by AddressTask on the background thread and read in onPostExecute; null means the
	 * service returned no id.
	 */
	private String addressId = null;
	private void initListener(){
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String name = nameEdt.getText().toString();
					String phone = phoneEdt.getText().toString();
					String address = addressEdt.getText().toString();
					if(AuthInputUtil.empty(name)){
						ToastUtil.showToast(mContext, "请输入收件人名字");
					}else if(name.getBytes("GB18030").length > 20){
						ToastUtil.showToast(mContext, "收件人名字不能超过20个长度");
					}else if(AuthInputUtil.empty(phone)){
						ToastUtil.showToast(mContext, "请输入您的联系方式");
					}else if(phone.getBytes("GB18030").length > 20){
						ToastUtil.showToast(mContext, "联系方式格式不对");
					}else if(AuthInputUtil.empty(address)){
						ToastUtil.showToast(mContext, "请输入地址");
					}else if(address.getBytes("GB18030").length > 50){
						ToastUtil.showToast(mContext, "地址不能超过50个长度");		
					}else{
						// The network is checked only after every field passes, so input messages
						// always come before the network notice.
						if(!NetWorkUtil.isNetworkAvailable(mContext)){
							ToastUtil.showNetWork(mContext);
						}else{
							TaskParams params = new TaskParams();
							AddressTask task = new AddressTask();
							task.setListener(addressListener);
							params.put("name", name);
							params.put("phone", phone);
							params.put("address", address);
							task.execute(params);
						}
					}
				} catch (UnsupportedEncodingException e) {
					// If the charset is unavailable, the click only logs the stack trace and sends
					// no request.
					e.printStackTrace();
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}
	
	/**
	 * 控件初始化
	 */
	private void initView(){
		nameEdt = (EditText) findViewById(R.id.add_name);
		phoneEdt = (EditText) findViewById(R.id.add_phone);
		addressEdt = (EditText) findViewById(R.id.add_address);
		addBtn = (Button) findViewById(R.id.add_btuEnter);
		backBtn = (Button) findViewById(R.id.add_cancle);
	}
	
	//任务事件
	private TaskListener addressListener = new TaskAdapter(){

		@Override
		public String getName() {
			return "addressListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Posted before the branch so that the dialog closes on both success and failure.
			loadingHandler.sendEmptyMessage(1);
			if(result == TaskResult.OK){
				// The list is created on demand so that the first added address has a list to
				// join.
				if(SmartComApplication.customerAddresses == null){
					SmartComApplication.customerAddresses = new ArrayList<Address>();
				}
				currentAddress.setId(addressId);
				SmartComApplication.customerAddresses.add(currentAddress);
				Intent intent = new Intent();
	            // Result code 2 tells the launching activity that an address was added; the intent
	            // carries no extras.
	            setResult(2, intent);
	            finish();	
			}else{
				String msg = ((AddressTask)task).getMsg();
				if("10000".equals(msg)){
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}else{
					TaskFeedback.getInstance(1, mContext).failed(
							((AddressTask)task).getMsg());
				}
			}
		}
	};
	
	/**
	 * 地址数据请求任务
	 */
	private class AddressTask extends GenericTask {
		
		/**
		 * Replaced by the exception message only when the request throws; a null id by itself
		 * leaves it unchanged.
		 */
		private String msg = "";
		
		public String getMsg() {
			return msg;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String name = param.getString("name");
				String phone = param.getString("phone");
				String address = param.getString("address");
				// currentAddress is built before the request so that onPostExecute has an object
				// to store; its id is filled in there from addressId.
				currentAddress = new Address();
				currentAddress.setCustomerAddress(address);
				currentAddress.setCustomerName(name);
				currentAddress.setTelephone(phone);
				// Any exception thrown while reading the customer or calling the service becomes
				// FAILED, with its message kept in msg.
				addressId = personalService.addMyCustomerAddress(name, phone, address,SmartComApplication.customer.getId());
				return addressId == null ? TaskResult.FAILED :TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}

	}
	
}
