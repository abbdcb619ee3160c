/*
 * Shows a paged grid of people for one party and activity, with pull-to-refresh and load-more.
 * onCreate reads the party and activity ids from the launching intent, sets up the top bar and
 * grid, then calls sendReviewPersonListReq. That method posts a JSON body built by initParams and
 * routes each response status to the success, no-data or exception handler. A successful page
 * lands in temLists and is merged into allLists, which the adapter displays; pageNo, curPageNo and
 * isRerensh carry paging state between requests. Tapping a person opens a detail screen, and saved
 * settings decide whether the top bar links to a review list or to writing a review.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.ReviewPersonAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.ReviewPerson;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

//在线点评 点评人
public class OnlineReviewPersonActivity extends BaseActivity {
    private GridView listView;
    private ReviewPersonAdapter adapter;
    /**
     * Holds only the most recent page returned by the server; it is replaced on each successful
     * response before being merged into allLists.
     */
    private List<ReviewPerson> temLists = new ArrayList<ReviewPerson>();// 临时
    /**
     * Accumulates every page loaded so far; this is the list the adapter displays and the list
     * that item clicks index into.
     */
    private List<ReviewPerson> allLists = new ArrayList<ReviewPerson>();// 所有
    /**
     * Used only as a parser: its toParse turns a response object into a page of ReviewPerson
     * entries.
     */
    ReviewPerson reviewPerson = new ReviewPerson();
    /**
     * Set by pull-to-refresh so that the next non-empty page replaces allLists instead of being
     * appended; it stays set if that page comes back empty.
     */
    boolean isRerensh = false;
    /**
     * Page number sent with the next request; curPageNo remembers the value reached by the last
     * successful load so that a failed request can roll back to it.
     */
    int pageNo = 1;
    int curPageNo = 1;
    String userId = "";
    String partyName = "";
    String partyId = "";
    String activityId = "";
    String activityTitle = "";

    MaterialRefreshLayout materialRefreshLayout;
    Bundle bundle = null;
    /**
     * [请求回调成功时调用]
     */
    private void showCourseSuccessView() {
        // Only a non-empty page advances paging. Example: the first load succeeds, so pageNo and
        // curPageNo become 2, and the next load-more requests page 2.
        if (temLists != null && temLists.size() > 0) {
            pageNo = pageNo + 1;
            curPageNo = pageNo;
            //清空
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The first data creates the adapter over allLists; later pages reuse that adapter and
            // only notify it of the change.
            if (adapter == null) {
                adapter = new ReviewPersonAdapter(allLists, OnlineReviewPersonActivity.this);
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
     * Reached for an empty page or for status "200": if data is already shown it only toasts,
     * otherwise it hides the grid and shows the reload panel.
     */
    private void showCourseNoData() {
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }
    /**
     * [请求回调失败时调用]
     *
     * @param msg
     */
    private void showCourseException(String msg) {
        // Rolls pageNo back to the last successful value. Example: after page 1 has loaded (pageNo
        // 2), a pull-to-refresh sets pageNo to 1; if that request fails, pageNo returns to 2, so a
        // later load-more continues where the list ends.
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        // Both spinners are stopped here because RxJava calls onError instead of onCompleted, so
        // the completion cleanup would not run; the no-network path also relies on this.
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
     * Shows the inherited reload panel with the given message; tapping reload leads to
     * onReloadClick, which sends the request again.
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_review_party);
        userId = getStringSharePreferences("settings", "userid");
        bundle = getIntent().getExtras();
        // Without extras the ids keep their empty-string defaults.
        if (bundle != null) {
            partyId = bundle.getString("partyId");
            partyName = bundle.getString("partyName");
            activityTitle = bundle.getString("activityTitle");
            activityId = bundle.getString("activityId");
        }
        // initTopBar needs partyName and partyId from the extras above, and initView must create
        // the refresh layout and grid before the first request, because that request's callbacks
        // use them.
        initTopBar();
        initReloadView();
        initView();
        sendReviewPersonListReq();
    }
    private void initDatas() {
        // Fills temLists with a single fixed entry and runs the normal success path without any
        // network request.
        ReviewPerson r = new  ReviewPerson();
        r.setJoinPhoto("https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=1742604591,821454748&fm=23&gp=0.jpg");
        r.setPersonName("张三");
        temLists.add(r);
        showCourseSuccessView();
        progressView.setVisibility(View.GONE);
    }
    @Override
    protected void onReloadClick() {
        // Re-sends with the current pageNo, which a failed request has already restored to the
        // last successful value.
        super.onReloadClick();
        sendReviewPersonListReq();
    }
    /**
     * [初始化 视图]
     */
    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (GridView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Restarts from page 1; isRerensh makes the response replace the list instead of
                // extending it.
                pageNo = 1;
                isRerensh = true;
                sendReviewPersonListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more keeps pageNo as already advanced by the last success, so it fetches
                // the following page.
                isRerensh = false;
                sendReviewPersonListReq();
            }
        });
        // 点评人详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("partyId", partyId);
                bundle.putString("activityId", activityId);
                bundle.putString("activityTitle", activityTitle);
                // position indexes allLists because the adapter was built on that same list.
                bundle.putString("personId", allLists.get(position).getPersonId());
                bundle.putString("personName", allLists.get(position).getPersonName());
                openActivity(OnlineReviewPersonInfoActivity.class, bundle);
            }
        });
    }
    private void initTopBar() {
        TextView topTitle = (TextView) findViewById(R.id.public_topTv);
        topTitle.setText(partyName);
        TextView topRight = (TextView) findViewById(R.id.public_topTvRight);
        String isAdmin = getStringSharePreferences("settings", "isAdmin");
        String departmentLevel = getStringSharePreferences("settings", "departmentLevel");
        String curPartyId = getStringSharePreferences("settings", "partyId");
        // Viewers from the same party get a link to this party's reviews (type "0", objectId set
        // to partyId). Otherwise, only users whose saved departmentLevel is set and not "0" and
        // whose isAdmin is "1" get a link to write a review. For anyone else the right-hand text
        // stays as the layout defines it.
        if (curPartyId.equals(partyId)) {
            topRight.setText("查看点评");
            topRight.setVisibility(View.VISIBLE);
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activityId", activityId);
                    bundle.putString("type","0");
                    bundle.putString("objectId",partyId);
                    openActivity(OnlineGetReviewListActivity.class, bundle);
                }
            });
        } else if (!StringHelper.isNullOrEmpty(departmentLevel)  && !"0".equals(departmentLevel) && "1".equals(isAdmin)) {
            topRight.setText("我要点评");
            topRight.setVisibility(View.VISIBLE);
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "0");
                    bundle.putString("partyId", partyId);
                    bundle.putString("partyName",partyName);
                    bundle.putString("activityId",activityId);
                    bundle.putString("activityTitle",activityTitle);
                    openActivity(SendReviewActivity.class, bundle);
                }
            });
        }
    }
    public void finishActivity(View view) {
        finishactivity();
    }
    /**
     * [获取 点评人员列表]
     */
    private void sendReviewPersonListReq() {
        // Without a connection no request is made, and the exception path shows the network
        // message.
        if (isConnNet(this)) {
            RetrofitManager.getInstance()
                    .getPublicApiService().sendReviewPersonListReq(initParams(pageNo, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {

                        }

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
                            // Status "100" parses and shows a page, and "200" goes to the no-data
                            // handling. Any other status, or a null body, shows the server error
                            // message.
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    temLists = reviewPerson.toParse(result);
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
                    });
        } else {
            showCourseException("网络异常~请稍后再试");
        }
    }
    /**
     * Builds the request body as a JSON string holding the party, activity, page number, the app's
     * versionIdentifiers resource and the mobile type. A JSONException is only printed, and the
     * fields already put are still returned.
     */
    private String initParams(int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("partyId", partyId);
            object.put("activityId",activityId);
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
        // Page start and page end use the same label so that the analytics library can pair them
        // into one page visit.
        MobclickAgent.onPageStart("网上点评获取各个人");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("网上点评获取各个人");
        MobclickAgent.onPause(this);
    }
}
