/*
 * Lists discount entries from SupplierService as picture-and-title rows and opens a supplier when
 * a row is tapped. loadData starts a LoadTask whose background call fetches the list with the
 * fixed argument "3". The listener then swaps mDataList and notifies CXXXAdapter on the UI thread.
 * The loading dialog is shown in onPreExecute and hidden through loadingHandler. Each row's
 * picture height is computed once in onCreate from the screen width, so every picture keeps the
 * same width-to-height ratio.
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

public class CXXXActivity extends Activity {

	private Context mContext;
	private CXXXAdapter adapter;
	private ListView mListView;
	private LayoutInflater mInflater;
	private LoadingDialog loadingDialog;
	private SupplierService mService;
	private List<Alliancebusinessdis> mDataList;
	private int scrWidth,scrHeight;
	private double scale;
	/**
	 * Picture height in pixels, scrWidth times scale rounded; for a 720-pixel-wide screen, 720 ×
	 * 0.5997001499250375 ≈ 431.78, which gives 432.
	 */
	private int height;
	private FinalBitmap fb;
	private String allianceId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cxxx_layout);
		// Width in pixels at creation time; height is not recomputed if the display width later
		// changes.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		this.scrWidth = wm.getDefaultDisplay().getWidth();
		this.scrHeight = wm.getDefaultDisplay().getHeight();
		scale = 0.5997001499250375;
		height = (int) Math.round(scrWidth*scale);
		
		mContext = this;
		mService = new SupplierService(mContext);
		allianceId = getIntent().getStringExtra("id");
		// The dialog uses the parent activity as its context; getParent() returns null unless this
		// activity is embedded in another, such as a tab host.
		loadingDialog = new LoadingDialog(getParent());
		mInflater = getLayoutInflater();
		fb = FinalBitmap.create(mContext);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the activity comes to the front, so returning to it refreshes the list.
		loadData();
	}

	private void init(){
		mListView = (ListView)findViewById(R.id.list);
		adapter = new CXXXAdapter();
		// The adapter is attached while mDataList is still null, and getCount reports 0 until the
		// first successful load.
		mListView.setAdapter(adapter);
		loadData();
	}
	
	/**
	 * Returns false for every key without calling super, so the event is reported unhandled and
	 * this activity does no default key handling itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	private void loadData(){
		LoadTask task = new LoadTask();
		TaskParams params = new TaskParams();
		task.setListener(LoadListener);
		task.execute(params);
	}
	
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	
	/**
	 * Reads mDataList directly; getItem is reached only for positions below getCount, so the list
	 * is non-null whenever it is called.
	 */
	class CXXXAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDataList==null ? 0:mDataList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final Alliancebusinessdis item = getItem(position);
			final ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag; the picture's layout params are
			// set only on inflation because height never changes.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cxxx_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.titlepic = (ImageView) convertView.findViewById(R.id.titlepic); 
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
				holder.titlepic.setLayoutParams(params);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Title and picture are both reset when missing, so a recycled row does not keep the
			// previous item's content.
			if(item.getTitle() != null)
				holder.title.setText(item.getTitle());
			else
				holder.title.setText("");
			// A non-empty URL is handed to FinalBitmap to load into the view; a null or empty one
			// clears the image.
			if(item.getTitlepic() != null && !"".equals(item.getTitlepic())){
				fb.display(holder.titlepic, item.getTitlepic());
			}else{
				holder.titlepic.setImageDrawable(null);
			}
			
			// The listener is replaced on every bind so it holds this position's item, not the one
			// the recycled row showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows without a supplier id ignore taps.
					if(item.getSupplierId()!=null && !"".equals(item.getSupplierId())){
						LoadUtil loadUtil = new LoadUtil(mContext);
						loadUtil.loadSupplier(item.getSupplierId());
					}
				}
			});
			
			return convertView;
		}
		
		class ViewHolder{
			TextView title; 
			ImageView titlepic;
		}
	} 
	
	private class LoadTask extends GenericTask{
		private String msg = "";
		private List<Alliancebusinessdis> data;
		
		public String getMsg(){
			return msg;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
				// Kept on the task here. The adapter's list is replaced and told only in onPostExecute.
				data = mService.searchAlliancebusinessdiscount("3");
				// A null list is a failure with an empty message, while an exception supplies its
				// own text; onPostExecute shows either through TaskFeedback.
				if(data == null){
					msg = "";
					publishProgress(msg);
					return TaskResult.FAILED;
				}else{
					return TaskResult.OK;
				}
			}catch(Exception e){
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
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
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is dismissed before branching, so it closes on both outcomes.
			loadingHandler.sendEmptyMessage(1);
			if(result == TaskResult.OK){
				// The list is assigned and the adapter notified together on the UI thread, so the
				// ListView never sees a size that disagrees with its data.
				mDataList = ((LoadTask)task).data;
				adapter.notifyDataSetChanged();
			}else{
				TaskFeedback.getInstance(1, mContext).failed(((LoadTask)task).getMsg());
			}
		}
	};
}
