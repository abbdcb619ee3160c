/*
 * Shows a paged, pull-to-refresh list of reviews for one activity, with the activityId, type and
 * objectId supplied by the caller's extras. sendReviewListByIdReq posts the page in pageNo. A
 * status "100" response is parsed into temLists, and showCourseSuccessView appends it to allLists,
 * or replaces allLists after a pull-to-refresh. pageNo and curPageNo move together: pageNo is
 * advanced on success and put back to curPageNo on an empty or failed load. onResume and onPause
 * report the page to Umeng analytics.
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
import com.alvotia.dlpartyun.adapter.OnlineReviewAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.OnlineReview;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class OnlineGetReviewListActivity extends BaseActivity{

    MaterialRefreshLayout materialRefreshLayout;

    private OnlineReviewAdapter adapter;
    /**
     * Holds only the most recently parsed page; it is copied into allLists and never shown
     * directly.
     */
    private List<OnlineReview> temLists = new ArrayList<>();
    /**
     * Accumulates every page loaded since the last successful refresh, and backs the adapter.
     */
    private List<OnlineReview> allLists = new ArrayList<>();
    OnlineReview publicActivity=new OnlineReview();

    private ListView listView;
    /**
     * Set by pull-to-refresh so the next non-empty page replaces the old rows instead of being
     * appended; cleared once that happens or on load-more.
     */
    boolean isRerensh = false;

    /**
     * pageNo is the page the next request asks for; curPageNo is the value pageNo held after the
     * last successful load, and failures and empty results restore pageNo from it.
     */
    int pageNo=1;
    int curPageNo=1;

    /**
     * Set from the extras in onCreate and sent unchanged with every page request.
     */
    String activityId="";
    String type="";
    String objectId="";


    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            // For example, loading page 1 gives pageNo = curPageNo = 2, so the next load-more asks
            // for page 2. A later "200" for page 2 leaves pageNo at 2.
            pageNo++;
            curPageNo=pageNo;
            // Clearing inside the success branch means a refresh that fails or comes back empty
            // leaves the old rows on screen.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);

            if (adapter == null) {
                adapter = new OnlineReviewAdapter(allLists, OnlineGetReviewListActivity.this);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }

    private void showCourseNoData() {
        if (allLists != null && allLists.size() > 0) {
            // Undoes a pull-to-refresh reset: after refresh set pageNo to 1 with, say, curPageNo
            // at 3, an empty reply restores pageNo to 3 so load-more continues after the rows
            // still shown.
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    private void showCourseException(String msg) {
        // Restores the page counter and ends both the refresh and load-more animations, since
        // onCompleted does not run after onError or when the request is skipped offline.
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
     * @param string 提示语
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_getreview_list);
        // The extras must be read before the first request, because initParams sends these three
        // fields.
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            activityId=bundle.getString("activityId");
            type=bundle.getString("type");
            objectId=bundle.getString("objectId");
        }

        initTopBar();
        initReloadView();
        initView();
        sendReviewListByIdReq();
    }


    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendReviewListByIdReq();
    }

    private void initView() {

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);

        listView = (ListView) findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Starting from page 1 with isRerensh set makes the first successful page replace
                // everything shown.
                pageNo = 1;
                isRerensh = true;
                sendReviewListByIdReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more requests the current pageNo, which already points past the last page
                // loaded.
                isRerensh = false;
                sendReviewListByIdReq();
            }
        });


    }


    private void initTopBar() {
        TextView topTv=(TextView)findViewById(R.id.public_topTv);
        topTv.setText("点评列表");
    }

    public void finishActivity(View v) {
        finishactivity();
    }

    private void sendReviewListByIdReq() {
        if (isConnNet(OnlineGetReviewListActivity.this)) {
            // pageNo is read when the request is built, so a later change to it does not affect a
            // request already in flight.
            RetrofitManager.getInstance().getPublicApiService().sendReviewListByIdReq(initParams(pageNo,"android"))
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
                        public void onNext(JSONObject josn) {
                            if (josn != null) {
                                String code = josn.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    // An empty parse still reaches showCourseSuccessView, which
                                    // passes it on to showCourseNoData.
                                    temLists=publicActivity.toParse(josn);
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
     * Its only checked exception is caught and logged, so the request body is then whatever fields
     * were put before the failure.
     */
    private String initParams(int pageNo,String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("activityId", activityId);
            object.put("type", type);
            object.put("objectId",objectId);
            object.put("pageNo", pageNo);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }



    /**
     * 配置umeng 统计
     */
    @Override
    protected void onResume() {//友盟MobclickAgent页面统计方法
        super.onResume();
        //友盟数据统计
        MobclickAgent.onPageStart("查看网上点评");
        // The page name given to onPageStart here must match the one given to onPageEnd in
        // onPause, so the two calls pair up as one page view.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {//友盟
        super.onPause();
        //友盟数据统计
        MobclickAgent.onPageEnd("查看网上点评");
        MobclickAgent.onPause(this);
    }
}
