/*
 * Lists a supplier's reviews page by page, twenty at a time, for the id passed in the intent extra
 * "id". Each load runs a LoadTask that writes the fetched batch into backData and a failure flag
 * into loadFailed. loadListener then merges the batch into mGrades, skipping ids already shown,
 * and updates the footer text that doubles as the load-more button. PAGE_NUM advances only after a
 * full page, so the footer stays clickable until a short or empty batch arrives. GradeAdapter
 * renders each review with its text, time, first supplier reply and star image.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Grade;
import com.jalvilio.mobile.service.ProductService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.CodeFromat;

import java.util.ArrayList;
import java.util.List;

/**
 * 供应商评论页面
 */
public class SupGradesActivity extends Activity {
	Context mContext;
	List<Grade> mGrades,backData;
	ProgressBar mProgressBar;
	ListView mListView;
	LayoutInflater mInflater;
	GradeAdapter mAdapter;
	private TextView loadMore;
	/**
	 * A batch shorter than this marks the last page.
	 */
	int PAGE_SIZE=20;
	/**
	 * Page requested next, starting at 1.
	 */
	int PAGE_NUM=1;
	/**
	 * Set by LoadTask when the service call throws, so an empty batch can be told apart from the
	 * end of the list.
	 */
	boolean loadFailed;
	
	ProductService productService;
	String loadId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_sj_ljpj);
		mContext = this;
		mInflater = getLayoutInflater();
		productService=new ProductService(mContext);
		loadId=getIntent().getStringExtra("id");
		init();
		loadMore();
	}

	private void init() {
		mProgressBar = (ProgressBar) findViewById(R.id.loading);
		View footView = getLayoutInflater().inflate(R.layout.order_footer_view, null);
		loadMore = (TextView) footView.findViewById(R.id.order_list_footer_loading_text);
		loadMore.setText("点击查看更多");
		mListView = (ListView) findViewById(R.id.list);
		mListView.setDivider(null);
		mListView.addFooterView(footView);
		// mGrades is still null here, so the adapter reports zero rows until the first batch is
		// set.
		mAdapter = new GradeAdapter(mGrades);
		mListView.setAdapter(mAdapter);
		// The list stays hidden behind the progress bar until the first load finishes.
		setMyProgressBarVisible(true);
		// 加载更多
		loadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}
	public void onBack(View v) {
		finish();
	}
	/**
	 * 设置progressbar是否显示
	 * 
	 * @param b
	 */
	private void setMyProgressBarVisible(boolean b) {
		if (b) {
			mListView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * 加载数据task执行
	 */
	private void loadMore() {
		GenericTask loadTask = new LoadTask();
		TaskParams params = new TaskParams();
		// A new task is made for each load; the listener reads the results through the activity
		// fields, not through the task.
		loadTask.setListener(loadListener);
		loadTask.execute(params);
	}

	/**
	 * 加载评论的回调
	 * 
	 **/
	private TaskListener loadListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "load";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			// The footer is disabled while loading, so a second click cannot start an overlapping
			// task.
			loadMore.setText("正在加载...");
			loadMore.setEnabled(false);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			setMyProgressBarVisible(false);
			if (result == TaskResult.OK) {
				// A null or empty batch is treated as the end of the list, unless the load failed.
				if(backData != null && backData.size() != 0){
					int size = backData.size();
					// Each new grade is compared by id with every grade already shown and appended
					// only if absent, so a re-fetched page adds nothing twice; the pass is
					// quadratic in list size.
					if (mGrades != null && mGrades.size() != 0) {
						for(int i=0;i<backData.size();i++){
							boolean flag=false;
							for(int j=0;j<mGrades.size();j++){
								String id_key=mGrades.get(j).getId();
								if(backData.get(i).getId().equals(id_key)){
									flag=true;
									size--;
									break;
								}else{
									flag=false;
								}
							}
							if(!flag){
								mGrades.add(backData.get(i));
							}
						}
					} else {
						mGrades = new ArrayList<Grade>();
						mGrades.addAll(backData);
					}
					//最后一条
					if(backData.size()<PAGE_SIZE){
						loadMore.setText("已无更多评论");
						loadMore.setEnabled(false);
					}else{
						PAGE_NUM++;
						loadMore.setText("点击查看更多");
						loadMore.setEnabled(true);
					}
					// Hands the merged list to the adapter and redraws the rows.
					mAdapter.setData(mGrades);
				}else if(loadFailed){
					loadMore.setText("点击查看更多");
					loadMore.setEnabled(true);
				}else{
					loadMore.setText("已无更多评论");
					loadMore.setEnabled(false);
				}
			}
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
					
		}

	};
	
	/**
	 * 加载评论
	 * 
	 */
	public class LoadTask extends GenericTask {
		private String msg="加载失败";
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Both fields are reset before the call, so a failed call leaves backData null
				// instead of holding the previous batch.
				backData = null;
				loadFailed = false;
				backData = productService.loadSJPJ(PAGE_SIZE,PAGE_NUM,loadId);
			} catch (Exception e) {
				// TaskResult.OK is returned on both paths, so failure reaches the listener only
				// through loadFailed; the message is published, but onProgressUpdate ignores it.
				msg=e.getMessage();
				loadFailed = true;
				publishProgress(msg);
				return TaskResult.OK;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * 评论
	 * 
	 **/
	class GradeAdapter extends BaseAdapter {
		List<Grade> data;
		public GradeAdapter(List<Grade> data) {
			this.data = data;
		}
		public void setData(List<Grade> data) {
			this.data = data;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}
		@Override
		public Grade getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are just the positions.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Grade entry = getItem(position);
			ViewHolder holder;
			// New rows inflate pjxs_item and cache their views in a ViewHolder; recycled rows
			// reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.pjxs_item, null);
				holder.content =(TextView)convertView.findViewById(R.id.content);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.hf_content =(TextView)convertView.findViewById(R.id.hf_content);
				holder.hf=(RelativeLayout)convertView.findViewById(R.id.hf);
				holder.star=(ImageView)convertView.findViewById(R.id.star);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Empty content and the placeholder text itself are both shown as the grey
			// placeholder.
			if(entry.getContent()==null || entry.getContent().equals("") || entry.getContent().equals("这个人很懒!什么都没留下!!!")){
				holder.content.setTextColor(mContext.getResources().getColor(R.color.huise_24));
				holder.content.setText("这个人很懒!什么都没留下!!!");
			}else{
				holder.content.setTextColor(mContext.getResources().getColor(R.color.sys_black));
				holder.content.setText(entry.getContent());
			}
			String orderTime=entry.getTimeCreated();
			if(orderTime==null || "".equals(orderTime)){
				holder.time.setText("");
			}else{
				holder.time.setText(CodeFromat.orderTime(orderTime));
			}
			// Only the first supplier reply is shown; with none, the reply area is hidden.
			if (entry.getSupplierGrades() == null || entry.getSupplierGrades().size() == 0) {
				holder.hf.setVisibility(View.GONE);
			}else{
				holder.hf.setVisibility(View.VISIBLE);
				holder.hf_content.setText((CharSequence) entry.getSupplierGrades().get(0));
			}
			// getGrade must hold an integer string; 1 to 5 pick the matching star image, and any
			// other value shows start_6.
			switch(Integer.parseInt(entry.getGrade())){
				case 1:
					holder.star.setImageResource(R.drawable.start_1);
					break;
				case 2:
					holder.star.setImageResource(R.drawable.start_2);
					break;
				case 3:
					holder.star.setImageResource(R.drawable.start_3);
					break;
				case 4:
					holder.star.setImageResource(R.drawable.start_4);
					break;
				case 5:
					holder.star.setImageResource(R.drawable.start_5);
					break;
				default:
					holder.star.setImageResource(R.drawable.start_6);
					break;
			}
				
			return convertView;
		}
		//优化列表显示
		class ViewHolder {
			TextView  content; //评价内容
			TextView  time; //评论时间
			TextView  hf_content;//供应商回复
			RelativeLayout hf; //供应商
			ImageView   star; //评价星级
		}
	}
	
}
