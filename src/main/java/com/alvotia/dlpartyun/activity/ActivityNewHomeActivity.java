/*
 * Lists the newest activities for the user's party and department as a paged list with pull-down
 * refresh and pull-up loading. onCreate reads the user, party and department values from the
 * settings store. sendActivityListReq then posts them with the page number and hands the reply, by
 * its status field, to showCourseSuccessView, showCourseNoData or showCourseException. These three
 * share pageNo, curPageNo, isRerensh and allLists to decide which page to request and whether new
 * rows replace or extend the list. Tapping a row copies its fields into a Bundle for the detail
 * screen.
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
 * 最新活动
 * 【活动】
 *
 */
public class ActivityNewHomeActivity extends BaseActivity {

    /**
     * Assigned in initView; both onCompleted and showCourseException need it to stop the refresh
     * animations.
     */
    MaterialRefreshLayout materialRefreshLayout;

    private ListView listView;
    private PublicActivityAdapter adapter;
    /**
     * Holds only the latest parsed page; it reaches the screen only when non-empty.
     */
    private List<PublicActivity> temLists = new ArrayList<>();
    /**
     * Accumulated rows backing both the adapter and the click handler; cleared only when a refresh
     * brings a non-empty first page.
     */
    private List<PublicActivity> allLists = new ArrayList<>();
    PublicActivity publicActivity = new PublicActivity();
    /**
     * True between a pull-down refresh and the arrival of its first non-empty page, which then
     * replaces allLists.
     */
    boolean isRerensh = false;


    /**
     * The next page to request. It moves forward only after a non-empty page, for example from 1
     * to 2 after the first page loads.
     */
    int pageNo = 1;// initParams()
    /**
     * A snapshot of pageNo after the last non-empty page, restored into pageNo when a load fails
     * or returns nothing.
     */
    int curPageNo = 1;
    private String userId = "";
    /**
     * Read from settings in onCreate and sent unchanged with every request by initParams.
     */
    private String partyId = "";
    private String departmentLevel = "";
    private String departmentID = "";
    /**
     * Turns a parsed page into list state. Non-empty input advances both counters, either extends
     * allLists or (after a refresh) replaces it, and then updates the adapter. Empty input is
     * handled like a status 200 reply.
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;
            // Old rows are dropped only at this point, so a refresh that fails or brings nothing
            // leaves the previous list visible.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The first non-empty page creates and attaches the adapter; later pages reuse it
            // through setList and a change notification.
            if (adapter == null) {
                adapter = new PublicActivityAdapter(allLists, this);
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
     * When rows exist, pageNo is reset to curPageNo and a "no more data" toast appears. When none
     * exist, the list is hidden and the reload layout carries the empty-state text.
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
     * Common error handler. Resetting pageNo undoes a pull-down refresh's jump to 1, for example
     * back to 4 after three pages have loaded. Both indicators are stopped here because
     * onCompleted does not follow onError.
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
     * reloadLayout and reloadText are inherited, not declared here; they are used only after
     * onCreate has run initReloadView.
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new_activity);

        userId = getStringSharePreferences("settings","userid");
        partyId = getStringSharePreferences("settings","partyId");
        // departmentLevel decides below whether departmentID is read at all.
        departmentLevel = getStringSharePreferences("settings","departmentLevel");
        // departmentId is sent empty when the stored level is "0".
        if (!"0".equals(departmentLevel)){
            departmentID = getStringSharePreferences("settings","departmentID");
        }else{
            departmentID = "";
        }
        initTopBar();
        initReloadView();
        initView();
        // The initial request uses pageNo 1 and runs only after the views it updates are set up.
        sendActivityListReq();
    }

    @Override
    protected void onReloadClick() {
        // The reload layout shows only while allLists is empty, and no page has advanced pageNo in
        // that state, so a retry requests page 1.
        super.onReloadClick();
        sendActivityListReq();
    }

    private void initView() {

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);

        listView = (ListView) findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //下拉刷新
                pageNo=1;
                // Page 1 plus this flag makes the coming reply replace the current rows instead of
                // appending to them.
                isRerensh=true;
                sendActivityListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //上拉加载
                isRerensh=false;
                // Pull-up keeps pageNo as the last success left it, asking for the page after the
                // ones already shown.
                sendActivityListReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             *
             * @param parent 发生单击动作的AdapterView
             * @param view 在AdapterView中被单击到的View对象
             * @param position 当前选中的Item索引
             * @param id 当前选中的id
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are read from allLists by position, matching the list given to the adapter.
                // Every tap opens the detail screen with the same set of keys and no type-based
                // extra.
                Bundle bundle = new Bundle();
                bundle.putString("activityId",allLists.get(position).getActivityId());
                bundle.putString("activityTitle",allLists.get(position).getActivityTitle());
                bundle.putString("activityContent",allLists.get(position).getActivityContent());
                bundle.putString("activityTime",allLists.get(position).getActivityTime());
                bundle.putString("activityPhoto",allLists.get(position).getActivityPhoto());
                bundle.putString("activityUrl",allLists.get(position).getActivityUrl());
                bundle.putString("activityType",allLists.get(position).getActivityType());
                // Keys, including the activtityStatus spelling, must stay exactly as written for
                // the receiving screen to find these values.
                bundle.putString("activtityStatus",allLists.get(position).getActivtityStatus());
                bundle.putString("activitySource",allLists.get(position).getActivitySource());
                bundle.putString("endTime",allLists.get(position).getEndTime());
                openActivity(ActivityDetailActivity.class, bundle);
            }
        });
    }

    private void initTopBar() {
        TextView public_topTv = (TextView) findViewById(R.id.public_topTv);
        public_topTv.setText("最新活动");
    }

    public void finishActivity(View view) {
        finishactivity();
    }


    /**
     * 活动列表请求
     */
    private void sendActivityListReq() {
        // Without a connection, nothing is sent and the failure path shows the network message.
        if (isConnNet(this)) {
            String  params = initParams(pageNo,"android");
            // One params string is both passed to setHeaders and posted as the body, so the two
            // always describe the same content.
            RetrofitManager.getInstance().getPublicApiService().sendActivityListReq(SignLogicUtils.setHeaders(params), params)						//请求接口
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Runs only when the stream ends without error. It hides the progress
                            // view and stops both the refresh and load-more animations.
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
                            // A true result ends handling of this reply before any list or page
                            // state is touched.
                            if (SignLogicUtils.sendSecretBroadcast(result)) {
                                return;
                            }

                            if (result != null) {
                                // "100" leads to parsing and "200" to the no-data case. "-100",
                                // any other value, or an absent field (read by optString as an
                                // empty string) ends in the failure path with the same message.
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
        JSONObject object = new JSONObject();
        try {
            // Besides the user id, page and version fields, this request carries the party and
            // department values read in onCreate.
            object.put("partyId", partyId);
            object.put("departmentId", departmentID);
            object.put("userId", userId);
            object.put("pageNo", pageNo);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            // The exception is only printed; the body sent is whatever the object held when it was
            // thrown.
            e.printStackTrace();
        }
        return object.toString();
    }

    // 友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name so the analytics agent
        // can pair them for each visit.
        MobclickAgent.onPageStart("最新活动");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("最新活动");
        MobclickAgent.onPause(this);
    }

}
