/*
 * Shows a paged list of MicroRing items from the public API, where pull-to-refresh and pull-up
 * load-more both call the same request method. sendGetMicroRingReq posts the user id and pageNo,
 * and the subscriber picks showCourseSuccessView, showCourseNoData or showCourseException from the
 * response status. Each parsed page goes into temLists and is appended to allLists, which the
 * adapter displays; a refresh replaces allLists instead. pageNo is the next page to request and
 * curPageNo remembers it after each non-empty page, so empty or failed fetches roll pageNo back.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.MicroRingAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.MicroRing;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 微圈列表
 *
 */

public class MicroRingActivity extends BaseActivity {

    private ListView listView;
    private MicroRingAdapter adapter;

    /**
     * Backs the adapter, which is built once over this same list, so it is cleared and appended in
     * place and never replaced.
     */
    private List<MicroRing> allLists = new ArrayList<>();
    private List<MicroRing> temLists = new ArrayList<>();
    private MicroRing micro = new MicroRing();
    MaterialRefreshLayout materialRefreshLayout;
    /**
     * Set by a pull-down so the next non-empty page replaces allLists instead of being appended;
     * cleared once that happens.
     */
    boolean isRerensh = false;
    int pageNo = 1;//开始页码
    /**
     * Value of pageNo after the last non-empty page. A refresh does not reset it, so after page 1
     * loads (both become 2), a failed refresh that set pageNo to 1 restores it to 2.
     */
    int curPageNo = 1;
    private String userId = "";//获取个人id

    private void showCourseSuccessView() {
        // Only a non-empty page advances paging: pageNo 1 returning 10 items becomes 2, and
        // curPageNo becomes 2; an empty parse goes to showCourseNoData.
        if (temLists != null && temLists.size() > 0) {
            //请求成功一次，请求下一次的时候将页码+1
            pageNo++;
            curPageNo = pageNo;
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The adapter is created on the first non-empty page; later pages only notify it
            // because it already holds allLists.
            if (adapter == null) {
                adapter = new MicroRingAdapter(this, allLists);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }


    /**
     * 显示没数据View
     */
    private void showCourseNoData() {
        // With items already shown, an empty page means the end of the list, so the list stays,
        // pageNo is restored and a toast shown; with nothing shown, the list is hidden and the
        // message shown.
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    /**
     * 显示异常
     */
    private void showCourseException(String msg) {
        // Stops the progress view and both refresh animations here too, because this is also
        // reached without any request when there is no network.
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
        this.setContentView(R.layout.activity_micro_ring);
        // userId is read once and sent with every request; the reload view and list views are set
        // up before the first request because its callbacks use them.
        userId = getStringSharePreferences("settings", "userid");
        initTopBar();
        initReloadView();
        initView();
        sendGetMicroRingReq();
    }

    /**
     * Retries with the current pageNo, which failures roll back, so the same page is asked for
     * again.
     */
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        //动态更新列表数据
        sendGetMicroRingReq();
    }


    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down restarts at page 1 and marks the result as a replacement for
                // allLists.
                pageNo = 1;
                isRerensh = true;
                sendGetMicroRingReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more keeps pageNo, which already points past the last non-empty page.
                isRerensh = false;
                sendGetMicroRingReq();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }


    private void initTopBar() {
        TextView tv = (TextView) findViewById(R.id.public_topTv);
        tv.setText("我的群组");
        ImageView iv_add = (ImageView) findViewById(R.id.micro_create_view);
        iv_add.setVisibility(View.VISIBLE);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    public void finishActivity(View view) {
        finishactivity();
    }

    /**
     * 获取微圈列表
     */
    private void sendGetMicroRingReq() {

        if (isConnNet(this)) {

            // The body string is built first because the header map is derived from that exact
            // string.
            String jsonquest = initParams(userId, pageNo, "android");
            //添加token
            Map<String, String> token = SignLogicUtils.setHeaders(jsonquest);
            RetrofitManager.getInstance().getPublicApiService().sendGetMicroRingReq(token, jsonquest)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Stops the progress view and both refresh animations when the stream
                            // completes; onError does the same through showCourseException.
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
                            // When this returns true the response is dropped and the list is left
                            // as it was.
                            boolean sendSecret = SignLogicUtils.sendSecretBroadcast(result);
                            if (sendSecret) {
                                return;
                            }
                            if (result != null) {
                                String code = result.optString("status");
                                // Status "100" carries a page to parse, "200" is treated as no
                                // more data, "-100" as a data error, and any other or empty status
                                // shows the network message.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    if (temLists != null) {
                                        temLists.clear();
                                    }
                                    temLists = micro.toParse(result);
                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showCourseException("数据异常，稍后请重新加载");
                                } else {
                                    showCourseException("网络异常了~请检查您的网络");
                                }
                            } else {
                                showCourseException("数据异常，稍后请重新加载");
                            }
                        }
                    });
        } else {
            showCourseException("网络异常了~请检查您的网络");
        }
    }


    /**
     * Builds a body such as
     * {"userId":"<id>","pageNo":2,"versionIdentifiers":<resource>,"mobileType":"android"}; a
     * JSONException is only printed, so the string keeps the keys added before it.
     */
    private String initParams(String userId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("pageNo", pageNo);
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When the shared static flag is set, the list reloads from page 1 once and the flag is
        // cleared. With items on screen the layout's autoRefresh is used; with an empty list the
        // progress view is shown and the request sent directly, since there is nothing to clear.
        if (Constants.isDelMembers) {
            pageNo = 1;
            if (allLists.size() > 0) {
                materialRefreshLayout.autoRefresh();
            } else {
                progressView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                sendGetMicroRingReq();
            }
            Constants.isDelMembers = false;
        }
        // The page name matches the one in onPause so the analytics start and end calls pair up.
        MobclickAgent.onPageStart("微圈列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("微圈列表");
        MobclickAgent.onPause(this);

    }
}
