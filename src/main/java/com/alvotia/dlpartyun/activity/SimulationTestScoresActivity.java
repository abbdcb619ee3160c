/*
 * Shows the result of a finished simulated test: it scores the user's answers against the correct
 * answers passed in the launching intent, shows the score with a grade image, and uploads the
 * result. The per-question lists in the extras are read by index, so the answer lists, scores and
 * question ids must line up position by position. initView does all the work in order: it reads
 * the extras, computes the time used, scores each question, styles the score text, then calls
 * sendSaveTestReq, which builds its JSON body from fields set during scoring. The two buttons open
 * the answer review or the ranking screen, and each needs a network connection.
 */
package com.alvotia.dlpartyun.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.QuestionAnswer;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class SimulationTestScoresActivity extends BaseActivity implements View.OnClickListener {

    Button seekAnswetBtn = null;
    private TextView scoreText = null;
    Button rankingBtn = null;
    /**
     * Correct answers per question. Index i lines up with userAnswerLists, pagerScores and
     * pagerIDs.
     */
    ArrayList<List<QuestionAnswer>> pageAnswerLists = new ArrayList<>();
    /**
     * Each entry maps the question id at the same index in pagerIDs to the answers the user chose
     * for that question.
     */
    List<Map<String, List<String>>> userAnswerLists = new ArrayList<>();
    ArrayList<String> pagerScores = new ArrayList<>();
    ArrayList<String> pagerIDs = new ArrayList<>();
    ImageView scoreLogo;
    /**
     * Number of matched answers for the question being scored. It is reset to zero at the start of
     * each question.
     */
    int count = 0;
    /**
     * Running sum of the scores of the fully correct questions. It is shown on screen and sent as
     * allScore.
     */
    int totalScores = 0;
    String pagerId = "";
    String userId = "";
    String answerTime = "";
    String completeTime;
    /**
     * Seconds spent on the test, computed by addAllCostTime and sent as costTime. It stays 0 when
     * either time extra is empty.
     */
    int total = 0;
    /**
     * Entries of the form questionId_optionValue for every chosen answer that has a non-empty
     * mapping, gathered for the upload's options field.
     */
    List<String> optionIds = new ArrayList<>();
    private String planId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_test_scores);
        initTopBar();
        initView();
    }

    private void initView() {
        // The extras must be present, because every read below dereferences the bundle.
        Bundle bundle = getIntent().getExtras();
        pageAnswerLists = (ArrayList<List<QuestionAnswer>>) bundle.getSerializable("pagerAnswers");
        userAnswerLists = (List<Map<String, List<String>>>) bundle.getSerializable("userAnswers");
        pagerScores = bundle.getStringArrayList("pagerScores");
        pagerIDs = bundle.getStringArrayList("pagerIDs");
        pagerId = bundle.getString("pagerid");
        userId = bundle.getString("userid");
        answerTime = bundle.getString("answertime");
        completeTime = bundle.getString("completeTime");
        planId = bundle.getString("planId");

        //根据考试时长和剩余时间计算答题用时
        if (!StringHelper.isNullOrEmpty(answerTime) && !StringHelper.isNullOrEmpty(completeTime)) {
            addAllCostTime();
        }

        seekAnswetBtn = (Button) findViewById(R.id.btn_test_scores_seek_answer);
        seekAnswetBtn.setOnClickListener(this);

        rankingBtn = (Button) findViewById(R.id.btn_test_scores_ranking);
        rankingBtn.setOnClickListener(this);

        scoreText = (TextView) findViewById(R.id.textview_test_scores_score);

        scoreLogo = (ImageView) findViewById(R.id.imageview_score_logo);
        if (userAnswerLists != null) {
            for (int i = 0; i < userAnswerLists.size(); i++) {
                try {
                    count = 0;
                    // The user's answers for question i are looked up in entry i under the id
                    // pagerIDs[i], so the two lists must share one order.
                    List<String> userAnswers = userAnswerLists.get(i).get(pagerIDs.get(i));
                    Map<String, String> map = Constants.curoptionMapByQuestionId.get(pagerIDs.get(i));
                    for (int j = 0; j < userAnswers.size(); j++) {
                        // Answers with no mapping, or an empty one, for this question are left out
                        // of optionIds but still take part in scoring.
                        if (!StringHelper.isNullOrEmpty(map.get(userAnswers.get(j)))) {
                            optionIds.add(pagerIDs.get(i) + "_" + map.get(userAnswers.get(j)));
                        }
                    }
                    // A question scores only when the number of chosen answers equals the number
                    // of correct answers. Otherwise it adds nothing and moves to the next
                    // question.
                    if (userAnswers.size() != pageAnswerLists.get(i).size()) {
                        totalScores += 0;
                        continue;
                    } else if (pageAnswerLists.get(i).size() == 1 && userAnswers.size() == 1) {
                        if (!StringHelper.isNullOrEmpty(userAnswers.get(0))) {
                            // The first four characters of the stored answer are dropped before
                            // comparing. A string shorter than four characters throws, and the
                            // catch below absorbs it.
                            String userAns = userAnswers.get(0).substring(4, userAnswers.get(0).length());
                            if (userAns.equals(pageAnswerLists.get(i).get(0).getAnswerInfo())) {
                                // The question's score comes from pagerScores[i] as a decimal
                                // string. A non-numeric value throws and the question earns
                                // nothing.
                                totalScores = totalScores + Integer.parseInt(pagerScores.get(i));
                                continue;
                            }
                        }
                    } else if ((pageAnswerLists.get(i).size() > 1 && userAnswers.size() > 1)) {
                        // With several correct answers, each chosen answer j is looked up among
                        // the correct answers. The question scores once count reaches the number
                        // of correct answers, for example 3 matches out of 3.
                        loop:
                        for (int j = 0; j < pageAnswerLists.get(i).size(); j++) {
                            for (int k = 0; k < pageAnswerLists.get(i).size(); k++) {
                                if (userAnswers.get(j).substring(4, userAnswers.get(j).length()).equals(pageAnswerLists.get(i).get(k).getAnswerInfo())) {
                                    count++;
                                    if (count == pageAnswerLists.get(i).size()) {
                                        totalScores = totalScores + Integer.parseInt(pagerScores.get(i));
                                        break loop;
                                    }
                                    // The inner break stops the search after the first match, so
                                    // one chosen answer adds at most one to count.
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure on one question, such as a missing map entry, a null list or a
                    // short string, shows a toast and skips only that question. The loop goes on
                    // with the rest.
                    showToast("异常了");
                    e.printStackTrace();
                }
            }
            scoreText.setText("您本次考试的成绩是：" + totalScores + "分");
        } else {
            scoreText.setText("您本次考试的成绩是：" + 0 + "分");
        }

        //根据考试的分数和通关成绩，显示不同的能量块
        int qualifiedScore = Integer.valueOf(Constants.curTestqualifiedScore);//及格分数
        int totalScore = Integer.valueOf(Constants.curTestTotalScores);//满分分数
        if (totalScores < qualifiedScore - 10) {//D类->低于及格分数-10
            scoreLogo.setImageResource(R.drawable.score_d);
            showToast("您需要更多努力");
        } else if (totalScores < qualifiedScore && totalScores >= qualifiedScore - 10) {//C类->及格分数-10 至 及格分数
            scoreLogo.setImageResource(R.drawable.score_c);
            showToast("还差一点就及格了！");
        } else if (totalScores < (totalScore - 10) && totalScores >= qualifiedScore) {//B类->及格分数 至 满分-10
            scoreLogo.setImageResource(R.drawable.score_b);
            showToast("恭喜您及格了！");
        } else if (totalScores <= totalScore && totalScores >= totalScore - 10) {
            scoreLogo.setImageResource(R.drawable.score_a);
            showToast("真是太棒了！");
        }

        //标记子任务完成并刷新任务状态
        if (Constants.curFlag == 2) {
            // When curFlag is 2 and the score reaches the task standard, the shared flags are set
            // here and set again after a successful upload. The subtask is therefore marked even
            // if the upload later fails.
            if (totalScores >= Integer.valueOf(Constants.curTestTaskStandard)) {
                Constants.isFinishSubtask = true;
                Constants.isRefreshTask = true;
            }
        }


        //将分数修改成大颜色
        SpannableStringBuilder span = new SpannableStringBuilder(scoreText.getText().toString());
        //设置字体颜色
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#fe871c"));
        // The prefix before the number is ten characters long, so the span runs from index 10 up
        // to, but not including, the trailing unit character. For example, a score of 85 gives a
        // 13-character text and styles "85" at indices 10 and 11.
        span.setSpan(foregroundSpan, 10, span.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置字体大小
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(50);
        span.setSpan(sizeSpan, 10, span.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        scoreText.setText(span);

        //上传【试题】相关信息
        if (StringHelper.isNullOrEmpty(userId) || StringHelper.isNullOrEmpty(pagerId) || StringHelper.isNullOrEmpty(answerTime) || StringHelper.isNullOrEmpty(completeTime)) {
            showToast("保存考试历史异常");
        } else {
            sendSaveTestReq();
        }
    }

    private void addAllCostTime() {
        // completeTime is read as minutes and turned into seconds. The answerTime elapsed in H:M:S
        // form is converted to seconds and subtracted from it. For example, "60" and "00:45:30"
        // give 3600 − 2730 = 870.
        int totalcompleteTime = Integer.parseInt(completeTime) * 60;
        // answerTime must have at least three colon-separated numeric parts. Otherwise parsing
        // throws here, and nothing in this method catches it.
        String[] timeParts = answerTime.split(":");
        int hourMinutes = Integer.parseInt(timeParts[0]) * 60 * 60;
        total = total + hourMinutes;

        int minuteMinutes = Integer.parseInt(timeParts[1]) * 60;
        total = total + minuteMinutes;

        int sMinutes = Integer.parseInt(timeParts[2]);
        total = total + sMinutes;
        // total starts at 0 and is only added to before this line, so the method gives a correct
        // result only when it is called once.
        total = totalcompleteTime - total;

    }

    /**
     * 设置叶内标题部分
     */
    private void initTopBar() {
        TextView tv_TopTitle = (TextView) findViewById(R.id.public_topTv);
        tv_TopTitle.setText("考试成绩");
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test_scores_seek_answer:  //查看试题答案
                if (isConnNet(this)) {
                    // The answer review opens only when there is an answer entry for every
                    // question id. Fewer entries, or none, show a hint instead.
                    if (userAnswerLists == null || userAnswerLists.size() < pagerIDs.size()) {  //表示没做完题
                        showToast("亲~您未答完题，不能查看试题答案哦");
                    } else {
                        openActivity(SimulationTestAnswerActivity.class);
                    }
                } else {
                    showToast("您的网络不是很好，请稍后再试");
                }
                break;
            case R.id.btn_test_scores_ranking:       //查看排行榜
                if (isConnNet(this)) {
                    Bundle bundle = new Bundle();
                    // The ranking screen receives only the paper id, under the same key this
                    // screen read it from.
                    bundle.putString("pagerid", pagerId);
                    openActivity(TestRankingActivity.class, bundle);
                } else {
                    showToast("您的网络不是很好，请稍后再试");
                }
                break;
        }
    }

    //访问上传【试题】相关信息接口
    private void sendSaveTestReq() {
        // 判断是否联网
        if (isConnNet(SimulationTestScoresActivity.this)) {
            // 拼接请求参数并设置请求Headers
            String params = initParams(userId, pagerId, String.valueOf(totalScores), String.valueOf(total), "android");
            // The request headers are derived from the same params string that forms the body, so
            // the two must stay identical. The defaultSchedulers transform is applied before
            // subscribing.
            RetrofitManager.getInstance().getPublicApiService().sendSaveTestReq(SignLogicUtils.setHeaders(params), params).compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    showToast("保存考试历史失败~");
                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    // When sendSecretBroadcast returns true, the response gets no further handling
                    // here.
                    if (!SignLogicUtils.sendSecretBroadcast(jsonObject)) {
                        if (jsonObject != null) {
                            String status = jsonObject.optString("status");
                            // Only status "100" counts as success. A status of "-100", any other
                            // status, or a null response all show the same failure toast.
                            if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {

                                //标记子任务完成并刷新任务状态
                                if (Constants.curFlag == 2) {
                                    if (totalScores >= Integer.valueOf(Constants.curTestTaskStandard)) {
                                        Constants.isFinishSubtask = true;
                                        Constants.isRefreshTask = true;
                                    }
                                }

                            } else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
                                showToast("保存考试历史失败~");
                            } else {
                                showToast("保存考试历史失败~");
                            }
                        } else {
                            showToast("保存考试历史失败~");
                        }
                    }
                }
            });

        } else {
            showToast("网络异常");
        }
    }

    /**
     * 上传考试结果的接口参数json拼接
     *
     * @param userId
     * @param paperId
     * @param allScore
     * @param costTime
     * @param mobileType
     * @return
     */
    private String initParams(String userId, String paperId, String allScore, String costTime, String mobileType) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("paperId", paperId);
            params.put("allScore", allScore);
            params.put("costTime", costTime);
            params.put("planId", planId);
            // The list's toString with the brackets stripped yields a comma-and-space separated
            // string, so ["q1_A", "q2_B"] becomes "q1_A, q2_B". An empty list gives an empty
            // string.
            params.put("options", optionIds.toString().replace("[", "").replace("]", ""));
            params.put("customerId", getResources().getString(R.string.versionIdentifiers));
            params.put("mobileType", mobileType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one given to onPageEnd in onPause so
        // that the analytics page view is paired.
        MobclickAgent.onPageStart("考试成绩界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("考试成绩界面");
        MobclickAgent.onPause(this);
    }

}
