/*
 * Shows the signed-in user's paged watch history in a pull-to-refresh list, opens a course detail
 * screen when a row is tapped, and lets the user delete entries in an edit mode. onCreate reads
 * the user id and customer id, registers a broadcast receiver, builds the top bar and list, then
 * requests page 1. The JSON status of each response decides between appending rows, a no-more-data
 * message and an error view. pageNo, curPageNo and isRerensh are shared by refresh, load-more, the
 * receiver and the result handlers, and every from-scratch reload sets pageNo to 1 and isRerensh
 * to true before sending. Edit mode is a deletable flag on each HistoryVideo plus isDelete and the
 * bottom bar's visibility; the top bar, pull-to-refresh and the receiver change all three
 * together.
 */
package com.alvotia.dlpartyun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.HistoryViewedAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.HistoryVideo;
import com.alvotia.dlpartyun.bean.WatchHistoryTime;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 观看历史
 */
public class HistoryViewedActivity extends BaseActivity implements View.OnClickListener{
    MaterialRefreshLayout materialRefreshLayout;
    TextView topRight;
    private ListView listView;
    /**
     * Holds only the most recently parsed page; showCourseSuccessView appends it to allLists.
     */
    private List<HistoryVideo> temLists = new ArrayList<HistoryVideo>();
    /**
     * Every row loaded so far, in load order; the adapter is built on this list and the item-click
     * handler indexes into it by position.
     */
    private List<HistoryVideo> allLists = new ArrayList<HistoryVideo>();
    LinearLayout layout;
    private HistoryViewedAdapter adapter;
    /**
     * Used only as a parser: toParse turns a response object into a page of HistoryVideo rows.
     */
    HistoryVideo publicActivity = new HistoryVideo();
    /**
     * When true, the next non-empty page replaces allLists instead of being appended;
     * pull-to-refresh and the receiver set it.
     */
    boolean isRerensh = false;
    /**
     * pageNo is the next page to request; curPageNo keeps its value after the last non-empty page
     * so empty pages and failures can roll pageNo back. Example: after pages 1 and 2 load, both
     * are 3; an empty page 3 sets pageNo back to 3.
     */
    int pageNo = 1,curPageNo = 1;
    /**
     * True while edit mode is on: rows are marked deletable, the bottom bar is visible and the
     * top-right text reads cancel.
     */
    boolean isDelete = false;
    /**
     * Set when a row opens the course detail screen; only then does the receiver reload, and the
     * receiver clears it again.
     */
    boolean isOnitemclick = false;
    private String userId = "",customerId = "";
    Button deleteBtn = null;
    Button allSelectBtn = null;
    /**
     * History ids queued for one delete request; cleared at the start of each delete click.
     */
    ArrayList<String> itemIDs = new ArrayList<>();
    WatchHistoryTime watch = new WatchHistoryTime();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_viewed);
        // userId and customerId are read once here and go into every list request body built by
        // initParams.
        userId = getStringSharePreferences("settings", "userid");
        customerId=getResources().getString(R.string.versionIdentifiers);

        // The receiver listens only for the action added here; it is registered before the first
        // request and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.std.history.finish");
        registerReceiver(historyReceiver, filter);

        String menuShow = "";
        // The optional menuShow extra becomes the title; with no extras an empty string is passed,
        // and initTopBar then uses the default title.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            menuShow = bundle.getString("menuShow");
            initTopBar(menuShow);
        }else{
            initTopBar(menuShow);
        }
        initReloadView();
        initView();
        // pageNo starts at 1 and isRerensh at false, so the first page is simply appended to the
        // empty list.
        sendHistoryViewedReq();
    }

    /** 重新加载控件点击事件 **/
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Retries with the current pageNo, which every failure path has already rolled back to
        // curPageNo.
        sendHistoryViewedReq();
    }

//============================== 初始化控件相关方法 start ======================================================================================

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);//it is normal listview

        /**
         * 下拉刷新与上拉加载
         */
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh first leaves edit mode by clearing every row's deletable flag
                // and hiding the bottom bar, then requests page 1 with isRerensh set so the result
                // replaces the list.
                if (null != allLists && allLists.size() > 0) {
                    for (HistoryVideo video : allLists) {
                        video.setCanDelete(false);
                    }
                }
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                isDelete = false;
                topRight.setText("编辑");
                layout.setVisibility(View.GONE);
                pageNo =1;
                /** 直接响应网络请求 **/
                isRerensh = true;
                sendHistoryViewedReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more requests pageNo, which already points one past the last non-empty
                // page, and appends the result.
                isRerensh = false;
                sendHistoryViewedReq();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parant, View view, int position, long arg3) {
                String time = "";
                // The row's watch time goes through WatchHistoryTime, and the result is passed as
                // historytime along with the row's course fields.
                time = watch.getAreaList(HistoryViewedActivity.this,allLists.get(position).getWatchTime());
                Bundle bundle = new Bundle();
                bundle.putString("courseId", allLists.get(position).getCourseId());
                bundle.putString("courseName", allLists.get(position).getCourseName());
                bundle.putString("coursewareName", allLists.get(position).getCoursewareName());
                bundle.putString("coursewareId", allLists.get(position).getCoursewareId());
                bundle.putString("historytime", time);
                bundle.putString("coursePhoto", allLists.get(position).getCoursePhoto());

                // Settings values are read from preferences at click time and forwarded so the
                // detail screen receives them as extras.
                bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
                bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
                bundle.putString("userId", getStringSharePreferences("settings", "userid"));
                bundle.putString("userName", getStringSharePreferences("settings", "username"));
                bundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
                bundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
                bundle.putString("secrect", getStringSharePreferences("settings", "secrect"));

                openActivity(CourseDetailActivity.class, bundle);
                // Arms the broadcast receiver so the list reloads when the matching broadcast
                // arrives.
                isOnitemclick = true;
            }
        });

        /** 初始化底部删除、全选控件 **/
        layout = (LinearLayout) findViewById(R.id.linear_bottom);
        // The delete and select-all bar starts hidden and is shown only in edit mode.
        layout.setVisibility(View.GONE);
        deleteBtn = (Button) findViewById(R.id.btnDelete);
        deleteBtn.setOnClickListener(this);
        allSelectBtn = (Button)findViewById(R.id.btnSelectAll);
        allSelectBtn.setOnClickListener(this);
    }

    /** 初始化点击事件 **/
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btnDelete:
                itemIDs.clear();
                // Check states are keyed by row index in the adapter's map.
                Map<Integer,Boolean> map = adapter.getCheckMap();
                // count is fixed before the loop while adapter.getCount() shrinks with each
                // removal, so count - adapter.getCount() is the number removed so far, and
                // position shifts index i to the row's current place. Example: with 5 rows and
                // rows 0 and 1 removed, i = 3 gives position 3 - (5 - 3) = 1.
                int count = adapter.getCount();
                for(int i=0;i<count;i++){
                    int position = i - (count-adapter.getCount());
                    if(map.get(i) != null && map.get(i)) {
                        HistoryVideo bean = (HistoryVideo)adapter.getItem(position);
                        // Only rows flagged deletable are removed from the adapter and have their
                        // history ids queued.
                        if(bean.isCanDelete()){
                            adapter.getCheckMap().remove(i);
                            adapter.remove(position);
                            itemIDs.add(bean.getHistoryId());
                        }else{
                            map.put(position,false);
                        }
                    }
                }

                // Rows are removed locally before any request goes out; when no ids were queued
                // nothing is sent and a toast asks for a selection.
                if(itemIDs.size()>0){
                    sendDeleteWatchReq();
                }else{
                    showToast("您还没有选择所要删除的内容~");
                }
                break;
            case R.id.btnSelectAll:
                // The button's own label holds the state: the select-all text checks every row,
                // any other text unchecks every row, and the label flips each time.
                if(allSelectBtn.getText().toString().trim().equals("全选")) {
                    adapter.configCheckMap(true);
                    adapter.notifyDataSetChanged();
                    allSelectBtn.setText("全不选");
                }else{
                    adapter.configCheckMap(false);
                    adapter.notifyDataSetChanged();
                    allSelectBtn.setText("全选");
                }
                break;
        }
    }

    /** 初始化顶部栏 **/
    private void initTopBar(String title) {
        TextView topTitle = (TextView) findViewById(R.id.public_topTv);
        // Uses the default title when title is null or empty.
        topTitle.setText(StringHelper.isNullOrEmpty(title) ?"观看历史" : title);
        topRight = (TextView) findViewById(R.id.public_topTvRight);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText("编辑");
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit toggle does nothing while the list is empty; otherwise it flips
                // isDelete, sets every row's deletable flag to match, refreshes the adapter and
                // shows or hides the bottom bar.
                if (allLists.size() > 0) {
                    if (!isDelete) {
                        if (null != allLists && allLists.size() > 0) {
                            for (HistoryVideo video : allLists) {
                                video.setCanDelete(true);
                            }
                        }
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        isDelete = true;
                        topRight.setText("取消");
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        if (null != allLists && allLists.size() > 0) {
                            for (HistoryVideo video : allLists) {
                                video.setCanDelete(false);
                            }
                        }
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        isDelete = false;
                        topRight.setText("编辑");
                        layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /** 点击返回按钮 **/
    public void finishActivity(View view) {
        finishactivity();
    }

//==================== 监听不同页面广播start =============================================================================================

    private BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only after a row was opened from this screen, then does the same reset as
            // pull-to-refresh and reloads page 1 so that it replaces the list; other matching
            // broadcasts are ignored.
            if(intent != null) {
                if(isOnitemclick){
                    pageNo = 1;
                    if (null != allLists && allLists.size() > 0) {
                        for (HistoryVideo video : allLists) {
                            video.setCanDelete(false);
                        }
                    }
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                    isDelete = false;
                    topRight.setText("编辑");
                    layout.setVisibility(View.GONE);
                    isRerensh = true;
                    sendHistoryViewedReq();
                    isOnitemclick = false;
                }
            }
        }
    };

    /** 注销相关可以持有当前activity的引用的操作(广播接收器与Handler一样，可以持有activity的引用) **/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(historyReceiver);
    }

//==================== 监听不同页面广播end =============================================================================================

//==================== 网络请求start =============================================================================================

    /** 获取观看历史列表 **/
    private void sendHistoryViewedReq(){
        // Without a connection no request is made, and the error path rolls pageNo back.
        if(isConnNet(this)){
            // The same JSON string is passed to setHeaders and sent as the request body.
            String params = initParams(pageNo,"android");
            RetrofitManager.getInstance().getPublicApiService().sendHistoryViewedReq(SignLogicUtils.setHeaders(params),params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onCompleted() {
                            // onCompleted hides the progress view and stops both refresh
                            // animations; onError does the same through showCourseException.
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
                            // When sendSecretBroadcast returns true the response is not handled
                            // here, so neither the list nor the error view changes.
                            if(!SignLogicUtils.sendSecretBroadcast(result)){
                            String jsonOFCode="";
                            if(result != null){
                                jsonOFCode=result.optString("status");
                            }else{
                                showCourseException("服务器开小差了~请稍后再试");
                                return;
                            }
                            // Status 100 parses a page and hands it to showCourseSuccessView; 200
                            // goes to the no-data path; any other value, including -100 or a
                            // missing status, shows the error message.
                            if(!StringHelper.isNullOrEmpty(jsonOFCode) && jsonOFCode.equals("100")){
                                temLists = publicActivity.toParse(result);
                                showCourseSuccessView();
                            } else if (!StringHelper.isNullOrEmpty(jsonOFCode) && jsonOFCode.equals("200")) {
                                showCourseNoData();
                            } else if (!StringHelper.isNullOrEmpty(jsonOFCode) && jsonOFCode.equals("-100")) {
                                showCourseException("服务器开小差了~请稍后再试");
                            }else {
                                showCourseException("服务器开小差了~请稍后再试");
                            }
                        }
                        }
                    });

        }else{
            showCourseException("网络异常~请稍后再试");
        }
    }

    private String initParams(int pageNo,String mobileType) {
        // Builds a body such as {"userId":…, "deviceId":…, "pageNo":2, "customerId":…,
        // "mobileType":"android"}; a JSONException only prints a trace, and the keys added before
        // it are still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("deviceId", getDeviceId_2());
            object.put("pageNo", pageNo);
            object.put("customerId",customerId);
            object.put("mobileType",mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /** 删除观看历史 **/
    private void sendDeleteWatchReq() {
        // Sends the ids queued in itemIDs; onStart shows a loading dialog that onCompleted or
        // onError dismisses.
        if (isConnNet(this)) {
            String params = initDeleteParams(userId,itemIDs,"android");
            RetrofitManager.getInstance().getPublicApiService().sendDeleteWatchReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("删除中，请稍后...");
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            showToast("删除失败");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if(!SignLogicUtils.sendSecretBroadcast(result)){
                            String jsonOFCode="";
                            if(result != null){
                                jsonOFCode=result.optString("status");
                            }else{
                                showToast("删除失败");
                                return;
                            }
                            // On status 100 the adapter is refreshed after the rows it already
                            // lost locally; if rows remain, edit mode stays on, otherwise the
                            // empty message shows and the edit button is hidden. Any other status,
                            // or a null result, only shows a failure toast.
                            if (!StringHelper.isNullOrEmpty(jsonOFCode) && jsonOFCode.equals("100")) {
                                showToast("删除成功");
                                adapter.notifyDataSetChanged();
                                if(adapter.getCount()>0){
                                    reloadLayout.setVisibility(View.GONE);
                                    layout.setVisibility(View.VISIBLE);
                                    topRight.setText("取消");
                                    topRight.setVisibility(View.VISIBLE);
                                }else{
                                    showNoData("亲，您还没有观看记录，快去观看吧！");
                                    topRight.setText("编辑");
                                    layout.setVisibility(View.GONE);
                                    topRight.setVisibility(View.GONE);
                                }
                            } else if (!StringHelper.isNullOrEmpty(jsonOFCode) && jsonOFCode.equals("200")) {
                                showToast("删除失败");
                            } else if (!StringHelper.isNullOrEmpty(jsonOFCode) && jsonOFCode.equals("-100")) {
                                showToast("删除失败");
                            }else {
                                showToast("删除失败");
                            }
                        }
                        }
                    });
        } else {
            showToast("网络不是很好,点击重新加载");
        }
    }

    private String initDeleteParams(String userId,ArrayList<String> itemList,String mobileType) {
        JSONObject object = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Wraps each id in its own object, so ids a and b give itemList
        // [{"itemId":"a"},{"itemId":"b"}]; an id that fails to go in is skipped with no message.
        for(int i = 0;i<itemList.size();i++){
            JSONObject sonobject = new JSONObject();
            try {
                sonobject.put("itemId", itemList.get(i));
                jsonArray.put(sonobject);
            } catch (JSONException je) {

            }
        }
        try {
            object.put("userId", userId);
            object.put("itemList", jsonArray);
            object.put("mobileType", mobileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
//==================== 网络请求end =============================================================================================

//==================== 网络请求回调后显示处理方法start =============================================================================================

    private void showCourseSuccessView(){
        // A non-empty page advances pageNo and copies it into curPageNo, so loading page 1 leaves
        // both at 2; an empty parsed page goes to the no-data path.
        if(null != temLists && temLists.size() > 0){
            pageNo++;
            curPageNo = pageNo;
            // A refresh clears the old rows only once fresh rows have arrived, so a refresh that
            // brings no rows leaves the old list on screen.
            if(isRerensh){
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The adapter is created once, on the first non-empty page, over allLists; later pages
            // are added to that same list and followed by notifyDataSetChanged.
            if(adapter == null) {
                adapter = new HistoryViewedAdapter(HistoryViewedActivity.this,allLists);
                listView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }else{
            showCourseNoData();
        }

    }

    private void showCourseNoData(){
        // With rows already shown, an empty result rolls pageNo back to curPageNo and shows a
        // no-more-data toast; with no rows, the list is hidden and the reload layout shows the
        // message.
        if(null != allLists && allLists.size() > 0){
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        }else{
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    private void showCourseException(String msg){
        // Rolls pageNo back so a retry asks for the same page, stops the progress view and both
        // refresh animations, then shows msg as a toast over existing rows, or in the reload
        // layout when there are none.
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        if(null != allLists && allLists.size() > 0){
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        }else{
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }

    /** 无数据时---显示重新加载的控件layout **/
    private void showNoData(String string){
        // Shows the reload layout with the given text; callers decide whether the list is hidden.
        reloadLayout.setVisibility(View.VISIBLE);
        this.reloadText.setText(string);
    }

//==================== 网络请求回调后显示处理方法 end =============================================================================================

//====================友盟统计页面--onResume---页面被显示；--调用onPause---页面消失 ==========================================================

    @Override
    protected void onResume() {
        super.onResume();
        // The page name passed here starts a tracked page on resume, and onPause ends it with the
        // same name, so the two strings must stay equal.
        MobclickAgent.onPageStart("观看历史");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("观看历史");
        MobclickAgent.onPause(this);
    }
}
