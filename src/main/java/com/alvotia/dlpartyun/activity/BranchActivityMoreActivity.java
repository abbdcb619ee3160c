/*
 * Shows a paged, pull-to-refresh list of branch activities for the partyId saved in settings, and
 * opens a detail screen for a tapped item. onCreate loads page 1 at once; refresh, load-more and
 * the base class's reload action all go through sendBranchActivityListReq, whose handler sends the
 * status to showCourseSuccessView, showCourseNoData or showCourseException. These share pageNo,
 * curPageNo, isRerensh and allLists: a non-empty page advances the counter, and an empty or failed
 * one rolls pageNo back to the last confirmed value. When nothing has loaded yet, messages go to
 * the reload layout instead of a toast.
 */
package com.alvotia.dlpartyun.activity;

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

public class BranchActivityMoreActivity extends BaseActivity {
    private ListView listView;
    private PublicActivityAdapter adapter;
    private List<PublicActivity> temLists = new ArrayList<>();
    private List<PublicActivity> allLists = new ArrayList<>();
    MaterialRefreshLayout materialRefreshLayout;
    PublicActivity publicActivity = new PublicActivity();
    boolean isRerensh = false;
    /**
     * pageNo is the page to request next; curPageNo is the value confirmed by the last non-empty
     * page.
     */
    int pageNo = 1;
    int curPageNo = 1;
    private String userId = "";
    private String partyId = "";
    private String departmentLevel = "";
    private String departmentID = "";

    /**
     * After pages 1 and 2 each return rows, pageNo and curPageNo are 3, and load-more asks for
     * page 3.
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;
            // Cleared only on the first non-empty result after a refresh, so earlier rows stay
            // visible until new ones arrive.
            if (isRerensh == true) {
                allLists.clear();
                isRerensh = false;//请求完要把刷新状态还原为false,以免下次上拉刷新也执行if中代码
            }
            allLists.addAll(temLists);

            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new PublicActivityAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                // allLists is handed to the adapter again before it is notified.
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }

    /**
     * With rows shown this is the end of the list; with none, the list is hidden and the reload
     * layout shows the message.
     */
    private void showCourseNoData() {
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
     * Also hides the progress view and stops both indicators, since onCompleted does not run after
     * onError and the offline path never subscribes.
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

    /**
     * Shows the reload layout from the base class with the given message.
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_activity_more);
        userId = getStringSharePreferences("settings", "userid");
        partyId = getStringSharePreferences("settings", "partyId");
        initTopBar();
        initReloadView();
        initView();
        // The first page loads as soon as the views are ready.
        sendBranchActivityListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendBranchActivityListReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts at page 1 and marks the result to replace the list.
                pageNo = 1;
                isRerensh = true;
                sendBranchActivityListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // pageNo already points at the next page, so it is not changed.
                isRerensh = false;
                sendBranchActivityListReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allLists, the list last handed to the adapter; each field
                // goes into the bundle under the key the detail screen reads.
                Bundle bundle = new Bundle();
                bundle.putString("activityId", allLists.get(position).getActivityId());
                bundle.putString("activityTitle", allLists.get(position).getActivityTitle());
                bundle.putString("activityContent", allLists.get(position).getActivityContent());
                bundle.putString("activityTime", allLists.get(position).getActivityTime());
                bundle.putString("activityPhoto", allLists.get(position).getActivityPhoto());
                bundle.putString("activityUrl", allLists.get(position).getActivityUrl());
                bundle.putString("activityType", allLists.get(position).getActivityType());
                bundle.putString("activtityStatus", allLists.get(position).getActivtityStatus());
                bundle.putString("activitySource", allLists.get(position).getActivitySource());
                bundle.putString("endTime", allLists.get(position).getEndTime());
                openActivity(ActivityDetailActivity.class, bundle);
            }
        });
    }

    private void initTopBar() {
        TextView title = (TextView) findViewById(R.id.public_topTv);
        title.setText("支部活动");
    }

    /*
   * 返回
   */
    public void finishActivity(View view) {
        finishactivity();
    }

    /**
     * When offline, no request is sent and the error path runs at once.
     */
    private void sendBranchActivityListReq() {
        if (isConnNet(this)) {
            String params = initParams(userId, partyId, pageNo, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendBranchActivityListReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Ends the loading state on success; the error path does the same in
                            // showCourseException.
                            progressView.setVisibility(View.GONE);
                            materialRefreshLayout.finishRefresh();//关闭刷新
                            materialRefreshLayout.finishRefreshLoadMore();//关闭加载更多
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            // A response for which sendSecretBroadcast returns true is skipped.
                            if (!SignLogicUtils.sendSecretBroadcast(response)) {
                                if (response != null) {
                                    // A missing status reads as an empty string and falls to the
                                    // last else branch.
                                    String status = response.optString("status");
                                    if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
                                        temLists = publicActivity.toParse(response);
                                        showCourseSuccessView();
                                    } else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
                                        showCourseNoData();
                                    } else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
                                        showCourseException("服务器开小差了~请稍后再试");
                                    } else {
                                        showCourseException("服务器开小差了~请稍后再试");
                                    }
                                } else {
                                    showCourseException("服务器开小差了~请稍后再试");
                                }
                            }
                        }
                    });
        } else {
            showCourseException("网络异常~请稍后再试");
        }
    }

    /**
     * A JSONException is only logged, so the body holds the keys put before it.
     */
    private String initParams(String userId, String partyId, int pageNo, String mobileType) {
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("userId", userId);
            jsObject.put("partyId", partyId);
            jsObject.put("pageNo", pageNo);
            jsObject.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            jsObject.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsObject.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("支部活动（更多）");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支部活动（更多）");
        MobclickAgent.onPause(this);
    }
}
