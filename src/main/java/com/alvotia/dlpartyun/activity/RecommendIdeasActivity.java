/*
 * Shows a suggestion topic passed in the extras and sends the user's text about it. Submitting
 * checks that the trimmed input is not empty and that the network is up. It then posts a multipart
 * request of plain-text parts built from settings and the topic. Status "100" closes the screen,
 * and any other result leaves it open with a failure toast.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 建言献策--提交建议. Shows the topic passed by RecommendActivity (recommendId, recommendTitle,
 * recommendContent) and sends the user's suggestion on it.
 */
public class RecommendIdeasActivity extends BaseActivity {

    /**
     * These keep "" only when there are no extras. A Bundle that lacks one of the keys gives null
     * for that key instead.
     */
    String recommendId = "";
    String recommendTitle = "";
    String recommendContent = "";

    private EditText recommend_ideas_input;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_ideas);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            recommendId = bundle.getString("recommendId");
            recommendTitle = bundle.getString("recommendTitle");
            recommendContent = bundle.getString("recommendContent");
        }
        ((TextView) findViewById(R.id.public_topTv)).setText("建言献策");
        ((TextView) findViewById(R.id.recommend_ideas_title)).setText(recommendTitle);
        ((TextView) findViewById(R.id.recommend_ideas_content)).setText(recommendContent);
        recommend_ideas_input = (EditText) findViewById(R.id.recommend_ideas_input);
        findViewById(R.id.recommend_ideas_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of spaces counts as empty.
                String content = recommend_ideas_input.getText().toString().trim();
                if (StringHelper.isNullOrEmpty(content)) {
                    showToast("请输入您的建议");
                } else {
                    sendIdeasRecommendReq(content);
                }
            }
        });
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    /**
     * Every field of the request goes as a separate text/plain part made by this method.
     */
    private RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * 提交建议. The content goes URL-encoded, as the other multipart texts do.
     */
    private void sendIdeasRecommendReq(String content) {
        if (isConnNet(this)) {
            try {
                // For example, "好" becomes "%E5%A5%BD" and a space becomes "+". If encoding
                // throws, the text is sent unencoded.
                content = URLEncoder.encode(content, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No entries are put in this map, so it is passed to the call empty.
            Map<String, RequestBody> partMap = new HashMap<>();
            // The parts in order are the version identifier, the topic id, then the user id, name
            // and phone from the "settings" preferences, then the content and the platform
            // "android".
            RetrofitManager.getInstance().getPublicApiService().sendIdeasRecommendReq(
                    text(getResources().getString(R.string.versionIdentifiers)), text(recommendId),
                    text(getStringSharePreferences("settings", "userid")), text(getStringSharePreferences("settings", "username")),
                    text(getStringSharePreferences("settings", "userPhone")), text(content), text("android"), partMap)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            // onStart runs at subscribe time, before the request, so the dialog
                            // covers the whole call.
                            showLoadingDialog("正在提交...");
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every error that reaches onError shows this same message, whatever
                            // its cause.
                            showToast("服务器超时");
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // Only a status string equal to "100" counts as success. A null
                            // result, a missing status or any other value shows the failure toast
                            // and keeps the screen open so the user can retry.
                            if (result != null && "100".equals(result.optString("status"))) {
                                showToast("提交成功");
                                finishactivity();
                            } else {
                                showToast("提交失败");
                            }
                        }
                    });
        } else {
            showToast("网络异常~请检查网络~");
        }
    }
}
