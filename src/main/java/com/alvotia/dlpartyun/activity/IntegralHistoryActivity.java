/*
 * Shows the signed-in user's points history as a paged list, with pull-to-refresh and load-more.
 * Each request sends the stored user id and the current pageNo. The response's "status" field then
 * chooses showCourseSuccessView, showCourseNoData or showCourseException. These three share the
 * page counters, the isRerensh flag and the accumulated allLists, and the adapter draws from
 * allLists.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.IntegralHistoryAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.IntegralHistory;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class IntegralHistoryActivity extends BaseActivity {

    private ListView listView;
    private IntegralHistoryAdapter adapter;
    /**
     * Holds the page parsed most recently; onNext clears it and replaces it with the result of
     * toParse.
     */
    private List<IntegralHistory> temLists = new ArrayList<>();
    /**
     * Every row shown so far across pages; this list is passed to the adapter and then refilled in
     * place.
     */
    private List<IntegralHistory> allLists = new ArrayList<>();
    /**
     * Used only to call toParse on each response.
     */
    IntegralHistory integralHistory = new IntegralHistory();
    MaterialRefreshLayout materialRefreshLayout;
    /**
     * Set by pull-to-refresh so that the next non-empty page replaces allLists instead of being
     * appended to it.
     */
    boolean isRerensh = false;
    /**
     * Page number sent with the next request; it is reset to 1 by refresh and by reload.
     */
    int pageNo = 1;
    /**
     * Value of pageNo after the last successful page, so failure and empty paths can roll pageNo
     * back to it.
     */
    int curPageNo = 1;
    String userId = "";
    String standardUrl = "";

    /**
     * Example: after pages 1 and 2 have loaded, pageNo and curPageNo are both 3, so load-more asks
     * for page 3.
     */
    private void showCourseSuccessView() {


        // A parsed page with no rows is handled the same as a no-data status.
        if (temLists != null && temLists.size() > 0) {

            pageNo = pageNo+1;
            curPageNo = pageNo;
            // The old rows are cleared only once a refreshed page has arrived, so a failed or
            // empty refresh leaves the current list on screen.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);

            // The adapter is created on the first non-empty page; later pages rebuild its date
            // heads and then notify it of the change.
            if (adapter == null) {
                adapter = new IntegralHistoryAdapter(this, allLists);
                listView.setAdapter(adapter);
            } else {
                adapter.initDateHead(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }

    private void showCourseNoData() {

        // If rows are already shown, pageNo is restored: a refresh that set it to 1 and got
        // nothing goes back to, say, 3. A toast is shown instead of replacing the list.
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    /**
     * This method stops both refresh indicators itself, because an errored subscription never
     * reaches onCompleted and the offline path never subscribes at all.
     */
    private void showCourseException(String msg) {
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }

    private void showNoData(String message) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(message);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integralhistory);
        userId = getStringSharePreferences("settings", "userid");
        standardUrl = "http://admin.points.example/sys/about_pointsRule.action?customerID=" + getResources().getString(R.string.versionIdentifiers);
        // Order matters: the views and the reload layout must exist before the first request,
        // because its callbacks use listView, materialRefreshLayout and reloadLayout.
        initTopBar();
        initReloadView();
        initView();
        sendIntegralHistoryReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();

        // isRerensh is not set here; the reload layout is shown only when allLists is empty, so
        // appending gives the same result.
        pageNo = 1;
        sendIntegralHistoryReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout oRefreshLayout) {
                pageNo = 1;
                isRerensh = true;
                sendIntegralHistoryReq();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout oRefreshLayout) {
                // Load-more sends the pageNo that the last successful page already advanced.
                isRerensh = false;
                sendIntegralHistoryReq();
            }
        });
    }

    /**
     * 初始化顶部布局
     */
    private void initTopBar() {
        TextView titleTv = (TextView) findViewById(R.id.public_topTv);
        titleTv.setText("积分历史");

        ImageView standardView = (ImageView) findViewById(R.id.imageview_integral_standard);
        // The rules icon is shown here and opens StandardActivity with a slide-in animation.
        standardView.setVisibility(View.VISIBLE);
        standardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( IntegralHistoryActivity.this,  StandardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    private void sendIntegralHistoryReq() {
        if (isConnNet(this)) {
            // The same JSON string is passed both to setHeaders and as the request body.
            String params = initParams(userId, pageNo, "android");
            RetrofitManager.getInstance().getPublicApiService().sendIntegralHistoryReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // This runs only when the stream ends without an error.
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
                            // When sendSecretBroadcast returns true, the response is not examined
                            // and the list is left as it was.
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result != null) {
                                    String code = result.optString("status");
                                    // "100" parses and shows a page; "200" goes to the no-data
                                    // path; "-100", any other value and a missing status go to the
                                    // exception path, each with its own message.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        if (temLists != null) {
                                            temLists.clear();
                                        }
                                        temLists = integralHistory.toParse(result);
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
            showCourseException( "网络异常了~请检查您的网络");
        }
    }

    private String initParams(String userid, int pageno, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userid);
            object.put("pageNo", pageno);
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only logged, and whatever fields were already put are still returned.
        return object.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This page name must match the one passed to onPageEnd in onPause so the visit is paired.
        MobclickAgent.onPageStart("积分历史");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("积分历史");
        MobclickAgent.onPause(this);
    }

}
