/*
 * Displays a grid of branch style entries that is fetched page by page from a server and supports
 * pull-to-refresh and load-more. onCreate reads the user id and intent extras, builds the views
 * and sends the first request. Each response is routed by its status code to a success, no-data or
 * exception handler, and these handlers share the page counters and the accumulated list. Tapping
 * an entry opens a photo pager, and the page the user last viewed there is remembered for that
 * entry. On resume, static flags in Constants can trigger a full reload.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.BranchMoreStyleAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.BranchStyle;
import com.alvotia.dlpartyun.bean.DaPicture;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

// 支部风采
public class PartyStyleActivity extends BaseActivity {

     private GridView listView;
    private TextView manage_style;
    /**
     * Holds only the page parsed from the latest successful response; it is appended to allLists,
     * which backs the adapter.
     */
    private List<BranchStyle> temLists = new ArrayList<BranchStyle>();
    private List<BranchStyle> allLists = new ArrayList<BranchStyle>();
    private BranchMoreStyleAdapter adapter;
    /**
     * Used only as a parser through toParse, never as a displayed item.
     */
    BranchStyle branchStyle = new BranchStyle();
    /**
     * Set by pull-to-refresh so that the next non-empty page replaces allLists instead of being
     * appended to it.
     */
    boolean isRerensh = false;
    MaterialRefreshLayout materialRefreshLayout;
    /**
     * pageNo is the page to request next; curPageNo is the last value confirmed by a non-empty
     * page, so a failed or empty request can roll pageNo back to it.
     */
    int pageNo = 1;
    int curPageNo = 1;
    private String userId = "";
    private String partyId = "";
    String memberType = "";
    /**
     * Maps an entry id to the pager position returned by PhotoImagePagerActivity, so reopening an
     * entry resumes at the photo last viewed.
     */
    Map<String, Integer> keyMap = new HashMap<>();
    String curClickId = "0";

    /*处理请求数数据*/
    private void showCourseSuccessView() {
        // pageNo advances only when a page actually has items. For example, after page 1 loads,
        // pageNo and curPageNo both become 2, so the next load-more asks for page 2.
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;

            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }

            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new BranchMoreStyleAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }

    /*处理无数据请求*/
    private void showCourseNoData() {
        // Undoes a refresh reset. For example, after two loaded pages curPageNo is 3; a refresh
        // sets pageNo to 1, and an empty answer puts it back to 3.
        pageNo = curPageNo;
        // With items already shown, an empty page only means the end of the list, so a toast is
        // enough; otherwise the grid is replaced by the reload placeholder.
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");

        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    //处理请求异常
    private void showCourseException(String msg) {
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        // onError is not followed by onCompleted, so the refresh and load-more indicators must be
        // stopped here as well.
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
        // reloadLayout and reloadText come from BaseActivity, which prepares them in
        // initReloadView; clicking that layout ends up in onReloadClick.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partystyle);
        userId = getStringSharePreferences("settings", "userid");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            partyId = bundle.getString("partyId");
            memberType = bundle.getString("memberType");
        }
        // Views must exist before the first request, because its callbacks touch listView,
        // materialRefreshLayout and progressView.
        initTopBar();
        initReloadView();
        initView();
        sendPartyStyleListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Retries with the current pageNo, which the failure handlers have already rolled back to
        // curPageNo.
        sendPartyStyleListReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (GridView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                pageNo = 1;
                isRerensh = true;
                sendPartyStyleListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

                // Load-more keeps pageNo as it is, since the success handler has already advanced
                // it to the next unread page.
                isRerensh = false;
                sendPartyStyleListReq();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ArrayList<String> imageSmalls = new ArrayList<>();
                ArrayList<String> imageBigs = new ArrayList<>();
                ArrayList<String> imageDec = new ArrayList<>();

                Intent intent = new Intent(PartyStyleActivity.this, PhotoImagePagerActivity.class);
                List<DaPicture> pictureList = allLists.get(position).getPictureList();
                // An entry with a picture list opens all of its pictures; otherwise its own single
                // URL and description are used. The same URL fills both the small and the big
                // lists.
                if (pictureList != null && pictureList.size() > 0) {

                    for (int i = 0; i < pictureList.size(); i++) {
                        imageSmalls.add(pictureList.get(i).getPicUrl());
                        imageBigs.add(pictureList.get(i).getPicUrl());
                        imageDec.add(pictureList.get(i).getPicDec());

                    }
                } else {


                    imageSmalls.add(allLists.get(position).getPicUrl());
                    imageBigs.add(allLists.get(position).getPicUrl());
                    imageDec.add(allLists.get(position).getPicDec());

                }
                intent.putStringArrayListExtra("imageSmall", imageSmalls);
                intent.putStringArrayListExtra("imageBig", imageBigs);
                intent.putStringArrayListExtra("imageDec", imageDec);
                curClickId = allLists.get(position).getPartyStyleId();
                // For an entry that has not been viewed yet, the map lookup yields null.
                intent.putExtra("position", keyMap.get(curClickId));
                // Request code 0 is matched in onActivityResult to store the returned position.
                startActivityForResult(intent, 0);
            }
        });
        manage_style = (TextView) findViewById(R.id.manage_style);
        manage_style.setVisibility(View.VISIBLE);


        manage_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("partyId", partyId);
                b.putString("memberType", memberType);
                openActivity(PartyManageStyleActivity.class, b);
            }
        });


    }

    //处理子窗体关闭时回传值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    // Only result code 1 carries a position; it is stored under the id of the
                    // entry opened last.
                    case 1:
                        if(data!=null){
                            int position = data.getIntExtra("position", 0);
                            keyMap.put(curClickId, position);

                        }
                        break;

                }
        }
    }

    private void initTopBar() {
        TextView mTitle = (TextView) findViewById(R.id.public_topTv);
        mTitle.setText("支部风采");
        TextView topRight = (TextView) findViewById(R.id.public_topTvRight);
        topRight.setText("上传");
        topRight.setVisibility(View.VISIBLE);
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上传
                Bundle bundle = new Bundle();
                bundle.putString("partyId", partyId);
                openActivity(PartyPostPicActivity.class, bundle);
            }
        });

    }

    public void finishActivity(View view) {
        // Delegates to finishactivity from the base class.
        finishactivity();
    }


    private void sendPartyStyleListReq() {
        // Without a connection, the request is skipped and the exception path shows the network
        // message.
        if (isConnNet(this)) {
            String params = initParams(userId, partyId, pageNo, "android");
            // The same params string is both signed into the headers and sent as the body, so both
            // must be built from identical text.
            RetrofitManager.getInstance().getPublicApiService()
                    .sendPartyStyleListReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            progressView.setVisibility(View.GONE);
                            // Runs after onNext on success, so the refresh indicators stop once
                            // the list has been updated.
                            materialRefreshLayout.finishRefresh();
                            materialRefreshLayout.finishRefreshLoadMore();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // When sendSecretBroadcast returns true, the response is handled
                            // elsewhere and this screen does nothing more with it.
                            if (!(SignLogicUtils.sendSecretBroadcast(result))) {
                                if (result != null) {

                                    String code = result.optString("status");
                                    // Status "100" means data, "200" means no more data, and every
                                    // other status, including a missing one, takes the exception
                                    // path with the same message.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        //请求数据成功
                                        temLists = branchStyle.toParse(result);
                                        showCourseSuccessView();
                                    }
                                    //没有数据
                                    else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                        showCourseNoData();
                                    }
                                    //服务器异常
                                    else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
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
        } else {
            showCourseException("网络异常~请稍后再试");
        }


    }

    private String initParams(String userId, String branchId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("partyId", branchId);
            object.put("pageNo", pageNo);
            // The type value is always sent as "0".
            object.put("type", "0");
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            // A JSONException is only logged, and the string still contains whatever keys were
            // added before it.
            e.printStackTrace();
        }
        return object.toString();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flags are set outside this class; clearing both flags here also keeps the
        // isDelAllPics block below from reloading a second time.
        if (Constants.isRefreshCircle) {
            pageNo = 1;
            if (allLists != null && allLists.size() > 0) {
                // autoRefresh fires onRefresh, which sets isRerensh so the reloaded first page
                // replaces the current items.
                materialRefreshLayout.autoRefresh();
            } else {
                // With nothing on screen there is no list to pull, so the progress view is shown
                // and page 1 is requested directly.
                progressView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                sendPartyStyleListReq();
            }
            Constants.isRefreshCircle = false;
            Constants.isDelAllPics = false;
            // isFriendChage is raised for other screens that read it.
            Constants.isFriendChage = true;
        }

        if (Constants.isDelAllPics) {
            pageNo = 1;
            if (allLists != null && allLists.size() > 0) {
                materialRefreshLayout.autoRefresh();
            } else {
                progressView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                sendPartyStyleListReq();
            }
            Constants.isRefreshCircle = false;
            Constants.isDelAllPics = false;
            Constants.isFriendChage = true;
        }
        MobclickAgent.onPageStart("支部风采");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume under the same name.
        MobclickAgent.onPageEnd("支部风采");
        MobclickAgent.onPause(this);
    }
    
}
