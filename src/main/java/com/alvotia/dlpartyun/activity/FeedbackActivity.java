/*
 * Collects a feedback message and a contact from the user and posts them to the feedback endpoint.
 * onCreate loads the user id, name and stored phone into fields, puts that phone in the contact
 * box, and wires the submit button to checkInfo. checkInfo copies the trimmed inputs back into the
 * message and contact fields and rejects empty or short messages; only then does it call
 * sendFeedbackReq. sendFeedbackReq serializes those fields through initParams, signs them into
 * headers, and handles the reply in the subscriber callbacks. Status "100" clears the form and
 * closes the screen; the other outcomes shown here end in a failure toast.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class FeedbackActivity extends BaseActivity {
    private EditText message_board_content, message_contact;
    private Button btn_submit;
    private String userId = "";
    private String userName = "";
    private String message = "";
    private String contact = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        userId = getUserId_2();
        userName = getStringSharePreferences("settings", "username");
        contact = getStringSharePreferences("settings", "userPhone");
        initTopBar();
        initView();
    }

    private void initView() {
        message_board_content = (EditText) findViewById(R.id.message_board_content);
        message_contact = (EditText) findViewById(R.id.message_contact);
        message_contact.setText(""+contact);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });

    }


    private void checkInfo() {
        message = message_board_content.getText().toString().trim();
        contact = message_contact.getText().toString().trim();
        // The empty check runs first so an empty box gets its own message. A trimmed message of 1
        // to 4 characters, such as "ok", fails the length check, and 5 or more characters go on to
        // the request.
        if (StringHelper.isNullOrEmpty(message)) {
            showToast("请输入反馈的意见");
        } else if (message.length() < 5) {
            showToast("您输入的字数不足");
        } else {
            sendFeedbackReq();
        }
    }

    private void initTopBar() {
        TextView store_topTv = (TextView) findViewById(R.id.public_topTv);
        store_topTv.setText("意见反馈");
    }

    public void finishActivity(View view) {
        finishactivity();

    }

    private void sendFeedbackReq() {
        if (isConnNet(FeedbackActivity.this)) {
            // Reads the fields that checkInfo has just set, so checkInfo must run first. The same
            // JSON string goes both to SignLogicUtils.setHeaders and into the body, so the headers
            // are built from exactly what is sent.
            String params = initParams(userId, message, userName, contact, "android");
            RetrofitManager.getInstance().getPublicApiService().sendFeedbackReq(SignLogicUtils.setHeaders(params),params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            // The loading dialog opens when the subscription starts, and both
                            // onCompleted and onError close it.
                            showLoadingDialog("正在提交中...");
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            showToast("提交失败");
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            // When SignLogicUtils.sendSecretBroadcast returns true, this method
                            // returns at once: no toast is shown and the form is left as it is.
                            if (SignLogicUtils.sendSecretBroadcast(jsonObject)){
                                return;
                            }
                            if (jsonObject != null) {
                                String code = jsonObject.optString("status");
                                // Only "100" counts as success. "-100", any other status, a
                                // missing status (optString returns "") and a null body all lead
                                // to the same failure toast.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    showToast("您好,感谢您的宝贵建议,我们会认真考虑,斟酌采用,感谢您对我们的关注与支持");
                                    message_board_content.setText("");
                                    message_contact.setText("");
                                    finishactivity();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("提交失败");
                                } else {
                                    showToast("提交失败");
                                }
                            } else {
                                showToast("提交失败");
                            }
                        }
                    });
        } else {
            showToast("~网络异常~请检查您的网络~");
        }
    }


    private String initParams(String userId, String msg, String userName, String contact, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("msg", msg);
            object.put("userName", userName);
            object.put("contact", contact);
            // appName and versionIdentifiers come from string resources, not from parameters, so
            // every request carries this build's own values.
            object.put("appName", getResources().getString(R.string.app_name));
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onPageStart("意见反馈");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPageEnd("意见反馈");
        MobclickAgent.onPause(this);
    }
}
