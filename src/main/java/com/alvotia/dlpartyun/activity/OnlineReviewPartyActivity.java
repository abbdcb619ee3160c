/*
 * Shows the branches under a committee for one review activity in a paged grid, and drills down
 * from there. Extras supply the activity and committee. sendReviewPartyListReq posts committeeId,
 * activityId and pageNo, and results go through append, no-data and failure handlers that share
 * pageNo, curPageNo, isRerensh and allLists. Tapping a branch whose deptType is "1" opens this
 * same screen again for that branch, so screens can nest; other branches open the person list. The
 * top-right button writes a review when deptType was passed in, and views reviews otherwise.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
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
import com.alvotia.dlpartyun.adapter.ReviewPartyAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.ReviewParty;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 网上点评获取各个支部
 */
public class OnlineReviewPartyActivity extends BaseActivity {

    private ReviewPartyAdapter adapter;
    private List<ReviewParty> temLists = new ArrayList<>();
    /**
     * Accumulated rows behind the grid. Click handlers read allLists.get(position), so it must
     * match what the adapter shows.
     */
    private List<ReviewParty> allLists = new ArrayList<>();
    private GridView listView;
    /**
     * Only its toParse is used, to turn a response into rows.
     */
    ReviewParty reviewParty = new ReviewParty();

    /***
     * 请求参数字段
     **/
    boolean isRerensh = false;//是否刷新

    /**
     * pageNo is the next page to request; curPageNo is its value after the last page that returned
     * rows, used to roll back after empty or failed loads.
     */
    int pageNo = 1;
    int curPageNo = 1;
    String userId = "", townName = "";

    /**
     * 传递的参数
     **/
    String deptType;

    /**
     * Filled from extras together with deptType, which stays null unless the opener sent it; only
     * the drill-down click sends it, as "1". committeeId goes into every request and is reused by
     * the top-right button as the party or object id.
     */
    private String committeeId = "";//委员会    部门或者党组织   在其他界面进行获取
    private String committeeName = "";//委员会名称

    private String activityId = "";//活动
    private String activityTitle = "";//活动主题

    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            // Example: pages 1 and 2 succeed, leaving pageNo at 3. A pull-to-refresh sets pageNo
            // to 1; when it succeeds, allLists is cleared, page 1 is added and pageNo becomes 2
            // again.
            pageNo++;
            curPageNo = pageNo;
            // Clearing waits until the new page arrives, so the old grid stays visible during the
            // refresh.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }

            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new ReviewPartyAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty parse of a status-100 reply is handled like status 200.
            showCourseNoData();
        }
    }

    private void showCourseNoData() {
        // Rows on screen mean paging has simply ended. An empty grid gives way to the reload panel
        // with a message.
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
        // Rolls pageNo back to the last good value and stops the indicators here, because
        // onCompleted does not follow onError.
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

    private void showNoData(String text) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(text);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_review_party);
        initData();
        initTopBar();
        initReloadView();
        // The views must exist before the first request, since an offline start runs the failure
        // handler at once and it touches materialRefreshLayout.
        initView();
        sendReviewPartyListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendReviewPartyListReq();
    }

    MaterialRefreshLayout materialRefreshLayout;

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (GridView) findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Restarts at page 1; isRerensh makes the next success replace allLists.
                pageNo = 1;
                isRerensh = true;
                sendReviewPartyListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // pageNo already points past the last received page, so it is not advanced here.
                isRerensh = false;
                sendReviewPartyListReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // A branch of deptType "1" is itself a committee: this screen opens again with
                // that branch as committeeId and deptType "1", carrying the same activity along.
                // Any other type ends at the person list for that branch.
                if ("1".equals(allLists.get(position).getDeptType())) {
                    bundle.putString("deptType", "1");
                    bundle.putString("activityId", activityId);
                    bundle.putString("activityTitle", activityTitle);
                    bundle.putString("committeeId", allLists.get(position).getPartyId());
                    bundle.putString("committeeName", allLists.get(position).getPartyName());
                    openActivity(OnlineReviewPartyActivity.class, bundle);
                } else {
                    bundle.putString("activityId", activityId);
                    bundle.putString("activityTitle", activityTitle);
                    bundle.putString("partyId", allLists.get(position).getPartyId());
                    bundle.putString("partyName", allLists.get(position).getPartyName());
                    openActivity(OnlineReviewPersonActivity.class, bundle);
                }

            }
        });
    }

    /**
     * Without extras, the ids stay empty strings and deptType stays null. getString also returns
     * null for any key the opener left out.
     */
    private void initData() {
        userId = getStringSharePreferences("settings", "userid");
        townName = getStringSharePreferences("settings", "townName");

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            deptType = bundle.getString("deptType");
            activityId = bundle.getString("activityId");
            activityTitle = bundle.getString("activityTitle");
            committeeId = bundle.getString("committeeId");
            committeeName = bundle.getString("committeeName");
        }
    }

    private void initTopBar() {
        TextView topTitle = (TextView) findViewById(R.id.public_topTv);
        // The title is the committee name, falling back to the generic title when StringHelper
        // reports the name null or empty.
        topTitle.setText(StringHelper.isNullOrEmpty(committeeName) ? "网上点评" : committeeName);

        TextView topRight = (TextView) findViewById(R.id.public_topTvRight);
        // A deptType extra means this screen was reached by drilling down, so the button opens the
        // review form (type "0") for this committee. Otherwise it lists existing reviews, with the
        // committee as objectId.
        if (!StringHelper.isNullOrEmpty(deptType)) {
            topRight.setText("我要点评");
            topRight.setVisibility(View.VISIBLE);
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "0");
                    bundle.putString("partyId", committeeId);
                    bundle.putString("partyName", committeeName);
                    bundle.putString("activityId", activityId);
                    bundle.putString("activityTitle", activityTitle);
                    openActivity(SendReviewActivity.class, bundle);
                }
            });
        } else {
            topRight.setText("查看点评");
            topRight.setVisibility(View.VISIBLE);
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activityId", activityId);
                    bundle.putString("type", "0");
                    bundle.putString("objectId", committeeId);
                    openActivity(OnlineGetReviewListActivity.class, bundle);
                }
            });
        }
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
    private void sendReviewPartyListReq() {
        if (isConnNet(this)) {
            // The request body comes from initParams using the current pageNo field; replies
            // arrive on the schedulers set by TransformUtils.defaultSchedulers.
            RetrofitManager.getInstance().getPublicApiService().sendReviewPartyListReq(initParams(pageNo, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {
                    // Only normal completion hides the progress view here; failures do it in
                    // showCourseException.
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
                    if (result != null) {
                        String code = result.optString("status");
                        // "100" parses the rows and "200" means nothing to show. Any other status,
                        // "-100" included, or a null reply shows the same server message.
                        if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {//查询成功
                            temLists = reviewParty.toParse(result);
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

                @Override
                public void onStart() {

                }
            });
        } else {
            showCourseException("网络异常~请稍后再试");
        }

    }

    /**
     * Each call builds a fresh object from the current fields. A JSONException is only logged, and
     * the partly filled object is still sent.
     */
    private String initParams(int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("committeeId", committeeId);
            object.put("activityId", activityId);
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
        // Matching page names in onResume and onPause let the analytics library pair the start and
        // end of this page.
        MobclickAgent.onPageStart("网上点评获取各个支部");
        MobclickAgent.onResume(OnlineReviewPartyActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("网上点评获取各个支部");
        MobclickAgent.onPause(OnlineReviewPartyActivity.this);
    }

}
