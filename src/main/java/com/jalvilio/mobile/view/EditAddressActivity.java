/*
 * Lets the user edit or delete one delivery address that the caller passes in the intent as
 * "current_address", together with its index "pos" in SmartComApplication.customerAddresses.
 * onCreate reads both extras, builds the views and fills the three fields from the address. Save
 * checks the fields and then runs SaveAddressTask, which sends the customer id, the address id and
 * the edited strings through PersonalService.updateAddress. Delete runs DeleteAddressTask with the
 * address id. Each listener shows the loading dialog before the work and dismisses it through
 * loadingHandler afterwards; on success it updates or removes the shared list entry at pos and
 * closes the screen.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 编辑我的收货地址
 */
public class EditAddressActivity extends Activity{
	private final static String TAG="编辑我的收货地址";
	private PersonalService personalService;
	private Context mContext;
	private EditText nameEt,telphoneEt,addressEt;
	private Button delete,save;
	private LoadingDialog loadingDialog;
	private Address address;
	/**
	 * Hold the values the save task sends and the save listener copies into the shared list.
	 * save() overwrites them from the fields right before each task starts, so the background
	 * thread reads what the user typed.
	 */
	private String nameStr="",telphoneStr="",addressStr="";
	/**
	 * Stays -1 when the intent has no "pos"; both success handlers then skip the shared list and
	 * leave the screen open.
	 */
	private int pos=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_edit_address);
		mContext=this;
		loadingDialog=new LoadingDialog(mContext);
		personalService=new PersonalService(mContext);
		// Null when the extra is absent; setData then leaves the fields and the strings empty.
		address=(Address)getIntent().getSerializableExtra("current_address");
		pos=getIntent().getIntExtra("pos", -1);
		init();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		delete=(Button)findViewById(R.id.delete);
		save=(Button)findViewById(R.id.save);
		nameEt=(EditText)findViewById(R.id.name);
		telphoneEt=(EditText)findViewById(R.id.telphone);
		addressEt=(EditText)findViewById(R.id.address);
		
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
				
			}
		});
		
		setData();
	}
	private void setData() {
		if (address!=null) {
			nameStr=address.getCustomerName();
			telphoneStr=address.getTelephone();
			addressStr=address.getCustomerAddress();
			nameEt.setText(address.getCustomerName());
			telphoneEt.setText(address.getTelephone());
			addressEt.setText(address.getCustomerAddress());
		}
	}

	/**
	 * Checks name, phone and address in that order and shows a toast only for the first empty one.
	 * The request starts only when all three are filled and a network is available.
	 */
	protected void save() {
		nameStr=nameEt.getText().toString();
		telphoneStr=telphoneEt.getText().toString();
		addressStr=addressEt.getText().toString();
		
		if (AuthInputUtil.empty(nameStr)) {
			ToastUtil.showToast(mContext, "请输入收件人名字");
		}else if (AuthInputUtil.empty(telphoneStr)) {
			ToastUtil.showToast(mContext, "请输入您的联系方式");
		}else if (AuthInputUtil.empty(addressStr)) {
			ToastUtil.showToast(mContext, "请输入地址");
		}else{
			
			if (!NetWorkUtil.isNetworkAvailable(mContext)) {
				ToastUtil.showNetWork(mContext);
			}else{
				SaveAddressTask task = new SaveAddressTask();
				task.setListener(saveAddressListener);
				// Left empty because SaveAddressTask reads the address and the strings straight
				// from the activity.
				TaskParams params = new TaskParams();
				task.execute(params);
			}	
		}
		
		
	}

	protected void delete() {
		if (!NetWorkUtil.isNetworkAvailable(mContext)) {
			ToastUtil.showNetWork(mContext);
		}else{
			DeleteAddressTask task = new DeleteAddressTask();
			task.setListener(deleteAddressListener);
			TaskParams params = new TaskParams();
			// The id travels in TaskParams, and DeleteAddressTask reads it back with
			// getString("id").
			params.put("id", address.getId());
			task.execute(params);
		}	
	}

	/**
	 * Overriding dispatchMessage makes every message dismiss the dialog on the handler's thread,
	 * whatever its what value; the listeners send 1.
	 */
	private Handler loadingHandler=new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			if(loadingDialog!=null&&loadingDialog.isShowing()){
			  loadingDialog.dismiss();
			}
		}
	};
	private TaskListener deleteAddressListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "deleteAddressListener";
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
			// The dismissal is queued before the result is checked, so the dialog goes away on
			// success and on failure alike.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				//删除成功
				if (pos!=-1) {
					// Removing by index shifts later entries down, so pos must still match the
					// entry this screen was opened for.
					SmartComApplication.customerAddresses.remove(pos);
					finish();
				}
			} else {
				// Empty when the service returned false without throwing; otherwise it holds the
				// exception's message.
				String msg = ((DeleteAddressTask) task).getMsg();
				// "10000": 登录失效，自动重新登录
				if ("10000".equals(msg)) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				} else {
					TaskFeedback.getInstance(1,
							mContext).failed(msg);
				}
			}

		}
	};
	
	private TaskListener saveAddressListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "saveAddressListener";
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
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				//保存成功
				if (pos!=-1) {
					// These are the same three strings the task sent, so the cached entry matches
					// what the server was asked to store.
					SmartComApplication.customerAddresses.get(pos).setCustomerAddress(addressStr);
					SmartComApplication.customerAddresses.get(pos).setCustomerName(nameStr);
					SmartComApplication.customerAddresses.get(pos).setTelephone(telphoneStr);
					finish();
				}
			} else {
				String msg = ((SaveAddressTask) task).getMsg();
				// "10000": 登录失效，自动重新登录
				if ("10000".equals(msg)) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				} else {
					TaskFeedback.getInstance(1,
							mContext).failed(msg);
				}
			}

		}
	};
	
	
	/**
	 * Yields OK only when deleteAddress returns true. An exception is stored in msg, published as
	 * progress (which the listener ignores) and turned into FAILED.
	 */
	private class DeleteAddressTask extends GenericTask {
		private String msg = "";
		public String getMsg() {
			return msg;
		}

		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			boolean isOk = false;
			try {
				String id=param.getString("id");
				isOk = personalService.deleteAddress(id);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}

			return isOk ? TaskResult.OK : TaskResult.FAILED;
		}
	}
	
	private class SaveAddressTask extends GenericTask {
		private String msg = "";
		public String getMsg() {
			return msg;
		}

		protected TaskResult _doInBackground(TaskParams... params) {
			boolean isOk = false;
			try {
				// Runs off the UI thread and reads address, nameStr, telphoneStr and addressStr
				// from the activity; all of them were set before execute was called.
				isOk = personalService.updateAddress(SmartComApplication.customer.getId(), address.getId(), nameStr, telphoneStr, addressStr);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}

			return isOk ? TaskResult.OK : TaskResult.FAILED;
		}
	}
}
