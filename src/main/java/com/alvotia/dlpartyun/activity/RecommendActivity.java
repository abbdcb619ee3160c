/*
 * Shows a paged list of recommendations loaded from a server, with pull-to-refresh and load-more.
 * sendGetIdeasRecommendListReq signs a JSON body holding the current pageNo and sends it. Its
 * onNext reads the "status" field and then calls showCourseSuccessView, showCourseNoData or
 * showCourseException. pageNo is the next page to ask for, and curPageNo keeps the value from the
 * last successful load so that a failure or an empty reply can restore it. Tapping a row opens
 * RecommendIdeasActivity with that row's id, title and content.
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
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.RecommendAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.Recommend;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class RecommendActivity extends BaseActivity {


    private RecommendAdapter adapter;
    private ListView listView;
    /**
     * Replaced by each successful parse; showCourseSuccessView reads it right after.
     */
    private List<Recommend> temLists = new ArrayList<Recommend>();  //临时存放本次请求返回的列表
    /**
     * Backs the adapter, so a ListView position indexes straight into this list.
     */
    private List<Recommend> allLists = new ArrayList<Recommend>();  //存放已加载的所有建言列表
    /**
     * Used only as a parser: its toParse turns each response into temLists.
     */
    Recommend recommend = new Recommend();
    MaterialRefreshLayout materialRefreshLayout;
    /**
     * When true, the next non-empty page replaces allLists instead of being appended; only
     * load-more resets it to false.
     */
    boolean isRerensh = false;
    /**
     * Starts at 1 and goes up by one after each non-empty page. For example, after the first
     * successful load it is 2, so load-more requests page 2.
     */
    int pageNo = 1;
    /**
     * Mirrors pageNo after each success. A refresh sets pageNo to 1; if that request fails, pageNo
     * goes back to this value (for example 2), so the next load-more still asks for page 2.
     */
    int curPageNo = 1;

    /**
     * 展示列表数据
     */
    private void showCourseSuccessView() {
        // An empty or null parse result counts as "no more data", even with a success status.
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;
            // The list is cleared only here, after new rows have arrived, so a refresh that fails
            // keeps the old rows on screen.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The adapter is created on the first non-empty page and after that only gets the list
            // again and is notified.
            if (adapter == null) {
                adapter = new RecommendAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {  //没有更多数据
            showCourseNoData();
        }
    }

    /**
     * 没有更多数据时提示
     */
    private void showCourseNoData() {
        // Undoes any change to pageNo made before this request, such as the reset to 1 on refresh.
        pageNo = curPageNo;
        // A hint is shown in a toast if rows are already visible; otherwise the list is hidden and
        // the reload layout is shown.
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }


    /**
     * 展示异常界面
     */
    private void showCourseException(String msg) {
        pageNo = curPageNo;
        // Hides both refresh indicators directly, because the error path does not reach
        // onCompleted.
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
        setContentView(R.layout.activity_recommend);
        initTopBar();
        initReloadView();
        initView();
        // The first load uses pageNo 1 with isRerensh false, so it appends to the empty list.
        sendGetIdeasRecommendListReq();
    }


    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendGetIdeasRecommendListReq();
    }

    /**
     * Fills allLists with ten identical sample entries and attaches a new adapter without a
     * network request.
     */
    private void initDatas() {
        for (int i = 0; i < 10; i++) {
            Recommend recommend = new Recommend();
            recommend.setRecommendTitle("我为党建工作建言献策");
            recommend.setRecommendTime("2017-09-08");
            recommend.setRecommendContent("各位党员：\n" +
                    "       为进一步加强我们的党建工作，深入实施党建工作，贯彻党的精神，充分发挥每一位党员的积极性和主动性，为我们的党建工作提供新观点、新思路、新举措，现组织“我为党建工作建言献策”——合理化建议征集活动。\n" +
                    "      我们本次的征集活动，将围绕——在移动互联网时代下，如何更好的使用新工具来进行智慧党建。希望大家踊跃参与！");
            allLists.add(recommend);
        }
        adapter = new RecommendAdapter(allLists, this);
        listView.setAdapter(adapter);
        progressView.setVisibility(View.GONE);
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        // 设置刷新监听
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Restarts paging at 1; the clear itself is deferred to showCourseSuccessView.
                pageNo = 1;
                isRerensh = true;
                sendGetIdeasRecommendListReq();   //刷新数据
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more reuses the current pageNo, which already points past the last page
                // loaded.
                isRerensh = false;
                sendGetIdeasRecommendListReq();  //加载更多数据
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("recommendId", allLists.get(position).getRecommendId());
                bundle.putString("recommendTitle", allLists.get(position).getRecommendTitle());
                bundle.putString("recommendContent", allLists.get(position).getRecommendContent());
                openActivity(RecommendIdeasActivity.class, bundle);
            }
        });
    }

    private void initTopBar() {
        TextView textView = (TextView) findViewById(R.id.public_topTv);
        textView.setText("建言献策");
    }

    public void finishActivity(View v) {
        finishactivity();
    }


    /**
     * 获取建言献策 列表
     */
    private void sendGetIdeasRecommendListReq() {
        if (isConnNet(this)) {
            String params = initParams(pageNo, "android");
            // The same params string is passed both to SignLogicUtils.setHeaders and as the
            // request body, so the headers are built from the exact body sent.
            RetrofitManager.getInstance().getPublicApiService().sendGetIdeasRecommendListReq(
                    SignLogicUtils.setHeaders(params), params).compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted() {
                    // Hides the progress view and stops both refresh animations once the stream
                    // completes, whatever status onNext handled.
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
                    // If sendSecretBroadcast returns true, this subscriber does nothing more with
                    // the response.
                    if (!SignLogicUtils.sendSecretBroadcast(result)) {
                        if (result != null) {
                            String code = result.optString("status");
                            // Status "100" means a page of data, "200" means no more data, and
                            // "-100", any other value or a null result all show the same
                            // server-error message.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {   //请求成功
                                temLists = recommend.toParse(result);
                                showCourseSuccessView();
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                showCourseNoData();   //没有更多消息
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {  //服务器异常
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
        } else {  //没有网络
            showCourseException("网络异常~请稍后再试");
        }
    }


    /**
     * Builds a body such as {"pageNo":2,"versionIdentifiers":…,"mobileType":"android"}. If a put
     * throws JSONException, the stack trace is printed and the fields added so far are still
     * returned.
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
}
