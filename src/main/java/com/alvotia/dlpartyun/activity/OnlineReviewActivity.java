/*
 * Lists review activities page by page, then either returns the picked activity to the caller or
 * opens the next review screen for it. onCreate reads user settings and the optional showAction
 * extra, builds the views, then calls sendReviewActivityListReq, which the pull-to-refresh
 * listener and the reload button also call. Each response goes to showCourseSuccessView,
 * showCourseNoData or showCourseException. These share pageNo, curPageNo, isRerensh and allLists
 * to decide whether to append, replace or keep the shown rows.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.PublicActivityAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.PublicActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 网上点评--选择活动
 */
public class OnlineReviewActivity extends BaseActivity {

    /**
     * Created on the first non-empty page and reused afterwards, so later pages only swap its list
     * and notify it.
     */
    private PublicActivityAdapter adapter;
    /**
     * Holds only the rows parsed from the most recent successful response; showCourseSuccessView
     * merges them into allLists.
     */
    private List<PublicActivity> temLists = new ArrayList<>();
    /**
     * Every row currently shown. Item clicks index into it by position, so it must stay in step
     * with the adapter.
     */
    private List<PublicActivity> allLists = new ArrayList<>();
    private ListView listView;
    /**
     * Used only as a parser: its toParse turns a response into rows.
     */
    PublicActivity publicActivity = new PublicActivity();

    /***
     * 请求参数字段
     **/
    boolean isRerensh = false;//是否刷新

    /**
     * pageNo is the page the next request asks for. curPageNo keeps its value after the last page
     * that returned rows, so a failed or empty load can roll pageNo back.
     */
    int pageNo = 1;
    int curPageNo = 1;
    private String userId = "";
    private String partyId = "";
    private String departmentLevel = "";
    private String departmentID = "";
    /**
     * Non-empty when the caller passed a showAction extra, which switches item clicks from
     * navigation to returning a selection.
     */
    private String showAction = "";

    private void showCourseSuccessView() {
        // Example: the first load returns rows, so pageNo goes from 1 to 2 and curPageNo becomes
        // 2; a load-more then asks for page 2.
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;

            // A pull-to-refresh sets isRerensh, and the old rows are dropped only once a
            // replacement page has arrived, so the list stays visible while the refresh runs.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }

            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new PublicActivityAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A status-100 reply that parses to zero rows is handled the same as a status-200
            // reply.
            showCourseNoData();
        }
    }

    private void showCourseNoData() {
        // With rows already shown, this is the end of paging: pageNo stays at the last good value
        // and only a toast appears. Otherwise the whole list is hidden behind the reload panel.
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    private void showCourseException(String msg) {
        // Also reached from onError, and RxJava does not call onCompleted after onError, so the
        // progress view and both refresh indicators are stopped here too.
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

    /**
     * reloadLayout and reloadText come from BaseActivity through initReloadView, which onCreate
     * calls before any request can reach here.
     */
    private void showNoData(String text) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(text);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_review);
        initData();
        // Any extras at all select the picker title, but only showAction decides what a click
        // does.
        initTopBar(getIntent().getExtras() != null ? "选择活动" : "网上点评");
        initReloadView();
        // initView must run before the first request, because the failure path runs at once when
        // offline and uses materialRefreshLayout and listView.
        initView();
        sendReviewActivityListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendReviewActivityListReq();
    }

    MaterialRefreshLayout materialRefreshLayout;

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Restarting at page 1 with isRerensh set makes the next successful page replace
                // allLists instead of extending it.
                pageNo = 1;
                isRerensh = true;
                sendReviewActivityListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more keeps pageNo, which already points one past the last page received.
                isRerensh = false;
                sendReviewActivityListReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In picker mode only activities with status "0" can be chosen; their id and title
                // go back with result code 1 and this screen closes.
                if (!StringHelper.isNullOrEmpty(showAction)) {
                    if ("0".equals(allLists.get(position).getActivtityStatus())) {
                        Intent intent = new Intent();
                        intent.putExtra("activityId", allLists.get(position).getActivityId());
                        intent.putExtra("activityTitle", allLists.get(position).getActivityTitle());
                        setResult(1, intent);
                        finishactivity();
                    } else {
                        showToast("~该活动未开始或已结束~换个活动参加吧~");
                    }

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("activityId", allLists.get(position).getActivityId());
                    bundle.putString("activityTitle", allLists.get(position).getActivityTitle());

                    // Users at department level "1" go on to the branch list for the department
                    // stored in settings. Everyone else goes straight to the person list of their
                    // own party.
                    if ("1".equals(departmentLevel)) {
                        bundle.putString("committeeId", getStringSharePreferences("settings", "departmentID"));
                        bundle.putString("committeeName", getStringSharePreferences("settings", "departmentName"));
                        openActivity(OnlineReviewPartyActivity.class, bundle);
                    } else {
                        bundle.putString("partyId", partyId);
                        bundle.putString("partyName", getStringSharePreferences("settings", "partyName"));
                        openActivity(OnlineReviewPersonActivity.class, bundle);
                    }
                }
            }
        });
    }

    private void initData() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            showAction = bundle.getString("showAction");
        }
        userId = getStringSharePreferences("settings", "userid");
        partyId = getStringSharePreferences("settings", "partyId");
        departmentLevel = getStringSharePreferences("settings", "departmentLevel");
        // At level "0" the request carries an empty departmentId instead of the stored one.
        if (!"0".equals(departmentLevel)) {
            departmentID = getStringSharePreferences("settings", "departmentID");
        } else {
            departmentID = "";
        }
    }

    private void initTopBar(String title) {
        TextView topTitle = (TextView) findViewById(R.id.public_topTv);
        topTitle.setText(title);
    }

    /**
     * 返回上一页面
     **/
    @SuppressWarnings("unused")
    public void finishActivity(View view) {
        finishactivity();
    }

    /**
     * ====================================请求网络数据===========================================
     **/
    private void sendReviewActivityListReq() {
        if (isConnNet(this)) {
            // The same params string feeds both SignLogicUtils.setHeaders and the request body, so
            // the headers are computed from exactly what is sent.
            String params = initParams(pageNo, "android");

            RetrofitManager.getInstance().getPublicApiService().sendReviewActivityListReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {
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
                    // Only a false return lets the status be read; on true nothing further happens
                    // in this handler.
                    if (!SignLogicUtils.sendSecretBroadcast(result)) {
                        if (result != null) {
                            String code = result.optString("status");
                            // "100" parses the rows and "200" means no data. Every other status,
                            // including "-100" or a missing one, shows the same server-error
                            // message.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {//查询成功
                                temLists = publicActivity.toParse(result);
                                showCourseSuccessView();
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {//暂无数据
                                showCourseNoData();
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                showCourseException("服务器开小差了~请稍后再试");
                            } else {
                                showCourseException("服务器开小差了~请稍后再试");
                            }
                        } else {
                            showCourseException("服务器开小差了~请稍后再试");
                        }
                    }
                }

                @Override
                public void onStart() {

                }
            });
        } else {
            showCourseException("网络异常~请稍后再试");
        }

    }

    /**
     * The pageNo parameter shadows the field; callers pass the field, so the request carries the
     * current page. A JSONException is only logged, and the object is returned with whatever keys
     * were added.
     */
    private String initParams(int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("partyId", partyId);
            object.put("departmentId", departmentID);
            object.put("userId", userId);
            object.put("pageNo", pageNo);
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
        // The page name given to onPageStart must match the one given to onPageEnd in onPause so
        // analytics can pair them.
        MobclickAgent.onPageStart("网上点评活动列表");
        MobclickAgent.onResume(OnlineReviewActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("网上点评活动列表");
        MobclickAgent.onPause(OnlineReviewActivity.this);
    }
}
