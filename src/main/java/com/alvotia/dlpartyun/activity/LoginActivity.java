/*
 * Signs the user in by phone number and password. The form is filled from the "settings"
 * preferences, the input is checked, and a JSON login request is sent. When the status is "100",
 * the response is parsed into UserLoginInfo, a chat-server login is started without waiting for
 * it, and the profile and the returned secret are saved to preferences and SignPreferenceUtils.
 * MainActivity is then opened and this screen is closed. Back and the top-bar close either close
 * the screen or need a second press within two seconds to exit. The keepPassword flag is shared by
 * the checkbox, the form filling and the save on success.
 */
package com.alvotia.dlpartyun.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.AppActivityManager;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.base.MyReceiver;
import com.alvotia.dlpartyun.bean.UserLoginInfo;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignPreferenceUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private SharedPreferences.Editor settingEditor;
    private Button loginBtn = null;
    private String userName = "";
    private String password = "";//登录密码
    private EditText edittext_login_username;
    private EditText edittext_login_password;
    private TextView forgetPassword = null;//忘记密码
    /**
     * Loaded from preferences and changed by the checkbox; it is written back only after a
     * successful login.
     */
    private boolean keepPassword = false;//是否保存密码
    private CheckBox checkbox_keep;
    /**
     * Replaced by the parsed response before resultSuccessful reads any of its fields.
     */
    private UserLoginInfo info = new UserLoginInfo();
    /**
     * Taken from every response whatever its status, but saved only on the success path.
     */
    String secrect = "";
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    private TextView textview_card_login;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        keepPassword = getBooleanSharePreferences("settings", "keepPassword");
        userName = getStringSharePreferences("settings", "userPhone");
        password = getStringSharePreferences("settings", "password");

        initTopBar();
        initView();

    }

    private void initView() {
        edittext_login_username = (EditText) findViewById(R.id.edittext_login_username);
        edittext_login_password = (EditText) findViewById(R.id.edittext_login_password);
        loginBtn = (Button) findViewById(R.id.btn_login);
        forgetPassword = (TextView) findViewById(R.id.textview_forget_password);
        checkbox_keep = (CheckBox) findViewById(R.id.checkbox_keep);
        textview_card_login = (TextView) findViewById(R.id.textview_card_login);

        loginBtn.setOnClickListener(this);
        textview_card_login.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);

        edittext_login_username.setText(""+userName);
        // The saved password is put into the field only when "keep password" was on at the last
        // successful login.
        if (keepPassword) {//保存密码时显示
            edittext_login_password.setText(""+password);
        } else {//不保存密码不显示
            edittext_login_password.setText("");
        }
        checkbox_keep.setChecked(keepPassword);
        // Ticking the box only updates the field; nothing is saved until login succeeds.
        checkbox_keep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                keepPassword = isChecked;
            }
        });
    }

    /**
     * The checks run in order: empty phone, then trimmed length not 11, then empty password. Only
     * the first one that fails shows an error, and the request is sent only when all three pass.
     */
    private void checkInfo() {
        userName = edittext_login_username.getText().toString().trim();
        password = edittext_login_password.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(userName)) {
            showTipError(edittext_login_username, "请输入手机号");
        } else if(userName.length()!=11){
            showTipError(edittext_login_username, "手机号必须为11位数字");
        }else if (StringHelper.isNullOrEmpty(password)) {
            showTipError(edittext_login_password, "请输入密码");
        } else {
            sendLoginReq();
        }
    }

    /**
     * The chat login reports its result only by storing chatIsSuccess. Because resultSuccessful
     * does not wait for it, the app login continues even if chat login fails.
     */
    private void loadEMClient() {
        //关闭数据库
        DemoDBManager.getInstance().closeDB();
        // The local chat database is closed first, and the current name, avatar and nick are taken
        // from the freshly parsed info, so they describe the new user.
        DemoHelper.getInstance().setCurrentUserName(userName);
        DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(info.getUserPhoto());
        DemoHelper.getInstance().getUserProfileManager().setCurrentUserNick(info.getUserName());
        EMClient.getInstance().login(userName, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("LoginActivity","登陆聊天服务器成功！");
                // Groups and conversations are loaded into memory only after the chat login
                // succeeds. The push nickname is then set to the user's name, and a failure to do
                // so is only logged.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(info.getUserName());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                setBooleanSharedPreferences("settings", "chatIsSuccess", true);
            }
            @Override
            public void onProgress(int i, String s) {
            }
            @Override
            public void onError(int i, String s) {
                Log.d("LoginActivity","登陆聊天服务器失败！");
                setBooleanSharedPreferences("settings", "chatIsSuccess", false);
            }
        });
    }

    private void resultSuccessful() {

        // loadEMClient runs first and depends on info already holding the parsed response.
        loadEMClient();

        setStringSharedPreferences("settings", "secrect", secrect);
        SignPreferenceUtils.getInstance().setSecrect(secrect);
        // The user id and secret are kept both in SignPreferenceUtils and in the "settings" file
        // that other screens read, such as the "userid" key used by the points history.
        SignPreferenceUtils.getInstance().setCurUserId(info.getUserId());
        setStringSharedPreferences("settings", "userid", info.getUserId());
        setStringSharedPreferences("settings", "username", info.getUserName());
        setStringSharedPreferences("settings", "password", password);
        setStringSharedPreferences("settings", "userPhoto", info.getUserPhoto());
        setStringSharedPreferences("settings", "userPhone", info.getUserPhone());
        setBooleanSharedPreferences("settings", "keepPassword", keepPassword);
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
        // The village name is stored under the key "branchName".
        setStringSharedPreferences("settings", "branchName", info.getVillageName());
        setStringSharedPreferences("settings", "stuNo", info.getStuNo());
        setStringSharedPreferences("settings", "GroupValue", info.getGroupValue());
        setStringSharedPreferences("settings", "isAdmin", info.getIsAdmin());
        setStringSharedPreferences("settings", "departmentID", info.getDepartmentID());
        setStringSharedPreferences("settings", "departmentLevel", info.getDepartmentLevel());
        setStringSharedPreferences("settings", "departmentName", info.getDepartmentName());
        setStringSharedPreferences("settings", "customerId", getResources().getString(R.string.versionIdentifiers));
        setStringSharedPreferences("settings", "customerName", getResources().getString(R.string.app_name));

        SignPreferenceUtils.getInstance().setSecrectStatus(false);
        MyReceiver.setAliasAndTags(getApplicationContext());
        // Finishing this screen after opening MainActivity keeps back from returning to the login
        // form.
        openActivity(MainActivity.class);
        finishactivity();
    }

    private void sendLoginReq() {
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendLoginReq(initParams(userName,password,getDeviceId_2(),"android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            // The loading dialog shown here is dismissed in both onCompleted and
                            // onError, since only one of them runs.
                            showLoadingDialog("登录中...");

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
                            if (result != null) {
                                String code = result.optString("status");
                                // The secret is read before the status is checked.
                                secrect = result.optString("secrect");
                                // "100" leads to success; "200" marks the password field; "300"
                                // marks the user-name field; "-100" and any other value or a
                                // missing status show toasts.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    info = info.toParse(result);
                                    resultSuccessful();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showTipError(edittext_login_password,"密码错误");
                                } else if(!StringHelper.isNullOrEmpty(code) && code.equals("300")) {
                                    showTipError(edittext_login_username, "用户名不存在");
                                }else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("登录异常");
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

    private String initParams(String userPhone,String passWord,String deviceToken,String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userName", userPhone);
            object.put("passWord", passWord);
            // The device identifier comes from getDeviceId_2 in BaseActivity and is sent as
            // "token".
            object.put("token", deviceToken);
            object.put("versionIdentifiers", "96");
            object.put("mobileType", mobileType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 初始化顶部布局
     */
    private void initTopBar() {
        TextView titleTv = (TextView) findViewById(R.id.public_topTv);
        titleTv.setText("登录");

        TextView topRight = (TextView) findViewById(R.id.public_topTvRight);
        topRight.setText("注册");
        // The register link is hidden, but its listener is still attached.
        topRight.setVisibility(View.GONE);
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册
                openActivity(RegisterActivity.class);

            }
        });
    }

    public void finishActivity(View view) {
        // If the activity stack reports MainActivity, only this screen closes, with the finish
        // animation; otherwise the double-press exit rule applies.
        if (AppActivityManager.getInstance().getmActivityStack() != null && AppActivityManager.getInstance()
                .getmActivityStack().contains(MainActivity.class)) {
            finish();
            overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
        } else {
            exitApp();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_forget_password://忘记密码
                openActivity(FindPasswordActivity.class);
                break;
            case R.id.btn_login://登录
                checkInfo();
                break;
            case R.id.textview_card_login://一卡通登录
                Bundle bundle = new Bundle();
                // The card-login screen gets its title as a string resource id under the "title"
                // key.
                bundle.putInt("title", R.string.card_login);
                openActivity(FragmentActivity.class, bundle);
                break;
        }
    }

    @Override
    protected boolean onBackKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is consumed and returns true; other actions fall through to the base
        // handler.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(AppActivityManager.getInstance().getmActivityStack() != null &&
                    AppActivityManager.getInstance().getmActivityStack().contains(MainActivity.class)){
                finishactivity();
            }else {
                exitApp();
            }
            return true;
        }
        return super.onBackKeyDown(keyCode, event);
    }

    public void exitApp() {
        // Example: the first press at time t shows the toast and sets exitTime to t. A press at
        // t+1500 is within 2000 ms and exits. A press at t+2500 instead shows the toast again and
        // restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(LoginActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Umeng is told the process is ending before every tracked activity is finished.
            MobclickAgent.onKillProcess(this);
            AppActivityManager.getInstance().AppExit(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("登录页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录页面");
        MobclickAgent.onPause(this);
    }
}
