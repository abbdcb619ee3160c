/*
 * Shows the user's past activities as a paged list that grows by pull-up loading and resets on
 * pull-down refresh. sendActivityHistoryListReq builds a JSON body from the stored user id and the
 * current page, sends it, and passes the reply to showCourseSuccessView, showCourseNoData or
 * showCourseException according to its status field. Those three share pageNo, curPageNo,
 * isRerensh and allLists. pageNo is the page to request next, curPageNo is the last value
 * confirmed by a non-empty page, and allLists holds the rows the adapter shows. Tapping a row
 * copies its fields into a Bundle and opens the detail screen.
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
import com.alvotia.dlpartyun.adapter.HistoryActivityAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.HistoryActivity;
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
 * 活动历史
 * 【活动】
 *
 */
public class ActivityHistoryActivity extends BaseActivity {

    /**
     * Assigned in initView, which onCreate runs before the first request, so every path that stops
     * the refresh animations finds it set.
     */
    MaterialRefreshLayout materialRefreshLayout;

    private ListView listView;
    private HistoryActivityAdapter adapter;
    /**
     * Holds the rows of the most recent status 100 reply; they are appended to allLists only when
     * non-empty.
     */
    private List<HistoryActivity> temLists = new ArrayList<>();
    /**
     * Every row loaded so far, in page order; this is the list given to the adapter and the one
     * that row clicks index into.
     */
    private List<HistoryActivity> allLists = new ArrayList<>();
    HistoryActivity publicActivity = new HistoryActivity();
    /**
     * Set by pull-down refresh so that the next non-empty page replaces allLists instead of
     * extending it; cleared once that replacement happens.
     */
    boolean isRerensh = false;


    /**
     * The page sent in the next request. It starts at 1 and each non-empty page bumps it, so after
     * pages 1 and 2 arrive it is 3.
     */
    int pageNo = 1;// initParams()
    /**
     * The last page number confirmed by a successful load; pageNo is rolled back to it when a
     * request fails or brings nothing new.
     */
    int curPageNo = 1;
    private String userId = "";
    /**
     * A non-empty page advances pageNo and curPageNo together, for example from 2 to 3. It then
     * appends to allLists or, after a refresh, swaps its contents. An empty page falls through to
     * the no-data handling.
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;
            // Clearing here rather than in onRefresh keeps the old rows on screen until the new
            // first page has actually arrived.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The adapter is built on the first non-empty page and reused afterwards, so later
            // pages only need setList and a change notification.
            if (adapter == null) {
                adapter = new HistoryActivityAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }

    /**
     * If rows are already shown, the end of data is reported by a toast and pageNo returns to
     * curPageNo. If there are none, the list is hidden and the reload layout shows the empty
     * message.
     */
    private void showCourseNoData() {
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            // 已有数据时只提示无更多数据
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    /**
     * Shared failure path for the offline case, bad status codes and transport errors. It restores
     * pageNo: a failed refresh that set pageNo to 1 after pages 1 and 2 had loaded puts it back to
     * 3. Both indicators are stopped here because onCompleted is not called after onError.
     */
    private void showCourseException(String msg) {
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
         /**
         * 4.停止下拉或者上拉刷新.
         */
        materialRefreshLayout.finishRefresh(); //完成刷新
        materialRefreshLayout.finishRefreshLoadMore();//完成上拉加载
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }
    /**
     * reloadLayout and reloadText are not declared here; they are used only after onCreate has run
     * initReloadView.
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_history);

        // The user id is read once and then sent with every page request by initParams.
        userId = getStringSharePreferences("settings","userid");
        initTopBar();
        initReloadView();
        initView();
        // The first request goes out with pageNo 1 after initView, so the refresh layout and list
        // exist when a reply or the offline path touches them.
        sendActivityHistoryListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendActivityHistoryListReq();
    }

    private void initView() {

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);

        listView = (ListView) findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //下拉刷新
                pageNo=1;
                // Restarting from page 1 with this flag set makes the reply replace allLists
                // rather than extend it.
                isRerensh=true;
                sendActivityHistoryListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //上拉加载
                isRerensh=false;
                // Load-more keeps pageNo as the last success left it, so it fetches the page after
                // those already shown.
                sendActivityHistoryListReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes allLists directly, the same list handed to the adapter, so each
                // tapped row matches its data.
                String activityType = allLists.get(position).getActivityType();
                Bundle bundle = new Bundle();
                bundle.putString("activityId",allLists.get(position).getActivityId());
                bundle.putString("activityTitle",allLists.get(position).getActivityTitle());
                bundle.putString("activityContent",allLists.get(position).getActivityContent());
                bundle.putString("activityTime",allLists.get(position).getActivityTime());
                bundle.putString("activityPhoto",allLists.get(position).getActivityPhoto());
                bundle.putString("activityUrl",allLists.get(position).getActivityUrl());
                bundle.putString("activityType",allLists.get(position).getActivityType());
                // Key names, including the activtityStatus spelling, are passed as they stand; the
                // receiving screen gets values only under these exact keys.
                bundle.putString("activtityStatus",allLists.get(position).getActivtityStatus());
                bundle.putString("activitySource",allLists.get(position).getActivitySource());
                bundle.putString("endTime",allLists.get(position).getEndTime());

                // Only rows whose type is "0" carry the extra historyactivity marker into the
                // detail screen.
                if ("0".equals(activityType)){
                    bundle.putString("historyactivity","ActivityHistoryActivity");
                }
                openActivity(ActivityDetailActivity.class, bundle);
            }
        });
    }

    private void initTopBar() {
        TextView public_topTv = (TextView) findViewById(R.id.public_topTv);
        public_topTv.setText("活动历史");
    }

    public void finishActivity(View view) {
        finishactivity();
    }


    /**
     * 活动列表请求
     */
    private void sendActivityHistoryListReq() {
        // When offline, no request is sent and the failure path shows the network message instead.
        if (isConnNet(this)) {
            String  params = initParams(pageNo,"android");
            // The same params string is passed to SignLogicUtils.setHeaders and sent as the body,
            // so it must not change between the two uses.
            RetrofitManager.getInstance().getPublicApiService().sendActivityHistoryListReq(SignLogicUtils.setHeaders(params), params)						//请求接口
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Runs after a stream ends without error. It hides the progress view
                            // and stops whichever of refresh or load-more is active.
                            progressView.setVisibility(View.GONE);
                            /**
                             * 4.停止下拉或者上拉刷新.
                             */
                            materialRefreshLayout.finishRefresh(); //完成刷新
                            materialRefreshLayout.finishRefreshLoadMore();//完成上拉加载
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // When this check returns true, the reply is dropped and no list or
                            // page state changes.
                            if (SignLogicUtils.sendSecretBroadcast(result)) {
                                return;
                            }

                            if (result != null) {
                                // status is read as text. "100" parses rows and "200" means no
                                // data. "-100" or anything else, including a missing field that
                                // optString turns into an empty string, goes to the failure path.
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) { // 正常
                                    temLists = publicActivity.toParse(result);
                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) { // 暂无数据
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) { //服务器异常
                                    showCourseException("服务器开小差了~请稍后再试");
                                } else {
                                    showCourseException("服务器开小差了~请稍后再试");
                                }
                            } else {
                                showCourseException("服务器开小差了~请稍后再试");
                            }
                        }
                    });
        } else {
            showCourseException("网络异常~请稍后再试");
        }
    }

    // 封装参数
    private String initParams(int pageNo,String mobileType) {
        // A JSONException is only printed, so the returned string holds whatever keys were put
        // before it.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("pageNo", pageNo);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    // 友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause under the same name, so each
        // visible period of this screen is counted once.
        MobclickAgent.onPageStart("活动历史");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动历史");
        MobclickAgent.onPause(this);
    }

}
