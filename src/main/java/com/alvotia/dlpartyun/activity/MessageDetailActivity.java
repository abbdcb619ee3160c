/*
 * Shows one notification's title, date and content, all passed as intent extras. Opening any
 * detail clears the "Sys_redDot" flag in the "settings" preferences.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;

public class MessageDetailActivity extends BaseActivity {
    TextView messageTitleView;
    TextView messageContentView;
    TextView messageDateView;

    String messageTitle = "";
    String messageDate = "";
    String messageContent = "";
    String notificationId = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // With no extras, every field keeps its empty string; a missing key yields null, which a
        // TextView shows as empty text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            messageTitle = bundle.getString("title");
            messageDate = bundle.getString("date");
            messageContent = bundle.getString("content");
            notificationId = bundle.getString("notificationId");
        }

        initTopBar();
        // initView must run before the setText calls below, which use the views it looks up.
        initView();
        messageTitleView.setText(messageTitle);
        messageDateView.setText(messageDate);
        messageContentView.setText(messageContent);
        // The flag is cleared each time a detail opens, whichever message it is.
        setBooleanSharedPreferences("settings", "Sys_redDot", false);
    }

    private void initView() {
        messageTitleView = (TextView) findViewById(R.id.notification_title);
        messageContentView = (TextView) findViewById(R.id.notification_dec);
        messageDateView = (TextView) findViewById(R.id.notification_time);
    }

    private void initTopBar() {
        TextView titleTv = (TextView) findViewById(R.id.public_topTv);
        titleTv.setText("详情");
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This page name is paired with the onPageEnd call in onPause.
        MobclickAgent.onPageStart("消息详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息详情");
        MobclickAgent.onPause(this);
    }
}
