/*
 * Shows the start screen for a test paper: it reads the stored user profile, then fills in the
 * paper's name, question count, time limit, scores and description from the launching Intent, and
 * copies the scores into static fields on Constants. Each onResume asks the server how many times
 * this user has already taken the paper and stores the answer in donePaperNum. When that count and
 * paperNum are both set, onClick checks them and blocks further attempts once the limit is
 * reached. Otherwise it opens SimulationTestActivity with the paper id, time limit and plan id.
 * The pending count request is cancelled before a new one is sent and when the activity is
 * destroyed.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.TestPager;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.glide.GlideCircleTransform;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

public class SimulationMainActivity extends BaseActivity implements View.OnClickListener {
    TextView pagerNameText,pagerNumText,pagerScoresText,textview_pager_num;
    TextView userNameText = null;
    private String userPhoto = "";
    private String userPhone = "";
    private String userName = "";
    private String userId="";
    private String paperDescribe="";
    /**
     * Number of attempts already made, filled only from a server reply with status "100". While it
     * is empty, onClick does not apply the attempt limit.
     */
    String donePaperNum="";

    Button startTestBtn = null;

    /**
     * Set to "0" for flag 1 and "1" for flag 0, and left at "1" for flag 2.
     */
    public String type = "1";
    private String pagerID = "";
    private String pagerName = "";
    private String questionNumber = "";
    private String completeTime = "";
    private String standardScores = "";
    private String qualifiedScore="";
    /**
     * "0" means unlimited attempts. An empty or null value also turns off the limit check in
     * onClick.
     */
    private String paperNum="";  // 考试次数

    private ImageView imageview_userimg;
    private TextView textview_userphone;
    private TextView paperDescribeText;
    private View paperDescribeView;


    Intent mainIntent = null;
    TestPager testPager = new TestPager();

    /**
     * Only the flag 2 (task) branch sets these. Otherwise planId stays "" and is passed to the
     * test screen as that.
     */
    private String subTaskStandard="";
    private String planId="";
    /**
     * Holds the single in-flight count request, so that a later onResume or onDestroy can cancel
     * it.
     */
    private Subscription paperNumSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_main);

        userPhoto = getStringSharePreferences("settings", "userPhoto");
        userPhone = getStringSharePreferences("settings", "userPhone");
        userName = getStringSharePreferences("settings", "username");
        userId=getStringSharePreferences("settings", "userid");
        // initView displays the user fields read just above, so it must run after them. It must
        // also run before the branches below, which write into the views it finds.
        initTopBar();
        initView();
        mainIntent = getIntent();
        // getIntExtra returns 0 when the extra is missing, so an Intent without "flag" takes the
        // flag 0 branch.
        Constants.curFlag = mainIntent.getIntExtra("flag", 0);
        if (mainIntent.getIntExtra("flag", 0) == 1) {
            type = "0";

            pagerID = mainIntent.getStringExtra("testpager_id");
            pagerName = mainIntent.getStringExtra("paperName");
            questionNumber = mainIntent.getStringExtra("questionNumber");
            completeTime = mainIntent.getStringExtra("completeTime");
            standardScores = mainIntent.getStringExtra("standardScore");
            qualifiedScore=mainIntent.getStringExtra("qualifiedScore");
            paperDescribe=mainIntent.getStringExtra("paperDescribe");
            paperNum=mainIntent.getStringExtra("paperNum");
            // The attempt-limit row is only made visible when paperNum is present. Otherwise it
            // keeps the layout's own visibility.
            if (!StringHelper.isNullOrEmpty(paperNum)){
                textview_pager_num.setVisibility(View.VISIBLE);
            }


            pagerNameText.setText(pagerName+"");
            // A missing extra is joined in as the text "null", since Java string concatenation
            // turns a null reference into "null".
            pagerNumText.setText("考试标准：" + questionNumber + "题,"+completeTime+"分钟");
            pagerScoresText.setText("合格标准：满分"+standardScores+"分,"+qualifiedScore+"分及格");

            // For example, paperNum "3" shows "允许答题：3次", while "0" shows the unlimited text.
            if ("0".equals(paperNum)){
                textview_pager_num.setText("允许答题：次数不限");
            }else {
                textview_pager_num.setText("允许答题："+paperNum+"次");
            }

            setPagerDescribe(paperDescribe);

            // The totals travel to later screens through static fields of Constants, not through
            // the Bundle built in onClick.
            Constants.curTestTotalScores=standardScores;
            Constants.curTestqualifiedScore=qualifiedScore;
        } else if (mainIntent.getIntExtra("flag", 0) == 0) {
            type = "1";
            pagerID = mainIntent.getStringExtra("testpager_id");
            pagerName = mainIntent.getStringExtra("paperName");
            questionNumber = mainIntent.getStringExtra("questionNumber");
            completeTime = mainIntent.getStringExtra("completeTime");
            standardScores = mainIntent.getStringExtra("standardScore");
            qualifiedScore=mainIntent.getStringExtra("qualifiedScore");
            paperDescribe=mainIntent.getStringExtra("paperDescribe");
            paperNum=mainIntent.getStringExtra("paperNum");
            if (!StringHelper.isNullOrEmpty(paperNum)){
                textview_pager_num.setVisibility(View.VISIBLE);
            }

            pagerNameText.setText(pagerName+"");
            pagerNumText.setText("考试标准：" + questionNumber + "题,"+completeTime+"分钟");
            pagerScoresText.setText("合格标准：满分"+standardScores+"分,"+qualifiedScore+"分及格");

            if ("0".equals(paperNum)){
                textview_pager_num.setText("允许答题：次数不限");
            }else {
                textview_pager_num.setText("允许答题："+paperNum+"次");
            }

            setPagerDescribe(paperDescribe);


            Constants.curTestTotalScores=standardScores;
            Constants.curTestqualifiedScore=qualifiedScore;
        }else if (mainIntent.getIntExtra("flag", 0) == 2) {
            //任务
            pagerID = mainIntent.getStringExtra("testpager_id");
            pagerName = mainIntent.getStringExtra("paperName");
            questionNumber = mainIntent.getStringExtra("questionNumber");
            completeTime = mainIntent.getStringExtra("completeTime");
            standardScores = mainIntent.getStringExtra("standardScore");
            qualifiedScore=mainIntent.getStringExtra("qualifiedScore");
            paperDescribe=mainIntent.getStringExtra("paperDescribe");
            // This branch reads no paperNum, so paperNum stays "" and no attempt limit applies to
            // tasks. The finish standard is shared through Constants like the scores.
            subTaskStandard=mainIntent.getStringExtra("finish_standard");
            planId=mainIntent.getStringExtra("planId");
            Constants.curTestTaskStandard=subTaskStandard;


            pagerNameText.setText(pagerName+"");
            pagerNumText.setText("考试标准：" + questionNumber + "题,"+completeTime+"分钟");
            pagerScoresText.setText("合格标准：满分"+standardScores+"分,"+qualifiedScore+"分及格");

            setPagerDescribe(paperDescribe);


            Constants.curTestTotalScores=standardScores;
            Constants.curTestqualifiedScore=qualifiedScore;
        }
    }

    /**
     * Hides the whole description block for a null or empty text, so no empty frame is shown.
     */
    private void setPagerDescribe(String paperDescribe) {
        if (StringHelper.isNullOrEmpty(paperDescribe)){

            paperDescribeView.setVisibility(View.GONE);
        }else {
            paperDescribeView.setVisibility(View.VISIBLE);
            paperDescribeText.setText(paperDescribe);
        }

    }


    private void initView() {
        pagerNameText = (TextView) findViewById(R.id.textview_pager_name);
        pagerNumText = (TextView) findViewById(R.id.textview_question_num_time);
        pagerScoresText = (TextView) findViewById(R.id.textview_pager_scores);
        userNameText = (TextView) findViewById(R.id.textview_username);
        textview_pager_num = (TextView) findViewById(R.id.textview_pager_num);
        imageview_userimg = (ImageView) findViewById(R.id.imageview_userimg);
        textview_userphone = (TextView) findViewById(R.id.textview_userphone);

        Constants.setUserRoundPhoto(SimulationMainActivity.this, imageview_userimg, userPhoto, new GlideCircleTransform(SimulationMainActivity.this));
        // A user name equal to the phone number counts as no nickname having been set.
        if (userName.equals(userPhone)) {
            userNameText.setText("未设置昵称");
        } else {
            userNameText.setText(userName);
        }


        textview_userphone.setText(userPhone);

        paperDescribeView=findViewById(R.id.view_paperDescribe);
        paperDescribeText=(TextView)findViewById(R.id.textview_paperDescribe);
        startTestBtn = (Button) findViewById(R.id.btn_start_test);
        startTestBtn.setOnClickListener(this);
    }

    //初始化标题栏
    private void initTopBar() {
        TextView title = (TextView) findViewById(R.id.public_topTv);
        title.setText("考试测评");
    }


    //返回上一个页面
    public void finishActivity(View view) {
        finish();
        // Applied after finish() so the closing uses the left-slide animations.
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_test:
                // The limit is checked only when both counts are known and the paper is not
                // unlimited. For example, donePaperNum "3" and paperNum "3" give 3 >= 3, so the
                // toast is shown and the test is not opened.
                if (!StringHelper.isNullOrEmpty(donePaperNum)&&!StringHelper.isNullOrEmpty(paperNum)&&!"0".equals(paperNum)){

                    int temp1 = Integer.valueOf(donePaperNum);

                    int temp2 = Integer.valueOf(paperNum);
                    if (temp1>=temp2){
                        showToast("您已经完成"+paperNum+"次答题了，不能继续答题了");
                        return;
                    }
                }

                // These keys are the ones SimulationTestActivity receives through openActivity.
                // The scores are not included, because they are already in Constants.
                Bundle bundle = new Bundle();
                bundle.putString("pagerId", pagerID);
                bundle.putString("completeTime", completeTime);
                bundle.putString("planId", planId);
                openActivity(SimulationTestActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is fetched again on every resume, so returning from a finished test refreshes
        // donePaperNum before the next click.
        sendPaperNumReq();
        MobclickAgent.onPageStart("试卷主界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("试卷主界面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onNext from writing into a destroyed activity.
        if (paperNumSubscription != null && !paperNumSubscription.isUnsubscribed()) {
            paperNumSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void sendPaperNumReq() {
        // Without a network connection no request is made, and donePaperNum keeps whatever value
        // it had before.
        if (!isConnNet(this)) {
            return;
        }
        // The same JSON string is passed to SignLogicUtils.setHeaders and sent as the request
        // parameter.
        String secretString = initParams(userId,pagerID,"android");
        // Dropping the earlier request means only the latest reply can update donePaperNum.
        if (paperNumSubscription != null && !paperNumSubscription.isUnsubscribed()) {
            paperNumSubscription.unsubscribe();
        }
        paperNumSubscription = RetrofitManager.getInstance().getPublicApiService().sendPaperNumReq(SignLogicUtils.setHeaders(secretString), secretString).compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject result) {

                // When sendSecretBroadcast returns true, the reply is not processed any further
                // here.
                if (!SignLogicUtils.sendSecretBroadcast(result)) {

                    if (null != result) {
                        String status = result.optString("status");
                        // Only status "100" changes state. "200" and "-100" fall into empty
                        // branches, and any other status is ignored.
                        if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
                            donePaperNum=result.optString("donePaperNum");
                        } else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {

                        } else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {

                        }
                    }

                }
            }


        });
    }
    /**
     * Builds the request body with the user id, paper id, app version identifier and platform. A
     * JSONException is only printed, so the keys added before it are still returned.
     */
    private String initParams(String userId,String paperId,String mobileType){
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("userId", userId);
            jsObj.put("paperId", paperId);
            // The version identifier comes from a string resource rather than from the package
            // info.
            jsObj.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            jsObj.put("mobileType", mobileType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsObj.toString();
    }

}
