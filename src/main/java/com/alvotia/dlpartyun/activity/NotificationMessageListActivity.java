/*
 * Shows one category of notification messages, chosen by the msgType extra, as a pull-to-refresh
 * list, and opens the matching detail screen when a row is tapped. onCreate reads the user ids
 * from the "settings" preferences and the extras, builds the views, then calls
 * sendNotificationListReq. Its response handler sends every outcome to showCourseSuccessView,
 * showCourseNoData or showCourseException. There is no paging: each successful response replaces
 * allLists as a whole. Tapping a row also calls sendMessageStatusReq, which posts the tapped
 * item's id and ignores the reply.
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
import com.alvotia.dlpartyun.adapter.NotificationMessageAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.NotificationMessages;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class NotificationMessageListActivity extends BaseActivity {

    /**
     * Assigned in initView; the request callbacks and showCourseException call finishRefresh on
     * it, so initView must run before any request.
     */
    MaterialRefreshLayout materialRefreshLayout;

    private NotificationMessageAdapter adapter;
    /**
     * Replaced by a new parsed list on each status "100" response rather than appended to. The
     * item click handler indexes into it, so it must stay the same list the adapter shows.
     */
    private List<NotificationMessages> allLists = new ArrayList<>();
    /**
     * Used only to call toParse on each response; its own fields are never read here.
     */
    NotificationMessages notificationMessages=new NotificationMessages();
    private ListView listView;



    /**
     * Filled from the "settings" preferences in onCreate and sent with both requests. partyId is
     * also used as the review objectId for type-2 rows.
     */
    private String userId = "";
    private String userName = "";
    private String partyId = "";
    private String msgType = "0";//消息命令特征  0：系统消息 1:活动通知 2：点评通知 3：公告通知
    private String topTextTitle="";

    /**
     * Runs after a status "100" response. A non-empty list clears the red-dot flag for the current
     * msgType and shows the rows. An empty parse falls through to showCourseNoData. It leaves the
     * spinner and refresh indicator to onCompleted.
     */
    private void showCourseSuccessView() {
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // Each msgType maps to its own preference key, so only the red dot of the category
            // being viewed is cleared. Any other value, including null, clears nothing.
            if ("0".equals(msgType)){
                setBooleanSharedPreferences("settings", "Sys_redDot", false);
            }else if ("1".equals(msgType)){
                setBooleanSharedPreferences("settings", "Activity_redDot", false);
            }else if ("2".equals(msgType)){
                setBooleanSharedPreferences("settings", "Review_redDot", false);
            }else if ("3".equals(msgType)){
                setBooleanSharedPreferences("settings", "Notice_redDot", false);
            }
            // The adapter is built once; later loads hand it the new list and notify it, so the
            // list view keeps the same adapter.
            if (adapter == null) {
                adapter = new NotificationMessageAdapter(NotificationMessageListActivity.this, allLists);
                listView.setAdapter(adapter);
            } else {
                adapter.setMessages(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }

    /**
     * Reached on status "200" or on an empty "100" parse. In both cases the category's red dot is
     * still cleared, because the list was fetched.
     */
    private void showCourseNoData() {
        if ("0".equals(msgType)){
            setBooleanSharedPreferences("settings", "Sys_redDot", false);
        }else if ("1".equals(msgType)){
            setBooleanSharedPreferences("settings", "Activity_redDot", false);
        }else if ("2".equals(msgType)){
            setBooleanSharedPreferences("settings", "Review_redDot", false);
        }else if ("3".equals(msgType)){
            setBooleanSharedPreferences("settings", "Notice_redDot", false);
        }
        // allLists is not cleared here, so rows from an earlier load stay visible and only a toast
        // is shown; the reload panel appears only when nothing has ever loaded.
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    /**
     * Stops the spinner and refresh animation itself. The offline branch never subscribes, and in
     * RxJava onError ends the stream without onCompleted, so neither path reaches the cleanup in
     * onCompleted.
     */
    private void showCourseException(String msg) {
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }


    /**
     * @param string 提示语
     */
    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_message_list);
        userId = getStringSharePreferences("settings", "userid");
        userName = getStringSharePreferences("settings", "username");
        partyId = getStringSharePreferences("settings", "partyId");
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            msgType=bundle.getString("msgType");
            topTextTitle=bundle.getString("topTextTitle");
        }
        initTopBar();
        initReloadView();
        initView();
        sendNotificationListReq();
    }


    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendNotificationListReq();
    }

    private void initView() {

        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);

        listView = (ListView) findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh reloads the whole list; no page number is sent.
                sendNotificationListReq();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes allLists directly, which matches the rows because the adapter
                // was given that same list.
                Bundle bundle=new Bundle();
                if ("0".equals(msgType)){
                    // System messages with no URL open the in-app detail screen; those with a URL
                    // open it in the browser activity with the title.
                    if (StringHelper.isNullOrEmpty(allLists.get(position).getNotificationUrl())){
                        bundle.putString("title",allLists.get(position).getNotificationTitle());
                        bundle.putString("date",allLists.get(position).getNotificationTime());
                        bundle.putString("content",allLists.get(position).getNotificationDec());
                        bundle.putString("notificationId",allLists.get(position).getNotificationId());
                        openActivity(MessageDetailActivity.class,bundle);
                    }else {
                        openHttpActivity(BrowserActivity.class,allLists.get(position).getNotificationUrl(),allLists.get(position).getNotificationTitle());
                    }
                    // The status report uses getNoticeId, while the detail screen above receives
                    // getNotificationId.
                    sendMessageStatusReq(allLists.get(position).getNoticeId());
                }else if ("1".equals(msgType)){
                    bundle.putString("activityId",allLists.get(position).getActivityId());
                    bundle.putString("activityTitle",allLists.get(position).getActivityTitle());
                    bundle.putString("activityContent",allLists.get(position).getActivityContent());
                    bundle.putString("activityTime",allLists.get(position).getActivityTime());
                    bundle.putString("activityType",allLists.get(position).getActivityType());
                    bundle.putString("activtityStatus",allLists.get(position).getActivtityStatus());
                    bundle.putString("endTime",allLists.get(position).getEndTime());
                    openActivity(ActivityDetailActivity.class, bundle);
                    sendMessageStatusReq(allLists.get(position).getActivityId());
                }else if ("2".equals(msgType)){
                    String type = allLists.get(position).getReviewType();
                    bundle.putString("activityId", allLists.get(position).getActivityId());
                    bundle.putString("type", allLists.get(position).getReviewType());
                    // A reviewType of "0" targets the party, anything else the user. For example,
                    // type "0" sends objectId = partyId; type "1" sends objectId = userId.
                    bundle.putString("objectId", "0".equals(type) ? partyId : userId);
                    openActivity(OnlineGetReviewListActivity.class, bundle);
                    sendMessageStatusReq(allLists.get(position).getActivityId());
                }else if ("3".equals(msgType)){
                    bundle.putString("informationId",allLists.get(position).getNoticeId());
                    bundle.putString("informationBrief",allLists.get(position).getNoticeDec());
                    bundle.putString("informationLogo","");
                    bundle.putString("title","支部公告详情");
                    openActivity(NewsDetailActivity.class, bundle);
                    sendMessageStatusReq(allLists.get(position).getNoticeId());
                }
            }
        });
    }


    private void initTopBar() {
        TextView topTitle=(TextView)findViewById(R.id.public_topTv);
        // Falls back to the fixed "系统消息" title when no topTextTitle extra was given.
        topTitle.setText(StringHelper.isNullOrEmpty(topTextTitle)?"系统消息":topTextTitle);
    }

    public void finishActivity(View v) {
        finishactivity();
    }


    /**
     * 获取我的消息信息列表
     */
    private void sendNotificationListReq() {
        if (isConnNet(NotificationMessageListActivity.this)) {
            // The same JSON string is passed to SignLogicUtils.setHeaders and sent as the body, so
            // both are built from identical content.
            String string = initParams("android");
            RetrofitManager.getInstance().getPublicApiService().sendNotificationListReq(SignLogicUtils.setHeaders(string),string)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            progressView.setVisibility(View.GONE);
                            materialRefreshLayout.finishRefresh();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject josn) {
                            // When sendSecretBroadcast returns true, onNext stops here and none of
                            // the view-update paths run for this response.
                            if(SignLogicUtils.sendSecretBroadcast(josn)){
                                return ;
                            }
                            if (josn != null) {
                                String code = josn.optString("status");
                                // Only status "100" carries list data and only "200" means an
                                // empty result. "-100", any other code, or a missing status all
                                // show the same server-error message.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    allLists=notificationMessages.toParse(josn);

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
            // With no connection, no request is made; the existing rows stay if present, otherwise
            // the message goes to the reload panel.
            showCourseException("网络异常~请稍后再试");
        }
    }

    /**
     * Builds the list request body. Its only checked exception is caught and logged, so the string
     * of whatever was put before the failure is still returned.
     */
    private String initParams(String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("partyId", partyId);
            object.put("userId", userId);
            object.put("msgType", msgType);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    /**
     * 请求消息状态
     *
     */
    private void sendMessageStatusReq(String recommendId) {
        if (isConnNet(this)) {
            String string = initMessageStatusParams(recommendId,"android");
            // Unlike the list request, this call passes only the body, with no headers from
            // SignLogicUtils.
            RetrofitManager.getInstance().getPublicApiService().sendMessageStatusReq(string)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(JSONObject josn) {

                        }
                    });
        }
    }

    /**
     * recommendId is the id chosen in onItemClick for the current msgType. The "deviceIp" key
     * carries the value returned by getDeviceId_2().
     */
    private String initMessageStatusParams(String recommendId,String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("recommendId",recommendId);
            object.put("userId", userId);
            object.put("userName", userName);
            object.put("msgType", msgType);
            object.put("deviceIp", getDeviceId_2());
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


}
