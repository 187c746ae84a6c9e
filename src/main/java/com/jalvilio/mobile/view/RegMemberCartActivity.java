/*
 * First step of member-card registration. The user enters a card number, which is checked locally
 * for emptiness and format and then verified by the service in a background GenericTask. The
 * listener shows a LoadingDialog before the call and dismisses it through loadingHandler
 * afterwards. On success it opens RegMemberGetCodeActivity with the verified number; on failure it
 * shows the task's message. onPause and onResume report the screen to the MobclickAgent analytics.
 */
package com.jalvilio.mobile.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.VerifyCodeSerivce;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.ui.FinishActivity;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class RegMemberCartActivity extends FinishActivity implements View.OnClickListener {

    private Button back;
    private Button next;
    private Button nextBtn;
    private EditText cartNum;
    private Context mContext;
    private LoadingDialog loadingDialog;
    private VerifyCodeSerivce mVerifyCodeService;
    private GenericTask memberCartTask;
    /**
     * Written by the background task before verification and read in onPostExecute to pass on to
     * the next screen.
     */
    private String cartNumber = "";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_regdit_member_cart);
        mContext = this;
        loadingDialog = new LoadingDialog(this, "验证会员卡...");
        mVerifyCodeService = new VerifyCodeSerivce(mContext);
        initView();
    }

    private void initView() {
        back = (Button) findViewById(R.id.regMenber_cart_back);
        next = (Button) findViewById(R.id.regMenber_cart_next);
        nextBtn = (Button) findViewById(R.id.regMenber_cart_btuNext);
        cartNum = (EditText) findViewById(R.id.regMenber_cart_cartNum);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
        case R.id.regMenber_cart_back:
            finish();
            break;
        case R.id.regMenber_cart_next:
        case R.id.regMenber_cart_btuNext:
            String cartNo = cartNum.getText().toString();

            // Empty input, and a number failing AuthInputUtil.authCart, stop here with a toast
            // before any network call.
            if (AuthInputUtil.empty(cartNo)) {
                ToastUtil.showToast(this, "请输入会员卡号");
                return;
            }

            if (!AuthInputUtil.authCart(cartNo)) {
                ToastUtil.showToast(this, "会员卡号格式不正确，请重新输入");
                return;
            }
            // Without a network only a toast is shown; otherwise each press creates a new task,
            // which receives the number under the key cartNum.
            if (NetWorkUtil.isNetworkAvailable(mContext)) {
                memberCartTask = new MemberCartTask();
                memberCartTask.setListener(memberCartListener);
                TaskParams params = new TaskParams();
                params.put("cartNum", cartNo);
                memberCartTask.execute(params);
            } else {
                ToastUtil.showNetWork(mContext);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume so the analytics library can track time spent on this screen.
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * dispatchMessage is overridden, so any message just hides the loading dialog if it is
     * showing; this runs on the main thread the handler was created on.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void dispatchMessage( Message msg ) {
            if(loadingDialog!=null){
                if(loadingDialog.isShowing())loadingDialog.dismiss();
            }
            
        }
    };

    /**
     * msg keeps its initial value when the service simply returns false, so only an exception
     * supplies a specific failure text.
     */
    private class MemberCartTask extends GenericTask {
        private String msg = "";

        @Override
        protected TaskResult _doInBackground( TaskParams... params ) {

            TaskParams param = params[0];
            publishProgress("正在验证会员卡号");
            try {
                String number = param.getString("cartNum");
                // Stored before the call, so cartNumber holds the last number tried even if
                // verification fails.
                cartNumber = number;
                boolean flag = mVerifyCodeService.cardVerify(number);
                if (!flag)
                    return TaskResult.FAILED;
            } catch (Exception e) {
                msg = e.getMessage();
                publishProgress(msg);
                return TaskResult.FAILED;
            }

            return TaskResult.OK;
        }

        public String getMsg() {
            return msg;
        }

    }

    private TaskListener memberCartListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "VerifyCode";
        }

        @Override
        public void onPostExecute( GenericTask task, TaskResult result ) {
            // The loading dialog is hidden first, whatever the result.
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK) {
                TaskFeedback.getInstance(1, mContext).success("");
                // The verified number is sent on under the extra cartNumber, which
                // RegMemberGetCodeActivity reads in its onCreate.
                Intent intent = new Intent(mContext, RegMemberGetCodeActivity.class);
                intent.putExtra("cartNumber", cartNumber);
                startActivity(intent);
            } else {
                TaskFeedback.getInstance(1, mContext).failed(
                        ((MemberCartTask) task).getMsg());
            }
        }

        @Override
        public void onPreExecute( GenericTask task ) {
            // Shown before the background work starts and kept up until onPostExecute dismisses
            // it.
            loadingDialog.show();

        }

        @Override
        public void onProgressUpdate( GenericTask task, Object param ) {
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
