/*
 * Loads the full list of test papers in a single request, with no paging, and shows it in a
 * ListView. The request body carries a fixed type "0", the fixed client id and the platform name.
 * A status "100" reply replaces allList as a whole, "200" leads to the no-data handling, and any
 * other status or failure shows an error, either as a toast over rows already shown or in the
 * reload view. Tapping a row starts SimulationMainActivity with that paper's details as extras.
 */
package com.alvotia.dlpartyun.fragment.course_sort;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.SimulationMainActivity;
import com.alvotia.dlpartyun.adapter.TestListAdapter;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.TestPager;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class TestFragment extends BaseFragment {
    private TestListAdapter adapter;
    private String title = "";
    private ListView listView;

    /**
     * Rows shown by the adapter; each successful reply assigns a freshly parsed list here, which
     * is then handed to the adapter with setList.
     */
    private List<TestPager> allList = new ArrayList<>();
    /**
     * Used here only to parse replies, not as a row.
     */
    TestPager testPager = new TestPager();
    /**
     * Sent as typeId in the request and as client_id when a paper is opened.
     */
    private String defaultClientID = "96"; //客户ID

    public static TestFragment newInstance(String title) {
        TestFragment fragment = new TestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * allList has already been replaced in onNext, so an empty parse falls through to the no-data
     * handling.
     */
    private void showCourseSuccessView() {
        if (null != allList && allList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // The adapter is made on the first non-empty reply; later replies hand it the new list
            // object, because allList is reassigned rather than refilled.
            if (adapter == null) {
                adapter = new TestListAdapter(allList, mContent);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allList);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }

    /**
     * An empty reply while rows are already shown only brings up a toast and leaves the old rows
     * in place.
     */
    private void showCourseNoData() {
        if (null != allList && allList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("暂无数据，点击重新加载");
        }
    }

    /**
     * There is no paging state to restore here, so an error only hides the progress view and picks
     * a toast or the reload view.
     */
    private void showCourseException(String msg) {
        progressView.setVisibility(View.GONE);
        if (null != allList && allList.size() > 0) {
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
        return inflater.inflate(R.layout.fragment_test_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initReloadView();
        initView();
        sendGetPaperListReq();
    }

    private void initView() {
        listView = getView().findViewById(R.id.listview_refresh);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes allList, the list most recently given to the adapter, so every
                // extra comes from the tapped paper.
                Intent intent = new Intent(getActivity(), SimulationMainActivity.class);
                intent.setFlags(1);
                intent.putExtra("flag", 1);
                intent.putExtra("testpager_id", allList.get(position).getPaperId());
                intent.putExtra("client_id", defaultClientID);
                intent.putExtra("questionNumber", allList.get(position).getQuestionNumber());
                intent.putExtra("completeTime", allList.get(position).getCompleteTime());
                intent.putExtra("paperName", allList.get(position).getPaperName());
                intent.putExtra("standardScore", allList.get(position).getStandardScore());
                intent.putExtra("qualifiedScore", allList.get(position).getQualifiedScore());
                intent.putExtra("paperDescribe", allList.get(position).getPaperDescribe());
                intent.putExtra("paperNum", allList.get(position).getPaperNum());
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Reloading repeats the same request; the reply replaces allList, so nothing needs clearing
     * first.
     */
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendGetPaperListReq();
    }

    private void sendGetPaperListReq() {
        if (isConnNet(this)) {
            // Only the JSON body is passed to this call; no headers are built for it.
            RetrofitManager.getInstance().getPublicApiService().sendGetPaperList(initParams("0", defaultClientID,
                    "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCompleted() {
                            // Only the progress view needs hiding on completion, since this screen
                            // has no refresh layout.
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // A null reply is handled the same way as a data error.
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {//获取 列表  数据
                                    // Parsing replaces allList rather than appending to it, so
                                    // each load shows exactly the latest list from the server.
                                    allList = testPager.toParse(result);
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
                    });
        } else {
            showCourseException("网络异常了~请检查您的网络");
        }
    }

    /**
     * Builds the request body as a JSON string; if put throws, the trace is printed and the
     * partial object is still returned.
     */
    private String initParams(String type, String typeId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("typeId", typeId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

}
