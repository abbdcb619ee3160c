/*
 * Loads and shows one person's uploaded materials for one activity: photos, videos, voice
 * recordings and a written experience text, using ids taken from the launch extras. onCreate reads
 * the extras, builds the top bar, reload view and content views, then sends the request.
 * Pull-to-refresh and the reload button send the same request again. The response's status code
 * decides between filling the sections, a no-data message and an error message. The parsed lists
 * and experience text are fields written by the response callback and read by
 * showCourseSuccessView and the click handlers.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.PersonInfoPhotoAdapter;
import com.alvotia.dlpartyun.adapter.PersonInfoVideoAdapter;
import com.alvotia.dlpartyun.adapter.PersonInfoVoiceAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.PersonInfoPhoto;
import com.alvotia.dlpartyun.bean.PersonInfoVideo;
import com.alvotia.dlpartyun.bean.PersonInfoVoice;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.view.MyGridView;
import com.alvotia.dlpartyun.widget.view.MyListView;
import com.alvotia.dlpartyun.widget.voice.VoiceAsynPlayClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Description:根据个人Id,获取个人在电子点评中上传的资料
 */
public class OnlineReviewPersonInfoActivity extends BaseActivity {

    /**
     * Both are looked up in initView; the refresh layout's spinner is stopped in onCompleted or in
     * showCourseException.
     */
    MaterialRefreshLayout materialRefreshLayout;
    ScrollView scrollView;

    private TextView activity_detail_title;

    private View view_activity_photo;
    private MyGridView gridview_activity_photo;
    /**
     * Replaced with a newly parsed list on each successful response, so the photo click handler
     * always reads the list from the latest load.
     */
    private List<PersonInfoPhoto> personInfoPhotoList = new ArrayList<PersonInfoPhoto>();
    private PersonInfoPhotoAdapter personInfoPhotoAdapter;
    /**
     * Used here only to call toParse on the response; its own fields are not read in this class.
     */
    private PersonInfoPhoto personInfoPhoto = new PersonInfoPhoto();

    private View view_activity_video;
    private MyGridView gridview_activity_video;
    private List<PersonInfoVideo> personInfoVideoList = new ArrayList<PersonInfoVideo>();
    private PersonInfoVideoAdapter personInfoVideoAdapter;
    private PersonInfoVideo personInfoVideo = new PersonInfoVideo();

    private View view_activity_audio;
    private MyListView listview_activity_audio;
    private List<PersonInfoVoice> personInfoVoiceList = new ArrayList<PersonInfoVoice>();
    private PersonInfoVoiceAdapter personInfoVoiceAdapter;
    private PersonInfoVoice personInfoVoice = new PersonInfoVoice();

    private TextView textview_activity_experience;

    /**
     * Defaults are empty strings, but Bundle.getString returns null for a missing key, so any of
     * these can become null once extras exist.
     */
    String partyId = "", activityId = "", activityTitle = "";
    String personId = "", personName = "";
    String activityExperience = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_person_info);

        // Extras are read before initTopBar and initView because both use activityTitle, personId
        // and the other ids.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            partyId = bundle.getString("partyId");
            activityId = bundle.getString("activityId");
            activityTitle = bundle.getString("activityTitle");
            personId = bundle.getString("personId");
            personName = bundle.getString("personName");
        }

        // The request goes out last because its callbacks touch views and the refresh layout that
        // initView sets up.
        initTopBar();
        initReloadView();
        initView();

        sendReviewPersonInfoReq();
    }

    @Override
    protected void onReloadClick() {
        // Resends the same request with the same ids; nothing is cleared first.
        super.onReloadClick();
        sendReviewPersonInfoReq();
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // A pull-down reruns the full request; the spinner stops only when the request completes
        // or fails.
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                sendReviewPersonInfoReq();
            }
        });

        // Inflated with no parent and added to the ScrollView at the end. A ScrollView accepts
        // only one direct child, so initView must run only once.
        View content = LayoutInflater.from(this).inflate(R.layout.layout_review_person_info, null);
        activity_detail_title = (TextView) content.findViewById(R.id.activity_detail_title);
        activity_detail_title.setText(activityTitle);

        view_activity_photo = content.findViewById(R.id.view_activity_photo);
        gridview_activity_photo = (MyGridView) content.findViewById(R.id.gridview_activity_photo);
        gridview_activity_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds three parallel lists with one entry per photo, in list order, so index i
                // in each refers to the same photo. Both small and big lists hold the same photo
                // URL. The description joins upload time and address with a space. The tapped
                // position is passed so the pager opens on that photo; tapping the third photo
                // passes 2.
                ArrayList<String> imageSmalls = new ArrayList<String>();
                ArrayList<String> imageBigs = new ArrayList<String>();
                ArrayList<String> imageDec = new ArrayList<String>();
                Intent intent = new Intent(OnlineReviewPersonInfoActivity.this, PhotoImagePagerActivity.class);
                for (PersonInfoPhoto pic : personInfoPhotoList) {
                    imageSmalls.add(pic.getPhotoUrl());
                    imageBigs.add(pic.getPhotoUrl());
                    imageDec.add(pic.getUploadTime() + " " + pic.getUploadAddress());
                }
                intent.putStringArrayListExtra("imageSmall", imageSmalls);
                intent.putStringArrayListExtra("imageBig", imageBigs);
                intent.putStringArrayListExtra("imageDec", imageDec);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        view_activity_video = content.findViewById(R.id.view_activity_video);
        gridview_activity_video = (MyGridView) content.findViewById(R.id.gridview_activity_video);
        gridview_activity_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                // The tapped position indexes the current video list; the type "video/mp4" lets
                // the system choose a player for the URL.
                Uri uri = Uri.parse(personInfoVideoList.get(position).getVideoUrl());
                it.setDataAndType(uri, "video/mp4");
                startActivity(it);
            }
        });

        view_activity_audio = content.findViewById(R.id.view_activity_audio);
        // No click listener is set here; the voice list only gets its adapter in
        // showCourseSuccessView.
        listview_activity_audio = (MyListView) content.findViewById(R.id.listview_activity_audio);

        textview_activity_experience = (TextView) content.findViewById(R.id.textview_activity_experience);

        scrollView.addView(content);
    }


    private void initTopBar() {
        ((TextView) findViewById(R.id.public_topTv)).setText("活动资料");
        TextView topRight = (TextView) findViewById(R.id.public_topTvRight);
        // All three values come from the "settings" preferences.
        String isAdmin = getStringSharePreferences("settings", "isAdmin");
        String departmentLevel = getStringSharePreferences("settings", "departmentLevel");
        String curUserId = getStringSharePreferences("settings", "userid");
        // The viewer looking at their own materials gets a link to the reviews about them. It uses
        // type "1" with the person id as objectId.
        if (curUserId.equals(personId)) {
            topRight.setText("查看点评");
            topRight.setVisibility(View.VISIBLE);
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看点评
                    Bundle bundle = new Bundle();
                    bundle.putString("activityId", activityId);
                    bundle.putString("type", "1");
                    bundle.putString("objectId", personId);
                    openActivity(OnlineGetReviewListActivity.class, bundle);
                }
            });
        } else if (!StringHelper.isNullOrEmpty(departmentLevel) && "1".equals(isAdmin)) {
            topRight.setText("我要点评");
            topRight.setVisibility(View.VISIBLE);
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    bundle.putString("personId", personId);
                    bundle.putString("personName", personName);
                    bundle.putString("activityId", activityId);
                    bundle.putString("activityTitle", activityTitle);
                    openActivity(SendReviewActivity.class, bundle);
                }
            });
        }
    }

    private void showCourseSuccessView() {
        // A section is shown only when its list has items. Each load gives it a new adapter over
        // the newly parsed list.
        if (personInfoPhotoList != null && personInfoPhotoList.size() > 0) {
            view_activity_photo.setVisibility(View.VISIBLE);
            personInfoPhotoAdapter = new PersonInfoPhotoAdapter(personInfoPhotoList, this);
            gridview_activity_photo.setAdapter(personInfoPhotoAdapter);
        } else {
            view_activity_photo.setVisibility(View.GONE);
        }

        if (personInfoVideoList != null && personInfoVideoList.size() > 0) {
            view_activity_video.setVisibility(View.VISIBLE);
            personInfoVideoAdapter = new PersonInfoVideoAdapter(personInfoVideoList, this);
            gridview_activity_video.setAdapter(personInfoVideoAdapter);
        } else {
            view_activity_video.setVisibility(View.GONE);
        }

        if (personInfoVoiceList != null && personInfoVoiceList.size() > 0) {
            view_activity_audio.setVisibility(View.VISIBLE);
            personInfoVoiceAdapter = new PersonInfoVoiceAdapter(personInfoVoiceList, this);
            listview_activity_audio.setAdapter(personInfoVoiceAdapter);
        } else {
            view_activity_audio.setVisibility(View.GONE);
        }

        // With no experience text, a hint is set instead of text.
        if (StringHelper.isNullOrEmpty(activityExperience)) {
            textview_activity_experience.setHint("~暂无心得~");
        } else {
            textview_activity_experience.setText(activityExperience);
        }
    }

    private void showCourseNoData() {
        // Only shows the reload layout with a message. Hiding the progress view and stopping the
        // refresh are left to onCompleted, which follows onNext in a normal finish.
        showNoData("亲~暂没有数据~查看其它功能吧~");
    }

    private void showCourseException(String msg) {
        // Does its own cleanup because an RxJava subscriber that gets onError is not also sent
        // onCompleted. It is also called when offline, where no request runs at all.
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        showNoData(msg);
    }

    private void showNoData(String string) {
        // reloadLayout and reloadText are not assigned in this class, so they must be set up
        // before this runs.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    /**
     * Has the signature an XML onClick handler needs; the view argument is ignored.
     */
    public void finishActivity(View view) {
        finishactivity();
    }

    private void sendReviewPersonInfoReq() {
        // Offline, no request is made and the error message is shown at once.
        if (isConnNet(OnlineReviewPersonInfoActivity.this)) {
            // The body is the JSON string from initParams, and the stream runs through the
            // project's default scheduler transformer.
            RetrofitManager.getInstance().getPublicApiService().sendReviewPersonInfoReq(initParams("android"))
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
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                // Status is compared as a string. "100" means data, "200" means no
                                // data, and "-100" or any other value gives the same failure
                                // message. A missing status makes optString return "", which falls
                                // to the last branch.
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    //表示请求成功
                                    JSONObject resultObject = result.optJSONObject("result");
                                    // optString gives "" when the key is absent, which
                                    // showCourseSuccessView treats as no experience.
                                    activityExperience = resultObject.optString("activityExperience");

                                    // The parsers get the whole response, not resultObject. The
                                    // three lists are replaced before the views are redrawn from
                                    // them.
                                    personInfoPhotoList = personInfoPhoto.toParse(result);
                                    personInfoVideoList = personInfoVideo.toParse(result);
                                    personInfoVoiceList = personInfoVoice.toParse(result);

                                    //显示有数据内容页面
                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    //表示请求成功,但是没有数据
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    //表示请求失败
                                    showCourseException("服务器开小差了~请稍后再试");
                                } else {
                                    //表示请求失败
                                    showCourseException("服务器开小差了~请稍后再试");
                                }
                            } else {
                                // A null result gets the same message as a bad status.
                                showCourseException("服务器开小差了~请稍后再试");
                            }

                        }
                    });
        } else {
            showCourseException("网络异常~请稍后再试");
        }
    }

    //请求参数
    private String initParams(String mobileType) {
        // Sends the three ids from the extras plus the app's version string and the mobile type.
        // If a put throws, the stack trace is printed and whatever was added so far is still
        // returned.
        JSONObject object = new JSONObject();
        try {
            object.put("partyId", partyId);
            object.put("activityId", activityId);
            object.put("personId", personId);
            object.put("versionIdentifiers", mResources.getString(R.string.versionIdentifiers));
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //默认结束原生录音播放的动画
        if (VoiceAsynPlayClickListener.isPlaying && VoiceAsynPlayClickListener.currentPlayListener != null) {
            VoiceAsynPlayClickListener.currentPlayListener.stopPlayVoice();
        }
    }


    //----------------------------↓umeng 集成start↓------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same page name so the analytics SDK can pair them. onResume
        // and onPause track the session.
        MobclickAgent.onPageStart("根据个人Id获取活动上传资料");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("根据个人Id获取活动上传资料");
        MobclickAgent.onPause(this);
    }
    //----------------------------↑umeng 集成end↑--------------------------------------------
}
