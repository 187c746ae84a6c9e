/*
 * Shows the signed-in customer's account balance history as a paged list with a tap-to-load-more
 * footer. onCreate reads the customer id, and init builds the list, footer and adapter and starts
 * the first load. loadData runs a LoadTask in the background, which fetches one page of PAGE_SIZE
 * entries for page PAGE_NUM into the shared field backData. loadListener then reads backData on
 * completion, adds entries whose id is not yet shown to mData, decides whether more pages remain,
 * advances PAGE_NUM and hands mData to the adapter. Each footer tap repeats this for the next
 * page.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.BiLLFlow;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的—账户余额
 */
public class MyZhangHActivity extends Activity {

	Context mContext;
	PersonalService personalService;
	ListView mListView;
	ProgressBar mProgressBar;
	TextView mTitleTV;
	/**
	 * Customer id read in onCreate; when it is null or empty, init never runs, so no views are
	 * bound and nothing loads.
	 */
	String key;

	ZHAdapter mAdapter;
	private List<BiLLFlow> mData;
	private TextView loadMore;
	final int PAGE_SIZE = 20; // 每页的条目数
	int PAGE_NUM = 1; // 下一次要加载的页码
	private LoadingDialog loadingDialog;
	/**
	 * Written by LoadTask in the background and read by loadListener in onPostExecute, so each
	 * load overwrites the previous page.
	 */
	private List<BiLLFlow> backData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhanghu);
		mContext = this;
		loadingDialog = new LoadingDialog(mContext,"加载更多");
		personalService = new PersonalService(this);
		key = SmartComApplication.customer.getId();
		if (key != null && !"".equals(key)) {
			init(); // 初始化
		}
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.list);
		mProgressBar = (ProgressBar) findViewById(R.id.loading);

		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		View footer_view = getLayoutInflater().inflate(
				R.layout.order_footer_view, null);
		loadMore = (TextView) footer_view
				.findViewById(R.id.order_list_footer_loading_text);
		mListView.addFooterView(footer_view);
		// 初始化adapter
		mAdapter = new ZHAdapter(mData);
		mListView.setAdapter(mAdapter);
		// The progress bar replaces the list until the first onPostExecute hides it, whether the
		// load succeeds or fails.
		setMyProgressBarVisible(true);
		loadData();

		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	/**
	 * Without a network only a toast is shown; PAGE_NUM and the footer state are left unchanged.
	 */
	private void loadData() {
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			TaskParams params = new TaskParams();
			LoadTask task = new LoadTask();
			task.setListener(loadListener);
			task.execute(params);
		} else {
			ToastUtil.showNetWork(mContext);
		}
	}

	private class ZHAdapter extends BaseAdapter {
		private List<BiLLFlow> data; // 数据

		private LayoutInflater inflater;
		private String ZFSB = "订单支付失败";
		private String YUEpay = "账户余额支付";
		private String ALIpay = "支付宝支付";
		private String UPpay = "银联支付";
		private String CMBpay = "招商银行支付";
		private String YAOQzc = "邀请用户注册";
		private String XTcz = "系统充值 ";
		private String XTzs = "系统赠送";
		private String TKua = "订单退款";

		public ZHAdapter(List<BiLLFlow> data) {
			this.data = data;
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * mData is the same list on every call after the first, so this mainly triggers a redraw.
		 */
		public void setData(List<BiLLFlow> data) {
			this.data = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public BiLLFlow getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView time;
			public TextView txt;
			public TextView tips;
			public TextView money;
		}

		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			ViewHolder holder;
			final BiLLFlow flow = getItem(position);
			if (cView == null) {
				holder = new ViewHolder();
				cView = inflater.inflate(R.layout.a_zhanghu_item, null);
				holder.time = (TextView) cView.findViewById(R.id.time);
				holder.txt = (TextView) cView.findViewById(R.id.txt);
				holder.tips = (TextView) cView.findViewById(R.id.tips);
				holder.money = (TextView) cView.findViewById(R.id.money);
				cView.setTag(holder);
			} else {
				holder = (ViewHolder) cView.getTag();
			}
			holder.time.setText(flow.getTimeCreated() == null ? ""
					: CodeFromat.msgTime(flow.getTimeCreated()));
			String type = flow.getPaymentTypeId();
			// Bstatus picks the label and sign: 1 is a balance payment shown with "-", while 2, 5,
			// 6 and 7 are credits shown with "+"; for 4 the payment type code picks the label and
			// the amount is always shown with "-".
			int key = flow.getBstatus();
			if (key == 1) {
				holder.txt.setText(YUEpay);
				holder.tips.setText("交易成功");
				holder.money
						.setText("-" + Operation.doubleToStr(flow.getMoney()));
			} else if (key == 2) {
				holder.txt.setText(TKua);
				holder.tips.setText("交易成功");
				holder.money
						.setText("+" + Operation.doubleToStr(flow.getMoney()));
			} else if (key == 5) {
				holder.txt.setText(YAOQzc);
				holder.tips.setText("交易成功");
				holder.money
						.setText("+" + Operation.doubleToStr(flow.getMoney()));
			} else if (key == 6) {
				holder.txt.setText(XTcz);
				holder.tips.setText("交易成功");
				holder.money
						.setText("+" + Operation.doubleToStr(flow.getMoney()));
			} else if (key == 7) {
				holder.txt.setText(XTzs);
				holder.tips.setText("交易成功");
				holder.money
						.setText("+" + Operation.doubleToStr(flow.getMoney()));
			} else if (key == 4) {
				if (type.equals("001")) {// 支付宝
					holder.txt.setText(ALIpay);
					holder.tips.setText("交易成功");
				} else if (type.equals("002")) {// 余额支付
					holder.txt.setText(YUEpay);
					holder.tips.setText("交易成功");
				} else if (type.equals("005")) {// 银联在线支付
					holder.txt.setText(UPpay);
					holder.tips.setText("交易成功");
				} else if (type.equals("007")) {// 招商银行支付
					holder.txt.setText(CMBpay);
					holder.tips.setText("交易成功");
				} else if (type.equals("004")) {// 订单支付失败
					holder.txt.setText(ZFSB);
					holder.tips.setText("交易失败");
				} else {// 其他类型
					holder.txt.setText("");
					holder.tips.setText("");
				}
				holder.money
						.setText("-" + Operation.doubleToStr(flow.getMoney()));
			}
			return cView;
		}
	}

	/**
	 * The listener reads failed and msg after the task ends to choose between the error path and
	 * the merge path.
	 */
	public class LoadTask extends GenericTask {
		private String msg = "加载失败";
		private boolean failed;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
			// backData is cleared first so that a failed call leaves it null. The listener then
			// shows the error and enables the footer again.
			backData = null;
			// PAGE_SIZE and the current PAGE_NUM are read when the task runs, so the page
			// requested is the one set by the previous successful load.
			backData = personalService.loadBiLLFlow(PAGE_SIZE, PAGE_NUM, SmartComApplication.customer.getId());
			}catch (Exception e) {
				// A failure still returns OK but is marked as failed, and the listener shows the
				// message.
				failed = true;
				msg = e.getMessage();
				// onProgressUpdate in loadListener is empty, so the failure is reported only in
				// onPostExecute.
				publishProgress(msg);
				return TaskResult.OK;
			}
			return TaskResult.OK;
		}
	}
	/**
	 * Dismisses loadingDialog on any message it receives, if the dialog is showing.
	 */
	private Handler loadingHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

	};

	private TaskListener loadListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "load";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// The footer is disabled while a load runs, so repeated taps cannot start overlapping
			// loads.
			loadMore.setText("正在加载...");
			loadMore.setEnabled(false);
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			setMyProgressBarVisible(false);
			// On failure PAGE_NUM is not advanced, so the next tap requests the same page again.
			if (((LoadTask) task).failed) {
				Toast.makeText(mContext, ((LoadTask) task).getMsg(), Toast.LENGTH_SHORT).show();
				loadMore.setText("点击查看更多");
				loadMore.setEnabled(true);
				return;
			}
			if (result == TaskResult.OK) {
				// An empty or null page ends paging: the footer shows "已无更多" and stays disabled.
				if(backData==null||backData.size()==0){
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}else{
					// size starts as the number of entries fetched and drops by one for each entry
					// whose id is already in mData.
					int size = backData.size();// 后台传过来的值
					if (mData == null || mData.size() == 0) {
						mData = new ArrayList<BiLLFlow>();
						mData.addAll(backData);
					} else {
						// Each fetched entry is compared by id with every shown entry; matches are
						// skipped and the rest are appended in server order.
						for (int i = 0; i < backData.size(); i++) {// backData
							boolean key = false;
							for (int m = 0; m < mData.size(); m++) {// mData
								String id_key = mData.get(m).getId();
								if (backData.get(i).getId().equals(id_key)) {
									size--;
									key = true;
									break;
								} else {
									key = false;
								}
							}
							if(!key){
								mData.add(backData.get(i));
							}

						}
					}
					// For example, 20 fetched entries with 3 already shown leave size 17, which
					// ends paging; 20 new entries leave size 20, so PAGE_NUM advances; a page made
					// only of duplicates leaves size 0, which also advances PAGE_NUM.
					if (size > 0 && size < PAGE_SIZE) {
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					} else {
						PAGE_NUM++;
						loadMore.setText("点击查看更多");
						loadMore.setEnabled(true);
					}
					mAdapter.setData(mData);
				}
			}

		};

	};

	/**
	 * True shows only the progress bar and false shows only the list, so the two views never
	 * appear together.
	 */
	private void setMyProgressBarVisible(boolean flag) {
		if (flag) {
			mListView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
