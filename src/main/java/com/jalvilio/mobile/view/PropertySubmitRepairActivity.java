/*
 * Lets a user pick repair service items from the application's list, optionally adding a free-text
 * request for the "other" item, and submit them as a property order. onCreate calls init, setDatas
 * and initListener in that order, because the later two use the footer views that init inflates.
 * Clicking a row toggles that Serviceproject's check flag and keeps selectList in step with it,
 * while the footer toggles the separately held "other" item. Submission runs the same network,
 * login and isPropertyOpen checks as the suggestion screen. A SubmitTask then calls
 * PropertyService.submitPropertyOrder in the background, and submitListener closes the screen with
 * result code 2 on success.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Serviceproject;
import com.jalvilio.mobile.service.PropertyService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PropertySubmitRepairActivity extends Activity{
	private Context mContext;
	/**
	 * Stays null if the application's id equals "" when the screen is created; otherwise it takes
	 * that id.
	 */
	private String propertyCompanyId;
	private ListView mListView;
	private ImageView otherCheck;
	private Button submit,back;
	private EditText otherEv;
	private PropertyService propertyService;
	/**
	 * Rows shown by LvAdapter, without the "other" item; null when the application list is null or
	 * empty, so getCount returns 0.
	 */
	private List<Serviceproject> serviceprojects;
	/**
	 * First item named "其他", kept out of the rows and shown through the footer; null when no item
	 * has that name.
	 */
	private Serviceproject otherServiceproject;
	private LvAdapter adapter;
	private View otherView;
	private LayoutInflater mInflater;
	/**
	 * Checked row items, seeded in setDatas and updated on each row click; the "other" item is
	 * never put here, and SubmitTask passes it separately.
	 */
	private List<Serviceproject> selectList = new ArrayList<Serviceproject>();
	private LoadingDialog loadingDialog;
	private Handler loadingHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};
	
	private TaskListener submitListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "submitListener";
		}
		
		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if(result == TaskResult.OK){
				Intent intent = new Intent(mContext,PropertyRepairActivity.class);
				PropertySubmitRepairActivity.this.setResult(2, intent);
				PropertySubmitRepairActivity.this.finish();
			}else{
				// A task message of "10000" starts an automatic login instead of a failure notice.
				if("10000".equals(((SubmitTask) task).getMsg())){
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}else{
					TaskFeedback.getInstance(1,mContext).failed(((SubmitTask) task).getMsg());
				}
			}
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_property_submit_repair);
		mContext  =this;
		mInflater = LayoutInflater.from(mContext);
		loadingDialog = new LoadingDialog(PropertySubmitRepairActivity.this,"提交...");
		propertyService = new PropertyService(mContext);
		String id = SmartComApplication.propertyCompanyId;
		if(!"".equals(id)){
			this.propertyCompanyId = SmartComApplication.propertyCompanyId;
		}
		init();
		setDatas();
		initListener();
	}

	private void initListener() {
		otherView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer is hidden when otherServiceproject is null, so a click here always
				// has an item to toggle.
				if(otherServiceproject.isCheck()){
					otherServiceproject.setCheck(false);
					otherCheck.setImageResource(R.drawable.checkbox_unchecked);
				}else{
					otherServiceproject.setCheck(true);
					otherCheck.setImageResource(R.drawable.checkbox_checked);
				}
				
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String otherStr = otherEv.getText().toString();
				// Text is required only while "other" is checked; with no row checked and "other"
				// unchecked, the order still goes on to the checks below.
				if(otherServiceproject!=null&&otherServiceproject.isCheck()&&(otherStr== null||"".equals(otherStr))){
					ToastUtil.showToast(mContext, "请输入您的其他要求");
				}else{
					if(!NetWorkUtil.isNetworkAvailable(mContext)){
						ToastUtil.showNetWork(mContext);
						return;
					}
					if(SmartComApplication.customer==null){
						DialogUtil.loginShow(mContext);
						return;
					}
					if(1==SmartComApplication.isPropertyOpen){
						ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
						return;
					}
					if(3==SmartComApplication.isPropertyOpen){
						DialogUtil.propertyShow(mContext);
						return;
					}
					// A value other than 1, 2 or 3 matches no branch, so the click does nothing.
					if(2==SmartComApplication.isPropertyOpen){
						TaskParams params = new TaskParams();
						params.put("id", propertyCompanyId);
						// The text is sent even when "other" is unchecked; SubmitTask decides
						// whether to use it.
						params.put("other", otherStr);
						SubmitTask submitTask = new SubmitTask();
						submitTask.setListener(submitListener);
						submitTask.execute(params);
					}
				}
			}
		});
	}

	private void setDatas() {
		// This is the application's own list, so the item below is removed only from a copy of
		// it.
		List<Serviceproject> list = SmartComApplication.serviceprojects;
		// With no items, no adapter is set and serviceprojects stays null, so the list shows
		// nothing besides the hidden footer.
		if(list==null||list.size()==0){
			otherView.setVisibility(View.GONE);
		}else{
			// Only the list is copied: the Serviceproject objects are still shared, so check flags
			// changed on this screen remain on the application's items.
			list = new ArrayList<Serviceproject>(list);
			// the "other" item is shown as the list footer, not as a regular row
			for(int i=0;i<list.size();i++){
				// The loop breaks right after removing by index, so no element is skipped; each
				// item checked here needs a non-null service name.
				if(list.get(i).getServiceName().equals("其他")){
					otherServiceproject = list.get(i);
					list.remove(i);
					break;
				}
			}
			serviceprojects = list;
			// Because the objects are shared, a flag may already be true; such items start in
			// selectList so a later click can remove them.
			for(Serviceproject s : serviceprojects){
				if(s.isCheck()){
					selectList.add(s);
				}
			}
			otherView.setVisibility(otherServiceproject==null?View.GONE:View.VISIBLE);
			if(otherServiceproject!=null&&otherServiceproject.isCheck()){
				otherCheck.setImageResource(R.drawable.checkbox_checked);
			}else{
				otherCheck.setImageResource(R.drawable.checkbox_unchecked);
			}
			adapter = new LvAdapter();
			mListView.setAdapter(adapter);
		}
	}

	private void init() {
		submit = (Button)this.findViewById(R.id.submitRepair_ok);
		back = (Button)this.findViewById(R.id.submitRepair_back);
		mListView = (ListView)this.findViewById(R.id.submitRepair_list);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PropertySubmitRepairActivity.this.finish();
			}
		});
		// The footer is inflated with no parent, so its width is set through AbsListView params;
		// it is added here, before setDatas sets the adapter.
		otherView = this.getLayoutInflater().inflate(R.layout.submit_rapair_item_other, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		otherView.setLayoutParams(params);
		otherCheck = (ImageView)otherView.findViewById(R.id.item_img);
		otherEv = (EditText)otherView.findViewById(R.id.item_Edt);
		mListView.addFooterView(otherView);
	}
	class LvAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return serviceprojects==null?0:serviceprojects.size();
		}
		@Override
		public Serviceproject getItem(int arg0) {
			return serviceprojects.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			final Serviceproject serviceproject = getItem(arg0);
			final ViewHolder holder1;
			// Reuses a recycled row's holder, so findViewById runs only when a row is first
			// inflated.
			if(view ==null){
				holder1 = new ViewHolder();
				view = mInflater.inflate(R.layout.submit_rapair_item, null);
				holder1.checkImg = (ImageView)view.findViewById(R.id.item_img);
				holder1.nameTv = (TextView)view.findViewById(R.id.item_serivceName);
				holder1.feeTv = (TextView)view.findViewById(R.id.item_fee);
				view.setTag(holder1);
			}else{
				holder1 = (ViewHolder)view.getTag();
			}
			final ViewHolder holder = holder1;
			if(serviceproject.isCheck()){
				holder.checkImg.setImageResource(R.drawable.checkbox_checked);
			}else{
				holder.checkImg.setImageResource(R.drawable.checkbox_unchecked);
			}
			holder.nameTv.setText(serviceproject.getServiceName());
			// For example, a fee of 50 and a unit of "/hour" show as "￥50/hour".
			holder.feeTv.setText("￥"+serviceproject.getFee()+serviceproject.getUnit());
			
			// A new listener is set on every bind, so a recycled row toggles the item now at its
			// position and not the one it showed before.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(serviceproject.isCheck()){
						// The item is removed or added in step with its flag, so selectList holds
						// each checked row item once.
						selectList.remove(serviceproject);
						serviceproject.setCheck(false);
						holder.checkImg.setImageResource(R.drawable.checkbox_unchecked);
					}else{
						selectList.add(serviceproject);
						serviceproject.setCheck(true);
						holder.checkImg.setImageResource(R.drawable.checkbox_checked);
					}
				}
			});
			return view;
		}
		final class ViewHolder{
			ImageView checkImg;
			TextView nameTv;
			TextView feeTv;
		}
	}
	
	private class SubmitTask extends GenericTask{
		private String msg = "";
		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result;
			try {
				String id = param.getString("id");
				String other = param.getString("other");
				boolean isOk;
				// The check state is read when the task runs; if "other" is checked, the typed
				// text becomes its description before it is sent with the checked rows.
				if(otherServiceproject!=null&&otherServiceproject.isCheck()){
					otherServiceproject.setDescription(other);
					isOk = propertyService.submitPropertyOrder(id,otherServiceproject,selectList);
				}else{
					isOk = propertyService.submitPropertyOrder(id,null,selectList);
				}
				if(!isOk){
					// When the service returns false, msg becomes "", so TaskFeedback gets an
					// empty message.
					msg = "";
					publishProgress(msg);
					result = TaskResult.FAILED;
				}else{
					result = TaskResult.OK;	
				}
			} catch (Exception e) {
				// Any exception gives FAILED, and its message (possibly null) is compared with
				// "10000" and shown.
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
}
