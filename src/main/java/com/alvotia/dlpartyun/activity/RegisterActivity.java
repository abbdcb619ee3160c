/*
 * Registers a new account by phone number. Tapping the code button validates the number, starts a
 * 60-second countdown and asks the server whether the number is free. If it is free, a six-digit
 * code is generated on the device, remembered together with the phone it was sent to, and posted
 * in an SMS request. Registering then requires the typed code and phone to match those stored
 * values and a 6–16 character password before the registration request is sent. If the number is
 * taken, a dialog offers login or password recovery, and both of its buttons route back through
 * onClick.
 */
package com.alvotia.dlpartyun.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Button registerBtn = null;
    /**
     * Phone number read from the input when a button is tapped; the network callbacks also read it
     * to build parameters and to save it on success.
     */
    String userPhone = "";
    String userPass = "";
    EditText userPhoneView = null;
    EditText userPassView = null;
    EditText versionCodeEdit = null;
    CheckBox checkBox = null;
    Dialog findPassDialog = null;
    View findPassDialogView = null;
    /**
     * Inflater用来引用布局
     */
    LayoutInflater mInflater;
    TextView agreement = null;
    private TimeCount time;
    Button btnGetVerificationCode;
    /**
     * True while the password field uses the hidden password input type; it flips on each tap of
     * the eye area.
     */
    boolean isSwitchPass = false;
    private RelativeLayout eyesLayout;
    private ImageView eyesBtn;
    /**
     * Code produced by generateCode, or 0 if none has been generated yet; checkInfo treats 0 as
     * "no code requested".
     */
    int versionCode = 0;
    /**
     * Phone number that the current versionCode was sent to, so a code cannot be reused after the
     * number is edited.
     */
    private String codePhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTopBar();
        // The dialog is built before the views; its buttons register this activity as their click
        // listener.
        initLoginDialog();
        initView();
    }

    private void initView() {
        eyesLayout = (RelativeLayout)findViewById(R.id.layout_eyes);
        eyesLayout.setOnClickListener(this);
        eyesBtn = (ImageView) findViewById(R.id.image);
        agreement = (TextView)findViewById(R.id.textview_agreement);
        agreement.setOnClickListener(this);
        checkBox = (CheckBox)findViewById(R.id.checkbox);
        checkBox.setChecked(true);
        registerBtn = (Button)findViewById(R.id.btn_register);
        registerBtn.setOnClickListener(this);
        versionCodeEdit = (EditText)findViewById(R.id.edittext_version_code);
        userPhoneView = (EditText)findViewById(R.id.edittext_login_username);
        userPassView=(EditText)findViewById(R.id.edittext_login_password);
        // The field starts with readable characters; the eye toggle switches it to the password
        // input type.
        userPassView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        btnGetVerificationCode = (Button)findViewById(R.id.btn_get_verification_code);
        btnGetVerificationCode.setOnClickListener(this);
        // Created after btnGetVerificationCode is assigned, because every tick and onFinish update
        // that button's text and state.
        time = new TimeCount(60000, 1000);//构造CountDownTimer对象

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box starts checked, so the register button starts enabled; unchecking greys
                // it out and disables it until it is checked again.
                if(isChecked){
                    registerBtn.setBackgroundResource(R.drawable.btn_exit_logout);
                    registerBtn.setEnabled(true);
                }else{
                    registerBtn.setBackgroundColor(mResources.getColor(R.color.grey));
                    registerBtn.setEnabled(false);
                }
            }
        });
    }

    private void initTopBar() {
        TextView public_topTv = (TextView) findViewById(R.id.public_topTv);
        public_topTv.setText("手机注册");
    }
    /**
     * 返回前一个Activity
     * @param view
     */
    public void finishActivity(View view){
        finish();
        overridePendingTransition(R.anim.finish_left_in,R.anim.finish_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_verification_code:
                userPhone = userPhoneView.getText().toString();
                // An empty number returns at once; the later checks fall through to break without
                // starting the countdown.
                if(StringHelper.isNullOrEmpty(userPhone)){
                    showTipError(userPhoneView, "手机号不能为空");
                    return;
                }
                // The length is checked before the format, so a 10-digit entry gets the length
                // message rather than the format toast.
                if(userPhone.length()!=11){
                    showTipError(userPhoneView, "手机号必须为11位数字");
                }
                else if (!StringHelper.isPhoneCDMAValid(userPhone)) {
                    showToast("抱歉，您输入的手机号格式不正确");
                }else{
                    // The button is disabled and the countdown started before the availability
                    // request, so further taps cannot repeat it during the 60 seconds.
                    btnGetVerificationCode.setEnabled(false);
                    time.start();//开始计时
                    sendPhoneRegisteredReq();
                }
                break;
            case R.id.layout_eyes:
                // First tap: pressed icon and hidden password input; next tap: normal icon and
                // visible-password variation; the taps keep alternating.
                if (!isSwitchPass) {
                    eyesBtn.setImageResource(R.drawable.eyes_pressed);
                    userPassView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isSwitchPass = true;
                } else {
                    eyesBtn.setImageResource(R.drawable.eyes_normal);
                    userPassView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isSwitchPass = false;
                }
                break;
            case R.id.btn_register:
                checkInfo();
                break;
            case R.id.textview_agreement:
                openActivity(AgreementActivity.class);
                break;
            // Both dialog buttons dismiss the dialog, open another screen and finish this one;
            // "cancel" goes to password recovery and "confirm" goes to login.
            case R.id.btn_dialog_cancel:
                findPassDialog.dismiss();
                openActivity(FindPasswordActivity.class);
                finishactivity();
                break;
            case R.id.btn_dialog_confirm:
                findPassDialog.dismiss();
                openActivity(LoginActivity.class);
                finishactivity();
                break;
        }
    }
    /**
     * Checks run in order and only the first failure is reported. The request is sent only when
     * every check passes.
     */
    private void checkInfo(){
        userPhone = userPhoneView.getText().toString().trim();
        userPass=userPassView.getText().toString().trim();
        if(StringHelper.isNullOrEmpty(userPhone)){
            showTipError(userPhoneView,"请输入手机号");
        }
        else if(StringHelper.isNullOrEmpty(versionCodeEdit.getText().toString())){
            showToast("抱歉，请输入验证码~");
            showTipError(versionCodeEdit,"抱歉，请输入验证码");
        }
        else if(versionCode == 0 || !userPhone.equals(codePhone) || versionCode!=Integer.valueOf(versionCodeEdit.getText().toString())){
            showToast("抱歉，输入的验证码过期或不正确");
            showTipError(versionCodeEdit,"抱歉，输入的验证码过期或不正确");
        }
        else if(StringHelper.isNullOrEmpty(userPass)){
            showTipError(userPassView,"请输入密码");
        }
        else if (userPass.length()<6||userPass.length()>16){
            showTipError(userPassView,"请输入6到16位密码");
        }
        else
            sendRegisterReq();
    }

    /**
     * 注册请求
     */
    private void sendRegisterReq() {
        // Without a connection it only re-enables the button and shows a toast; otherwise a
        // loading dialog covers the request from onStart until onCompleted or onError.
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService()
                    .sendRegisterReq(initParams(userPhone, userPass, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("正在注册中...");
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
                        public void onNext(JSONObject result) {
                            // Status "100" means success, "200" means the number is already
                            // registered, and any other value or a null body shows a generic retry
                            // toast.
                            registerBtn.setEnabled(true);
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    showToast("恭喜您！注册成功~", Toast.LENGTH_SHORT);
                                    // The phone is stored in the "settings" preferences, and login
                                    // is opened with flag 2 before this screen finishes.
                                    setStringSharedPreferences("settings", "userPhone", userPhone);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", 2);
                                    openActivity(LoginActivity.class, bundle);
                                    finishactivity();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("很遗憾，手机号已经被注册", Toast.LENGTH_SHORT);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("请求异常,请您稍后再试~", Toast.LENGTH_SHORT);
                                } else
                                    showToast("请求异常,请您稍后再试~", Toast.LENGTH_SHORT);
                            } else
                                showToast("请求异常,请您稍后再试~", Toast.LENGTH_SHORT);
                        }
                    });
        } else {
            registerBtn.setEnabled(true);
            showToast("网络异常了~请检查您的网络");
        }
    }
    /**
     * 拼装注册参数
     * @param phone
     * @param pass
     * @param mobileType
     * @return
     */
    private String initParams(String phone, String pass, String mobileType) {
        // Phone, password and mobile type are passed in; the remaining fields are fixed strings. A
        // JSONException is only printed, and the string still holds whatever fields were put
        // before it.
        JSONObject object = new JSONObject();
        try {
            object.put("userPhone", phone);
            object.put("passWord", pass);
            object.put("versionIdentifiers", "96");
            object.put("provinceId", "27");
            object.put("cityId", "291");
            object.put("areaId", "2543");
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    /**
     * 发送验证码
     */
    private void sendSMSCodeReq() {
        // Offline this does nothing, and the countdown that is already running re-enables the
        // button when it ends.
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService()
                    .sendSMSCodeReq(initCodeParams(userPhone,versionCode,"android"))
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
                            // cancel() does not call onFinish, so it is called directly to restore
                            // the button at once instead of waiting out the 60 seconds.
                            time.cancel();
                            time.onFinish();
                            showToast("服务器异常了~");
                        }
                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");
                                // Status "100" and "-100" produce no feedback; only "200" shows a
                                // toast.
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

    /**
     * 拼装发送验证码参数
     * @param phone
     * @param versionCode
     * @param mobileType
     * @return
     */
    private String initCodeParams(String phone, int versionCode,String mobileType) {
        // Carries the locally generated code, so the value typed later is compared against exactly
        // what this request sent.
        JSONObject object = new JSONObject();
        try {
            object.put("userPhone", phone);
            object.put("code", versionCode);
            object.put("appName", getResources().getString(R.string.app_name));
            object.put("smsCodeAction", getResources().getString(R.string.smsCodeAction_register));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    /**
     * 注册唯一性验证
     */
    private void sendPhoneRegisteredReq() {
        // Availability check that comes first in the code flow; only a "100" reply leads to
        // generating and sending a code.
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService()
                    .sendPhoneRegisteredReq(initPhoneRegisterParams(userPhone,"android"))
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
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    // generateCode runs before sendSMSCodeReq because the latter
                                    // reads the versionCode field, and codePhone ties that code to
                                    // the number checked here.
                                    generateCode();
                                    codePhone = userPhone;
                                    sendSMSCodeReq();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    // Number already registered: the countdown stops, the button
                                    // becomes usable again with retry text, and the login/recovery
                                    // dialog opens.
                                    time.cancel();
                                    btnGetVerificationCode.setText("重新获取");
                                    btnGetVerificationCode.setEnabled(true);
                                    btnGetVerificationCode.setClickable(true);
                                    findPassDialog.show();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("服务器异常,请稍后再试~");
                                }
                                else
                                    showToast("服务器异常了~");
                            }
                            else

                            {
                                showToast("服务器异常了~");
                            }
                        }
                    });
        } else {
            // The countdown started in onClick keeps running here, so the button becomes usable
            // again only when it finishes.
            showToast("网络异常了~请检查您的网络");
        }
    }


    /**
     * 拼装注册唯一性验证参数
     * @param phone
     * @param mobileType
     * @return
     */
    private String initPhoneRegisterParams(String phone, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userPhone", phone);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    /**
     * nextInt(1000000) yields 0–999999; draws below 100000 are repeated, so the result always has
     * six digits, e.g. 4217 is redrawn and 523881 is kept.
     */
    public void generateCode() {
        versionCode = 0;
        while (versionCode < 100000) {
            versionCode = new SecureRandom().nextInt(1000000);
        }
    }

    /**
     * 初始化弹窗
     */
    private void initLoginDialog() {
        // Builds the "number already registered" dialog once. Back and outside touches cannot
        // close it, so the user must pick one of its two buttons.
        findPassDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_public_alert, null, false);
        //初始化控件
        TextView dec = (TextView) findPassDialogView.findViewById(R.id.dialog_dec);
        dec.setText("手机号已经被注册\n快去找回密码吧！");
        Button confrimBtn = (Button) findPassDialogView.findViewById(R.id.btn_dialog_confirm);
        confrimBtn.setText("去登录吧！");
        confrimBtn.setOnClickListener(this);
        Button cancelBtn = (Button) findPassDialogView.findViewById(R.id.btn_dialog_cancel);
        cancelBtn.setText("找回密码");
        cancelBtn.setOnClickListener(this);


        findPassDialog = new Dialog(this, R.style.dialog);
        findPassDialog.setContentView(findPassDialogView);
        //返回键不能取消弹窗
        findPassDialog.setCancelable(false);
        // 设置点击屏幕Dialog不消失
        findPassDialog.setCanceledOnTouchOutside(false);
        // 获取屏幕尺寸
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        // 设置Dialog尺寸
        WindowManager.LayoutParams p = findPassDialog.getWindow().getAttributes();
        // The dialog window is stretched to the full display width.
        p.width = d.getWidth();

        findPassDialog.getWindow().setAttributes(p);// 设置生效

    }
    /**
     * Countdown bound to btnGetVerificationCode: it blocks clicks while ticking and re-enables the
     * button with retry text when finished.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btnGetVerificationCode.setText("重新验证");
            btnGetVerificationCode.setEnabled(true);
            btnGetVerificationCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btnGetVerificationCode.setClickable(false);
            // Integer division drops the fraction, e.g. 59400 ms shows as "59秒".
            btnGetVerificationCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page name matches the onPageEnd call in onPause.
        MobclickAgent.onPageStart("手机注册");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so its callbacks stop touching the button after the activity is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("手机注册");
        MobclickAgent.onPause(this);
    }
}
