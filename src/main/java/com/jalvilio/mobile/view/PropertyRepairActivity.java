/*
 * Shows the user's repair requests from SmartComApplication.servicedeclarations and lets them add,
 * open or delete one through background GenericTask subclasses. Each task runs one PropertyService
 * call, stores the result in a static SmartComApplication field and keeps an error text in msg;
 * its listener shows the loading dialog first, dismisses it through loadingHandler afterwards,
 * then acts on the TaskResult. Adding loads the service projects and opens
 * PropertySubmitRepairActivity for a result, and a result code of 2 reloads the list. Rows slide
 * sideways in a HorizontalScrollView to reveal a delete button, and a deleted row leaves the list
 * before the server answers.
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
import com.jalvilio.mobile.entity.Servicedeclaration;
import com.jalvilio.mobile.service.PropertyService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;

import java.util.List;

public class PropertyRepairActivity extends Activity
{
    private Context mContext;
    private ListView repairLv;
    private Button back;
    private Button addRepair;
    private PropertyService propertyService;
    private LoadingDialog loadingDialog;
    RepairAdapter adapter;
    Resources res;
    /**
     * Shares the list object with SmartComApplication.servicedeclarations, so removing a row here
     * also changes the application-wide list until a reload replaces both references.
     */
    List<Servicedeclaration> datas = null;
    /**
     * Screen metrics filled in onCreate; getView uses widthPixels to size each row's content.
     */
    DisplayMetrics dm;
    /**
     * Stays null when the application value is an empty string, and the add button then sends a
     * null id.
     */
    private String propertyCompanyId;

    /**
     * Any message dismisses the dialog: dispatchMessage is overridden and never reads the message,
     * so the 1 the listeners send is not checked.
     */
    private Handler loadingHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * Listener for the add flow: on success the projects are already in
     * SmartComApplication.serviceprojects, and PropertySubmitRepairActivity opens with request
     * code 1 so its result comes back to onActivityResult.
     */
    private TaskListener loadServiceListener = new TaskAdapter()
    {
        public String getName()
        {
            return "loadNewsListener";
        }

        @Override
        public void onPreExecute(GenericTask task)
        {
            loadingDialog.show();
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param)
        {
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            // The dismissal is queued on loadingHandler rather than done inside this callback.
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK)
            {
                Intent intent = new Intent(mContext, PropertySubmitRepairActivity.class);
                startActivityForResult(intent, 1);
            } else
            {
            	// The cast holds because this listener is only attached to LoadServiceTask. A
            	// message equal to "10000" starts AutoLoginUtil.login instead of a TaskFeedback
            	// failure; an empty message means the service returned null.
            	String msg=((LoadServiceTask) task).getMsg();
            	 if("10000".equals(msg))
               	 {
               		 AutoLoginUtil loginUtil=new AutoLoginUtil(mContext);
               		 loginUtil.login();
               	 }else{
            	TaskFeedback.getInstance(1, mContext).failed(((LoadServiceTask) task).getMsg());
               	 }
            }
        }
    };

    /**
     * Listener for reloading the request list after a submit returns.
     */
    private TaskListener loadPropertyOrderListener = new TaskAdapter()
    {

        @Override
        public String getName()
        {
            return "loadPropertyOrderListener";
        }

        @Override
        public void onPreExecute(GenericTask task)
        {
            loadingDialog.show();
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param)
        {
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK)
            {
                // The task replaced the static list, so datas must point at the new object before
                // notifyDataSetChanged, or the adapter would keep drawing the old list.
                datas = SmartComApplication.servicedeclarations;
                adapter.notifyDataSetChanged();
            } else
            {
            	String msg=((LoadPropertyOrderTask) task).getMsg();
            	 if("10000".equals(msg))
               	 {
               		 AutoLoginUtil loginUtil=new AutoLoginUtil(mContext);
               		 loginUtil.login();
               	 }else{
            	TaskFeedback.getInstance(1, mContext).failed(((LoadPropertyOrderTask) task).getMsg());
               	 }
            }
        }

    };
    /**
     * Listener for opening one request: on success the record is in
     * SmartComApplication.currentServicedeclaration and RepairSerivceDetailActivity starts. On
     * failure only the "10000" case is acted on, by a login.
     */
    private TaskListener loadPropertyServiceListener = new TaskAdapter()
    {

        @Override
        public String getName()
        {
            return "loadPropertyServiceListener";
        }

        @Override
        public void onPreExecute(GenericTask task)
        {
            loadingDialog.show();
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param)
        {
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK)
            {
                Intent intent = new Intent(mContext, RepairSerivceDetailActivity.class);
                startActivity(intent);
            } else
            {
            	String msg=((LoadPropertyServiceTask) task).getMsg();
            	 if("10000".equals(msg))
               	 {
               		 AutoLoginUtil loginUtil=new AutoLoginUtil(mContext);
               		 loginUtil.login();
               	 }
            }
        }

    };
    /**
     * Listener for deletion; the row already left datas when the delete button was tapped, so
     * success needs no list change.
     */
    private TaskListener deleteRepairListener = new TaskAdapter()
    {

        @Override
        public String getName()
        {
            return "deleteRepairListener";
        }

        @Override
        public void onPreExecute(GenericTask task)
        {
            loadingDialog.show();
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param)
        {
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK)
            {
            } else
            {

            	DeleteRepairTask deleteTask = (DeleteRepairTask) task;
            	// Puts the removed item back; min keeps the index in range if the list shrank
            	// meanwhile. With three rows, deleting position 2 leaves size 2 and it returns at
            	// index 2; if another delete then left size 1, it returns at index 1, the end.
            	datas.add(Math.min(deleteTask.removedPosition, datas.size()), deleteTask.removed);
            	adapter.notifyDataSetChanged();
            	String msg=deleteTask.getMsg();
            	 if("10000".equals(msg))
               	 {
               		 AutoLoginUtil loginUtil=new AutoLoginUtil(mContext);
               		 loginUtil.login();
               	 }else{
            	TaskFeedback.getInstance(1, mContext).failed(msg);
               	 }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_property_repair);

        res = getResources();

        mContext = this;
        loadingDialog = new LoadingDialog(this);
        propertyService = new PropertyService(this);
        if(!"".equals(SmartComApplication.propertyCompanyId)){
        	propertyCompanyId = SmartComApplication.propertyCompanyId;
        }
        
        repairLv = (ListView) findViewById(R.id.proRepair_list);
        back = (Button) findViewById(R.id.proRepair_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        // Shows whatever list the application already holds; within this activity a new list is
        // only fetched from onActivityResult.
        datas = SmartComApplication.servicedeclarations;
        
        dm = new DisplayMetrics();
		// Must be filled before the adapter binds rows, since getView reads dm.widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

        adapter = new RepairAdapter();
        repairLv.setDivider(null);
        repairLv.setAdapter(adapter);
        addRepair = (Button) findViewById(R.id.proRepair_reglogin);
        addRepair.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Checks run in order: network, logged-in customer, then isPropertyOpen, where 1
                // means the estate has no property service yet, 3 means the phone number is not
                // registered with the property company, and 2 lets the request go ahead; any other
                // value does nothing.
                if (!NetWorkUtil.isNetworkAvailable(mContext))
                {
                    ToastUtil.showNetWork(mContext);
                } else if (null == SmartComApplication.customer)
                {
                    DialogUtil.loginShow(mContext);
                } else if (1 == SmartComApplication.isPropertyOpen)
                {
                	ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
                } else if (3 == SmartComApplication.isPropertyOpen)
                {
                	ToastUtil.showToast(mContext, "您的手机号尚未在物业公司备案，请到物业公司备案以享受更多服务");
                } else if (2 == SmartComApplication.isPropertyOpen)
                {
                    TaskParams params = new TaskParams();
                    params.put("id", propertyCompanyId);
                    LoadServiceTask loadServiceTask = new LoadServiceTask();
                    loadServiceTask.setListener(loadServiceListener);
                    loadServiceTask.execute(params);
                }
            }
        });

    }

    /**
     * Only the result code is checked, not the request code: a 2 from the submit screen reloads
     * the list through LoadPropertyOrderTask after the same checks as the add button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (2 == resultCode)
        {
            if (!NetWorkUtil.isNetworkAvailable(mContext))
            {
                ToastUtil.showNetWork(mContext);
            } else if (null == SmartComApplication.customer)
            {
                DialogUtil.loginShow(mContext);
            } else if (1 == SmartComApplication.isPropertyOpen)
            {
            	ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
            } else if (3 == SmartComApplication.isPropertyOpen)
            {
            	ToastUtil.showToast(mContext, "您的手机号尚未在物业公司备案，请到物业公司备案以享受更多服务");
            } else if (2 == SmartComApplication.isPropertyOpen)
            {
                TaskParams params = new TaskParams();
                // This task reads no parameters; the empty TaskParams only satisfies execute.
                LoadPropertyOrderTask loadPropertyOrderTask = new LoadPropertyOrderTask();
                loadPropertyOrderTask.setListener(loadPropertyOrderListener);
                loadPropertyOrderTask.execute(params);
            }
        }
    }

    /**
     * Runs loadPropertyOrder in the background and writes the list straight to
     * SmartComApplication.servicedeclarations, which loadPropertyOrderListener then reads.
     */
    private class LoadPropertyOrderTask extends GenericTask
    {

    	private String msg="";
    	
    	public String getMsg(){
    		return msg;
    	}
        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            try
            {
                SmartComApplication.servicedeclarations = propertyService.loadPropertyOrder();
                if (null == SmartComApplication.servicedeclarations)
                {
                	// An empty msg marks a null result; on an exception its message is kept
                	// instead, which can itself be null.
                	msg="";
                	publishProgress(msg);
                    return TaskResult.FAILED;
                }
                return TaskResult.OK;
            } catch (Exception e)
            {
            	msg=e.getMessage();
            	publishProgress(msg);
                return TaskResult.FAILED;
            }
        }

    }

    /**
     * Loads the service projects for the company id under "id" into
     * SmartComApplication.serviceprojects; the submit screen opens only when that is non-null.
     */
    private class LoadServiceTask extends GenericTask
    {
    	private String msg="";
    	
    	public String getMsg(){
    		return msg;
    	}
        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            TaskParams param = params[0];
            try
            {
                String id = param.getString("id");
                SmartComApplication.serviceprojects = propertyService.loadServiceProject(id);
                if (null == SmartComApplication.serviceprojects)
                {
                	msg="";
                	publishProgress(msg);
                    return TaskResult.FAILED;
                }
                return TaskResult.OK;
            } catch (Exception e)
            {
            	msg=e.getMessage();
            	publishProgress(msg);
                return TaskResult.FAILED;
            }
        }
    }

    /**
     * Fetches one request by the id under "id" into SmartComApplication.currentServicedeclaration
     * for the detail screen.
     */
    private class LoadPropertyServiceTask extends GenericTask
    {
    	private String msg="";
    	
    	public String getMsg(){
    		return msg;
    	}
        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            TaskParams param = params[0];
            try
            {
                String id = param.getString("id");
                SmartComApplication.currentServicedeclaration = propertyService.loadServicedeclaration(id);
                if (null == SmartComApplication.currentServicedeclaration)
                {
                	msg="";
                	publishProgress(msg);
                    return TaskResult.FAILED;
                }
                return TaskResult.OK;
            } catch (Exception e)
            {
            	msg=e.getMessage();
            	publishProgress(msg);
                return TaskResult.FAILED;
            }
        }
    }

    /**
     * removed and removedPosition are set by the delete button before execute and read only by
     * deleteRepairListener on failure, to undo the early removal.
     */
    private class DeleteRepairTask extends GenericTask
    {
    	private String msg="";
    	private Servicedeclaration removed;
    	private int removedPosition;
    	
    	public String getMsg(){
    		return msg;
    	}
        @Override
        protected TaskResult _doInBackground(TaskParams... params)
        {
            TaskParams param = params[0];
            try
            {
                String id = param.getString("id");
                // A false return is handled like an exception: FAILED, so the listener restores
                // the item.
                boolean isOk = propertyService.deletePropertyOrder(id);
                if (!isOk)
                {
                	msg="";
                	publishProgress(msg);
                    return TaskResult.FAILED;
                }
                return TaskResult.OK;
            } catch(Exception e){
            	msg=e.getMessage();
            	publishProgress(msg);
            	
            	return TaskResult.FAILED;
            }
        }

    }

    /**
     * Inner class that reads the activity's datas field on each call, so reassigning datas and
     * calling notifyDataSetChanged is enough to show a new list.
     */
    class RepairAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Servicedeclaration getItem(int position)
        {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final Servicedeclaration servicedeclaration = getItem(position);

            final Viewholder viewholder;
            if (null == convertView)
            {
                // The cast below requires the content view's parent in repair_item to be a
                // LinearLayout.
                convertView = View.inflate(PropertyRepairActivity.this, R.layout.repair_item, null);
                viewholder = new Viewholder();

                // 内容
                viewholder.content = (RelativeLayout) convertView.findViewById(R.id.content);
                viewholder.title = (TextView) convertView.findViewById(R.id.title);
                viewholder.time = (TextView) convertView.findViewById(R.id.time);
                viewholder.state = (TextView) convertView.findViewById(R.id.tv);
                viewholder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
                viewholder.hs = (HorizontalScrollView) convertView.findViewById(R.id.hsView);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewholder.content.getLayoutParams();
                // Giving the content the full screen width pushes btn_del past the right edge, so
                // it only shows when hs is scrolled sideways. This runs only on inflation, since
                // recycled rows keep the changed params.
                lp.width = dm.widthPixels;
                convertView.setTag(viewholder);
            } else
            {
                viewholder = (Viewholder) convertView.getTag();
            }
            
            viewholder.time.setText(CodeFromat.subTimeByT(servicedeclaration.getTimeCreated()));
            viewholder.title.setText(servicedeclaration.getStitle());
            
            // 设置状态
            int sdState = servicedeclaration.getSdStatus();
            // Status 1, 2 and 3 map to waiting, accepted and handled, each with its own colour
            // resource.
            if (1 == sdState)
            {
                viewholder.state.setText("等待处理");
                viewholder.state.setTextColor(res.getColor(R.color.repair_wait_text_color));
            } else if (2 == sdState)
            {
                viewholder.state.setText("已受理");
                viewholder.state.setTextColor(res.getColor(R.color.repair_accept_text_color));
            } else if (3 == sdState)
            {
                viewholder.state.setText("已处理");
                viewholder.state.setTextColor(res.getColor(R.color.repair_handle_text_color));
            }

            // On ACTION_UP a row scrolled under 10 pixels stays where it is, and otherwise scrolls
            // a further button width, which the scroll view limits to its end, so the delete
            // button shows in full. ACTION_UP falls into the ACTION_MOVE case only to break.
            // Returning false leaves the event to the scroll view and to child clicks.
            convertView.setOnTouchListener(new View.OnTouchListener()
            {
                float X = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_UP:
                            int x = viewholder.hs.getScrollX();
                            int delWidth = viewholder.btn_del.getWidth();
                            if (x < 10)
                            {
                                viewholder.hs.scrollBy(0, 0);
                            } else
                            {
                                viewholder.hs.scrollBy(delWidth, 0);
                            }
                        case MotionEvent.ACTION_MOVE:
                            break;

                    }
                    return false;
                }
            });

            // Title, time and status each open the detail screen for this row's id; with no
            // network the tap does nothing.
            viewholder.title.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (NetWorkUtil.isNetworkAvailable(mContext))
                    {
                        TaskParams params = new TaskParams();
                        params.put("id", servicedeclaration.getId());
                        LoadPropertyServiceTask loadPropertyServiceTask = new LoadPropertyServiceTask();
                        loadPropertyServiceTask.setListener(loadPropertyServiceListener);
                        loadPropertyServiceTask.execute(params);
                    }

                }
            });
            viewholder.time.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (NetWorkUtil.isNetworkAvailable(mContext))
                    {
                        TaskParams params = new TaskParams();
                        params.put("id", servicedeclaration.getId());
                        LoadPropertyServiceTask loadPropertyServiceTask = new LoadPropertyServiceTask();
                        loadPropertyServiceTask.setListener(loadPropertyServiceListener);
                        loadPropertyServiceTask.execute(params);
                    }

                }
            });
            viewholder.state.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (NetWorkUtil.isNetworkAvailable(mContext))
                    {
                        TaskParams params = new TaskParams();
                        params.put("id", servicedeclaration.getId());
                        LoadPropertyServiceTask loadPropertyServiceTask = new LoadPropertyServiceTask();
                        loadPropertyServiceTask.setListener(loadPropertyServiceListener);
                        loadPropertyServiceTask.execute(params);
                    }

                }
            });
            // The item and its index are handed to the task so deleteRepairListener can put them
            // back if the server call fails.
            viewholder.btn_del.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The row is removed before the server call, so it disappears at once and is
                    // put back if the delete fails.
                    datas.remove(position);
                    // Rebinding every visible row gives the shifted rows listeners that capture
                    // their new positions.
                    notifyDataSetChanged();
                    TaskParams params = new TaskParams();
                    params.put("id", servicedeclaration.getId());
                    DeleteRepairTask deleteRepairTask = new DeleteRepairTask();
                    deleteRepairTask.removed = servicedeclaration;
                    deleteRepairTask.removedPosition = position;
                    deleteRepairTask.setListener(deleteRepairListener);
                    deleteRepairTask.execute(params);
                }
            });
            // 初始化滚动条位置
            if (0 != viewholder.hs.getScrollX())
            {
                // A recycled row may still be scrolled open from its earlier use; scrolling back
                // to 0 hides the delete button on each bind.
                viewholder.hs.scrollTo(0, 0);
            }
            return convertView;
        }

        final class Viewholder
        {
            RelativeLayout content;
            TextView title;
            TextView time;
            TextView state;
            Button btn_del;
            HorizontalScrollView hs;
        }
    }

}
