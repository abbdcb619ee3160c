/*
 * Shows a paged list of study plans fetched from the server, with pull-to-refresh and load-more
 * handled through a MaterialRefreshLayout. Each request posts a JSON body built from the user id,
 * a fixed customer id and pageNo. The reply's status decides whether rows are appended, a no-data
 * view is shown or an error message appears. pageNo, curPageNo and isRerensh are shared by the
 * refresh callbacks, onResume and the reply handlers, so a refresh sets pageNo to 1 and isRerensh
 * to true before the reply arrives, and the old rows are discarded when it does. Tapping a row
 * opens the plan as a web page unless the plan is marked as past due.
 */
package com.alvotia.dlpartyun.fragment.course_sort;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.PlanWebActivity;
import com.alvotia.dlpartyun.adapter.PlanAdapter;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.Plan;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class MainPlanFragment extends BaseFragment {
    private PlanAdapter adapter;
    private String title = "";
    private ListView listView;
    /**
     * Rows shown by the adapter, which is built on this same list object; each non-empty page is
     * appended here.
     */
    private List<Plan> allLists = new ArrayList<>();
    /**
     * Rows from the latest status "100" reply only; they are replaced on every such reply before
     * being copied into allLists.
     */
    private List<Plan> temLists = new ArrayList<>();
    MaterialRefreshLayout materialRefreshLayout;
    /**
     * Set by a refresh so that the next non-empty page clears allLists before appending;
     * showCourseSuccessView sets it back to false.
     */
    boolean isRerensh = false;
    /**
     * Page number sent with the next request; it starts at 1 and advances by one after each
     * non-empty page.
     */
    int pageNo = 1;
    String customerId = "96";
    String userId;
    Plan plan = new Plan();

    /**
     * Page value reached by the last successful load, used to undo a pageNo reset when a request
     * fails.
     */
    int curPageNo = 1;

    /**
     * The title travels in the arguments Bundle so it is restored with the fragment; onCreate
     * reads it back.
     */
    public static MainPlanFragment newInstance(String title) {
        MainPlanFragment fragment = new MainPlanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Only a non-empty page moves paging forward: after page 1 loads, pageNo and curPageNo both
     * become 2, so load-more then asks for page 2.
     */
    private void showCourseSuccessView() {
        if (null != temLists && temLists.size() > 0) {
            pageNo += 1;
            curPageNo = pageNo;
            // Clearing here, once the new page has arrived, keeps the old rows on screen while a
            // refresh is still in flight.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The adapter is created once over allLists; later pages reuse it and only notify it
            // of the change.
            if (adapter == null) {
                adapter = new PlanAdapter(allLists, mContent);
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
     * With rows already on screen, an empty reply means the end of the list, so a toast is shown
     * instead of swapping the list for the empty view.
     */
    private void showCourseNoData() {
        if (null != allLists && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲，暂时没有学习计划哦~");
        }
    }

    private void showCourseException(String msg) {
        // Rolls back a reset page: after pages 1 and 2 load, pageNo and curPageNo are 3; if a
        // refresh sets pageNo to 1 and then fails, pageNo returns to 3, so load-more continues
        // after the rows still shown.
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        // Both spinner states are ended because the failed call may have come from either a
        // refresh or a load-more.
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

    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_appoint_notfinished, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initReloadView();
        initView();
        sendGetPlanReq();
    }

    /**
     * Starts over from page 1 with an emptied list, so the reply is shown as the first page
     * without needing isRerensh.
     */
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        pageNo = 1;
        if (allLists != null){
            allLists.clear();
        }
        sendGetPlanReq();
    }

    private void initView() {
        materialRefreshLayout = getView().findViewById(R.id.refresh);
        listView = getView().findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh restarts at page 1, and isRerensh makes the reply replace the rows
                // rather than extend them.
                pageNo = 1;
                isRerensh = true;
                sendGetPlanReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more requests the current pageNo, which already points past the last page
                // loaded.
                sendGetPlanReq();
                isRerensh = false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plan whose due flag is "1" cannot be opened; any other value, including null,
                // leads to the web page.
                if ("1".equals(allLists.get(position).getPlanIsDueto())) {
                    showToast("学习计划已过期，您不能完成计划嘞~");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("planId", allLists.get(position).getPlanId());
                    bundle.putString("linkTitle", allLists.get(position).getPlanName());
                    bundle.putString("planDescribe", allLists.get(position).getPlanDescribe());
                    bundle.putString("planTime", allLists.get(position).getPlanDuetoTime());
                    // userId here is the value last read from preferences in onResume.
                    bundle.putString("httpUrl", Constants.WEB_BASE_URL + "h5/h5_studyPlan.action?classID=" + allLists.get(position).getPlanId() + "&userID=" + userId);
                    openActivity(PlanWebActivity.class, bundle);
                }
            }
        });

    }

    /**
     * Without a network connection the error path runs at once, which also restores pageNo and
     * stops both spinners.
     */
    private void sendGetPlanReq() {
        if (isConnNet(this)) {
            // The same JSON string is passed to SignLogicUtils.setHeaders and sent as the request
            // body.
            String params = initParams(getUserId(), customerId, pageNo, "android");
            RetrofitManager.getInstance().getPublicApiService().sendGetPlanReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCompleted() {
                            // On success the spinners are stopped here; on failure
                            // showCourseException does the same cleanup.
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
                            // The reply is read only when sendSecretBroadcast returns false;
                            // otherwise nothing on this screen is updated from it.
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result != null) {
                                    String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {//获取 列表  数据
                                        if (null != temLists) {
                                            temLists.clear();
                                        }
                                        // The parsed page replaces temLists, and
                                        // showCourseSuccessView then decides from its size whether
                                        // paging advances.
                                        temLists = plan.toParse(result);
                                        showCourseSuccessView();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {//暂无数据
                                        showCourseNoData();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {//数据异常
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
     * Builds the request body as a JSON string; if put throws, the trace is printed and the keys
     * added so far are still returned.
     */
    private String initParams(String userId, String customerId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("customerId", customerId);
            object.put("pageNo", pageNo);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onResume() {
        // The user id is read again on every resume, so a login or logout made elsewhere is picked
        // up.
        super.onResume();
        userId = getStringSharePreferences("settings", "userid");
        setNoLoad(userId);
        // When the shared Constants.isRefreshTask flag is set, the list reloads from page 1 and
        // the flag is cleared, so this happens once per request for a refresh.
        if (Constants.isRefreshTask) {
            pageNo = 1;
            sendGetPlanReq();
            isRerensh = true;
            if (null != temLists) {
                temLists.clear();
            }
            Constants.isRefreshTask=false;
        }
    }

    /**
     * With no signed-in user, the reload view shows a login prompt and its click listener is
     * removed, so tapping the prompt does nothing.
     */
    private void setNoLoad(String userId) {
        if (StringHelper.isNullOrEmpty(userId)) {
            progressView.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
            reloadText.setText("亲~您还没有登录呢~快去登录吧");
            reloadLayout.setOnClickListener(null);
        }
    }
}
