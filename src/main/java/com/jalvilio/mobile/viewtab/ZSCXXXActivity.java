/*
 * Shows a list of discount entries fetched through SupplierService, each row with a title and a
 * picture sized to the screen width. The list is requested from init during onCreate and again on
 * every onResume. Each request is a background LoadTask whose listener shows a loading dialog,
 * then on success stores the returned list in mDataList for CXXXAdapter or reports the task's
 * message through TaskFeedback. Tapping a row that has a supplier id hands that id to LoadUtil.
 */
package com.jalvilio.mobile.viewtab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Alliancebusinessdis;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.LoadUtil;
import com.jalvilio.mobile.util.LoadingDialog;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ZSCXXXActivity extends Activity {

	private ListView mListView;
	private Context mContext;
	private List<Alliancebusinessdis> mDataList;
	private LoadingDialog loadingDialog;
	private String allianceId;
	private CXXXAdapter adapter;
	private LayoutInflater mInflater;
	private FinalBitmap fb;
    private int scrWidth;
	private int scrHeight;
	private double scale;
	private int height;
	
	private SupplierService mService;
	
	/**
	 * Dismisses the dialog for any message it receives; the listener sends one when a load
	 * finishes.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cxxx_layout);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    scrWidth=wm.getDefaultDisplay().getWidth();
		scrHeight=wm.getDefaultDisplay().getHeight();
		// Picture height is the screen width times this fixed ratio, rounded: a 720-pixel-wide
		// screen gives 720 * 0.5997... = 431.78, so 432 pixels.
		scale = 0.5997001499250375;
		height = (int) Math.round(scrWidth* scale);
		
		mContext = this;
		mService = new SupplierService(mContext);
		
		allianceId = getIntent().getStringExtra("id");
		// The dialog is built on the parent activity's context rather than this one.
		loadingDialog = new LoadingDialog(getParent());
		mInflater = getLayoutInflater();
		fb = FinalBitmap.create(mContext);
		init();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so together with init the list is requested
		// twice on first display, and once more each time the screen comes back to the front.
		loadData();
	}
	
	private void init(){
		mListView = (ListView) findViewById(R.id.list);
		adapter = new CXXXAdapter();
		mListView.setAdapter(adapter);
		loadData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this activity acts on no key itself and reports
		// every key-down as unconsumed.
		return false;
	}
	
private void loadData() {
		
		LoadTask task = new LoadTask();
		TaskParams params = new TaskParams();
		task.setListener(LoadListener);
		// No task is tracked as current, so overlapping loads each apply their own result when
		// they finish.
		task.execute(params);
	}
	
	/*************获取服务商家*********************/
	private class LoadTask extends GenericTask {
		
		private String msg = "";
		private List<Alliancebusinessdis> list;
		public String getMsg(){
			return msg;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// The list is handed to the adapter after the task finishes. A null result counts as a
				// failure, while an empty list is a success with zero rows.
				list = mService.searchAlliancebusinessdiscount("2");
				if(list==null){
					msg = "";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}

			return TaskResult.OK;
		}

	}
	
	private TaskListener LoadListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoadListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				// The adapter reads mDataList directly, so replacing the field and notifying is
				// enough to redraw the rows.
				mDataList = ((LoadTask) task).list;
				adapter.notifyDataSetChanged();
			} else {
				// The message is empty when the service returned null, or the exception's message
				// when it threw.
				TaskFeedback.getInstance(1,mContext).failed(((LoadTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};
	
	
	class CXXXAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public Alliancebusinessdis getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View cview, ViewGroup group) {
			final Alliancebusinessdis business = getItem(pos);
			ViewHolder holder;
			// The picture's size is set only when the row is inflated, to full width and the
			// precomputed height; recycled rows keep it.
			if (cview == null) {
				holder = new ViewHolder();
				cview = mInflater.inflate(R.layout.cxxx_item, null);
				holder.title = (TextView) cview.findViewById(R.id.title);
				holder.titlepic = (ImageView) cview.findViewById(R.id.titlepic);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
	        	holder.titlepic.setLayoutParams(params);
				cview.setTag(holder);
			} else {
				holder = (ViewHolder) cview.getTag();
			}
			
			//名称
			if(business.getTitle()!=null){
				holder.title.setText(business.getTitle());
			}else {
				holder.title.setText("");
			}
			
			//缩略图
			if(business.getTitlepic()!=null&&!"".equals(business.getTitlepic())){
				fb.display(holder.titlepic, business.getTitlepic());
			}else {
				// Clearing the image keeps a recycled row from showing the previous entry's
				// picture.
				holder.titlepic.setImageDrawable(null);
			}
			
			
			cview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Entries without a supplier id ignore taps.
					if(business.getSupplierId()!=null&&!"".equals(business.getSupplierId())){
		    			LoadUtil loadUtil = new LoadUtil(mContext);
		    			loadUtil.loadSupplier(business.getSupplierId());
					}
				}
			});
			return cview;
		}


		class ViewHolder {
			TextView title;
			ImageView titlepic;
		}
	}
	
	
	

}
