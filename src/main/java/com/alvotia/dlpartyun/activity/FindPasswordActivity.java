/*
 * Resets a forgotten password in two phases. Tapping the code button checks that the phone number
 * has 11 characters and a valid format, starts a 60-second countdown, and asks the server whether
 * the number is registered. On status "200" the activity makes its own six-digit code, stores the
 * phone it belongs to in codePhone, and asks the server to text that code. checkInfo compares the
 * typed code with versionCode and the typed phone with codePhone, checks that the password is 6 to
 * 16 characters, and calls sendResetPassReq, whose success clears the saved password and opens
 * LoginActivity.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

import rx.Subscriber;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText userNameView = null;
    private EditText versionCodeEdit = null;
    private EditText passWordView = null;
    Button submit;
    private Button verficationBtn =null;
    private String userName;
    private String userPass;
    /**
     * Created once in initView and reused: start() runs on each valid code request, and cancel()
     * runs when the number is unregistered and in onDestroy.
     */
    private TimeCount time;
    /**
     * Holds the last generated code and is set only by generateCode. The value 0 means no code
     * yet, and checkInfo rejects that as expired or wrong.
     */
    int versionCode=0;
    /**
     * Phone number the current code was made for. checkInfo rejects the code if the phone field
     * has been edited to another number since the code was sent.
     */
    private String codePhone;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initTopBar();
        initView();
    }

    private void initView(){
        userNameView = (EditText)findViewById(R.id.edittext_login_username);
        passWordView = (EditText)findViewById(R.id.edittext_login_password);
        passWordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passWordView.setEnabled(true);
        versionCodeEdit = (EditText)findViewById(R.id.edittext_version_code);
        verficationBtn =(Button)findViewById(R.id.btn_get_verification_code);
        verficationBtn.setOnClickListener(this);
        submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(this);
        time = new TimeCount(60000, 1000);//(重发短信)
    }

    public void generateCode(){
        // Setting it to 0 first makes the loop run at least once, so an old code is always
        // replaced.
        versionCode = 0;
        SecureRandom random = new SecureRandom();
        // retry until the code has six digits
        while(versionCode < 100000){
            versionCode= (int) (random.nextDouble()*1000000);
        }
    }

    private void initTopBar() {
        TextView store_topTv = (TextView) findViewById(R.id.public_topTv);
        store_topTv.setText("忘记密码");
        TextView topRight = (TextView) findViewById(R.id.public_topTvRight);
        topRight.setText("注册");
        // The register link is hidden with GONE, so its click listener has no effect while it
        // stays hidden.
        topRight.setVisibility(View.GONE);
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(RegisterActivity.class);
            }
        });
    }

    public void finishActivity(View view) {
        finish();
        // Closing with this transition animation replaces the default one.
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                checkInfo();
                break;
            case R.id.btn_get_verification_code:
                // The input is not trimmed, so spaces count toward the 11-character length check.
                userName = userNameView.getText().toString();
                if(StringHelper.isNullOrEmpty(userName)){
                    showTipError(userNameView,"手机号不能为空");
                }else if(userName.length() != 11){
                    showTipError(userNameView, "您填写的手机号不符合规则");
                } else if(StringHelper.isPhoneCDMAValid(userName)){
                    // The countdown starts and the button is disabled before the server answers,
                    // which blocks repeated taps for 60 seconds. Only the "unregistered" reply
                    // cancels the timer early; after an error the button stays disabled until the
                    // countdown ends.
                    time.start();
                    verficationBtn.setEnabled(false);
                    sendPhoneRegisteredReq();
                }else{
                    showToast("抱歉，您输入的手机号格式不正确");
                }
                break;
            default:
                break;
        }
    }

    private void sendResetPassReq(){
        if (isConnNet(this)) {
            // Sends the userName and userPass values last read by checkInfo, which must have
            // passed all its checks before this runs.
            RetrofitManager.getInstance().getPublicApiService().sendResetPassReq(initParams(userName,userPass, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("重置密码中...");
                        }
                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }
                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            showToast("服务器异常了~");
                        }
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                String code = jsonObject.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    showToast("重置密码成功~",0);
                                    // Blanks the password saved under settings once the reset
                                    // succeeds, so the old stored password is not kept.
                                    setStringSharedPreferences("settings", "password", "");
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag",2);
                                    openActivity(LoginActivity.class,bundle);
                                    finishactivity();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("重置失败,不存在该用户",0);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("重置密码异常");
                                } else {
                                    showToast("服务器异常了~");
                                }
                            } else {
                                showToast("服务器异常了~");
                            }
                        }
                    });
        } else {
            showToast("网络异常了~请检查您的网络");
        }
    }



    private String initParams(String userPhone, String newPassword, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userPhone", userPhone);
            object.put("newPassword", newPassword);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void checkInfo(){
        userPass = passWordView.getText().toString();
        userName = userNameView.getText().toString();
        if (StringHelper.isNullOrEmpty(userName)) {
            showTipError(userNameView,"请输入手机号");
        }else if (StringHelper.isNullOrEmpty(versionCodeEdit.getText().toString())) {
            showToast("抱歉，请输入验证码~");
            showTipError(versionCodeEdit,"抱歉，请输入验证码");
        }else if(versionCode == 0 || !userName.equals(codePhone) || versionCode != Integer.valueOf(versionCodeEdit.getText().toString()).intValue()){
            showToast("抱歉，输入的验证码过期或不正确");
            showTipError(versionCodeEdit,"抱歉，输入的验证码过期或不正确");
        }else if(StringHelper.isNullOrEmpty(userPass)){
            showTipError(passWordView,"请输入密码");
        }else if(userPass.length() < 6 || userPass.length() >16){
            showTipError(passWordView, "请输入6到16位密码");
        } else{
            passWordView.setEnabled(true);
            sendResetPassReq();
        }
    }

    /**
     * 短信验证码
     */
    private void sendSMSCodeReq(){
        // Called only from the "200" branch right after generateCode, so the request body carries
        // the fresh code together with the forgot-password smsCodeAction resource. With no
        // connection nothing is sent and no toast is shown.
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendSMSCodeReq(initCodeParams(userName,versionCode, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            showToast("服务器异常了~");
                        }
                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                String code = jsonObject.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {

                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("手机格式不正确");
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {

                                }
                            }
                        }
                    });
        }
    }



    private String initCodeParams(String userPhone, int code, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userPhone", userPhone);
            object.put("code", code);
            object.put("appName", getResources().getString(R.string.app_name));
            object.put("smsCodeAction", getResources().getString(R.string.smsCodeAction_forget));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void sendPhoneRegisteredReq(){
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendPhoneRegisteredReq(initPhoneRegisterParams(userName, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast("服务器异常了~");
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                String code = jsonObject.optString("status");
                                // This check works the other way from the other requests: "100"
                                // means the number is not registered, so the countdown is
                                // cancelled and the button is re-enabled with retry text, while
                                // "200" means it is registered and the reset can go on.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    showToast("您输入的手机号不存在~");
                                    time.cancel();
                                    verficationBtn.setText("重新获取");
                                    verficationBtn.setEnabled(true);
                                    verficationBtn.setClickable(true);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    // Order matters: the code is generated and tied to the phone
                                    // before sendSMSCodeReq reads versionCode through
                                    // initCodeParams.
                                    generateCode();
                                    codePhone = userName;
                                    sendSMSCodeReq();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("服务器异常,请稍后再试~");
                                } else {
                                    showToast("服务器异常了~");
                                }
                            } else {
                                showToast("服务器异常了~");
                            }
                        }
                    });
        } else {
            showToast("网络异常了~请检查您的网络");
        }
    }

    private String initPhoneRegisterParams(String userPhone, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userPhone", userPhone);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Drives the code button's label. With the 60000 ms and 1000 ms values from initView it ticks
     * about once a second and shows whole seconds left, e.g. 45999 ms shows "45秒".
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            verficationBtn.setText("重新验证");
            verficationBtn.setEnabled(true);
            verficationBtn.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button non-clickable, and onFinish restores both enabled and
            // clickable.
            verficationBtn.setClickable(false);
            verficationBtn.setText(millisUntilFinished / 1000+"秒");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onTick and onFinish from updating the button after the activity is
        // destroyed.
        cancelTime();
    }


    private void cancelTime(){

        if(time != null){
            time.cancel();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart("忘记密码");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd("忘记密码");
        MobclickAgent.onPause(this);
    }
}
