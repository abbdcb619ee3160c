/*
 * Shows the user's saved collection entries as a paged, pull-to-refresh list, opens an entry's
 * course detail on tap, and offers a multi-select edit mode that deletes entries on the server.
 * Every load goes through sendGetCollectionReq, which builds a JSON body from userId, pageNo and
 * customerId, signs it into headers, and sends the parsed response to the success, no-data or
 * exception handlers. Those handlers share pageNo, curPageNo and isRerensh to decide whether a
 * page is appended, replaces the list, or is rolled back. A broadcast receiver registered in
 * onCreate and removed in onDestroy resets this state and reloads from page one.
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
import com.alvotia.dlpartyun.adapter.MyCollectionsAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.Collections;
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

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds only the entries parsed from the most recent response; showCourseSuccessView copies
     * them into allLists.
     */
    private List<Collections> temLists = new ArrayList<>();
    /**
     * Accumulates every loaded page and is the list the adapter was built on, so item clicks index
     * into it directly.
     */
    private List<Collections> allLists = new ArrayList<>();
    private ListView listView;
    /**
     * Used only as a parser through toParse, never as a displayed entry.
     */
    Collections publicActivity= new Collections();
    /**
     * When true, the next successful page replaces allLists instead of being appended; it is
     * cleared once that replacement happens.
     */
    boolean isRerensh=false;
    /**
     * Page number sent in the next request; it is advanced only after a non-empty page arrives.
     */
    int pageNo=1;
    MaterialRefreshLayout materialRefreshLayout;
    String userId;
    /**
     * Value pageNo is restored to when a request fails or returns nothing, so a failed refresh
     * does not lose the load-more position.
     */
    int curPageNo=1;
    private MyCollectionsAdapter adapter;
    boolean isDelete=false;
    TextView topRight;
    Button deleteBtn=null;
    Button allSelectBtn=null;
    List<Collections> deleteCollections=null;
    /**
     * Like ids collected by the delete button and sent by sendDeleteCollectionReq; cleared at the
     * start of each delete.
     */
    ArrayList<String> itemIDs=new ArrayList<>();
    LinearLayout controlLayout;
    private String customerId = "";


    //	 接收收藏信息改变的广播
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets paging, edit mode and the list, then reloads from page one; setting both
            // counters to 1 means a failure here cannot roll back to an older page.
            if(intent!=null){
                pageNo=1;
                curPageNo=1;
                isRerensh=true;
                isDelete=false;
                topRight.setText("编辑");
                controlLayout.setVisibility(View.GONE);
                if(allLists!=null){
                    allLists.clear();
                }
                // Dropping the adapter makes showCourseSuccessView build and attach a fresh one on
                // the next successful load.
                adapter=null;
                progressView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                sendGetCollectionReq();
            }
        }
    };

    /**
     * Example: after the first load pageNo is 2 and curPageNo is 2; a load-more requests page 2
     * and, if it has rows, both become 3. An empty page falls through to showCourseNoData without
     * advancing.
     */
    private void showCourseSuccessView() {
        if(temLists!=null&&temLists.size()>0){
            pageNo++;
            curPageNo=pageNo;
            // On a pull-to-refresh the old rows are cleared only now, after new data has arrived,
            // so the list stays visible while the request runs.
            if(isRerensh){
                allLists.clear();
                isRerensh=false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new MyCollectionsAdapter(this, allLists);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }else {
            showCourseNoData();
        }
    }

    /**
     * With rows already shown, an empty page just means the end was reached: pageNo is rolled back
     * and a toast is shown. With no rows at all, the list is hidden and the empty message is shown
     * in the reload area.
     */
    private void showCourseNoData() {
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
     * 展示异常
     */
    private void showCourseException(String msg) {
        // Restores the last good page number, e.g. a failed pull-to-refresh that had set pageNo to
        // 1 returns it to curPageNo so load-more continues where it was.
        pageNo=curPageNo;
        progressView.setVisibility(View.GONE);
        // Both refresh animations are stopped here because onCompleted does not run after onError.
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

    private void showNoData(String message){
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(message);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        IntentFilter filter = new IntentFilter();
        // This action must match whatever sender signals a change in collections; the receiver is
        // unregistered in onDestroy to pair with this registration.
        filter.addAction("com.std.mycollection.refresh");
        registerReceiver(refreshReceiver, filter);
        userId=getStringSharePreferences("settings","userid");
        // customerId for list requests comes from a string resource, while the detail screen below
        // reads customerId from settings instead.
        customerId = getResources().getString(R.string.versionIdentifiers);
        initTopBar();
        initReloadView();
        initView();
        sendGetCollectionReq();

    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Reloads with the current pageNo, so a retry after a failure requests the page that
        // failed.
        sendGetCollectionReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //刷新数据的时候
                if(allLists!=null&&allLists.size()>0){
                    for (Collections downs:allLists){
                        downs.setCanRemove(false);
                    }
                }

                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                isDelete=false;
                topRight.setText("编辑");
                controlLayout.setVisibility(View.GONE);
                pageNo=1;
                isRerensh=true;
                sendGetCollectionReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //加载更多时请求服务器
                isRerensh=false;
                sendGetCollectionReq();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Position maps straight into allLists because the adapter was constructed on that
                // same list.
                bundle.putString("courseId",allLists.get(position).getCourseId());
                bundle.putString("courseName",allLists.get(position).getCourseName());
                bundle.putString("coursewareName",allLists.get(position).getCoursewareName());
                bundle.putString("coursewareId",allLists.get(position).getCoursewareId());
                bundle.putString("coursePhoto",allLists.get(position).getCoursePhoto());
                // Besides the entry's course fields, the detail screen receives user and setting
                // values read fresh from the settings preferences.
                bundle.putBoolean("iswifitixing",getBooleanSharePreferences("settings","iswifi"));
                bundle.putBoolean("offline",getBooleanSharePreferences("settings","offline"));
                bundle.putString("userId",getStringSharePreferences("settings","userid"));
                bundle.putString("userName",getStringSharePreferences("settings","username"));
                bundle.putString("customerId",getStringSharePreferences("settings","customerId"));
                bundle.putString("customerName",getStringSharePreferences("settings","customerName"));
                bundle.putString("secrect",getStringSharePreferences("settings","secrect"));
                openActivity(CourseDetailActivity.class,bundle);
            }
        });
        controlLayout=(LinearLayout) findViewById(R.id.layout_);
        controlLayout.setVisibility(View.GONE);
        deleteBtn=(Button) findViewById(R.id.btnDelete);
        deleteBtn.setOnClickListener(this);
        allSelectBtn=(Button) findViewById(R.id.btn_select_all);
        allSelectBtn.setOnClickListener(this);
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.public_topTv)).setText("我的收藏");
        topRight=(TextView) findViewById(R.id.public_topTvRight);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText("编辑");
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does nothing while the list is empty, so edit mode cannot be entered
                // with no rows.
                if (allLists.size()>0) {
                    // Entering edit mode marks every row removable and shows the delete and
                    // select-all controls; leaving it reverses both and restores the edit label.
                    if (!isDelete){
                        if(allLists!=null&&allLists.size()>0){
                            for (Collections downs:allLists){
                                downs.setCanRemove(true);
                            }
                        }
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                        //进入到删除状态
                        isDelete=true;
                        topRight.setText("取消");
                        controlLayout.setVisibility(View.VISIBLE);
                    }else {
                        if(allLists!=null&&allLists.size()>0){
                            for (Collections downs:allLists){
                                downs.setCanRemove(false);
                            }
                        }
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                        isDelete=false;
                        //退出删除状态
                        topRight.setText("编辑");
                        controlLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void finishActivity(View view){
        finishactivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //选择删除
            case R.id.btnDelete:
                itemIDs.clear();
                //检查完成之后进行删除,此处的判断时循环判断
                Map<Integer, Boolean> map = adapter.getCheckMap();
                int count=adapter.getCount();
                for (int i=0;i<count;i++){
                    // The offset equals how many rows the adapter has dropped so far. Example:
                    // count 5 with rows 1 and 3 checked; row 1 is removed at position 1, then for
                    // i 3 the position is 3 - (5 - 4) = 2, where the original row 3 now sits.
                    int position = i - (count - adapter.getCount());
                    if (map.get(i) != null && map.get(i)) {
                        //判断是否可以删除
                        Collections bean = (Collections) adapter.getItem(position);
                        if (bean.isCanRemove()) {
                            //可以删除之后,添加的内容去除
                            adapter.getCheckMap().remove(i);
                            adapter.remove(position);
                            // Rows leave the adapter locally before the server request is sent;
                            // the request only carries the like ids gathered here.
                            itemIDs.add(bean.getLikeId());
                        } else {
                            map.put(position, false);
                        }
                    }
                }
                // No request is made when nothing checked was removable, and the user is told to
                // select something.
                if (itemIDs.size()>0){
                    sendDeleteCollectionReq();
                }else {
                    showToast("您还没有选择所要删除的内容~");
                }
                break;
            //选择全部
            case R.id.btn_select_all:
                // The button's own label decides the direction, so the label must switch in step
                // with each call to configCheckMap.
                if (allSelectBtn.getText().toString().trim().equals("全选")) {
                    adapter.configCheckMap(true);
                    adapter.notifyDataSetChanged();
                    allSelectBtn.setText("全不选");
                } else {
                    adapter.configCheckMap(false);
                    adapter.notifyDataSetChanged();
                    allSelectBtn.setText("全选");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * 请求获取收藏的内容
     */
    private void sendGetCollectionReq() {
        // Without a connection no request is made and the exception path shows the network
        // message, keeping pageNo unchanged.
        if (isConnNet(this)){
            // The same JSON string is both the request body and the input to the signed headers,
            // so it must not change between the two uses.
            String params = initParams(pageNo,"android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendGetCollectionReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.defaultSchedulers())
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
                        public void onNext(JSONObject result) {
                            // When this call returns true the response is not handled further
                            // here, so none of the list handlers run.
                            if(!SignLogicUtils.sendSecretBroadcast(result)){
                                if(result!=null){
                                    String code = result.optString("status");
                                    // Status "100" carries a page of entries, "200" means no data,
                                    // and "-100" or any other value, including a missing status,
                                    // is shown as a server error.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        temLists=publicActivity.toParse(result);
                                        showCourseSuccessView();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                        //没有数据
                                        showCourseNoData();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                        //查询数据失败
                                        showCourseException("服务器开小差了~请稍后再试");
                                    }else {
                                        showCourseException("服务器开小差了~请稍后再试");
                                    }
                                }else {
                                    showCourseException("服务器开小差了~请稍后再试");
                                }
                            }
                        }
                    });
        }else {
            showCourseException("网络异常~请稍后再试");
        }

    }

    /**
     * Example: page 2 produces an object with userId, pageNo 2, customerId and mobileType
     * "android"; a JSONException is only printed, so a partly filled object may still be returned.
     */
    private String initParams(int pageNo,String mobileType) {
        JSONObject object=new JSONObject();
        try {
            object.put("userId",userId);
            object.put("pageNo",pageNo);
            object.put("customerId", customerId);
            object.put("mobileType",mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    /**
     * 删除选择的收藏
     */
    private void sendDeleteCollectionReq() {
        if (isConnNet(this)){
            String params = initDeleteParams(userId,itemIDs,"android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendDeleteCollectionReq(SignLogicUtils.setHeaders(params),params)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            // A blocking dialog is shown for the whole request and dismissed in
                            // both onCompleted and onError.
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
                                if(result!=null){
                                    String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        showToast("删除成功");
                                        // The rows were already removed before the request, so
                                        // this only redraws; an empty adapter then shows the empty
                                        // message and leaves edit mode, otherwise edit mode stays
                                        // active.
                                        adapter.notifyDataSetChanged();
                                        if (adapter.getCount()>0){
                                            reloadLayout.setVisibility(View.GONE);
                                            controlLayout.setVisibility(View.VISIBLE);
                                            topRight.setText("取消");
                                        }else {
                                            showNoData("亲，你还木有收藏过东西哟");
                                            topRight.setText("编辑");
                                            controlLayout.setVisibility(View.GONE);
                                        }
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                        showToast("删除失败");
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                        showToast("删除失败");
                                    }else {
                                        showToast("删除失败");
                                    }
                                }else {
                                    showToast("删除失败");
                                }
                            }
                        }
                    });
        }else {
            // On no connection the rows already removed from the adapter stay removed and no
            // request is sent.
            showToast("网络不是很好,点击重新加载");
        }

    }

    /**
     * Example: ids "x" and "y" give itemList [{"itemId":"x"},{"itemId":"y"}] alongside userId and
     * mobileType; an id that fails to insert is skipped without a message.
     */
    private String initDeleteParams(String userId,ArrayList<String> itemList,String mobileType) {
        JSONObject object=new JSONObject();
        JSONArray jsonArray=new JSONArray();
        for (int i=0;i<itemList.size();i++){
            JSONObject sonobject=new JSONObject();
            try {
                sonobject.put("itemId",itemList.get(i));
                jsonArray.put(sonobject);
            } catch (JSONException e) {
            }
        }
        try {
            object.put("userId",userId);
            object.put("itemList",jsonArray);
            object.put("mobileType",mobileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * umeng页面统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end use the same name so the analytics library can pair them into
        // one visit of this screen.
        MobclickAgent.onPageStart("我的收藏");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror onResume so every started page record is closed when the screen leaves the
        // foreground.
        MobclickAgent.onPageEnd("我的收藏");
        MobclickAgent.onPause(this);
    }

}
