/*
 * Second step of member-card registration. It takes the card number from the Intent, asks for a
 * phone number and agreement to the terms, and requests a verification code in a background
 * VerifyCodeTask. The checkbox enables or disables both next buttons, and the agreement text opens
 * XieYiActivity. On a successful request the listener sets the static isCartOrPhone flag and opens
 * RegCodeActivity with the phone, code and card number; the code the user types there is compared
 * with the one fetched here. A LoadingDialog covers the request and is dismissed through
 * loadingHandler.
 */
package com.jalvilio.mobile.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.umeng.analytics.MobclickAgent;

public class RegMemberGetCodeActivity extends FinishActivity implements View.OnClickListener {

    private Button back;
    private Button next;
    private Button nextBtn;
    boolean isOK = false;
    private TextView read;
    private CheckBox checkBox;
    /**
     * Filled by the background task and passed to RegCodeActivity, which checks the user's entry
     * against it.
     */
    private String verifyCode = "";
    /**
     * Set from the input on each next press and forwarded to RegCodeActivity on success.
     */
    private String mobileNumber = "";
    private String cartNumber = "";
    private EditText phoneEdt;
    private VerifyCodeSerivce mVerifyCodeService;
    private GenericTask mVerifyCodeTask;
    private Context context;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smart_regdit_member_phone);
        context = this;

        loadingDialog = new LoadingDialog(this, "获取验证码...");

        // Card number verified on the previous screen, carried through to RegCodeActivity
        // unchanged.
        cartNumber = getIntent().getStringExtra("cartNumber");
        mVerifyCodeService = new VerifyCodeSerivce(context);

        setupView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupView() {
        back = (Button) findViewById(R.id.regMember_phone_back);
        next = (Button) findViewById(R.id.regMember_phone_next);
        nextBtn = (Button) findViewById(R.id.regMember_phone_btuNext);
        read = (TextView) findViewById(R.id.read_xieyi);
        checkBox = (CheckBox) findViewById(R.id.checkBox1);
        phoneEdt = (EditText) findViewById(R.id.regMember_phone_ePhone);
        // setSelected changes the selected state, not the checked state; both next buttons start
        // enabled with the active background, and the listener below reacts only to later changes
        // of the checked state.
        checkBox.setSelected(true);
        nextBtn.setBackgroundResource(R.drawable.login_btu_bg_shape);
        next.setEnabled(true);
        nextBtn.setEnabled(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                // Unchecking disables both next buttons and greys the large one; checking again
                // restores them.
                if (isChecked) {
                    nextBtn.setBackgroundResource(R.drawable.login_btu_bg_shape);
                    next.setEnabled(true);
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setBackgroundResource(R.drawable.login_btu_bg_nor);
                    next.setEnabled(false);
                    nextBtn.setEnabled(false);
                }
            }

        });

        read.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // Opens the agreement screen on top of this one, which stays on the back stack.
                Intent intent = new Intent(RegMemberGetCodeActivity.this, XieYiActivity.class);
                startActivity(intent);
            }
        });

        back.setOnClickListener(this);
        next.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
        case R.id.regMember_phone_back:
            finish();
            break;
        case R.id.regMember_phone_next:
        case R.id.regMember_phone_btuNext:
            String phoneStr = phoneEdt.getText().toString();
            mobileNumber = phoneStr;
            // A press while a request is still running is ignored, so repeated taps cannot start a
            // second request alongside it.
            if (mVerifyCodeTask != null && mVerifyCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }

            // Empty and badly formatted numbers stop with a toast before any network access.
            if (AuthInputUtil.empty(phoneStr)) {
                ToastUtil.showToast(this, "请输入手机号");
                return;
            }
            if (!AuthInputUtil.authPhone(phoneStr)) {
                ToastUtil.showToast(this, "手机格式不正确，请重新输入");
                return;
            }
            // Without a network only a toast is shown; otherwise the phone number goes to a new
            // task under the key phone.
            if (NetWorkUtil.isNetworkAvailable(context)) {
                mVerifyCodeTask = new VerifyCodeTask();
                mVerifyCodeTask.setListener(mVerifyCodeTaskListener);
                TaskParams params = new TaskParams();
                params.put("phone", phoneStr);
                mVerifyCodeTask.execute(params);
            } else {
                ToastUtil.showNetWork(context);
            }

        default:
            break;
        }
    }

    /**
     * Requests the code off the main thread and writes it straight into verifyCode; msg carries
     * the text shown on failure.
     */
    private class VerifyCodeTask extends GenericTask {
        private String msg = "获取失败";

        @Override
        protected TaskResult _doInBackground( TaskParams... params ) {

            TaskParams param = params[0];
            publishProgress("正在获取验证码");
            try {
                String phone = param.getString("phone");
                verifyCode = mVerifyCodeService.getVerifyCode(phone, "", 1);
            } catch (Exception e) {
                msg = e.getMessage();
                publishProgress(msg);
                return TaskResult.FAILED;
            }
            // An empty reply counts as failure and shows the default failure text.
            if ("".equals(verifyCode)) {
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

    /**
     * Every message dismisses the loading dialog if it is showing; the what value is ignored.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void dispatchMessage( Message msg ) {
            if(loadingDialog!=null){
                if(loadingDialog.isShowing())loadingDialog.dismiss();
            }
            
        }
    };

    private TaskListener mVerifyCodeTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "VerifyCode";
        }

        @Override
        public void onPostExecute( GenericTask task, TaskResult result ) {
            // The loading dialog is hidden first, whatever the result.
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK) {
                TaskFeedback.getInstance(1, RegMemberGetCodeActivity.this).success("");
                // Setting the flag makes RegCodeActivity read and forward cartNumber and later
                // pass it to RegisterActivity.
                SmartComApplication.isCartOrPhone = true;
                Intent intent = new Intent(RegMemberGetCodeActivity.this, RegCodeActivity.class);
                intent.putExtra("phone", mobileNumber);
                intent.putExtra("code", verifyCode);
                intent.putExtra("cartNumber", cartNumber);
                startActivity(intent);
            } else {

                TaskFeedback.getInstance(1, RegMemberGetCodeActivity.this).failed(
                        ((VerifyCodeTask) task).getMsg());
            }
        }

        @Override
        public void onPreExecute( GenericTask task ) {
            // Shown before the request starts and kept up until onPostExecute dismisses it.
            loadingDialog.show();

        }

        @Override
        public void onProgressUpdate( GenericTask task, Object param ) {
        }
    };
}
