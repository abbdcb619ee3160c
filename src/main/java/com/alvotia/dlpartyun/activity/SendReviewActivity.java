/*
 * Lets the user write a review of either a party (type "0") or a person (type "1"), whose ids and
 * names arrive in the intent extras. The type picks both the input hint and toObiectId, the id
 * sent as the review target. On submit the trimmed text must be non-empty and at least five
 * characters long. sendReviewReq then posts a signed JSON request behind a loading dialog, and
 * only a status of "100" closes the screen.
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

/**
 * 发表点评界面
 */
public class SendReviewActivity extends BaseActivity {

    /**
     * Filled from the settings preferences and the intent extras in onCreate; a missing extra
     * leaves its field null.
     */
    String userId = "";
    String partyName = "";
    String partyId = "";
    String activityId = "";
    String activityTitle = "";
    String type = "";
    String personId = "";
    String personName = "";

    private String content = "";
    /**
     * Set only in initView, for type "0" or "1"; for any other type it stays null.
     */
    private String toObiectId;

    private EditText message_board_content;
    private Button btn_submit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_review);
        userId = getStringSharePreferences("settings", "userid");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type");
            partyId = bundle.getString("partyId");
            partyName = bundle.getString("partyName");
            activityTitle = bundle.getString("activityTitle");
            activityId = bundle.getString("activityId");
            personId = bundle.getString("personId");
            personName = bundle.getString("personName");
        }
        initTopBar();
        initView();
    }

    private void initView() {
        message_board_content = (EditText) findViewById(R.id.message_board_content);
        // The hint names the target when a name was passed and otherwise asks generically; both
        // ask for 5 to 150 characters.
        if ("0".equals(type)) {
            message_board_content.setHint((StringHelper.isNullOrEmpty(partyName)) ? "请输入点评，字数在5~150之间" : "请输入对" + partyName + "的点评，字数在5~150之间");
            toObiectId = partyId;
        } else if ("1".equals(type)) {
            message_board_content.setHint((StringHelper.isNullOrEmpty(personName)) ? "请输入点评，字数在5~150之间" : "请输入对" + personName + "的点评，字数在5~150之间");
            toObiectId = personId;
        }
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = message_board_content.getText().toString().trim();
                // Content is trimmed first, so whitespace-only input counts as empty; a
                // 4-character review is rejected as too short and a 5-character one is sent.
                if (StringHelper.isNullOrEmpty(content)) {
                    showToast("请输入点评");
                } else if (content.length() < 5) {
                    showToast("您输入的字数不足");
                } else {
                    sendReviewReq();
                }
            }
        });
    }

    /**
     * @Use 初始化topbar
     */
    private void initTopBar() {
        TextView tv = (TextView) findViewById(R.id.public_topTv);
        tv.setText("我要点评");
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    /**
     * 发布点评接口
     */
    private void sendReviewReq() {
        // With no network only a toast is shown and nothing is sent.
        if (isConnNet(this)) {
            String params = initParams(userId, activityId, type, "android");
            RetrofitManager.getInstance().getPublicApiService().sendReviewReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(
                    new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            // The loading dialog is dismissed by onCompleted or onError, whichever
                            // ends the stream.
                            showLoadingDialog("正在提交...");
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {

                            showToast("服务器超时");
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // A true return from sendSecretBroadcast skips all handling, so no
                            // toast appears.
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result != null) {
                                    final String code = result.optString("status");
                                    // Success shows a toast and closes the screen. Any other
                                    // status, including a missing one, or a null result only shows
                                    // a failure toast and leaves the text in place for another
                                    // try.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {//成功
                                        showToast("提交成功");
                                        finishactivity();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {//失败
                                        showToast("提交失败");
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {//接口异常
                                        showToast("提交失败");
                                    } else {
                                        showToast("提交失败");
                                    }
                                } else {
                                    showToast("提交失败");
                                }
                            }
                        }
                    });
        } else {
            showToast("网络异常~请检查网络~");
        }
    }

    /**
     * The toObiectId and content fields come from state set in initView and the click handler, so
     * this must run after the content check. A JSONException is only printed, and the partly built
     * object is still returned.
     */
    private String initParams(String userId, String activityId, String type, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("activityId", activityId);
            object.put("type", type);
            object.put("toObiectId", toObiectId);
            object.put("content", content);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end analytics calls mark the span during which this screen is in the
        // foreground.
        MobclickAgent.onPageStart("发布点评");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发布点评");
        MobclickAgent.onPause(this);
    }
}
