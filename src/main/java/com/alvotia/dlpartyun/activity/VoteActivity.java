/*
 * Shows a paged, pull-to-refresh list of records fetched through sendVoteActivityListReq and opens
 * a detail screen for a tapped row. onCreate reads the user, party and department ids from the
 * "settings" preferences and then requests page 1. Pull-down resets to page 1 and marks the next
 * non-empty page to replace the list, while pull-up asks for the next page. Each reply is routed
 * by its status field to showCourseSuccessView, showCourseNoData or showCourseException. These
 * three share pageNo, curPageNo and allLists to keep paging consistent across successes and
 * failures.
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

/**
 * 民主评议
 */
public class VoteActivity extends BaseActivity {

    /**
     * temLists holds only the most recently parsed page, while allLists accumulates every page
     * shown. allLists is the list handed to the adapter and read by the click handler, so row
     * positions index into it.
     */
    private List<PublicActivity> temLists = new ArrayList<>();
    private List<PublicActivity> allLists = new ArrayList<>();
    private PublicActivityAdapter adapter;
    private ListView listView;
    MaterialRefreshLayout materialRefreshLayout;
    PublicActivity publicActivity = new PublicActivity();
    /**
     * Set by pull-to-refresh so that the next non-empty page replaces allLists instead of being
     * appended to it. It is cleared once that happens or when a load-more starts.
     */
    boolean isRerensh = false;
    /**
     * pageNo is the page the next request asks for, and curPageNo keeps its value after the last
     * successful page so failures can roll it back. Example: after pages 1 and 2 load, both are 3.
     * A refresh sets pageNo to 1, and if that request fails, pageNo returns to 3.
     */
    int pageNo = 1;
    int curPageNo = 1;
    private String userId = "";
    private String partyId = "";

    private String departmentLevel = "";
    private String departmentID = "";

    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            // Advancing only on a non-empty page means an empty or failed reply leaves the page
            // number unchanged for the next load-more.
            pageNo++;
            curPageNo = pageNo;
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The adapter is built on the first non-empty page. Later pages reuse it, pass
            // allLists again and notify it of the change.
            if (adapter == null) {
                adapter = new PublicActivityAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty parsed page is handled the same way as status "200".
            showCourseNoData();
        }

    }

    private void showCourseNoData() {
        // If nothing is shown yet, the list is hidden and the reload layout takes its place.
        // Otherwise the existing rows stay, pageNo is rolled back and only a toast reports the
        // end.
        if (allLists == null || allLists.size() <= 0) {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        } else {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        }
    }

    private void showCourseException(String msg) {
        // onError ends the stream without reaching onCompleted, so this path must stop the
        // progress view and both refresh animations itself. The offline branch relies on this as
        // well.
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        if (allLists == null || allLists.size() <= 0) {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        } else {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        }
    }

    /**
     * reloadLayout and reloadText come from BaseActivity via initReloadView, which onCreate runs
     * before the first request.
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_vote);
        userId = getStringSharePreferences("settings", "userid");
        partyId = getStringSharePreferences("settings", "partyId");
        departmentLevel = getStringSharePreferences("settings", "departmentLevel");
        // departmentID is read only when departmentLevel is not "0". Otherwise an empty
        // string is sent as departmentId.
        if (!"0".equals(departmentLevel)) {
            departmentID = getStringSharePreferences("settings", "departmentID");
        } else {
            departmentID = "";
        }
        // initView has to run before sendVoteActivityListReq, because the reply handlers use
        // listView and materialRefreshLayout.
        initTopBar();
        initReloadView();
        initView();
        sendVoteActivityListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Retries with the current pageNo, which any failure has already rolled back to curPageNo.
        sendVoteActivityListReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        //刷新
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //下拉刷新触发
                pageNo = 1;
                isRerensh = true;
                sendVoteActivityListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //加载更多触发
                isRerensh = false;
                // Load-more keeps pageNo, which already points one past the last page that loaded.
                sendVoteActivityListReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes allLists directly, and each field of that record is passed to
                // the detail screen as a string extra.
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
        TextView topText = (TextView) findViewById(R.id.public_topTv);
        topText.setText("民主评议");
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    private void sendVoteActivityListReq() {
        // When offline, no request is sent and the failure goes through showCourseException, so
        // the refresh indicators still stop.
        if (isConnNet(this)) {
            String params = initParams(pageNo, "android");
            // The same serialized params string is passed both to SignLogicUtils.setHeaders and as
            // the request body.
            RetrofitManager.getInstance().getPublicApiService().sendVoteActivityListReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Runs after onNext on every normal reply, so the spinner and refresh
                            // animations stop whatever status the server returned.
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
                            // When sendSecretBroadcast returns true, the reply is not processed
                            // further here.
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result != null) {
                                    String code = result.optString("status");
                                    // Only "100" carries records and "200" means there are none.
                                    // "-100", any other or missing status, and a null reply all
                                    // show the same server error message.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        temLists = publicActivity.toParse(result);
                                        showCourseSuccessView();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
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
                    });
        } else {
            showCourseException("网络异常~请稍后再试");
        }
    }

    private String initParams(int pageNo, String mobileType) {
        // If put throws, the JSONException is only printed, so the returned string would lack the
        // fields after that point.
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
        // onPageStart here pairs with onPageEnd under the same page name in onPause for Umeng page
        // tracking.
        MobclickAgent.onPageStart("民主评议");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("民主评议");
        MobclickAgent.onPause(this);
    }
}
