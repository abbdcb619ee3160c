/*
 * Handles sign-in with an ID-card number and password, then either hands the user on to phone
 * binding or completes the login. The button handler checks the input, and sendLoginReq posts the
 * JSON from initParams through Retrofit and RxJava. Its onNext branches on the response "status".
 * A successful login without a phone number passes the parsed info and secrect to the host
 * activity's BindingPhoneFragment. Otherwise resultSuccessful saves the profile, starts the chat
 * login in loadEMClient, opens MainActivity and finishes the host. userName, password, info and
 * secrect are shared across these steps, so they must be set before resultSuccessful reads them.
 */
package com.alvotia.dlpartyun.fragment.publicfragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.alvotia.dlpartyun.widget.utils.IdcardValidator;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 描述：    登录
 */
public class CardLoginFragment extends BaseFragment {
    /**
     * Filled from the "title" argument in onCreate and shown in the top bar.
     */
    String title = "";
    private EditText edittext_login_username,edittext_login_password;
    private Button btn_login;
    /**
     * Starts empty and is replaced by the parsed response; resultSuccessful and loadEMClient read
     * it afterwards.
     */
    private UserLoginInfo info = new UserLoginInfo();
    private SharedPreferences.Editor settingEditor;
    /**
     * Overwritten by every response, including failed ones. It is only stored on the success path
     * or passed along in the binding bundle.
     */
    String secrect = "";
    /**
     * Set by the click handler and read later by sendLoginReq. The password is also written to
     * preferences on success.
     */
    private String userName = "";
    private String password = "";
    Bundle bundle;

    /**
     * onCreate reads the "title" argument back. A fragment built without this factory has no
     * arguments, and getArguments() returns null there.
     */
    public static CardLoginFragment newInstance(String title) {
        CardLoginFragment passwordRebackFragment = new CardLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        passwordRebackFragment.setArguments(bundle);
        return passwordRebackFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_login, container, false);
    }

    /**
     * Views are looked up here, after onCreateView has returned the layout, so getView() is
     * non-null.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopBar();
        initView();
    }

    private void initView(){
        edittext_login_username = (EditText) getView().findViewById(R.id.edittext_login_username);
        edittext_login_password = (EditText) getView().findViewById(R.id.edittext_login_password);
        btn_login = (Button) getView().findViewById(R.id.btn_login);

        // 提交登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so whitespace-only input is treated as empty.
                userName = edittext_login_username.getText().toString().trim();
                password = edittext_login_password.getText().toString().trim();
                // The checks run in order: empty ID, invalid ID, empty password. The first failure
                // shows its error and stops, so the request is sent only when all three pass.
                if (StringHelper.isNullOrEmpty(userName)) {
                    showTipError(edittext_login_username,"请输入身份证号");
                } else {
                    IdcardValidator id = new IdcardValidator();
                    if (!id.isValidatedAllIdcard(userName)) {
                        showTipError(edittext_login_username, "输入的身份证号不合法");
                    } else if (StringHelper.isNullOrEmpty(password)) {
                        showTipError(edittext_login_password,"请输入密码");
                    }else {
                        sendLoginReq();
                    }
                }
            }
        });
    }

    private void initTopBar() {
        TextView topTitle = (TextView) getView().findViewById(R.id.public_topTv);
        topTitle.setText(title);
        ImageView topBack = (ImageView) getView().findViewById(R.id.public_topBackButton);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only acts when hosted by FragmentActivity; otherwise the tap
                // does nothing.
                if (mContent instanceof FragmentActivity) {
                    ((FragmentActivity)mContent).finishactivity();
                }
            }
        });
    }

    private void sendLoginReq() {
        // When offline, only a toast is shown and no request is made.
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendLoginReq(initParams(userName, password, getDeviceId(), "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            // The loading dialog opens before the request; onCompleted or onError
                            // closes it.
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
                            // Status "100" means success, "200" flags a wrong password on the
                            // password field, and "300" flags an unknown user on the ID field.
                            // "-100" shows a login-error toast. A missing status gives "" from
                            // optString and falls to the generic server-error toast.
                            if (result != null) {
                                String code = result.optString("status");
                                secrect = result.optString("secrect");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    info = info.toParse(result);
                                    //判断电话号码是否存在
                                    if (StringHelper.isNullOrEmpty(info.getUserPhone())){
                                        bundle = new Bundle();
                                        bundle.putSerializable("userLoginInfo",info);
                                        bundle.putString("secrect",secrect);
                                        if (mContent instanceof FragmentActivity) {
                                            ((FragmentActivity)mContent).switchBingingFragment("BindingPhoneFragment",bundle);
                                        }
                                    }else {
                                        resultSuccessful();
                                    }
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showTipError(edittext_login_password,"密码错误");
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("300")) {
                                    showTipError(edittext_login_username,"用户名不存在");
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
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

    /**
     * The first parameter receives the typed ID number but is sent under "userName". The token is
     * the device id, and "versionIdentifiers" is a fixed literal.
     */
    private String initParams(String userPhone, String passWord, String deviceToken, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userName", userPhone);
            object.put("passWord", passWord);
            object.put("token", deviceToken);
            object.put("versionIdentifiers", "96");
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * The asynchronous chat login starts first, then the profile is saved, and only then is
     * MainActivity opened and the host finished.
     */
    private void resultSuccessful(){
        loadEMClient();
        //保存secrect
        setStringSharedPreferences("settings","secrect",secrect);
        SignPreferenceUtils.getInstance().setSecrect(secrect);
        SignPreferenceUtils.getInstance().setCurUserId(info.getUserId());
        //保存基本信息
        setStringSharedPreferences("settings", "userid", info.getUserId());
        setStringSharedPreferences("settings","username",info.getUserName());
        setStringSharedPreferences("settings","password",password);
        setStringSharedPreferences("settings", "userPhoto", info.getUserPhoto());
        setStringSharedPreferences("settings", "userPhone", info.getUserPhone());
        setStringSharedPreferences("settings", "sex", info.getSex());
        setStringSharedPreferences("settings", "birthDate", info.getBirthDate());
        setStringSharedPreferences("settings", "CircleStatus", info.getCircleStatus());
        //大客户所属的大区名称
        setStringSharedPreferences("settings", "AreaName", info.getAreaName());
        //大客户所在党委的ID和名称
        setStringSharedPreferences("settings", "partyId", info.getPartyId());
        setStringSharedPreferences("settings", "partyName", info.getPartyName());
        //大客户所属的镇
        setStringSharedPreferences("settings", "hasTowns", info.getHasTowns());
        setStringSharedPreferences("settings", "townName", info.getTownName());
        setStringSharedPreferences("settings", "townId", info.getTownId());
        setStringSharedPreferences("settings", "townNames", info.getTownNames());
        setStringSharedPreferences("settings", "townIds", info.getTownIds());
        // The village name is stored under the key "branchName".
        setStringSharedPreferences("settings", "branchName", info.getVillageName());
        //学号
        setStringSharedPreferences("settings", "stuNo", info.getStuNo());
        setStringSharedPreferences("settings", "GroupValue", info.getGroupValue());
        setStringSharedPreferences("settings", "isAdmin", info.getIsAdmin());
        //小党建的部门ID
        setStringSharedPreferences("settings", "departmentID", info.getDepartmentID());
        //小党建的中的组织机构级别
        setStringSharedPreferences("settings", "departmentLevel", info.getDepartmentLevel());
        //小党建的中的组织机构名称
        setStringSharedPreferences("settings", "departmentName", info.getDepartmentName());

        // customerId and customerName come from app resources, not from the login response.
        setStringSharedPreferences("settings", "customerId", getResources().getString(R.string.versionIdentifiers));
        setStringSharedPreferences("settings", "customerName", getResources().getString(R.string.app_name));
        //重置异状态登录标记
        SignPreferenceUtils.getInstance().setSecrectStatus(false);
        //绑定别名
        MyReceiver.setAliasAndTags(PartyYunApplication.getInstance());
        // The host is finished after MainActivity is opened, so Back does not return to the login
        // screen.
        openActivity(MainActivity.class);
        if (mContent instanceof FragmentActivity) {
            ((FragmentActivity)mContent).finishactivity();
        }
    }

    /**
     * The DemoDBManager database is closed before the DemoHelper user is switched to the phone
     * number. The avatar and nickname are set before EMClient.login. The callback runs
     * asynchronously, possibly after the host has finished.
     */
    private void loadEMClient(){
        //关闭数据库
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName(info.getUserPhone());
        DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(info.getUserPhoto());
        DemoHelper.getInstance().getUserProfileManager().setCurrentUserNick(info.getUserName());
        EMClient.getInstance().login(info.getUserPhone(), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d("LoginActivity", "登陆聊天服务器成功！");
                // After success, groups and conversations are loaded and the push nickname is
                // updated (a failure is only logged). The profile is then fetched, and
                // "chatIsSuccess" is recorded as true.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(info.getUserName());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                if (mContent instanceof FragmentActivity) {
                    ((FragmentActivity)mContent).setBooleanSharedPreferences("settings","chatIsSuccess",true);
                }
            }
            @Override
            public void onProgress(int progress, String status) {
            }
            @Override
            public void onError(int code, String message) {
                // On failure, "chatIsSuccess" is stored as false; the error code and message are
                // not used beyond this log line.
                Log.d("LoginActivity", "登陆聊天服务器失败！");
                if (mContent instanceof FragmentActivity) {
                    ((FragmentActivity)mContent).setBooleanSharedPreferences("settings","chatIsSuccess",false);
                }
            }
        });
    }
}
