/*
 * Lists UnicomOffice entries by name and, when a row is tapped, loads that office in the
 * background before opening UnicomDetailActivity. The intent carries no extras, so the loaded
 * office is passed only through the static SmartComApplication.office. LoadListener shows
 * loadingDialog while the task runs and closes it through loadingHandler when the task finishes.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.UnicomOffice;
import com.jalvilio.mobile.service.LianTongService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.view.UnicomDetailActivity;

import java.util.List;

public class UnicomAdapter extends BaseAdapter {
	private Context context;
	private List<UnicomOffice> data;
	private LianTongService service;
	private LoadingDialog loadingDialog;

	public UnicomAdapter(List<UnicomOffice> data, Context context,
			LianTongService service) {
		this.loadingDialog = new LoadingDialog(context);
		this.data = data;
		this.context = context;
		this.service = service;
	}

	/**
	 * Accepts null, in which case getCount reports zero rows.
	 */
	public void setData(List<UnicomOffice> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView through ViewHolder but sets a new click listener each time, so a recycled
	 * row opens the office it now shows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UnicomOffice office = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item,
					null);
			holder.txt = (TextView) convertView.findViewById(R.id.txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt.setText(office.getUoName());
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network only a notice is shown and no task starts.
				if (!NetWorkUtil.isNetworkAvailable(context)) {
					ToastUtil.showNetWork(context);
				} else {
					final LoadTask loadTask = new LoadTask();
					TaskParams param = new TaskParams();
					param.put("id", office.getId());
					loadTask.setListener(LoadListener);
					loadTask.execute(param);
				}
			}
		});
		return convertView;
	}

	/**
	 * One listener shared by all load tasks.
	 */
	private TaskListener LoadListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoadListener";
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			// On FAILED the dialog is closed and LoadTask.msg is shown when it is not empty.
			if (result == TaskResult.OK) {
				Intent intent = new Intent(context, UnicomDetailActivity.class);
				context.startActivity(intent);
			} else if (task instanceof LoadTask) {
				String msg = ((LoadTask) task).getMsg();
				if (msg != null && msg.length() > 0) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Bound to the Looper of the thread that builds the adapter; any message closes the dialog if
	 * it is showing.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * Stores the loaded office globally. A null office gives FAILED with msg still empty, so no
	 * toast appears, while an exception's message, which may be null, becomes msg.
	 */
	private class LoadTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result = TaskResult.OK;
			try {
				String id = param.getString("id");
				SmartComApplication.office = service.loadOffice(id);
				if (SmartComApplication.office == null) {
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	final class ViewHolder {
		TextView txt;
	}

}
