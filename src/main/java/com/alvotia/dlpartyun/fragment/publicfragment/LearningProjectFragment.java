/*
 * Shows the columns of the category newsCateId as a list and opens a course page for the tapped
 * column. onActivityCreated sets up the top bar, reload view and list, then calls sendColumnReq. A
 * successful response is parsed into columnLists and bound to a new LearningProjectAdapter. Empty
 * or failed responses show the reload layout with a message, and tapping it goes through
 * onReloadClick back to sendColumnReq. The item click indexes the same columnLists, so positions
 * always refer to the latest parsed list.
 */
package com.alvotia.dlpartyun.fragment.publicfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseHomePageActivity;
import com.alvotia.dlpartyun.activity.FragmentActivity;
import com.alvotia.dlpartyun.adapter.LearningProjectAdapter;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.Column;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class LearningProjectFragment extends BaseFragment {
    String title = "";
    /**
     * Read from the arguments and sent in every column request through initParams.
     */
    private String newsCateId = "";
    private List<Column> columnLists = new ArrayList<>();
    /**
     * Used only as a parser; its toParse turns the response into the column list.
     */
    private Column column = new Column();
    ListView listview_refresh;
    LearningProjectAdapter adapter;

    /**
     * onCreate reads both "title" and "newsCateId" from the arguments, so instances must come from
     * this factory.
     */
    public static LearningProjectFragment newInstance(String title,String newsCateId) {
        LearningProjectFragment courseHomeListFragment = new LearningProjectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("newsCateId",newsCateId);
        courseHomeListFragment.setArguments(bundle);
        return courseHomeListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        newsCateId = getArguments().getString("newsCateId");
    }

    /**
     * 栏目列表加载成功
     */
    private void showCourseSuccessView() {
        // A null or empty list shows the no-data message instead. Each success creates a fresh
        // adapter rather than refreshing the old one.
        if (columnLists != null && columnLists.size() > 0) {
            adapter = new LearningProjectAdapter(columnLists,mContent);
            listview_refresh.setAdapter(adapter);
        } else {
            showCourseNoData();
        }
    }

    /**
     * 栏目列表暂无数据
     */
    private void showCourseNoData() {
        showNoData("暂无数据，点击重新加载");
    }

    /**
     * 列表加载异常
     */
    private void showCourseException(String msg) {
        // Hides the progress view here because the error paths may skip onCompleted. The no-data
        // path relies on onCompleted to hide it.
        progressView.setVisibility(View.GONE);
        showNoData(msg);
    }
    private void showNoData(String string) {
        // reloadLayout and reloadText come from BaseFragment; tapping the layout ends in
        // onReloadClick.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learning_project, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopBar();
        initReloadView();

        // initView runs before sendColumnReq so that listview_refresh exists when a response binds
        // the adapter.
        initView();
        sendColumnReq();
    }

    private void initView() {
        listview_refresh = (ListView) getView().findViewById(R.id.listview_refresh);
        listview_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes columnLists directly, for example tapping the third row opens
                // the column at index 2.
                bundle.putString("newsCateId",columnLists.get(position).getColumId());
                bundle.putString("menuShow", columnLists.get(position).getColumName());
                openActivity(CourseHomePageActivity.class,bundle);
            }
        });
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // A reload re-sends the same request with the same newsCateId.
        sendColumnReq();
    }

    private void initTopBar() {
        TextView topTitle = (TextView) getView().findViewById(R.id.public_topTv);
        topTitle.setText(title);
        ImageView topBack = (ImageView) getView().findViewById(R.id.public_topBackButton);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContent instanceof FragmentActivity) {
                    ((FragmentActivity) mContent).finishactivity();
                }
            }
        });
    }

    private void sendColumnReq() {
        if (isConnNet(this)) {
            // customerId is taken from the versionIdentifiers resource, not from saved login data.
            RetrofitManager.getInstance().getPublicApiService().sendColumnReq(initParams(mResources.getString(R.string.versionIdentifiers), "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Only the progress view is hidden here; the views for each result
                            // were already set in onNext.
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");
                                // Status "100" binds the data, "200" shows the no-data message and
                                // "-100" a data error. Any other value, including a missing
                                // status, shows the network message.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    if (columnLists != null) {
                                        // The old list, which the current adapter may still hold,
                                        // is emptied before the reference is replaced by the newly
                                        // parsed list.
                                        columnLists.clear();
                                    }
                                    columnLists = column.toParse(result);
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
     * Builds the request body from the given customerId and mobileType plus the newsCateId field.
     */
    private String initParams(String customerId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("customerId", customerId);
            object.put("newsCateId", newsCateId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
