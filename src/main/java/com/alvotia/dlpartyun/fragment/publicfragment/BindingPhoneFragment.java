/*
 * Binds a phone number to the account carried in the fragment arguments, then completes sign-in on
 * that account. Tapping the code button validates the typed number and asks the server whether it
 * is already bound. On status "100" it generates a six-digit code locally, remembers the number in
 * codePhone and posts both to an SMS request. Tapping the bind button checks the typed code
 * against versionCode and the number against codePhone before sending the bind request. A "100"
 * reply stores the login info under "settings", logs the chat client in and opens MainActivity,
 * while a 60-second TimeCount locks the code button between requests.
 */
package com.alvotia.dlpartyun.fragment.publicfragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.FragmentActivity;
import com.alvotia.dlpartyun.activity.MainActivity;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.base.MyReceiver;
import com.alvotia.dlpartyun.base.PartyYunApplication;
import com.alvotia.dlpartyun.bean.UserLoginInfo;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignPreferenceUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

import rx.Subscriber;

/**
 * Handles clicks for both the code button and the bind button itself; the back button gets its own
 * listener in initTopBar.
 */
public class BindingPhoneFragment extends BaseFragment implements View.OnClickListener {

    Button btnGetVerificationCode;
    EditText versionCodeEdit = null;

    /**
     * Created once in initView and reused, so each start() restarts the same 60-second countdown;
     * cancelled in onDestroyView and when the server says the number is already bound.
     */
    private TimeCount time;

    String title = "";
    String userId = "";
    /**
     * Read from the arguments under "secrect" and used only after a successful bind, when it is
     * stored in preferences and in SignPreferenceUtils.
     */
    String secrect = "";
    UserLoginInfo info = new UserLoginInfo();

    private Button registerBtn = null;//绑定按钮
    String userPhone = "";//手机号
    EditText userPhoneView = null;
    /**
     * Zero means no code has been issued yet, and checkInfo rejects any input while it is zero;
     * generateCode replaces it with a value from 100000 to 999999.
     */
    int versionCode = 0;//验证码
    /**
     * The number the current code was sent for, set only after the server answers "100"; checkInfo
     * refuses to bind if the number in the field no longer matches it.
     */
    private String codePhone;


    /**
     * Stores the title under "title", the key onCreate reads for the top bar text.
     */
    public static BindingPhoneFragment newInstance(String title) {
        BindingPhoneFragment zfragment = new BindingPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        zfragment.setArguments(bundle);
        return zfragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // info.getUserId() is called right away, so the arguments must hold a serializable
        // UserLoginInfo under "userLoginInfo"; the userId taken from it is what initParams sends
        // with the bind request.
        title = getArguments().getString("title");
        info = (UserLoginInfo) getArguments().getSerializable("userLoginInfo");
        userId = info.getUserId();
        secrect = getArguments().getString("secrect");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binding_phone, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // getView() is non-null by this point, which initTopBar and initView both rely on for
        // every findViewById call.
        super.onActivityCreated(savedInstanceState);
        initTopBar();
        initView();
    }

    private void initView() {
        userPhoneView = (EditText) getView().findViewById(R.id.edittext_login_username);
        versionCodeEdit = (EditText) getView().findViewById(R.id.edittext_version_code);
        btnGetVerificationCode = (Button) getView().findViewById(R.id.btn_get_verification_code);
        registerBtn = (Button) getView().findViewById(R.id.btn_binding);

        // Both buttons route to this fragment's onClick, which tells them apart by view id; the
        // countdown is built next with a 60000 ms total and a 1000 ms step.
        btnGetVerificationCode.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        /*总共60秒，每秒回调一次*/
        time = new TimeCount(60000, 1000);

    }

    @Override
    public void onDestroyView() {
        // The timer's callbacks write to btnGetVerificationCode, so it is stopped before the view
        // is torn down; the null check covers a view destroyed before initView ran.
        if (time != null) {
            time.cancel();
        }
        super.onDestroyView();
    }

    private void initTopBar() {
        TextView topTitle = (TextView) getView().findViewById(R.id.public_topTv);
        topTitle.setText(title);
        ImageView topBack = (ImageView) getView().findViewById(R.id.public_topBackButton);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host only when it is a FragmentActivity; under any other host the
                // back button does nothing.
                if (mContent instanceof FragmentActivity) {
                    ((FragmentActivity) mContent).finishactivity();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order: empty, not 11 characters, then StringHelper.isPhoneCDMAValid,
            // and only the first failure is reported. When all pass, the button is disabled and
            // the countdown started before the request goes out. After that, TimeCount.onFinish or
            // a "200" reply are what enable the button again.
            case R.id.btn_get_verification_code:
                /**获取当前用户输入的手机号*/
                userPhone = userPhoneView.getText().toString();
                /**手机号码非空判断*/
                if (StringHelper.isNullOrEmpty(userPhone)) {
                    showTipError(userPhoneView, "手机号不能为空");
                }
                /**手机号码验证*/
                else if (userPhone.length() != 11) {
                    showTipError(userPhoneView, "手机号必须为11位数字");
                } else if (!StringHelper.isPhoneCDMAValid(userPhone)) {
                    showToast("抱歉，您输入的手机号格式不正确");
                } else {
                    /**设置按钮不可点击*/
                    btnGetVerificationCode.setEnabled(false);
                    /**开启计时器*/
                    time.start();
                    /**发送到接口*/
                    sendPhoneRegisteredReq();
                }
                break;
            case R.id.btn_binding:
                /**检查绑定信息*/
                checkInfo();
                break;
            default:
                break;
        }
    }


    private void checkInfo() {
        // The trimmed text becomes userPhone, which sendBindingPhoneReq and, after success,
        // loadEMClient both read.
        userPhone = userPhoneView.getText().toString().trim();
        /**手机号非空判断*/
        if (StringHelper.isNullOrEmpty(userPhone)) {
            showTipError(userPhoneView, "请输入手机号");
        } else if (StringHelper.isNullOrEmpty(versionCodeEdit.getText().toString())) {
            showToast("抱歉，请输入验证码~");
            showTipError(versionCodeEdit, "抱歉，请输入验证码");
        } else if (versionCode == 0 || !userPhone.equals(codePhone) || versionCode != Integer.valueOf(versionCodeEdit.getText().toString())) {
            // Reached when no code has been issued, the number differs from codePhone, or the
            // typed code differs from versionCode. Short-circuiting means the numeric parse runs
            // only when the first two checks pass. Example: a code issued for 13800000000 is
            // refused after the field is changed to 13900000000, even if the digits match.
            showToast("抱歉，输入的验证码过期或不正确");
            showTipError(versionCodeEdit, "抱歉，输入的验证码过期或不正确");
        } else {
            /**发送绑定请求*/
            sendBindingPhoneReq();
        }
    }

    /**
     * 绑定请求
     */
    private void sendBindingPhoneReq() {
        // Sends userPhone, userId and the mobile type as one JSON string; the loading dialog opens
        // in onStart and closes in onCompleted or onError.
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendBindingPhoneReq(initParams(userPhone, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("正在绑定中...");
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
                            // Re-enables the bind button on every reply, before the status is
                            // read.
                            registerBtn.setEnabled(true);
                            if (result != null) {
                                String code = result.optString("status");
                                // Status "100" is the only success. "200" and "300" get their own
                                // messages, while "-100", any other status, or a null body all
                                // fall back to the same retry message.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    showToast("恭喜您！绑定成功~", Toast.LENGTH_SHORT);
                                    /*保存电话号码*/
                                    setStringSharedPreferences("settings", "userPhone", userPhone);
                                    // Runs only on success and ends by leaving this screen.
                                    resultSuccessful();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("绑定失败~", Toast.LENGTH_SHORT);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("300")) {
                                    showToast("很遗憾，手机号已经被绑定", Toast.LENGTH_SHORT);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("请求异常,请您稍后再试~", Toast.LENGTH_SHORT);
                                } else {
                                    showToast("请求异常,请您稍后再试~", Toast.LENGTH_SHORT);
                                }
                            } else {
                                showToast("请求异常,请您稍后再试~", Toast.LENGTH_SHORT);
                            }
                        }
                    });
        } else {
            registerBtn.setEnabled(true);
            showToast("网络异常了~请检查您的网络");
        }
    }

    /**
     * 绑定时发送数据
     *
     * @param userPhone
     * @param mobileType
     * @return
     */
    private String initParams(String userPhone, String mobileType) {
        // On JSONException the stack trace is printed and the keys already added are still
        // serialized, so the caller always gets a JSON string.
        JSONObject object = new JSONObject();
        try {
            object.put("userPhone", userPhone);
            object.put("userId", userId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 发送手机号进行验证
     */
    private void sendPhoneRegisteredReq() {
        // Without a connection only a toast is shown; the countdown started in onClick keeps
        // running, so the button stays locked until it finishes.
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendPhoneRegisteredReq(initPhoneRegisterParams(userPhone, "android"))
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
                                // "100" here means the number is free to bind. The code is
                                // generated before sendSMSCodeReq because that method reads the
                                // versionCode field when it builds its parameters.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    /**生成验证码并发送到指定手机*/
                                    generateCode();
                                    // Pairs the new code with this number so checkInfo can reject
                                    // a bind attempt for a different number.
                                    codePhone = userPhone;
                                    sendSMSCodeReq();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    // The number is already bound, so the countdown is cut short
                                    // and the button restored at once, with a different label from
                                    // the one TimeCount.onFinish sets.
                                    time.cancel();
                                    btnGetVerificationCode.setText("重新获取");
                                    btnGetVerificationCode.setEnabled(true);
                                    btnGetVerificationCode.setClickable(true);
                                    showToast("手机号已经被绑定");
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

    /**
     * 发送查询是否被注册的手机号
     *
     * @param userPhone
     * @param mobileType
     * @return
     */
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
     * 发送生成的验证码
     */
    private void sendSMSCodeReq() {
        // Posts the number and the locally generated code to the SMS endpoint. The reply changes
        // no state here; apart from onError, only status "200" produces a message.
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendSMSCodeReq(initCodeParams(userPhone, versionCode, "android"))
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
     * 发送验证码
     *
     * @param userPhone
     * @param versionCode
     * @param mobileType
     * @return
     */
    private String initCodeParams(String userPhone, int versionCode, String mobileType) {
        // Besides the number and code, the request carries the app_name and smsCodeAction_binging
        // string resources, so getResources() needs the fragment to be attached when this runs.
        JSONObject object = new JSONObject();
        try {
            object.put("userPhone", userPhone);
            object.put("code", versionCode);
            object.put("appName", getResources().getString(R.string.app_name));
            object.put("smsCodeAction", getResources().getString(R.string.smsCodeAction_binging));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 生成六位验证码
     */
    public void generateCode() {
        // A new SecureRandom is made per call, and resetting versionCode to 0 below forces the
        // loop to draw at least once, so every request replaces the previous code.
        SecureRandom random = new SecureRandom();
        /*每次获取都重新生成*/
        versionCode = 0;
        // nextInt(1000000) yields 0 to 999999, and draws below 100000 are thrown away, so the
        // result always has six digits. Example: a draw of 42817 loops again; a draw of 530271
        // ends the loop.
        while (versionCode < 100000) {
            versionCode = random.nextInt(1000000);
        }
    }


    /**
     * 绑定成功
     */
    private void resultSuccessful() {

        //加载EMClient
        loadEMClient();

        // The chat login started above reports through callbacks, so these writes do not wait for
        // it. Every UserLoginInfo field is stored under "settings", along with the secret, which
        // also goes to SignPreferenceUtils with the user id. customerId and customerName come from
        // string resources rather than from info.
        setStringSharedPreferences("settings", "secrect", secrect);

        SignPreferenceUtils.getInstance().setSecrect(secrect);
        SignPreferenceUtils.getInstance().setCurUserId(info.getUserId());
        setStringSharedPreferences("settings", "userid", info.getUserId());
        setStringSharedPreferences("settings", "username", info.getUserName());
        setStringSharedPreferences("settings", "password", info.getPassWord());
        setStringSharedPreferences("settings", "userPhoto", info.getUserPhoto());
        setStringSharedPreferences("settings", "sex", info.getSex());
        setStringSharedPreferences("settings", "birthDate", info.getBirthDate());
        setStringSharedPreferences("settings", "CircleStatus", info.getCircleStatus());
        setStringSharedPreferences("settings", "AreaName", info.getAreaName());
        setStringSharedPreferences("settings", "partyId", info.getPartyId());
        setStringSharedPreferences("settings", "partyName", info.getPartyName());
        setStringSharedPreferences("settings", "hasTowns", info.getHasTowns());
        setStringSharedPreferences("settings", "townName", info.getTownName());
        setStringSharedPreferences("settings", "townId", info.getTownId());
        setStringSharedPreferences("settings", "townNames", info.getTownNames());
        setStringSharedPreferences("settings", "townIds", info.getTownIds());
        setStringSharedPreferences("settings", "branchName", info.getVillageName());
        setStringSharedPreferences("settings", "stuNo", info.getStuNo());
        setStringSharedPreferences("settings", "GroupValue", info.getGroupValue());
        setStringSharedPreferences("settings", "isAdmin", info.getIsAdmin());
        setStringSharedPreferences("settings", "departmentID", info.getDepartmentID());
        setStringSharedPreferences("settings", "departmentLevel", info.getDepartmentLevel());
        setStringSharedPreferences("settings", "departmentName", info.getDepartmentName());
        setStringSharedPreferences("settings", "customerId", getResources().getString(R.string.versionIdentifiers));
        setStringSharedPreferences("settings", "customerName", getResources().getString(R.string.app_name));

        // After storing, the secret status flag is cleared and the receiver's alias and tags are
        // set from the application instance. Then MainActivity opens and a FragmentActivity host
        // is finished, so back does not return here.
        SignPreferenceUtils.getInstance().setSecrectStatus(false);
        MyReceiver.setAliasAndTags(PartyYunApplication.getInstance());
        openActivity(MainActivity.class);
        if (mContent instanceof FragmentActivity) {
            ((FragmentActivity) mContent).finishactivity();
        }
    }
    /**
     * 加载EMclient
     */
    private void loadEMClient() {
        // The chat database is closed and the current user name switched to the bound phone number
        // before login. The avatar and nick set next come from info.
        DemoDBManager.getInstance().closeDB();

        // reset current user name before login
        DemoHelper.getInstance().setCurrentUserName(userPhone);

        /*保存用户信息*/
        DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(info.getUserPhoto());
        DemoHelper.getInstance().getUserProfileManager().setCurrentUserNick(info.getUserName());

        // Logs in with the bound phone number as the account and a fixed password. The outcome is
        // recorded only as the chatIsSuccess boolean under "settings", and nothing in this
        // fragment waits for it.
        EMClient.getInstance().login(userPhone, "123456", new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("LoginActivity", "登陆聊天服务器成功！");
                // On success, groups and conversations are loaded and the push nickname is set to
                // the user name, with failure only logged. The profile is then fetched
                // asynchronously before chatIsSuccess is set to true.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // update current user's display name for APNs
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(
                        info.getUserName());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                // 异步获取当前用户的昵称和头像
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                if (mContent instanceof FragmentActivity) {
                    ((FragmentActivity) mContent).setBooleanSharedPreferences("settings", "chatIsSuccess", true);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                Log.d("LoginActivity", "登陆聊天服务器失败！");
                // As on success, the flag is written only when the host is a FragmentActivity.
                if (mContent instanceof FragmentActivity) {
                    ((FragmentActivity) mContent).setBooleanSharedPreferences("settings", "chatIsSuccess", false);
                }
            }
        });
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Counts down from millisInFuture, calling onTick every countDownInterval; initView passes
         * 60000 and 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        public void onFinish() {//计时完毕时触发
            // Restores the code button when the 60 seconds run out, labelled "重新验证".
            btnGetVerificationCode.setText("重新验证");
            btnGetVerificationCode.setEnabled(true);
            btnGetVerificationCode.setClickable(true);//恢复可点击
        }

        public void onTick(long millisUntilFinished) {//计时过程显示
            btnGetVerificationCode.setClickable(false);
            // The label shows whole seconds left by integer division, e.g. 59400 ms shows 59秒.
            // Clickable is cleared again on each tick, and onFinish undoes it.
            btnGetVerificationCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
