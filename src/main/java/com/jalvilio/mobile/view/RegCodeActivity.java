/*
 * Second step of phone registration. It shows the phone number passed in and checks the code the
 * user types against the code handed over in the launching Intent. When they match, it forwards
 * the phone, the code and either the card number or a promotion code to RegisterActivity. A
 * java.util.Timer posts a falling count to a main-thread Handler once per second, which locks the
 * resend button for about a minute. Pressing resend runs VerifyCodeTask in the background; its
 * listener shows a LoadingDialog first, dismisses it through loadingHandler afterwards, and on
 * success swaps in the new code and restarts the countdown.
 */
package com.jalvilio.mobile.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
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

import java.util.Timer;
import java.util.TimerTask;

public class RegCodeActivity extends FinishActivity implements View.OnClickListener {

    private Button back;
    private Button next;
    private Button nextBtn;
    private Button getCode;
    /**
     * Phone number, expected code and card number, read from the launching Intent in onCreate;
     * typed input must equal verifyCode to go on.
     */
    private String phoneNum = "";
    private String verifyCode = "";
    private String cartNumber = "";
    private TextView phoneTV;
    private EditText codeEdt;
    private VerifyCodeSerivce mVerifyCodeService;
    private GenericTask mVerifyCodeTask;
    /**
     * Latest code returned by the background request; it is copied into verifyCode only when the
     * request succeeds, so a failed resend leaves the earlier code as the one to match.
     */
    private String blackCode = "";
    /**
     * Countdown timer; a new Timer is made on each successful resend, and handler cancels it when
     * the count reaches zero, as does onDestroy.
     */
    Timer timer = null;
    /**
     * Overrides dispatchMessage rather than handleMessage, so every message, whatever its what
     * value, just dismisses the loading dialog if it is showing.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void dispatchMessage( Message msg ) {
            if(loadingDialog!=null){
                if(loadingDialog.isShowing())loadingDialog.dismiss();
            }
            
        }
    };
    private LoadingDialog loadingDialog;
    /**
     * Receives the countdown from the timer thread, with msg.what carrying the seconds left; the
     * button is changed here because views may only be touched on the main thread this handler was
     * created on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage(msg);
            // While seconds remain, the button is disabled and shows them; for example, what 42
            // shows 42 seconds on the greyed background.
            if (msg.what > 0) {
                getCode.setEnabled(false);
                getCode.setText(msg.what
                        + "秒后重新获取验证码");
                getCode.setBackgroundResource(R.drawable.login_btu_bg_nor);
            } else {
                // A what of 0 ends the count: the button is enabled again with its active
                // background, and the timer is stopped so no negative values follow.
                getCode.setEnabled(true);
                getCode.setText("重新获取验证码");
                getCode.setBackgroundResource(R.drawable.wjmm_btu_bg_shape);
                timer.cancel();
            }
        }
    };
    

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_regdit_phone_code);
        // The card number is read only when the static isCartOrPhone flag is set, which
        // RegMemberGetCodeActivity does before opening this screen.
        if (SmartComApplication.isCartOrPhone)
            cartNumber = getIntent().getStringExtra("cartNumber");
        // Created here but shown only by the listener's onPreExecute when a resend starts.
        loadingDialog = new LoadingDialog(this, "获取验证码...");
        phoneNum = getIntent().getStringExtra("phone");
        verifyCode = getIntent().getStringExtra("code");
        mVerifyCodeService = new VerifyCodeSerivce(this);
        initView();
    }

    /**
     * Make view
     */
    private void initView() {
        back = (Button) findViewById(R.id.phoneCode_back);
        next = (Button) findViewById(R.id.phoneCode_next);
        nextBtn = (Button) findViewById(R.id.phoneCode_next_btn);
        getCode = (Button) findViewById(R.id.phoneCode_reGetCode_btn);
        phoneTV = (TextView) findViewById(R.id.phoneCode_phoneNum);
        codeEdt = (EditText) findViewById(R.id.phoneCode_eCode);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        getCode.setOnClickListener(this);
        phoneTV.setText("+86 " + phoneNum);
        timer = new Timer();
        // Counts i down from 60 once every 1000 ms, starting at once: the first message carries
        // 60, and the one carrying 0 arrives after about 60 seconds and makes handler cancel the
        // timer.
        TimerTask tt = new TimerTask() {
            int i = 60;

            @Override
            public void run() {
                Message m = new Message();
                m.what = i--;
                handler.sendMessage(m);
            }
        };
        timer.schedule(tt, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread and drops queued countdown messages, so handler does not touch
        // the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
        case R.id.phoneCode_back:

            finish();

            break;
        case R.id.phoneCode_next:
        case R.id.phoneCode_next_btn:
            String code = codeEdt.getText().toString();
            if (AuthInputUtil.empty(code)) {
                ToastUtil.showToast(this, "请输入验证码");
                return;
            }
            // Exact, case-sensitive match against the code from the Intent or from the latest
            // successful resend.
            if (!code.equals(verifyCode)) {
                ToastUtil.showToast(this, "请输入正确的验证码");
                return;
            }
            // Both branches start RegisterActivity with the phone and code; the card flow adds the
            // card number, and the other flow passes on the promotionCode extra it was started
            // with.
            if (SmartComApplication.isCartOrPhone) {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("cartNumber", cartNumber);
                intent.putExtra("phone", phoneNum);
                intent.putExtra("code", verifyCode);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("phone", phoneNum);
                intent.putExtra("code", verifyCode);
                String promotionCode = getIntent().getStringExtra("promotionCode");
                intent.putExtra("promotionCode", promotionCode);
                startActivity(intent);
            }

            break;

        case R.id.phoneCode_reGetCode_btn:
            // A resend runs only when a network is available; the task gets the phone number in
            // its TaskParams under the key phone.
            if (NetWorkUtil.isNetworkAvailable(this)) {
                mVerifyCodeTask = new VerifyCodeTask();
                mVerifyCodeTask.setListener(mVerifyCodeTaskListener);
                TaskParams params = new TaskParams();
                params.put("phone", phoneNum);
                mVerifyCodeTask.execute(params);
            } else {
                ToastUtil.showNetWork(this);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Runs the code request off the main thread; msg holds the failure text that onPostExecute
     * shows through getMsg.
     */
    private class VerifyCodeTask extends GenericTask {
        private String msg = "获取失败";

        @Override
        protected TaskResult _doInBackground( TaskParams... params ) {

            TaskParams param = params[0];
            publishProgress("正在获取验证码");
            try {
                String phone = param.getString("phone");

                blackCode = mVerifyCodeService.getVerifyCode(phone, "", 1);
            } catch (Exception e) {
                msg = e.getMessage();
                publishProgress(msg);
                return TaskResult.FAILED;
            }
            // An empty reply also counts as failure, with msg reset to the default failure text.
            if ("".equals(blackCode)) {
                msg = "获取失败";
                publishProgress(msg);
                return TaskResult.FAILED;
            }
            return TaskResult.OK;

        }

        public String getMsg() {
            return msg;
        }
    }

    private TaskListener mVerifyCodeTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "VerifyCode";
        }

        @Override
        public void onPostExecute( GenericTask task, TaskResult result ) {
            // The dialog is dismissed through loadingHandler whatever the result; the argument 1
            // is not read.
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK) {
                TaskFeedback.getInstance(1, RegCodeActivity.this).success("");
                // Only at this point does the newly fetched code replace the expected one.
                verifyCode = blackCode;
                // A fresh Timer with a new 60-step task restarts the resend lock, driving the same
                // handler as the first countdown.
                timer = new Timer();
                TimerTask tt = new TimerTask() {
                    int i = 60;

                    @Override
                    public void run() {
                        Message m = new Message();
                        m.what = i--;
                        handler.sendMessage(m);
                    }
                };
                timer.schedule(tt, 0, 1000);
            } else {
                TaskFeedback.getInstance(1, RegCodeActivity.this).failed(
                        ((VerifyCodeTask) task).getMsg());
            }
        }

        @Override
        public void onPreExecute( GenericTask task ) {
            loadingDialog.show();

        }

        @Override
        public void onProgressUpdate( GenericTask task, Object param ) {
        }
    };

}
