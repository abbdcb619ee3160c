/*
 * Shows a course's logo, name and brief, and lets the user share a link to it through a ShareSDK
 * one-key share dialog or through a custom "学习圈" entry added to that dialog. onCreate copies
 * course data from the intent extras and user data from saved settings into fields, fills the
 * views and builds the share link from the courseware id; showShare reads those fields later, when
 * the button is pressed. Platform share callbacks become handler messages, and each outcome shows
 * a toast, sets result code 2 and finishes, with a completed share also posting a confirmation to
 * the server. The custom entry instead posts a multipart request to the circle endpoint and
 * reports the outcome with toasts.
 */
package com.alvotia.dlpartyun.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.toast.MyToast;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 分享页面
 */
public class ShareVideoActivity extends BaseActivity {
    private Button shareBtn = null;
    ImageView courseLogo = null;
    TextView courseNameText = null;
    TextView courseBriefText = null;
    TextView courseUrlText = null;
    String courseLogoUrl = "";
    String customerId;
    String courseBrief = "";
    String courseName = "";
    String coursewareName = "";
    String courseUrl = "";
    String courseWareId = "";
    String userId = "";
    String shareUrl = "";

    String userName = "";
    MyToast myToast;
    /**
     * Sent as the second text part of the circle request; no shown code changes it.
     */
    private String sendType = "1";
    /**
     * These four start as copies of the course values in onCreate; the custom share entry replaces
     * the content and title with URL-encoded forms.
     */
    private String releaseContent = "";//分享内容
    private String releaseUrl = "";//课程链接地址
    private String linkTitle = "";//链接标题
    private String linkPhoto = "";//图片路径
    /**
     * Message codes read by the handler below; they only need to be distinct.
     */
    private static final int SHARE_CANCEL = 1;
    private static final int SHARE_ERROR = 2;
    private static final int SHARE_COMPLETE = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video);


        // Both values come from the "settings" preferences and are sent in the confirmation and
        // circle requests.
        userId = getStringSharePreferences("settings", "userid");
        userName = getStringSharePreferences("settings", "username");
        // Sent as customerId in the share confirmation; the circle request reads the same resource
        // again.
        customerId = getResources().getString(R.string.versionIdentifiers);
        myToast = MyToast.getInstance();


        Bundle bundle = getIntent().getExtras();
        // Without extras every course field keeps its "" default; with extras, a missing key makes
        // getString return null, which replaces the "".
        if (bundle != null) {
            courseLogoUrl = bundle.getString("coursePhoto");
            // The circle request reuses the course logo and name as its link photo, title and
            // content.
            linkPhoto = courseLogoUrl;
            courseName = bundle.getString("courseName");
            coursewareName = bundle.getString("coursewareName");
            linkTitle = courseName;
            releaseContent = linkTitle;
            courseBrief = bundle.getString("courseDescribe");
            courseUrl = bundle.getString("coursewareFreePath");
            courseWareId = bundle.getString("courseWareId");
        }

        // The views do not use shareUrl, and showShare runs only after a click, so building the
        // link after initView still sets it before anything reads it.
        initTopBar();
        initView();
        //课程链接地址
        shareUrl = Constants.BRE_BASE_URL + "content/course_shareCourse.action?ccID=" + courseWareId;
        releaseUrl = shareUrl;
    }


    private void initView() {

        shareBtn = (Button) findViewById(R.id.btn_share_else_platform);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });
        courseLogo = (ImageView) findViewById(R.id.imageview_share_course_logo);
        courseNameText = (TextView) findViewById(R.id.textview_share_course_name);
        courseBriefText = (TextView) findViewById(R.id.textview_share_course_brief);
        courseUrlText = (TextView) findViewById(R.id.textview_share_course_url);

        Constants.setDefaultImageurl(ShareVideoActivity.this, courseLogo, courseLogoUrl);
        courseNameText.setText(courseName);
        // With no brief the view shows the courseware name, while the share text in showShare
        // falls back to the course name instead.
        courseBriefText.setText(StringHelper.isNullOrEmpty(courseBrief) ? coursewareName : courseBrief);
        // Displays a fixed page address, not shareUrl.
        courseUrlText.setText(Constants.BRE_BASE_URL + "system/weixin/link.jsp");

    }

    private void initTopBar() {

        TextView topTv = (TextView) findViewById(R.id.public_topTv);
        topTv.setText("分享课程");

    }

    /**
     * Takes a View so it matches the click-handler signature; it only closes the page.
     */
    public void finishActivity(View view) {
        finishactivity();
    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle("大荔先锋课程：" + courseName);
        // 标题的网络链接
        oks.setTitleUrl(shareUrl);
        // 分享文本，没有简介时使用课程名称
        oks.setText(StringHelper.isNullOrEmpty(courseBrief) ? courseName : courseBrief);

        //分享图片，非jpg/png时使用默认图片
        if (!StringHelper.isNullOrEmpty(courseLogoUrl)) {
            // The suffix test is case-sensitive and checks the end of the whole string. So
            // "a.JPG", "a.jpeg" and "a.png?v=1" all get the fixed fallback image.
            if (courseLogoUrl.endsWith(".jpg") || courseLogoUrl.endsWith(".png")) {
                oks.setImageUrl(courseLogoUrl);
            } else {
                oks.setImageUrl("http://f1.sdk.mob.com/web/images/291/5de/71e4f3a4ea24cbb28b8c6a3c37.png");
            }
        } else {
            oks.setImageUrl("http://f1.sdk.mob.com/web/images/291/5de/71e4f3a4ea24cbb28b8c6a3c37.png");
        }

        // 分享链接
        oks.setUrl(shareUrl);
        // 评论
        oks.setComment("");
        // 网站名称
        oks.setSite("大荔先锋");
        // 网站地址
        oks.setSiteUrl(Constants.WEB_BASE_URL);
        //分享回调接口
        oks.setCallback(OneKeyShareCallback);

        // 自定义的学习圈分享入口
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.share_circles);
        String label = "学习圈";
        // Bypasses the platform callbacks, so choosing this entry never triggers the handler's
        // toast, result code or finish.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (BaseActivity.isConnNet(ShareVideoActivity.this)) {
                    //url encode
                    try {
                        // Both fields are re-encoded from the raw courseName on each click, so
                        // repeated clicks never double-encode. Example: "A&B 1" becomes "A%26B+1".
                        releaseContent = URLEncoder.encode(courseName, "utf-8");
                        linkTitle = URLEncoder.encode(courseName, "utf-8");
                    } catch (Exception ex) {
                    }
                    sendCircleInfoReq();
                } else {
                    showToast("请检查您的网络~");
                }
            }
        };
        // Adds the custom "学习圈" entry, with its icon and click listener, to the platform list of
        // the dialog.
        oks.setCustomerLogo(enableLogo, label, listener);
        // 启动分享GUI
        oks.show(ShareVideoActivity.this);

    }

    //一键分享回调接口
    PlatformActionListener OneKeyShareCallback = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // Posting through the handler moves the toast and finish onto the thread that built the
            // activity.
            handle.sendEmptyMessage(SHARE_COMPLETE);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            handle.sendEmptyMessage(SHARE_ERROR);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            handle.sendEmptyMessage(SHARE_CANCEL);
        }
    };


    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_CANCEL:
                    myToast.showToast(ShareVideoActivity.this, "分享取消勒~", R.drawable.sad);
                    // Every outcome sets the same result code 2, so the caller cannot tell cancel,
                    // error and success apart by that code.
                    setResult(2);
                    finishactivity();
                    break;
                case SHARE_ERROR:
                    myToast.showToast(ShareVideoActivity.this, "分享错误勒~", R.drawable.sad);
                    setResult(2);
                    finishactivity();
                    break;
                case SHARE_COMPLETE:
                    myToast.showToast(ShareVideoActivity.this, "分享成功咯~", R.drawable.smile);
                    // The confirmation request starts before finishing. Its subscriber touches no
                    // views, so the activity closing does not affect it.
                    sendShareCoursewareReq();
                    setResult(2);
                    finishactivity();
                    break;
            }
        }
    };

    /**
     * 分享成功以后向服务器发送分享的确认指令
     */
    private void sendShareCoursewareReq() {
        // When offline the confirmation is simply not sent, and no retry follows.
        if (isConnNet(ShareVideoActivity.this)) {
            String http_arg = initShareCourseParams(courseWareId, userId, customerId, "android");
            RetrofitManager.getInstance().getPublicApiService().sendShareCoursewareReq(SignLogicUtils.setHeaders(http_arg), http_arg)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            // When this helper reports true, the response is not examined further.
                            boolean b = SignLogicUtils.sendSecretBroadcast(jsonObject);
                            if (b)
                                return;
                            if (jsonObject != null) {
                                String status = jsonObject.optString("status");
                                if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {

                                } else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {

                                } else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {

                                }

                            }
                        }

                        @Override
                        public void onStart() {

                        }
                    });
        }
    }


    /**
     * 课程分享参数
     *
     * @param courseWareId
     * @param userId
     * @param customId
     * @param mobileType
     */
    private String initShareCourseParams(String courseWareId, String userId, String customId, String
            mobileType) {
        // org.json's put drops the key when the value is null, so a missing userId or courseWareId
        // is left out of the JSON instead of being sent as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("coursewareId", courseWareId);
            jsonObject.put("userId", userId);
            jsonObject.put("customerId", customId);
            jsonObject.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns a compact string such as
        // {"coursewareId":"42","userId":"7","customerId":"…","mobileType":"android"}, used both as
        // the request body and as the input to setHeaders.
        return jsonObject.toString();
    }


    /**
     * 发送学习圈请求
     */
    private void sendCircleInfoReq() {
        // Stays empty; it is passed as the final argument of the service call.
        Map<String, RequestBody> params = new HashMap<String, RequestBody>();
        if (BaseActivity.isConnNet(ShareVideoActivity.this)) {
            // The text parts are positional and must match the service method's parameter order:
            // customer identifier, sendType, userId, userName, content, URL, title, photo, three
            // empty parts, then "android".
            RetrofitManager.getInstance().getPublicApiService().sendCircleInfoReq(
                    RequestBody.create(MediaType.parse("text/plain"), getResources().getString(R.string.versionIdentifiers)),
                    RequestBody.create(MediaType.parse("text/plain"), sendType),
                    RequestBody.create(MediaType.parse("text/plain"), userId),
                    RequestBody.create(MediaType.parse("text/plain"), userName),
                    RequestBody.create(MediaType.parse("text/plain"), releaseContent),
                    RequestBody.create(MediaType.parse("text/plain"), releaseUrl),
                    RequestBody.create(MediaType.parse("text/plain"), linkTitle),
                    RequestBody.create(MediaType.parse("text/plain"), linkPhoto),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), "android"), params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        // The loading dialog opened in onStart is closed here on normal completion
                        // and in onError on failure.
                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            showToast( "分享失败");
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {

                            if (jsonObject != null) {
                                String status = jsonObject.optString("status");
                                // Only status "100" counts as success. Any other status, a missing
                                // status or a null body shows the failure toast.
                                if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
                                    showToast( "分享成功");
                                } else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
                                    showToast( "分享失败");
                                } else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
                                    showToast( "分享失败");
                                } else {
                                    showToast( "分享失败");
                                }
                            } else {
                                showToast( "分享失败");
                            }
                        }

                        @Override
                        public void onStart() {
                            showLoadingDialog("正在分享中...");
                        }
                    });
        } else {
            // Reached only if the network drops between the listener's check and this one.
            showToast( "网络异常了~请检查您的网络");
        }
    }





    @Override
    protected void onResume() {
        super.onResume();
        // The page timing started here is ended in onPause under the same page name, so both
        // labels must stay identical.
        MobclickAgent.onPageStart("分享视频");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("分享视频");
        MobclickAgent.onPause(this);
    }
}
