/*
 * Shows the same picture-and-title list of discount entries as CXXXActivity, but the background
 * fetch passes "4" instead of "3". onCreate sizes the picture height from the screen width, builds
 * the adapter and starts a LoadTask. onResume starts another each time the screen returns. The
 * task's listener shows the loading dialog before the fetch, and afterwards hides it, installs the
 * new list into mDataList and refreshes the adapter, or reports the failure. Tapping a row with a
 * supplier id hands it to LoadUtil.loadSupplier.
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

public class HeCXXXActivity extends Activity {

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
	 * Rounded scrWidth × scale; for example a 480-pixel width gives 480 × 0.5997001499250375 ≈
	 * 287.86, so 288 pixels.
	 */
	private int height;
	private FinalBitmap fb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cxxx_layout);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		this.scrWidth = wm.getDefaultDisplay().getWidth();
		this.scrHeight = wm.getDefaultDisplay().getHeight();
		scale = 0.5997001499250375;
		height = (int) Math.round(scrWidth*scale);
		
		mContext = this;
		mService = new SupplierService(mContext);
		
		// Built on the parent activity's context; getParent() is null when this activity runs on
		// its own rather than inside another.
		loadingDialog = new LoadingDialog(getParent());
		mInflater = getLayoutInflater();
		fb = FinalBitmap.create(mContext);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fires on every return to the foreground, refetching the whole list each time.
		loadData();
	}

	private void init(){
		mListView = (ListView)findViewById(R.id.list);
		adapter = new CXXXAdapter();
		mListView.setAdapter(adapter);
		loadData();
	}
	
	/**
	 * Every key is reported as unhandled and super is not called, so this activity itself takes no
	 * action on key presses.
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
	
	class CXXXAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows before the first
			// successful load.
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
			// Only a freshly inflated row gets a new holder and the fixed picture height; a
			// recycled row reuses both through its tag.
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
			
			// Missing values are cleared explicitly so a reused row never shows text or a picture
			// from its earlier item.
			if(item.getTitle() != null)
				holder.title.setText(item.getTitle());
			else
				holder.title.setText("");
			if(item.getTitlepic() != null && !"".equals(item.getTitlepic())){
				fb.display(holder.titlepic, item.getTitlepic());
			}else{
				holder.titlepic.setImageDrawable(null);
			}
			
			// Rebound on each call so the handler's captured item matches the row's current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
				// Held in the task here. The shared list is replaced and the adapter notified only
				// in onPostExecute.
				data = mService.searchAlliancebusinessdiscount("4");
				// Null from the service becomes FAILED with an empty message; an exception becomes
				// FAILED carrying its message.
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
			// The dismiss message is sent first, so the dialog closes whether the load succeeded
			// or not.
			loadingHandler.sendEmptyMessage(1);
			if(result == TaskResult.OK){
				mDataList = ((LoadTask)task).data;
				adapter.notifyDataSetChanged();
			}else{
				// Shows the stored message, which is empty when the service returned null rather
				// than throwing.
				TaskFeedback.getInstance(1, mContext).failed(((LoadTask)task).getMsg());
			}
		}
	};
}
