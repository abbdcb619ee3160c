/*
 * Shows a paged list of branch news for the party organization saved in the "settings"
 * preferences, with pull-to-refresh and load-more. Each request posts the current pageNo, and the
 * subscriber routes the reply by its status field to the success, no-data or exception handler.
 * Those handlers share pageNo, curPageNo, isRerensh and the two lists. A non-empty page is
 * appended to allLists, after clearing it if a refresh is pending, and the page counter advances,
 * while a failure rolls pageNo back to the last good value. Tapping a row opens the news detail
 * screen with that row's id, content and icon.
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
import com.alvotia.dlpartyun.adapter.NewsAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.News;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 支部新闻列表
 */
public class BranchNewsMoreActivity extends BaseActivity{

    private ListView listView;
    /**
     * Holds only the page most recently parsed from a status "100" reply; it is replaced on each
     * such reply.
     */
    private List<News> temLists = new ArrayList<News>();
    /**
     * Every item shown so far; the adapter is built on this list, and item clicks index into it by
     * position.
     */
    private List<News> allLists = new ArrayList<News>();
    MaterialRefreshLayout materialRefreshLayout;
    private NewsAdapter adapter;
    /**
     * Used only as a parser: its toParse turns a reply into one page of items.
     */
    News publicActivity = new News();
    /**
     * Set by pull-to-refresh so the next non-empty page replaces allLists instead of being
     * appended; it is cleared once that happens.
     */
    boolean isRerensh = false;
    int pageNo = 1; //新闻分页
    /**
     * The next page to request after the last successful load; failures copy it back into pageNo.
     * Example: after page 1 loads both are 2; a refresh sets pageNo to 1, and if it fails pageNo
     * returns to 2, so load-more still asks for page 2.
     */
    int curPageNo = 1;
    private String userId = "";
    private String partyId = "";
    private String departmentLevel = "";
    private String departmentID = "";
    /**
     * 展示支部新闻数据
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            // Advances only after a non-empty page, so an empty or failed reply leaves the same
            // page to be asked for again.
            pageNo ++;
            curPageNo = pageNo;
            // Clearing here rather than when the refresh starts keeps the old rows on screen until
            // new data has arrived.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {//adapter为空时，重新初始化
                adapter = new NewsAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                // The same allLists instance is passed back, so notifyDataSetChanged redraws with
                // the appended rows.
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
        // An empty reply while rows already exist means the end of the list was reached; with no
        // rows at all the reload panel is shown instead.
        if (allLists!=null && allLists.size()>0) {
            pageNo = curPageNo;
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
        setContentView(R.layout.activity_branch_news_more); //设置对应的布局文件
        userId = getStringSharePreferences("settings", "userid");
        partyId = getStringSharePreferences("settings", "partyId");
        initTopBar();
        initReloadView();
        // initView must run before the first request, because every result handler uses listView
        // and materialRefreshLayout.
        initView();
        sendBranchInformationListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Retries with whatever pageNo the failure left behind, which is curPageNo.
        sendBranchInformationListReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
        listView = (ListView)findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) { //刷新
                // Refresh restarts at page 1; isRerensh defers clearing allLists to the success
                // handler.
                pageNo = 1;
                isRerensh = true;
                sendBranchInformationListReq();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) { //加载
                // Load-more requests pageNo, which already points past the last page loaded.
                isRerensh = false;
                sendBranchInformationListReq();
            }
        });
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                // position maps straight into allLists because the adapter shows that same list.
                bundle.putString("informationId",allLists.get(position).getInformationId());
                bundle.putString("informationBrief",allLists.get(position).getInformationContent());
                bundle.putString("informationLogo",allLists.get(position).getInfoIcon());
                openActivity(NewsDetailActivity.class,bundle);
            }
        });
    }

    private void initTopBar() {
        TextView topTitleTextView = (TextView)findViewById(R.id.public_topTv);
        topTitleTextView.setText("支部新闻");
    }

    /**
     * 关闭当前页面
     * @param view 被点击的控件
     */
    public void finishActivity(View view){
        finishactivity();
    }

    private void sendBranchInformationListReq() {
        if (isConnNet(this)) {
             RetrofitManager.getInstance().getPublicApiService()
            .sendBranchInformationListReq(initParams(partyId,pageNo,"android"))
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
                            // Status "100" carries a page and "200" means no items; any other
                            // value, "-100" included, or a null reply is shown as a server error.
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) { //有新闻数据
                                    temLists = publicActivity.toParse(result);
                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) { //无新闻数据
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
            // Without a connection no request is sent, and the message goes to the toast or the
            // reload panel depending on whether rows exist.
            showCourseException("网络异常~请稍后再试");
        }
    }

    /**
     *
     * @param partyId 党组织ID
     * @param pageNo  页码
     * @param mobileType   终端类型
     * @return 请求参数JSON字符串
     */
    private String initParams(String partyId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        // On JSONException the trace is printed and the fields put so far are still returned as
        // the request body.
        try {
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
        MobclickAgent.onPageStart("支部新闻（更多）");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支部新闻（更多）");
        MobclickAgent.onPause(this);
    }
}
