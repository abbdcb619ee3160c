/*
 * Shows a paged, pull-to-refresh list of branch style albums for one party and lets the user tick
 * rows and delete them. Every load goes through sendPartyStyleListReq. Its response is routed by
 * status code to showCourseSuccessView, showCourseNoData or showCourseException. These three share
 * pageNo, curPageNo, isRerensh and allLists to decide whether to append a page, replace the list
 * or roll back. Deletion first removes checked rows from the adapter and collects their ids in
 * itemIDs, then posts all ids in one request. A global flag read in onResume forces a reload from
 * page one.
 */
package com.alvotia.dlpartyun.activity;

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
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.PartyManageAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.BranchStyle;
import com.alvotia.dlpartyun.bean.DaPicture;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class PartyManageStyleActivity extends BaseActivity implements View.OnClickListener {

    MaterialRefreshLayout materialRefreshLayout;
    private ListView listView;
    private PartyManageAdapter adapter;
    /**
     * Rows parsed from the most recent successful response; they are merged into allLists only
     * when non-empty.
     */
    private List<BranchStyle> temLists = new ArrayList<BranchStyle>();
    /**
     * Every row shown so far across all loaded pages; list positions index into it.
     */
    private List<BranchStyle> allLists = new ArrayList<BranchStyle>();

    /**
     * Used here only to call toParse on list responses.
     */
    BranchStyle branchStyle = new BranchStyle();
    /**
     * Set by pull-to-refresh and by the reload in onResume so that the next non-empty page
     * replaces allLists instead of appending to it; cleared after that replace or when load-more
     * starts.
     */
    boolean isRerensh = false;
    /**
     * Page number the next request asks for; it advances only after a non-empty page arrives.
     */
    int pageNo = 1;
    /**
     * Last confirmed value of pageNo, used to roll pageNo back when a request fails or returns
     * nothing. Example: after pages 1 and 2 load, both are 3; a refresh sets pageNo to 1, and if
     * that refresh fails pageNo returns to 3.
     */
    int curPageNo = 1;
    LinearLayout controlLayout;
    Button deleteBtn = null;
    Button allSelectBtn = null;
    List<BranchStyle> deletePartyStyles = null;
    /**
     * Ids of rows removed in the current delete action, sent as the request body; cleared at the
     * start of each delete.
     */
    ArrayList<String> itemIDs = new ArrayList<String>();

    String userId;
    String partyId = "";
    /**
     * Derived from memberType in onCreate: "1" only when memberType is "1", otherwise "0"; stays
     * empty when no extras were passed.
     */
    String type = "";
    String memberType = "";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_style);
        userId = getStringSharePreferences("settings", "userid");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            partyId = bundle.getString("partyId");
            memberType = bundle.getString("memberType");
            if ("1".equals(memberType)) {
                type = "1";
            } else {
                type = "0";
            }
        }
        // Views must be bound before the first request, because its callbacks use listView,
        // controlLayout and materialRefreshLayout.
        initTopBar();
        initReloadView();
        initView();
        sendPartyStyleListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // The reload button restarts from the first page.
        pageNo = 1;
        sendPartyStyleListReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down restarts at page one and marks the result to replace the loaded rows
                // rather than append to them.
                pageNo = 1;
                isRerensh = true;
                sendPartyStyleListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // pageNo is left as it is because it already points one past the last loaded page.
                isRerensh = false;
                sendPartyStyleListReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes allLists, the list the adapter was built from.
                List<DaPicture> pictureList = allLists.get(position).getPictureList();
                List<DaPicture> list = new ArrayList<>();
                Bundle bundle = new Bundle();
                bundle.putString("partyId", partyId);
                bundle.putString("partyStyleId", allLists.get(position).getPartyStyleId());
                // An album with its own picture list passes that list whole; otherwise a one-item
                // list is built from the row's own picId, picUrl and picDec, so the picture screen
                // always receives a non-empty list.
                if (pictureList != null && pictureList.size() > 0) {
                    bundle.putSerializable("picList", (Serializable) pictureList);
                } else {
                    DaPicture da = new DaPicture();
                    da.setPicId(allLists.get(position).getPicId());
                    da.setPicUrl(allLists.get(position).getPicUrl());
                    da.setPicDec(allLists.get(position).getPicDec());
                    list.add(da);
                    bundle.putSerializable("picList", (Serializable) list);
                }
                openActivity(PartyManagePicActivity.class, bundle);
            }
        });

        controlLayout=(LinearLayout) findViewById(R.id.layout_);
        // Hidden until a non-empty page has loaded; showNoData hides it again.
        controlLayout.setVisibility(View.GONE);
        deleteBtn=(Button)findViewById(R.id.btnDelete);
        deleteBtn.setOnClickListener(this);
        allSelectBtn=(Button)findViewById(R.id.btn_select_all);
        allSelectBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDelete:
                itemIDs.clear();
                Map<Integer,Boolean> map = adapter.getCheckMap();
                // count is the row count before any removal; comparing it with the shrinking
                // adapter count tells how many rows this loop has already removed.
                int count=adapter.getCount();
                for(int i=0;i<count;i++){
                    // Shifts the original index i to the row's current position. Example: with 3
                    // rows and rows 0 and 1 checked, i=0 removes position 0 and leaves 2 rows; i=1
                    // then gives 1-(3-2)=0, which is the row originally at index 1.
                    int position=i-(count-adapter.getCount());
                    // The check map is keyed by original index, and a missing key counts as
                    // unchecked.
                    if(map.get(i)!=null&&map.get(i)){
                        BranchStyle bean = (BranchStyle) adapter.getItem(position);
                        // A removable row is dropped from the adapter at once and its id is
                        // queued; any other checked row is unchecked instead.
                        if(bean.isCanRemove()){
                            adapter.getCheckMap().remove(i);
                            adapter.remove(position);
                            itemIDs.add(bean.getPartyStyleId());
                        }else{
                            map.put(position, false);
                        }
                    }
                }
                // The request is sent only when at least one id was collected.
                if(itemIDs.size() > 0){
                    sendDeletePartyStyleReq();
                } else {
                    showToast("您还没有选择所要删除的内容~");
                }
                break;
            case R.id.btn_select_all:
                // The button text itself holds the toggle state: it reads 全选 until everything is
                // selected, and each press flips it.
                if(allSelectBtn.getText().toString().trim().equals("全选")){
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

    private void initTopBar() {
        TextView tv = (TextView) findViewById(R.id.public_topTv);
        tv.setText("管理支部风采");
    }
    public  void  finishActivity(View v){
        finishactivity();
    }

    /**图集风采*/
    private void sendPartyStyleListReq() {
        if (isConnNet(this)) {
            // The same JSON string is used both to build the signed headers and as the request
            // body.
            String params = initParams(userId, partyId, pageNo, "android");
            RetrofitManager.getInstance().getPublicApiService().sendPartyStyleListReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Runs only after a normal completion; after an error
                            // showCourseException stops the spinners instead, because RxJava does
                            // not call onCompleted after onError.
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
                            // The response is handled here only when sendSecretBroadcast returns
                            // false.
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result!=null) {
                                    String code=result.optString("status");
                                    // Status 100 carries a page of rows and 200 means no data; any
                                    // other status, or a null response, is shown as a server
                                    // error.
                                    if(!StringHelper.isNullOrEmpty(code)&&code.equals("100")) {
                                        temLists = branchStyle.toParse(result);
                                        showCourseSuccessView();
                                    } else if(!StringHelper.isNullOrEmpty(code)&&code.equals("200")){
                                        showCourseNoData();
                                    }else if(!StringHelper.isNullOrEmpty(code)&&code.equals("-100")){
                                        showCourseException("服务器开小差了~请稍后再试");
                                    }else{
                                        showCourseException("服务器开小差了~请稍后再试");
                                    }
                                }else{
                                    showCourseException("服务器开小差了~请稍后再试");
                                }
                            }
                        }
                    });
        } else {
            showCourseException("网络异常~请稍后再试");
        }
    }

    private void showCourseSuccessView() {
        // An empty parse is treated as no data, the same as status 200.
        if (temLists != null && temLists.size() > 0) {
            // Advances past the page just received and records it as the rollback point for later
            // failures.
            pageNo++;
            curPageNo = pageNo;
            // A refresh clears the old rows only once fresh rows are in hand, so a failed refresh
            // leaves the previous list on screen.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The adapter is created once, on the first non-empty page, and then reused with the
            // merged list; onClick and the delete callback rely on it already existing.
            if (adapter == null) {
                adapter = new PartyManageAdapter(this, allLists);
                listView.setAdapter(adapter);
            } else {
                adapter.setPartyStyleList(allLists);
                adapter.notifyDataSetChanged();
            }

            if(allLists != null && allLists.size() > 0){
                // Marks every loaded row as removable, so the delete loop removes each checked
                // row.
                for(BranchStyle bean : allLists){
                    bean.setCanRemove(true);
                }
            }
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
           controlLayout.setVisibility(View.VISIBLE);
        } else {
                showCourseNoData();
        }
    }

    private void showCourseNoData() {
        // With rows already shown, this was a load-more past the end, so pageNo rolls back and
        // only a toast appears; with no rows, the empty-state view appears.
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲，你还木有上传过图集风采哟");
        }
    }

    private void showCourseException(String msg) {

        // Rolls back any page change made for the failed request, then stops the spinners, since
        // onCompleted will not follow onError.
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        // Keeps the loaded list and shows a toast when rows exist; otherwise shows the message in
        // the reload view.
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }

    private void showNoData(String message) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(message);
        controlLayout.setVisibility(View.GONE);
    }
    /**
     * Builds the list request body, taking type from the field rather than from a parameter. A
     * JSONException is only printed, and whatever was put before it is still returned.
     */
    private String initParams(String userId, String partyId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId",userId);
            object.put("partyId",partyId);
            object.put("pageNo",pageNo);
            object.put("type",type);
            object.put("versionIdentifiers",mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType",mobileType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void sendDeletePartyStyleReq() {
        if (isConnNet(this)) {
            // Sends whatever itemIDs holds at this moment, filled by the delete loop in onClick.
            String params = initDeleteParams(userId,itemIDs, "android");
            RetrofitManager.getInstance().getPublicApiService().sendDeletePartyStyleReq(SignLogicUtils.setHeaders(params), params)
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
                            showErrorToast("删除失败");
                        }
                        @Override
                        public void onNext(JSONObject result) {
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result!=null) {
                                    String code=result.optString("status");
                                    if(!StringHelper.isNullOrEmpty(code)&&code.equals("100")) {

                                        // Rows were already taken out of the adapter before the
                                        // request, so success only needs a redraw.
                                        showToast("删除成功");
                                        adapter.notifyDataSetChanged();
                                        // Global flag that tells other screens the albums changed.
                                        Constants.isRefreshCircle = true;
                                        // A list emptied by this delete switches to the
                                        // empty-state view.
                                        if (adapter.getCount() > 0) {
                                            reloadLayout.setVisibility(View.GONE);
                                            controlLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            showNoData("亲，你还木有上传过图集风采哟");
                                            controlLayout.setVisibility(View.GONE);
                                        }
                                    } else if(!StringHelper.isNullOrEmpty(code)&&code.equals("200")){
                                        showErrorToast("删除失败");
                                    }else if(!StringHelper.isNullOrEmpty(code)&&code.equals("-100")){
                                        showErrorToast("删除失败");
                                    }else{
                                        showErrorToast("删除失败");
                                    }
                                }else{
                                    showErrorToast("删除失败");
                                }
                            }
                        }
                    });
        } else {
            showErrorToast("网络不是很好,点击重新加载");
        }
    }

    /**
     * Called on each delete failure and when there is no network: after the toast, it hands
     * allLists back to the adapter and redraws.
     */
    private void showErrorToast(String message) {
        showToast(message);
        if(adapter != null) {
            adapter.setPartyStyleList(allLists);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the delete body, whose partyStyleIdArray holds one {partyStyleId} object per queued
     * id, in order; if a put fails for one id, only that id is skipped.
     */
    private String initDeleteParams(String userId, ArrayList<String> itemList, String mobileType) {
        JSONObject object = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < itemList.size(); i++) {
            JSONObject sonobject = new JSONObject();
            try {
                sonobject.put("partyStyleId", itemList.get(i));
                jsonArray.put(sonobject);
            } catch (JSONException e) {
            }
        }
        try {
            object.put("userId",userId);
            object.put("partyId",partyId);
            object.put("partyStyleIdArray",jsonArray);
            object.put("versionIdentifiers",getResources().getString(R.string.versionIdentifiers));
            object.put("mobileType",mobileType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.isDelMembers is set outside this screen; when it is set, the list is emptied
        // and reloaded from page one, and the flag is then reset so the reload happens once per
        // setting.
        if (Constants.isDelMembers) {
            isRerensh = true;
            pageNo = 1;
            allLists.clear();
            sendPartyStyleListReq();
            Constants.isDelMembers = false;
        }
    }
}
