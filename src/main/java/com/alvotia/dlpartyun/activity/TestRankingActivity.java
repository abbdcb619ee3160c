/*
 * Shows a paged ranking list for one paper to the logged-in user, with pull-to-refresh and
 * load-more, plus the user's own average score and rank. onCreate reads the user id from
 * preferences and the paper id from the intent extras, and sends the first request only when both
 * are present. sendTestRankingReq posts pageNo and the ids, and its subscriber routes the status
 * code to showCourseSuccessView, showCourseNoData or showCourseException. Those methods share
 * allLists, pageNo, curPageNo and isRerensh, so successful pages are appended and a failed page
 * request rolls pageNo back to the last page that loaded.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.TestRankingAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.TestRanking;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 排行榜界面
 */
public class TestRankingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ranking);

        // The user id comes from the "settings" preferences; with no stored id, no request is made
        // and only the login toast is shown.
        userId = getStringSharePreferences("settings", "userid");
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            pagerId = getIntent().getExtras().getString("pagerid");
        }
        initTopBar();
        initReloadView();
        initView();
        // Both ids must be non-empty before the first request, because initParams sends them as
        // they are.
        if (!StringHelper.isNullOrEmpty(userId)) {
            if (!StringHelper.isNullOrEmpty(pagerId)){
                sendTestRankingReq(); //发送排名数据请求
            }else {
                showToast("试卷不存在");
            }
        } else {
            showToast("您未登录，请先登录");
        }

    }

    //断网重新加载
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Resends with the current pageNo, which the error path has already reset to curPageNo, so
        // a reload asks for the page that failed.
        sendTestRankingReq();
    }

    //实例化布局
    MaterialRefreshLayout materialRefreshLayout;
    private ListView listView;

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //下拉刷新
                pageNo = 1;
                // Setting isRerensh leaves the old rows in place until a non-empty page arrives,
                // and showCourseSuccessView clears allLists only at that point.
                isRerensh = true;
                sendTestRankingReq();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //加载
                isRerensh = false;
                // pageNo already points to the next page, because each successful page incremented
                // it.
                sendTestRankingReq();
            }
        });

        myRankingText = (TextView) findViewById(R.id.textview_myrank_and_score); //自己的排名

    }

    private void initTopBar() {
        TextView topTv = (TextView) findViewById(R.id.public_topTv);
        topTv.setText("学霸榜");
    }

    public void finishActivity(View v) {  //返回
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    /**
     * 网络请求
     */
    List<TestRanking> allLists = new ArrayList<>();
    List<TestRanking> temLists = new ArrayList<>();
    TestRankingAdapter adapter;
    /**
     * Reused across responses: toParse is called on it, and the user's score and rank are then
     * read from it in showCourseSuccessView.
     */
    TestRanking testRanking = new TestRanking();
    TextView myRankingText = null;
    String userId = "";
    String pagerId = "";
    boolean isRerensh = false;
    /**
     * pageNo is the page to request next and curPageNo is the same value after the last success.
     * For example, after pages 1 and 2 load, both are 3; a failed request for page 3 leaves pageNo
     * at 3.
     */
    int pageNo = 1;
    int curPageNo = 1;
    private void sendTestRankingReq() {
        if (isConnNet(TestRankingActivity.this)) {
            String params = initParams(userId,pagerId,pageNo,"android");
            Observable<JSONObject> courseRequest = RetrofitManager.getInstance().getPublicApiService()
                    .sendTestRankingReq(SignLogicUtils.setHeaders(params),params);
            courseRequest.compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted() {
                      // Ends the progress view and both refresh animations on a normal finish; the
                      // error path does the same in showCourseException.
                      progressView.setVisibility(View.GONE);
                        materialRefreshLayout.finishRefresh();
                        materialRefreshLayout.finishRefreshLoadMore();

                }

                @Override
                public void onError(Throwable e) {
                    showCourseException("数据异常，稍后请重新加载");
                }
                @Override
                public void onNext(JSONObject result) {
                    // When sendSecretBroadcast returns true, the response is not handled here and
                    // only onCompleted updates the view.
                    if (!SignLogicUtils.sendSecretBroadcast(result)) {
                        if (null != result) {
                            String code = result.optString("status");
                            // Status "100" carries rows, "200" means no data, and "-100" or any
                            // other value is shown as an error.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                if (null != temLists) {
                                    temLists.clear();
                                }
                                // The list returned by the parser replaces temLists.
                                temLists = testRanking.toParse(result);
                                showCourseSuccessView();
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                showCourseNoData();
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                showCourseException("数据异常，稍后请重新加载");
                            } else {
                                showCourseException("网络异常了~请检查您的网络");
                            }
                        } else {
                            showCourseException("数据异常，稍后请重新加载");
                        }
                    }
                }
            });
        } else {
            showCourseException("网络异常了~请检查您的网络");
        }
    }
    /**
     * 请求排行榜所需要参数的封装
     *
     * @param userId
     * @param paperId
     * @param pageNo
     * @param mobileType
     * @return
     */
    private String initParams(String userId,String paperId,int pageNo, String mobileType) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("userId", userId);
            mJsonObject.put("paperId", paperId);
            mJsonObject.put("pageNo", pageNo);
            mJsonObject.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject.toString();
    }
    /**
     * 展示请求成功之后的方法
     */
    private void showCourseSuccessView() {
        // With rows, pageNo advances and curPageNo follows. For example, a successful request for
        // page 1 leaves both at 2, so the next load-more asks for page 2.
        if (null != temLists && temLists.size() > 0) {
            pageNo++;
            curPageNo=pageNo;
            // A refresh clears the old rows before appending, so the list restarts from page 1
            // instead of duplicating rows.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The adapter is made once on the first page; later pages hand it the same allLists
            // and notify it of the change.
            if (null == adapter) {
                adapter = new TestRankingAdapter(this, allLists);
                listView.setAdapter(adapter);
            } else {
                adapter.setRankings(allLists);
                adapter.notifyDataSetChanged();
            }
            myRankingText.setVisibility(View.VISIBLE);
            // The own-ranking line is hidden when the response carried no average score.
            if(StringHelper.isNullOrEmpty(testRanking.getMyAverageScore())){
                myRankingText.setVisibility(View.GONE);
            }else{
                myRankingText.setVisibility(View.VISIBLE);
                myRankingText.setText("您的平均得分："+testRanking.getMyAverageScore()+"分，所处排名："+testRanking.getMyRankNum()+"名");
            }
        } else {
            showCourseNoData();
        }
    }
    /**
     * 没有数据
     */
    private void showCourseNoData(){
        // With rows already shown, an empty page only means the end of the list: pageNo is put
        // back and a toast is shown. With no rows, the reload area takes the whole screen.
        if (null != allLists && allLists.size() > 0) {
           pageNo = curPageNo;
           listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }
    /**
     * @param msg 显示报错信息
     */
    private void showCourseException(String msg) {
        // Rolls pageNo back so that the next load-more or reload asks again for the page that
        // failed, and stops every loading indicator.
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        if (null != allLists && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }
    /**
     * @param string 重新加载区域显示的提示文字
     */
    private void showNoData(String string) {
        // reloadLayout and reloadText come from the base class through initReloadView, which
        // onCreate calls before any request.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("英雄榜");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("英雄榜");
        MobclickAgent.onPause(this);
    }
}
