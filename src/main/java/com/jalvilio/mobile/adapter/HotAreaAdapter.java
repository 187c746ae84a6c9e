/*
 * Shows a list of areas the user can follow, each row holding the area name and a button that
 * reads either "取消关注" (unfollow) or "关注" (follow), depending on whether the area id is in the
 * application-wide set SmartComApplication.hotAreaIdCustomers. A click on that button runs either
 * CancelDefaultTask or SetDefaultTask through BDLocationService. A successful task adds the id to
 * or removes it from that shared set. The matching listener then closes its loading dialog through
 * a Handler and refreshes the list, so getView re-reads the set and flips the button label.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.ui.CustomDialog;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;

import java.util.List;

/**
 * 可关注的社区
 * 
 */
public class HotAreaAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports 0, but getItem assumes it is non-null.
	 */
	private List<HotArea> list;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * -1 highlights no row because positions start at 0; setSelected does not call
	 * notifyDataSetChanged, so a new value shows only on the next getView.
	 */
	private int selected=-1;
	private BDLocationService bdLocationService;
	/**
	 * Both loading dialogs are built once in the constructor and reused for every request: they
	 * are shown in onPreExecute and dismissed through the handlers below.
	 */
	private LoadingDialog favDialog;
	private LoadingDialog canleFavDialog;
	/**
	 * Dismisses on any message, whatever its what value; new Handler() binds to the looper of the
	 * thread that builds the adapter, so the dismissal runs on that thread.
	 */
	private Handler favHandler=new Handler(){
		public void dispatchMessage(Message msg) {
			if(favDialog!=null&&favDialog.isShowing())
			{
				favDialog.dismiss();
			}

		};
	};
	private Handler canlefacHandler=new Handler(){
		public void dispatchMessage(Message msg) {
			if(canleFavDialog!=null&&canleFavDialog.isShowing())
			{
				canleFavDialog.dismiss();
			}

		};
	};
	public HotAreaAdapter(List<HotArea> list, Context context) {
		this.list = list;
		this.mContext = context;
		mInflater=LayoutInflater.from(mContext);
		// A single service instance is shared by both task classes.
		bdLocationService= new BDLocationService (mContext);
		canleFavDialog= new LoadingDialog(mContext, "取消关注...");
		favDialog= new LoadingDialog(mContext, "关注...");
	}
	
	public void notifyData(){
		notifyDataSetChanged();
	}
	
	public void setList(List<HotArea> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HotArea getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HotArea area = getItem(position);
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.smart_menu_item, null);
			holder.nameTxt=(TextView) convertView.findViewById(R.id.menu_item_tv);
			holder.btn=(Button) convertView.findViewById(R.id.menu_item_Btn);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// Both branches are needed because a recycled row keeps the background it had for its
		// previous position.
		if (selected==position) {
			convertView.setBackgroundResource(R.color.main_menu_item_selector_color);
		}else {
			convertView.setBackgroundColor(0);
		}
		holder.nameTxt.setText(area.getAreaName());
		// The label comes from the shared set, which the tasks update; after notifyData, this line
		// runs again and the label flips.
		if(SmartComApplication.hotAreaIdCustomers.contains(area.getId())){
			holder.btn.setText("取消关注");
		}else{
			holder.btn.setText("关注");
		}
		
		// The listener is set again on every bind so that the captured area belongs to this
		// position, not to the row this recycled view showed before.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The action is chosen from the button text, not from the set, so these literals
				// must match the ones set above.
				String key=((Button)v).getText().toString();
				// Without a logged-in customer, only the login prompt is shown and no task starts.
				if(SmartComApplication.customer!=null){
					if("取消关注".equals(key)){
						// Unfollowing starts at once, whereas following first asks for
						// confirmation.
						CancelDefaultTask cancelDefaultTask= new CancelDefaultTask();
						TaskParams params= new TaskParams();
						params.put("id", area.getId());
						cancelDefaultTask.setListener(cancelDefaultListener);
						cancelDefaultTask.execute(params);
					}else if("关注".equals(key)){
						CustomDialog.Builder builder=new CustomDialog.Builder(mContext);
						builder.setMessage("关注该社区，可自动成为其周边商户会员，获取其优惠。");
						builder.setTitle("提示");
						builder.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The task starts only from the positive button; the
										// negative button just closes the dialog.
										SetDefaultTask setDefaultTask = new SetDefaultTask();
										TaskParams params = new TaskParams();
										params.put("id", area.getId());
										setDefaultTask.setListener(setDefaultListener);
										setDefaultTask.execute(params);
									}
								});

						builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}else {
					DialogUtil.loginShow(mContext);
				}
				
			}
		});
		return convertView;
	}

	private TaskListener setDefaultListener=new TaskAdapter() {

		@Override
		public String getName() {
			return "setDefaultListener";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is dismissed and the list refreshed before the result is checked, so
			// labels are redrawn on failure too.
			favHandler.sendEmptyMessage(1);
			notifyData();
			if(result==TaskResult.OK){
				TaskFeedback.getInstance(1, mContext).success("");
			}else{
				// A message equal to "10000" triggers an automatic login instead of a failure
				// toast.
				if ("10000".equals(((SetDefaultTask) task).getMsg())) {
					AutoLoginUtil loginUtil= new AutoLoginUtil(mContext);
					loginUtil.login();
				}else {
					TaskFeedback.getInstance(1, mContext).failed(((SetDefaultTask)task).getMsg());
				}
			}
		};
		@Override
		public void onPreExecute(GenericTask task) {
			favDialog.show();
		};
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		};
	};
	private TaskListener cancelDefaultListener=new TaskAdapter() {

		@Override
		public String getName() {
			return "cancelDefaultListener";
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			canlefacHandler.sendEmptyMessage(1);
			notifyData();
			if(result==TaskResult.OK){
				TaskFeedback.getInstance(1, mContext).success("");
			}else{
				if ("10000".equals(((CancelDefaultTask) task).getMsg())) {
					AutoLoginUtil loginUtil= new AutoLoginUtil(mContext);
					loginUtil.login();
				}else {
					TaskFeedback.getInstance(1, mContext).failed(((CancelDefaultTask)task).getMsg());
				}
			}
		};
		@Override
		public void onPreExecute(GenericTask task) {
			canleFavDialog.show();
		};
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		};
	};
	
	/**
	 * Calls setDefaultHotArea. On success, the id is added to the shared set before OK is
	 * returned, so the refresh in onPostExecute sees the new state. On failure, msg holds the text
	 * that the listener shows.
	 */
	private class SetDefaultTask extends GenericTask {

		private String msg = "定位失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			publishProgress("正在设置...");
			TaskParams param = params[0];
			TaskResult result;
			try {
				String id = param.getString("id");
				boolean success = bdLocationService.setDefaultHotArea(id);
				if (success) {
					SmartComApplication.hotAreaIdCustomers.add(id);
					result = TaskResult.OK;
				} else {
					msg = "设置失败";
					publishProgress(msg);
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				// The exception text replaces msg and is what the listener passes to failed.
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
	/**
	 * Mirror of SetDefaultTask: it calls cancelDefaultHotArea and, on success, removes the id from
	 * the shared set.
	 */
	private class CancelDefaultTask extends GenericTask {

		private String msg = "取消失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			publishProgress("正在取消...");
			TaskParams param = params[0];
			TaskResult result;
			try {
				String id = param.getString("id");
				boolean success = bdLocationService.cancelDefaultHotArea(id);
				if (success) {
					SmartComApplication.hotAreaIdCustomers.remove(id);
					result = TaskResult.OK;
				} else {
					msg = "取消失败";
					publishProgress(msg);
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}

		
	}
	
	/**
	 * Cached in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		public TextView nameTxt;
		public Button btn;
	}
}
