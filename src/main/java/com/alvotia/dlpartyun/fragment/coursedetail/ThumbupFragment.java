/*
 * Shows a paged list of likes for one courseware, loaded over the network and shown in a
 * pull-to-refresh ListView. The courseware id comes first from the activity's launch extras and
 * later from broadcasts. Either broadcast clears the list and reloads from page 1. Each request
 * posts a JSON body built by initParams. The response's status string chooses between appending a
 * parsed page, showing a no-data state, or showing an error. A pair of page counters, pageNo and
 * curPageNo, makes a failed or empty load retry the same page instead of skipping ahead.
 */
package com.alvotia.dlpartyun.fragment.coursedetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.ThumbupAdapter;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.Thumbup;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class ThumbupFragment extends BaseFragment {
    /**
     * Broadcast action that triggers the same reset-and-reload as the courseware broadcast. The
     * sender should put the courseware id in the "coursewareId" extra, because the receiver
     * overwrites the field with it.
     */
    public static final String THUMBUP_ACTION = "com.std.wky.THUMBUP";

    MaterialRefreshLayout materialRefreshLayout;
    private ListView listView;
    ThumbupAdapter adapter;
    LinearLayout loadingView;
    RelativeLayout reloadLayout;
    TextView reloadText;
    ImageView reloadLogo;
    TextView noCertificationText;
    //下拉刷新还是上拉刷新
    boolean isRerensh = false;
    /**
     * Courseware whose likes are requested. It is empty until the launch extras or a broadcast set
     * it, and the first load is skipped while it is empty.
     */
    private String coursewareId = "";
    private Bundle bundle = null;
    private String userId = "";
    private String secrect = "";
    private String userName = "";


    /**
     * Page number sent in the next request. Pull-to-refresh resets it to 1, and only a non-empty
     * page advances it.
     */
    int pageNo = 1;

    /**
     * Rows backing the adapter. It is only cleared and appended in place, never reassigned,
     * because the adapter is built once around this same list object.
     */
    private List<Thumbup> allLists = new ArrayList<>();
    /**
     * Rows of the most recently parsed page, copied into allLists by addAll.
     */
    private List<Thumbup> temLists = new ArrayList<>();

    Thumbup thumbup = new Thumbup();
    /**
     * This holds pageNo as it stood after the last non-empty page, or 1 after a courseware reset.
     * Error paths roll pageNo back to it.
     */
    int curPageNo = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.std.wky.COURSEWARE");
        // Both receivers are registered on the host activity in onCreate and unregistered from it
        // in onDestroy, so they stay active for the whole fragment lifetime.
        getActivity().registerReceiver(myReceiver, intentFilter);

        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(THUMBUP_ACTION);
        getActivity().registerReceiver(thumbupReceiver, intentFilter1);
    }

    /**
     * Switches to the courseware named in the intent. It resets both page counters to 1, empties
     * both lists, refreshes the adapter so the old rows disappear at once, then requests page 1
     * with the loading view shown.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                coursewareId = intent.getStringExtra("coursewareId");
                pageNo = 1;
                curPageNo = 1;
                allLists.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                temLists.clear();
                sendThumbupReq();
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    };

    private BroadcastReceiver thumbupReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A like broadcast reuses the courseware handler, so it also reloads from page 1 for
            // the intent's coursewareId.
            myReceiver.onReceive(context, intent);
        }
    };

    /**
     * Called after a "100" response once temLists holds the parsed page. An empty page is handed
     * to showCourseNoData.
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            // Example: the first load sends pageNo 1 and gets rows, so pageNo and curPageNo become
            // 2. The next load-more then asks for page 2.
            pageNo++;
            curPageNo = pageNo;
            // A pull-down refresh keeps the old rows on screen until a non-empty first page
            // arrives, then replaces them. The flag is cleared so that later load-mores append.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            //设置适配器
            if (adapter == null) {
                // The adapter is created on the first non-empty page only; after that,
                // notifyDataSetChanged is enough because allLists is the same object.
                adapter = new ThumbupAdapter(mContent, allLists);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } else {// 没有数据
            showCourseNoData();
        }
    }

    /**
     * With rows already shown, an empty result means the end of the list: pageNo is restored so
     * the next load-more asks for the same page again. With no rows, the empty-state panel is
     * shown.
     */
    private void showCourseNoData() {
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("还没有人点赞");

        }
    }

    /**
     * Finishes both refresh animations here because Rx calls onError instead of onCompleted, so
     * this path must stop the spinners itself. pageNo is rolled back so a retry asks for the same
     * page.
     */
    private void showCourseException(String hint) {
        pageNo = curPageNo;
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();

        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(hint);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(hint);
        }
    }

    /**
     * Replaces the loading indicator with the tappable reload panel showing the hint, without its
     * logo.
     */
    private void showNoData(String hint) {
        loadingView.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(hint);
        reloadLogo.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_courseware_thumbup, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Launch extras supply the courseware id under "coursewareFreeId" and the user fields used
        // in the request.
        bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            coursewareId = bundle.getString("coursewareFreeId");
            userId = bundle.getString("userId");
            userName = bundle.getString("userName");
            secrect = bundle.getString("secrect");
        }

        initErrorView();
        initView();
        // With no courseware id, nothing is requested and only the no-certification text is shown.
        if (!StringHelper.isNullOrEmpty(coursewareId)) {
            sendThumbupReq();
        } else {
            reloadLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            noCertificationText.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) getView().findViewById(R.id.refresh);

        listView = (ListView) getView().findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down restarts from page 1. The flag makes the next non-empty page replace
                // the current rows.
                pageNo = 1;
                isRerensh = true;
                sendThumbupReq();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // Load-more sends the current pageNo, which already points at the next page after
                // a success.
                isRerensh = false;
                sendThumbupReq();
            }
        });


    }

    private void initErrorView() {
        loadingView = (LinearLayout) getView().findViewById(R.id.linear_progressbar);
        reloadLayout = (RelativeLayout) getView().findViewById(R.id.layout_reload);
        reloadText = (TextView) getView().findViewById(R.id.reload_text);
        reloadLogo = (ImageView) getView().findViewById(R.id.imageview_);
        // Tapping the reload panel retries with whatever pageNo currently holds.
        reloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                sendThumbupReq();
            }
        });
        reloadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        noCertificationText = (TextView) getView().findViewById(R.id.textview_);
        noCertificationText.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in onCreate.
        getActivity().unregisterReceiver(myReceiver);
        getActivity().unregisterReceiver(thumbupReceiver);
    }

    /**
     * 发送获取课件点赞列表的请求
     */
    private void sendThumbupReq() {
        // Offline is reported like a failed request, so pageNo is rolled back and the hint is
        // shown.
        if (isConnNet(this)) {
            RetrofitManager.getInstance()
                    .getPublicApiService()
                    .sendThumbupReq(initParams(userId, pageNo, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCompleted() {
                            // The reload panel is hidden only when rows exist, so an empty-state
                            // message stays visible. The loading view and both refresh animations
                            // are always cleared.
                            if (allLists != null && allLists.size() > 0) {
                                reloadLayout.setVisibility(View.GONE);
                            }
                            loadingView.setVisibility(View.GONE);
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject r) {
                            if (r != null) {
                                // Status "100" carries a page to parse, "200" means no data,
                                // "-100" is a data error, and any other value, including a missing
                                // one, is shown as a network error.
                                String code = r.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    if (temLists != null) {
                                        // Clearing the previous page list does not touch the rows
                                        // shown, because allLists holds its own copies of the
                                        // references.
                                        temLists.clear();
                                    }
                                    temLists = thumbup.toParse(r);
                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showCourseException("数据异常，稍后请重新加载");
                                } else {// 异常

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
     * 拼接参数
     */
    private String initParams(String userId, int pageNo, String mobileType) {
        // Builds the request body from the current coursewareId field plus the given user, page
        // and platform. A JSONException is only printed, and the JSON built so far is still
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("coursewareId", coursewareId);
            // An empty or null user id is sent as "000".
            jsonObject.put("userId", StringHelper.isNullOrEmpty(userId) ? "000" : userId);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
