/*
 * Lists the test's questions in a grid so the user can jump to one, and returns the chosen index
 * to the screen that started it with result code 1. The user's answers come from the intent and
 * the question list comes from shared Constants state, and both are given to the adapter. While
 * fewer answer entries than questions exist, a tap may go at most to the first position without an
 * entry. Once every question has an entry, any position may be chosen.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.TestNotAnswerAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.TestQuestion;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未作答的题的界面
 *
 */
public class TestNotAnswerActivity extends BaseActivity {
    GridView notAnswerGrid = null;
    private TextView mTopTitleText = null;
    Intent intent = null;
    List<Map<String, List<String>>> userAnswerLists = new ArrayList<>();
    List<TestQuestion> questions = new ArrayList<>();
    TestNotAnswerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_not_answer);
        initTopBar();
        initView();
    }

    @SuppressWarnings("unchecked")
    private void initView() {
        intent = getIntent();
        userAnswerLists = (List<Map<String, List<String>>>) intent.getSerializableExtra("userAnswers");
        // The shared question list is used directly rather than copied, so the adapter sees the
        // same list object.
        questions = Constants.curAllQuestions;
        notAnswerGrid = (GridView) findViewById(R.id.gridview_not_answer);
        adapter = new TestNotAnswerAdapter(TestNotAnswerActivity.this, userAnswerLists, questions);
        notAnswerGrid.setAdapter(adapter);


        notAnswerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // For example, with 3 answer entries among 10 questions, tapping position 3 gives
                // 3 + 1 − 3 = 1 and is allowed. Position 4 gives 2 and is refused, so only
                // positions 0 to 3 can be reached.
                if (userAnswerLists.size() < questions.size()) {
                    if ((position + 1 - userAnswerLists.size()) > 1) {
                        showToast("非常抱歉，您不能越过未浏览的题");
                    } else if ((position + 1 - userAnswerLists.size()) <= 1) {
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        // The tapped position goes back under the key "position" with result code
                        // 1 before the screen closes.
                        setResult(1, intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 设置叶内标题部分
     */
    private void initTopBar() {
        TextView tv_TopTitle = (TextView) findViewById(R.id.public_topTv);
        tv_TopTitle.setText("未作答");
    }

    /**
     * 叶内标题部分返回按钮点击事件
     */
    public void finishActivity(View v) {
        finish();
        // The slide animation is set right after finish so that it applies to this closing
        // transition.
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must be the same in onPageStart and onPageEnd so the analytics page view
        // is paired.
        MobclickAgent.onPageStart("未做答界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("未做答界面");
        MobclickAgent.onPause(this);
    }


}
