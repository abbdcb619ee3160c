/*
 * Shows a "more" menu whose rows open the offline cache, viewing history or collection screens,
 * plus the free SD card space. Each row click handled in onClick goes through switchActivity,
 * which opens the target only when a user id is stored and otherwise sends the user to
 * LoginActivity. The free-space label is refreshed in every onResume, so it changes after
 * returning from other screens.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

public class MoreMineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row views found in initView and given this activity as their click listener.
     */
    RelativeLayout layout_personal_offline_cache, layout_personal_history_videos, layout_personal_my_collections, layout_personal_my_comments;
    TextView textview_availablesize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_more_mine);
        initTopBar();
        initView();
    }

    private void initView() {

        layout_personal_offline_cache = (RelativeLayout) findViewById(R.id.layout_personal_offline_cache);
        layout_personal_offline_cache.setOnClickListener(this);
        layout_personal_history_videos = (RelativeLayout) findViewById(R.id.layout_personal_history_videos);
        layout_personal_history_videos.setOnClickListener(this);
        layout_personal_my_collections = (RelativeLayout) findViewById(R.id.layout_personal_my_collections);
        layout_personal_my_collections.setOnClickListener(this);
        layout_personal_my_comments = (RelativeLayout) findViewById(R.id.layout_personal_my_comments);
        layout_personal_my_comments.setOnClickListener(this);
        textview_availablesize = (TextView) findViewById(R.id.textview_availablesize);
    }


    /**
     * Login is judged only by a non-empty "userid" in the "settings" preferences; without one a
     * toast is shown and LoginActivity opens instead of the requested screen.
     */
    private void switchActivity(Class activity) {
        boolean status = StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "userid"));
        if (!status) {
            openActivity(activity);
        } else {
            showToast("请先登录~");
            openActivity(LoginActivity.class);
        }
    }

    private void initTopBar() {
        //初始化Top
        TextView tv = (TextView) findViewById(R.id.public_topTv);
        tv.setText("更多");
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    @Override
    public void onClick(View v) {
        // Maps row ids to target screens; an id with no case falls through and nothing happens.
        switch (v.getId()) {
            case R.id.layout_personal_offline_cache:
                switchActivity(NativeVideoListActivity.class);
                break;
            case R.id.layout_personal_history_videos:
                switchActivity(HistoryViewedActivity.class);
                break;
            case R.id.layout_personal_my_collections:
                switchActivity(MyCollectionActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume so space used or freed on other screens shows up; the size
        // string is appended to the label.
        textview_availablesize.setText("SD卡可用" + StringUtils.getSDAvailableSize(this));
        MobclickAgent.onPageStart("更多界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name matches the one in onResume so the analytics start and end calls pair up.
        MobclickAgent.onPageEnd("更多界面");
        MobclickAgent.onPause(this);

    }
}
