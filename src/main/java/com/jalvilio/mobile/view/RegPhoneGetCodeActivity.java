/*
 * Runs the phone-registration step that requests a verification code and then opens
 * RegCodeActivity. setupView wires the buttons and ties the code button's enabled state to the
 * agreement checkbox. onClick validates the number and starts a VerifyCodeTask with
 * mVerifyCodeTaskListener. The listener locks the controls and shows the loading dialog first, and
 * at the end dismisses the dialog and unlocks them. On success it forwards the phone number, code
 * and promotion code. The task's background method writes verifyCode and promotionCode_S, and
 * onPostExecute reads them; mobileNumber is set in onClick.
 */
package com.jalvilio.mobile.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

/**
 * <p>Description: 手机注册</p>
 */
public class RegPhoneGetCodeActivity extends FinishActivity implements View.OnClickListener {

    /**
     * Used as the tag for the log line in onCreate.
     */
    private static final String TAG = "RegPhoneActivity";

    private Button cancleBtu, loginBtu, enterCodeBtu;
    private CheckBox checkBox;
    private Context context;
    private LoadingDialog loadingDialog;
    private EditText phoneEdt;
    private TextView read;
    // 验证码
    private VerifyCodeSerivce mVerifyCodeService;
    /**
     * Holds the most recent task; onClick checks its status so that taps during a running request
     * are ignored.
     */
    private GenericTask mVerifyCodeTask;
    /**
     * Overwritten on every tap of the code button, even when validation then fails, and later
     * passed to RegCodeActivity as the "phone" extra.
     */
    private String mobileNumber;
    /**
     * Written by the background task from its params; on this screen onClick always supplies an
     * empty string.
     */
    String promotionCode_S;
    boolean isOK = false;
    /**
     * Filled by the service call; the empty string is treated as failure, so the "" start value
     * also reads as "no code yet".
     */
    private String verifyCode = "";
    private boolean isOk = false;

    /**
     * Overriding dispatchMessage means any message, whatever its what value, dismisses the dialog
     * if it is showing.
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
        Log.i(TAG, "初始化RegPhoneActivity...");
        setContentView(R.layout.smart_regdit_phone);
        this.context = this;

        // One dialog is created here and reused for every request.
        loadingDialog = new LoadingDialog(this, "获取验证码...");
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
        cancleBtu = (Button) findViewById(R.id.reg_phone_cancle);
        loginBtu = (Button) findViewById(R.id.reg_phone_reglogin);
        enterCodeBtu = (Button) findViewById(R.id.reg_phone_btuEnter);
        read = (TextView) findViewById(R.id.read_xieyi);
        checkBox = (CheckBox) findViewById(R.id.checkBox1);
        phoneEdt = (EditText) findViewById(R.id.reg_phone_ePhone);

        // The code button starts enabled with the active background; the listener below changes it
        // only when the box's checked state changes.
        checkBox.setSelected(true);
        enterCodeBtu.setBackgroundResource(R.drawable.login_btu_bg_shape);
        enterCodeBtu.setEnabled(true);
        // Unchecking greys out and disables the code button, so a request can only start while the
        // box is checked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enterCodeBtu.setBackgroundResource(R.drawable.login_btu_bg_shape);
                    enterCodeBtu.setEnabled(true);
                } else {
                    enterCodeBtu.setBackgroundResource(R.drawable.login_btu_bg_nor);
                    enterCodeBtu.setEnabled(false);
                }
            }
        });
        // Opens XieYiActivity on top of this screen without finishing it.
        read.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegPhoneGetCodeActivity.this, XieYiActivity.class);
                RegPhoneGetCodeActivity.this.startActivity(intent);
            }
        });
        cancleBtu.setOnClickListener(this);
        loginBtu.setOnClickListener(this);
        enterCodeBtu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.reg_phone_cancle: // 取消
                finish();
                break;
            case R.id.reg_phone_reglogin: // 已有账号，登录
                intent.setClass(RegPhoneGetCodeActivity.this, LoginActivity.class);
                startActivity(intent);// 跳转
                // Finishing after starting login keeps this screen from coming back on Back.
                finish();
                break;
            case R.id.reg_phone_btuEnter: // 获取验证码
                String phone = phoneEdt.getText().toString();
                mobileNumber = phone;
                // Checks run in order: a running task returns silently, then an empty number, a
                // bad format and no network each show a toast and send nothing. For example, an
                // empty field shows "请输入手机号".
                if (mVerifyCodeTask != null && mVerifyCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                } else if (AuthInputUtil.empty(phone)) {
                    ToastUtil.showToast(this, "请输入手机号");
                } else if (!AuthInputUtil.authPhone(phone)) {
                    ToastUtil.showToast(this, "手机格式不正确，请重新输入");
                } else if (!NetWorkUtil.isNetworkAvailable(context)) {
                    ToastUtil.showNetWork(context);
                } else {
                    mVerifyCodeTask = new VerifyCodeTask();
                    mVerifyCodeTask.setListener(mVerifyCodeTaskListener);
                    TaskParams params = new TaskParams();
                    params.put("phone", phone);
                    // This screen always sends an empty promotion code.
                    params.put("promotionCode", "");
                    mVerifyCodeTask.execute(params);
                }
                break;
        }
    }

    // 不可用状态
    private void disableVerifyCode() {
        // Locks the cancel and login buttons, the phone field and the code button while a request
        // runs; enableVerifyCode undoes exactly these four.
        cancleBtu.setEnabled(false);
        loginBtu.setEnabled(false);
        phoneEdt.setEnabled(false);
        enterCodeBtu.setEnabled(false);
    }

    // 可用状态
    private void enableVerifyCode() {
        cancleBtu.setEnabled(true);
        loginBtu.setEnabled(true);
        phoneEdt.setEnabled(true);
        enterCodeBtu.setEnabled(true);
    }

    /**
     * Calls the service off the UI thread; msg carries the failure text that the listener reads
     * through getMsg.
     */
    private class VerifyCodeTask extends GenericTask {

        private String msg = "获取失败";

        public String getMsg() {
            return msg;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // Only the first params element is read.
            TaskParams param = params[0];
            publishProgress("正在获取验证码");
            try {
                String phone = param.getString("phone");
                promotionCode_S = param.getString("promotionCode");
                verifyCode = mVerifyCodeService.getVerifyCode(phone, promotionCode_S, 1);
            } catch (Exception e) {
                // The exception's message becomes the text shown by the failure feedback.
                msg = e.getMessage();
                publishProgress(msg);
                return TaskResult.FAILED;
            }

            TaskResult result;
            // An empty code from the service is reported as failure with the default message.
            if ("".equals(verifyCode)) {
                msg = "获取失败";
                publishProgress(msg);
                result = TaskResult.FAILED;
            } else {
                result = TaskResult.OK;
            }

            return result;
        }
    }

    private TaskListener mVerifyCodeTaskListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "VerifyCode";
        }

        @Override
        public void onPreExecute(GenericTask task) {
            // Controls are locked before the dialog appears, so no second tap can start another
            // request.
            disableVerifyCode();
            loadingDialog.show();
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The dialog is dismissed through the handler; the value 1 is not examined there.
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK) {
                TaskFeedback.getInstance(1, RegPhoneGetCodeActivity.this).success("");
                enableVerifyCode();
                // This static flag is cleared before RegCodeActivity is opened.
                SmartComApplication.isCartOrPhone = false;
                // This screen is not finished, so Back from RegCodeActivity returns here with the
                // controls already re-enabled.
                Intent intent = new Intent(RegPhoneGetCodeActivity.this, RegCodeActivity.class);
                intent.putExtra("phone", mobileNumber);
                intent.putExtra("code", verifyCode);
                intent.putExtra("promotionCode", promotionCode_S);
                startActivity(intent);
            } else {
                // The cast holds because only VerifyCodeTask instances get this listener.
                TaskFeedback.getInstance(1, RegPhoneGetCodeActivity.this).failed(((VerifyCodeTask) task).getMsg());
                enableVerifyCode();
            }
        }

        // Progress text from publishProgress is not shown anywhere.
        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
        }
    };
}
