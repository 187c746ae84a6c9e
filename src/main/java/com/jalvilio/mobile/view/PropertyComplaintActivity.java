/*
 * Shows the user's submitted suggestions as a list whose rows can be swiped sideways to reveal a
 * delete button, and lets the user open a suggestion's detail or add a new one. The rows come from
 * SmartComApplication.suggestions. Returning from PropertySubSuggestionActivity with result code 2
 * reloads that list from PropertyService by property company id and then refreshes the adapter.
 * Three background tasks share one pattern: load the list, load one suggestion, or delete one.
 * Each listener shows the loading dialog before the work and posts to loadingHandler to close it
 * afterwards. On a failure whose message is "10000", the listener runs AutoLoginUtil.login().
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Suggestion;
import com.jalvilio.mobile.service.PropertyService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;

import java.util.List;

public class PropertyComplaintActivity extends Activity{
	private ListView complaintLv;
	
	RepairAdapter adapter;
	
	private Button back;
	private Button addRepair;
	
	Resources res;
	DisplayMetrics dm;
	
	private LoadingDialog loadingDialog;
	private Context mContext;
	
	private PropertyService propertyService;
	
	/**
	 * Refers to the shared SmartComApplication.suggestions list, so removing a row here also
	 * removes it from that shared list. It is reassigned after each successful reload.
	 */
	List<Suggestion> datas = null;
	
	private int selectPos = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_property_complaint);
		
		res = getResources();
		mContext = this;
		loadingDialog = new LoadingDialog(this);
		propertyService = new PropertyService(this);
		
		// The screen width from these metrics is used by RepairAdapter to size each row's content.
		dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		datas = SmartComApplication.suggestions;
		
		complaintLv = (ListView) findViewById(R.id.proComplaint_list);
		back = (Button) findViewById(R.id.proComplaint_back);
        back.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	PropertyComplaintActivity.this.finish();  
            }  
        });
        
        addRepair = (Button) findViewById(R.id.proComplaint_reglogin);
        addRepair.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) { 
            	Intent intent=new Intent(PropertyComplaintActivity.this,PropertySubSuggestionActivity.class);
				// Request code 1 is not checked on return; onActivityResult reacts only to result
				// code 2.
				PropertyComplaintActivity.this.startActivityForResult(intent,1);
            }  
        });
        
        adapter = new RepairAdapter();
        complaintLv.setDivider(null);
        complaintLv.setAdapter(adapter);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Any result code other than 2, including a cancelled return, leaves the current list as
        // it is.
        if (resultCode == 2){
        	TaskParams params = new TaskParams();
			params.put("id", SmartComApplication.propertyCompanyId);
			LoadSuggestionTask loadSuggestionTask = new LoadSuggestionTask();
			loadSuggestionTask.setListener(loadSuggestionListener);
			loadSuggestionTask.execute(params);
        }
	} 
	
	/**
	 * Any message, whatever its what value, closes the dialog if it is showing. The dismiss runs
	 * on the thread this handler was created on, which is the UI thread, since the handler is
	 * built while the activity is constructed.
	 */
	private Handler loadingHandler = new Handler() {  
        @Override  
        public void dispatchMessage(Message msg) {  
        	if(loadingDialog!=null && loadingDialog.isShowing()){
        		loadingDialog.dismiss();
        	}
        }  
    };
	
	private TaskListener loadSuggestionListener = new TaskAdapter(){

		@Override
		public String getName() {
			return "loadSuggestionListener";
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
			// On success the adapter is refreshed against the newly loaded shared list; on failure
			// the old rows stay on screen.
			if(result == TaskResult.OK){
				datas = SmartComApplication.suggestions;
				adapter.setDatas();
			}else{
				// The cast holds because, within this activity, this listener is attached only to
				// a LoadSuggestionTask.
				if("10000".equals(((LoadSuggestionTask) task).getMsg())){
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}
			}
		}
		
	};
	
	private TaskListener loadSuggestionDetailListener = new TaskAdapter(){

		@Override
		public String getName() {
			return "loadSuggestionDetailListener";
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
			if(result == TaskResult.OK){
				
				// The intent carries no extras; the loaded suggestion is left in
				// SmartComApplication.currentSuggestion by LoadSuggestionDetailTask.
				Intent intent = new Intent(mContext, SuggestionDetailActivity.class);
				startActivity(intent);
			}else{
				if("10000".equals(((LoadSuggestionDetailTask) task).getMsg())){
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}
			}
		}
		
	};
	
	private TaskListener deleteSuggestionListener = new TaskAdapter(){

		@Override
		public String getName() {
			return "loadSuggestionDetailListener";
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
			// A successful delete needs no UI work here, because the row was already removed from
			// the list before the request was sent.
			if(result != TaskResult.OK && "10000".equals(((DeleteSuggestionTask) task).getMsg())){
				AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
				loginUtil.login();
			}
		}
		
	};
	
	/**
	 * All three task classes follow the same shape. Each reads "id" from the first TaskParams,
	 * calls PropertyService, and returns FAILED with msg set either to "" when the service gives
	 * null or false, or to the exception's message when the call throws. Listeners read msg
	 * through getMsg after the task ends.
	 */
	private class LoadSuggestionTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				// The service result is stored straight into the shared field, so a null result
				// leaves SmartComApplication.suggestions null before FAILED is returned.
				SmartComApplication.suggestions = propertyService.loadSuggestion(id);
				if(SmartComApplication.suggestions == null){ 
					msg = "";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				// The listeners' onProgressUpdate is empty, so publishing here has no visible
				// effect in this activity.
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	private class LoadSuggestionDetailTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				// Same pattern as LoadSuggestionTask, but the single loaded suggestion is kept in
				// SmartComApplication.currentSuggestion, where it stays after the task ends.
				SmartComApplication.currentSuggestion = propertyService.loadSuggestionById(id);
				if(SmartComApplication.currentSuggestion == null){ 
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
	
	private class DeleteSuggestionTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				// Only a false return counts as failure here, and nothing is stored in shared
				// state.
				boolean isOk = propertyService.deleteSuggestionById(id);
				if(!isOk){ 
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
	
	/**
	 * Reads datas through the enclosing activity's field, so reassigning datas and then calling
	 * setDatas() is enough to show a new list.
	 */
	class RepairAdapter extends BaseAdapter{
		
		public void setDatas(){
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list shows zero rows instead of failing.
			return datas==null?0:datas.size();
		}

		@Override
		public Suggestion getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Suggestion suggestion = getItem(position);
			Viewholder viewholder = null;
			// A row view is inflated only when none is recycled. Its child views are looked up
			// once and kept in a Viewholder set as the view's tag.
			if(convertView==null){
				convertView=View.inflate(PropertyComplaintActivity.this, R.layout.complaint_item, null);
				viewholder = new Viewholder();
				viewholder.content = (RelativeLayout) convertView.findViewById(R.id.content);
				viewholder.title = (TextView) convertView.findViewById(R.id.title);
				viewholder.time = (TextView) convertView.findViewById(R.id.time);
				viewholder.state = (TextView) convertView.findViewById(R.id.tv);
				viewholder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
				viewholder.hs =(HorizontalScrollView) convertView.findViewById(R.id.hsView);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewholder.content.getLayoutParams();
		        // The content part is made exactly as wide as the screen, so it alone fills the
		        // visible width, and anything after it in the horizontal scroll view stays hidden
		        // until scrolled into view.
		        layoutParams.width = dm.widthPixels;
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			
			viewholder.title.setText(suggestion.getScontent());
			//1：等待处理，2：已受理，3：已处理
			if(suggestion.getSstatus() == 1){
				viewholder.state.setText("等待处理");
            	viewholder.state.setTextColor(res.getColor(R.color.repair_wait_text_color));
			}else if(suggestion.getSstatus() == 2) {
				viewholder.state.setText("已受理");
				viewholder.state.setTextColor(res.getColor(R.color.repair_accept_text_color));
			}else if(suggestion.getSstatus() == 3){
				viewholder.state.setText("已处理");
				viewholder.state.setTextColor(res.getColor(R.color.repair_handle_text_color));
			}
			viewholder.time.setText(CodeFromat.orderTime(suggestion.getTimeCreated()));
            
	        // Tapping the title, time or status loads the detail, and with no network available
	        // the tap does nothing. These listeners are set again on every bind, so they capture
	        // this row's suggestion rather than one from a recycled view.
	        viewholder.title.setOnClickListener(new View.OnClickListener() {
	              
	            @Override
	            public void onClick(View v) {
	            	if(NetWorkUtil.isNetworkAvailable(mContext)){
	            		TaskParams params = new TaskParams();
						params.put("id", suggestion.getId());
						LoadSuggestionDetailTask loadSuggestionDetailTask = new LoadSuggestionDetailTask();
						loadSuggestionDetailTask.setListener(loadSuggestionDetailListener);
						loadSuggestionDetailTask.execute(params);
	            	}
	            }  
	        });
	        viewholder.time.setOnClickListener(new View.OnClickListener() {
	              
	            @Override
	            public void onClick(View v) {
	            	if(NetWorkUtil.isNetworkAvailable(mContext)){
	            		TaskParams params = new TaskParams();
						params.put("id", suggestion.getId());
						LoadSuggestionDetailTask loadSuggestionDetailTask = new LoadSuggestionDetailTask();
						loadSuggestionDetailTask.setListener(loadSuggestionDetailListener);
						loadSuggestionDetailTask.execute(params);
	            	}
	            }  
	        });
	        viewholder.state.setOnClickListener(new View.OnClickListener() {
	              
	            @Override
	            public void onClick(View v) {
	            	if(NetWorkUtil.isNetworkAvailable(mContext)){
	            		TaskParams params = new TaskParams();
						params.put("id", suggestion.getId());
						LoadSuggestionDetailTask loadSuggestionDetailTask = new LoadSuggestionDetailTask();
						loadSuggestionDetailTask.setListener(loadSuggestionDetailListener);
						loadSuggestionDetailTask.execute(params);
	            	}
	            }  
	        });
	        final Viewholder vh = viewholder;
	        convertView.setOnTouchListener(new View.OnTouchListener() {
	            float X = 0;  
	            public boolean onTouch(View v, MotionEvent event) {  
	                switch (event.getAction()) {  
	                // On finger release the row snaps into place. Less than 10 pixels of scroll
	                // closes it; otherwise it scrolls by the button width, which
	                // HorizontalScrollView limits to its scroll range. For example, a 40-pixel
	                // swipe with a 120-pixel button ends with the button fully shown.
	                case MotionEvent.ACTION_UP:  
	                    // 获取滚动条距离左边的坐标  
	                	int hsl = vh.hs.getScrollX();  
	                      
	                    // 获取删除按钮的宽度  
	                    int btnW = vh.btn_del.getWidth();  
	                    if (hsl < 10) {  
	                    	vh.hs.scrollTo(0, 0);  
	                    } else {  
	                    	vh.hs.scrollBy(btnW, 0);  
	                    }  
	                      
	                    break;  
	                default:  
	                    break;  
	                }  
	                return false;  
	            }
	        });
	        
	        
	        viewholder.btn_del.setOnClickListener(new View.OnClickListener() {  
	            @Override 
	            public void onClick(View v) {  
	                
	                // The row is taken out of the list and the view refreshed before the delete
	                // request is sent, so it disappears at once. Position is the index captured
	                // when this row was bound.
	                datas.remove(position);  
	                RepairAdapter.this.notifyDataSetChanged(); 
	                
	                TaskParams params = new TaskParams();
	                params.put("id", suggestion.getId());
	                DeleteSuggestionTask deleteSuggestionTask = new DeleteSuggestionTask();
	                deleteSuggestionTask.setListener(deleteSuggestionListener);
	                deleteSuggestionTask.execute(params);
	            }  
	        });  
	  
	        // 重置滚动条位置  
	        if (vh.hs.getScrollX() != 0) {  
	        	vh.hs.scrollTo(0, 0);  
	        }

			return convertView;
		}
		
		/**
		 * Holds a row's child views so that getView does not repeat findViewById on recycled rows.
		 */
		final class Viewholder {
			RelativeLayout content;
			TextView title;
			TextView time;
			TextView state;
			Button btn_del;
			HorizontalScrollView hs;
		}
	}
	
}
