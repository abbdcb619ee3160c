/*
 * Shows a paged list of news items fetched from the public API. Pull-to-refresh reloads from page
 * 1, and load-more asks for the next page. Every request goes through
 * getHomepageInformationListReq, whose subscriber sends each response to the success, no-data or
 * error handler. Those handlers share pageNo, curPageNo, isRerensh and allLists, so an empty or
 * failed fetch puts pageNo back to the last page that succeeded. Tapping a row opens either a
 * native detail screen or an in-app browser, depending on whether the item carries a custom URL.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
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
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class HomePartyNewsActivity extends BaseActivity {
    private ListView listView;

    private NewsAdapter adapter;

    /**
     * temLists holds only the most recently parsed page and is replaced on each status "100"
     * response. allLists collects all pages; it backs the adapter and is what the click handler
     * indexes.
     */
    private List<News> temLists = new ArrayList<>();
    private List<News> allLists = new ArrayList<>();

    News partyNews = new News();

    MaterialRefreshLayout materialRefreshLayout;

    /**
     * Set by pull-to-refresh so the next successful page replaces allLists instead of being
     * appended; load-more or that replacement clears it again.
     */
    boolean isRerensh = false;

    /**
     * Page number sent in the next request; a successful non-empty page advances it by one.
     */
    int pageNo = 1;

    /**
     * The value pageNo had after the last successful page, used to roll pageNo back. Example: two
     * successful loads leave both at 3; a refresh sets pageNo to 1, and if it errors pageNo
     * returns to 3.
     */
    int curPageNo = 1;

    /**
     * An empty parse result counts as the end of the data, not as an error, so pageNo only
     * advances when rows arrived.
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }

            allLists.addAll(temLists);

            listView.setVisibility(View.VISIBLE);

            // The adapter is created on the first non-empty page and reused afterwards; setList
            // hands it the same allLists reference before it redraws.
            if (adapter == null) {
                adapter = new NewsAdapter(allLists, this);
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
        // Undoes a pageNo reset made by pull-to-refresh when the refreshed page is empty.
        pageNo = curPageNo;

        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);

            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    /**
     * Shared error path for no connection, a bad status and stream errors. It stops both refresh
     * animations itself, because RxJava never calls onCompleted after onError. Rows already loaded
     * stay visible and the message appears as a toast; with nothing loaded, the reload panel shows
     * it instead.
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

    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_party_news);

        initTopBar();

        initReloadView();

        initView();

        getHomepageInformationListReq();
    }

    /**
     * Retries with the current pageNo, which a failure has already rolled back to curPageNo.
     */
    @Override
    protected void onReloadClick() {
        super.onReloadClick();

        getHomepageInformationListReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageNo = 1;

                isRerensh = true;

                getHomepageInformationListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                isRerensh = false;

                getHomepageInformationListReq();
            }
        });


        // An item with an empty custom URL opens the native detail screen with its id, content and
        // icon. Otherwise its URL and title go to the in-app browser.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (StringHelper.isNullOrEmpty(allLists.get(position).getCustomUrl())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("informationId", allLists.get(position).getInformationId());
                    bundle.putString("informationBrief", allLists.get(position).getInformationContent());
                    bundle.putString("informationLogo", allLists.get(position).getInfoIcon());
                    openActivity(NewsDetailActivity.class, bundle);
                } else {
                    Intent intent = new Intent(HomePartyNewsActivity.this, BrowserActivity.class);
                    intent.putExtra("httpUrl", allLists.get(position).getCustomUrl());
                    intent.putExtra("linkTitle", allLists.get(position).getInformationTitle());
                    startActivity(intent);
                }
            }
        });
    }


    private void initTopBar() {
        ((TextView) findViewById(R.id.public_topTv)).setText("热点动态");
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    /**
     * Without a connection no request is made, and the error path runs at once.
     */
    private void getHomepageInformationListReq() {
        if (isConnNet(this)) {
            RetrofitManager.getInstance()
                    .getPublicApiService()
                    .getHomepageInformationListReq(initParams(pageNo, "android"))
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        // Runs only after a stream without errors; status handling has already
                        // happened in onNext.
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
                        public void onStart() {

                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // Status "100" means a page came back and is parsed into temLists, and
                            // "200" means no more data. Any other status, including "-100" or a
                            // missing one, and a null body all go to the error path with the same
                            // message.
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    temLists = partyNews.toParse(result);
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
     * Builds the request body as a JSON string holding the page number, the versionIdentifiers
     * string resource and the platform name. If put throws, the exception is printed and the
     * partly filled object is still sent.
     */
    private String initParams(int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("pageNo", pageNo);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }


    /**
     * Starts the analytics page record, which onPause ends under the same name, so each pair spans
     * the time the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("热点动态");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("热点动态");
        MobclickAgent.onPause(this);
    }
}
