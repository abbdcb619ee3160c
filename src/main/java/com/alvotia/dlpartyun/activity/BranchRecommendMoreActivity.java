/*
 * Shows a paged grid of recommended courses for the user's party organization, with
 * pull-to-refresh and load-more. Each request sends userId, partyId and pageNo as a JSON string,
 * together with headers that SignLogicUtils builds from that same string. A reply first goes to
 * SignLogicUtils.sendSecretBroadcast and is handled further only when that returns false. The
 * status field then routes it to the success, no-data or exception handler, which share pageNo,
 * curPageNo, isRerensh and the two lists to append or replace pages and roll the page number back
 * on failure. Tapping a course opens its detail screen with course data and saved settings.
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
import com.alvotia.dlpartyun.adapter.BranchRecommendAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.BranchRecommend;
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
 * 支部推荐课程列表
 */
public class BranchRecommendMoreActivity extends BaseActivity{

    private GridView listView;
    /**
     * Holds only the page most recently parsed from a status "100" reply.
     */
    private List<BranchRecommend> temLists = new ArrayList<BranchRecommend>();
    /**
     * Every course shown so far; the adapter is built on this list, and grid clicks index into it
     * by position.
     */
    private List<BranchRecommend> allLists = new ArrayList<BranchRecommend>();
    MaterialRefreshLayout materialRefreshLayout;
    private BranchRecommendAdapter adapter;
    /**
     * Used only as a parser: its toParse turns a reply into one page of courses.
     */
    BranchRecommend publicActivity = new BranchRecommend();
    /**
     * Set by pull-to-refresh so the next non-empty page replaces allLists instead of being
     * appended; it is cleared once that happens.
     */
    boolean isRerensh = false;
    int pageNo = 1; //课程分页
    /**
     * The next page to request after the last successful load; the no-data and exception handlers
     * copy it back into pageNo.
     */
    int curPageNo = 1;
    private String userId = "";
    private String partyId = "";
    private String departmentLevel = "";
    private String departmentID = "";
    /**
     * 展示课程数据
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            // Advances only after a non-empty page, so an empty or failed reply leaves the same
            // page to be asked for again.
            pageNo ++;
            curPageNo = pageNo;
            // Clearing here rather than when the refresh starts keeps the old courses visible
            // until new data has arrived.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {//adapter为空时，重新初始化
                adapter = new BranchRecommendAdapter(allLists, this,"1");
                listView.setAdapter(adapter);
            } else {
                // The same allLists instance is passed back, so notifyDataSetChanged redraws with
                // the appended courses.
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }

    /**
     * 服务器返回数据为空时
     */
    private void showCourseNoData() {
        // pageNo is restored before either branch. Example: pages 1 and 2 are shown, so curPageNo
        // is 3; a refresh sets pageNo to 1, a "200" reply puts it back to 3, the existing courses
        // stay and a toast appears.
        pageNo = curPageNo;
        if (allLists!=null && allLists.size()>0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    /**
     * 服务器返回数据异常时
     */
    private void showCourseException(String msg) {
        // Runs for no network, bad status and Rx errors alike, and also ends both refresh
        // animations, because onCompleted is not called after onError.
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        if (allLists!=null && allLists.size()>0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }

    private void showNoData(String text) {
        // reloadLayout and reloadText come from BaseActivity and are set up by initReloadView,
        // which onCreate runs before the first request.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(text);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barnch_recommend_more); //设置对应的布局文件
        userId = getStringSharePreferences("settings", "userid");
        partyId = getStringSharePreferences("settings", "partyId");
        initTopBar();
        initReloadView();
        // initView must run before the first request, because every result handler uses listView
        // and materialRefreshLayout.
        initView();
        sendBranchCourseListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Retries with whatever pageNo the last failure left behind, which is curPageNo.
        sendBranchCourseListReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
        listView = (GridView)findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) { //刷新
                // Refresh restarts at page 1; isRerensh defers clearing allLists to the success
                // handler.
                pageNo = 1;
                isRerensh = true;
                sendBranchCourseListReq();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) { //加载
                // Load-more requests pageNo, which already points past the last page loaded.
                isRerensh = false;
                sendBranchCourseListReq();
            }
        });
        /**
         * 课程的点击事件
         */
        listView.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Bundle bundle = new Bundle();
                // position maps straight into allLists because the adapter shows that same list.
                bundle.putString("courseId",allLists.get(position).getCourseId());
                bundle.putString("courseName",allLists.get(position).getCourseName());
                bundle.putString("coursewareId",allLists.get(position).getCoursewareId());
                // coursewareFreeId is filled from getCoursewareId, so it carries the same value as
                // coursewareId.
                bundle.putString("coursewareFreeId",allLists.get(position).getCoursewareId());
                bundle.putString("coursePhoto",allLists.get(position).getCoursePhoto());
                // These settings values are read from the "settings" preferences at click time,
                // not from the fields loaded in onCreate.
                bundle.putBoolean("iswifitixing",getBooleanSharePreferences("settings", "iswifi"));
                bundle.putBoolean("offline",getBooleanSharePreferences("settings", "offline"));
                bundle.putString("userId",getStringSharePreferences("settings", "userid"));
                bundle.putString("userName",getStringSharePreferences("settings", "username"));
                bundle.putString("customerId",getStringSharePreferences("settings", "customerId"));
                bundle.putString("customerName",getStringSharePreferences("settings", "customerName"));
                bundle.putString("secrect",getStringSharePreferences("settings", "secrect"));
                openActivity(CourseDetailActivity.class,bundle);
            }
        });
    }

    private void initTopBar() {
        TextView topTitleTextView = (TextView)findViewById(R.id.public_topTv);
        topTitleTextView.setText("学习推荐");
    }

    /**
     * 关闭当前页面
     * @param view 被点击的控件
     */
    public void finishActivity(View view){
        finishactivity();
    }

    private void sendBranchCourseListReq() {
        if (isConnNet(this)) {
            // Building params once means the headers from SignLogicUtils.setHeaders and the
            // request body are derived from identical text.
            String params = initParams(userId,partyId,pageNo,"android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendBranchCourseListReq(SignLogicUtils.setHeaders(params),params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCompleted() {
                            // Hides the loading view and stops whichever of refresh or load-more
                            // was running; the error paths do the same inside showCourseException.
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
                            // When sendSecretBroadcast returns true the reply is dropped here with
                            // no list change and no message.
                            if (!SignLogicUtils.sendSecretBroadcast(result)){
                                if (result != null) {
                                    // Status "100" carries a page and "200" means no courses; any
                                    // other value, "-100" included, or a null reply is shown as a
                                    // server error.
                                    String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) { //有课程
                                        temLists = publicActivity.toParse(result);
                                        showCourseSuccessView();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) { //没有课程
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
            // Without a connection no request is sent, and the message goes to the toast or the
            // reload panel depending on whether courses exist.
            showCourseException("网络异常~请稍后再试");
        }
    }

    /**
     *
     * @param userId 用户ID
     * @param partyId 党组织ID
     * @param pageNo  页码
     * @param mobileType   终端类型
     * @return 请求参数JSON字符串
     */
    private String initParams(String userId, String partyId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        // On JSONException the trace is printed and the fields put so far are still returned, so
        // the same partial text is signed and sent.
        try {
            object.put("userId", userId);
            object.put("partyId", partyId);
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
        // Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
        // page name.
        MobclickAgent.onPageStart("支部推荐课程（更多）");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支部推荐课程（更多）");
        MobclickAgent.onPause(this);
    }
}
