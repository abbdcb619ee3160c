/*
 * Shows one news item: it takes the item id and display details from the launching intent, fetches
 * the item from the server, and on success embeds a content fragment and fills the header texts. A
 * top-bar button either opens a supervision web page (for the notice title) or opens a share
 * dialog. Finishing a share reports it to the server through a main-thread Handler. A custom "学习圈"
 * entry in that dialog posts the item to an in-app circle instead. Network calls use Retrofit with
 * RxJava subscribers. Page views are tracked with Umeng analytics in onResume and onPause.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.NewsDetail;
import com.alvotia.dlpartyun.fragment.newsdetails.NewsContentFragment;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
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
 * Most fields are package-private and start as empty strings, so string checks before the detail
 * request returns see "" rather than null, unless an intent extra was missing.
 */
public class NewsDetailActivity extends BaseActivity {

    TextView newsTitleText ;
    TextView newsFromText ;//来源：
    TextView newsPublishTime ;
    TextView newsCommentCountText ;

    /**
     * Hidden until a detail request succeeds, so sharing or the supervision link can only start
     * once the item has loaded.
     */
    ImageView topRight;

    String newsId = "";
    String newsUrl = "";
    /**
     * Starts as an empty object that is used only to call toParse; each successful response
     * replaces it with toParse's result.
     */
    NewsDetail newsDetail = new NewsDetail();
    String newsTitle = "";
    String strPublishTime = "";
    String newsBrief = "" ;
    String newsLogo  = "" ;

    /**
     * Fixed send-type value posted as the second part of the circle request; nothing in this class
     * changes it.
     */
    private String sendType = "1" ;
    /**
     * Set to the plain title on load, then replaced by the URL-encoded title each time the circle
     * entry is tapped.
     */
    private String releaseContent = "" ;
    /**
     * Comment-page URL for this item, built once in onCreate and sent as the link of a circle
     * post.
     */
    private String releaseUrl = "" ;
    private String linkTitle = "";
    /**
     * Copied from the intent's logo extra in onCreate and sent as the picture of a circle post.
     */
    private String linkPhoto = "";

    /**
     * Holds the server's read flag: "1" means read, any other non-empty value means unread, and
     * empty hides the label.
     */
    String readStatus = "" ;

    /**
     * Either the stored user id or the sentinel "000" when none is stored; the circle entry treats
     * "000" as logged out.
     */
    String userId = "";
    String customerId = "" ;
    String username = "";

    String title = "";
    MyToast myToast ;

    /**
     * Null until the detail request succeeds; back handling checks it to decide between letting
     * the fragment go back and closing the activity.
     */
    NewsContentFragment contentFragment;

    /**
     * Rebuilt on every top-bar tap before showShare, which uses it as both the title link and the
     * share link.
     */
    String shareUrl = "" ;
    //分享设置
    private static final int SHARE_CANCEL = 1 ;
    /**
     * Message codes used by the share callback to tell handle which outcome to show.
     */
    private static final int SHARE_ERROR = 2 ;
    private static final int SHARE_COMPLETE = 3 ;

    /**
     * The share library may call these methods off the main thread, so each only posts a message
     * and leaves the toast and the follow-up request to handle.
     */
    PlatformActionListener OneKeyShareCallback = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            handle.sendEmptyMessage(SHARE_COMPLETE );

        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            handle.sendEmptyMessage(SHARE_ERROR );
        }

        @Override
        public void onCancel(Platform platform, int i) {
            handle.sendEmptyMessage(SHARE_CANCEL );
        }
    };

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to the main looper and its toasts run on the UI thread.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_CANCEL :
                    myToast.showToast(NewsDetailActivity.this, "分享取消勒~", R.drawable.sad);
                    break;
                case SHARE_ERROR :
                    myToast.showToast(NewsDetailActivity.this, "分享错误勒~", R.drawable.sad);
                    break;
                case SHARE_COMPLETE :
                    myToast.showToast(NewsDetailActivity.this, "分享成功咯~", R.drawable.smile);
                    // Only a completed share is reported to the server; cancel and error only show
                    // a toast.
                    sendShareNewsReq();
                    break;
            }

        }
    };


    /**
     * Runs only after a response with status "100". It embeds the content fragment for the item's
     * URL, fills the header views and shows the top-right button. Each successful request adds a
     * new fragment to content_frame.
     */
    private void showCourseSuccessView() {

        if (newsDetail != null) {
            newsUrl = newsDetail.getInformationUrl();
            contentFragment = NewsContentFragment.newInstance(newsId,newsUrl) ;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_frame, contentFragment);
            fragmentTransaction.show(contentFragment);
            fragmentTransaction.commit();
            setNewsValues();
            topRight.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Used for status "200". It leaves the progress view alone, and onCompleted hides it
     * afterwards.
     */
    private void showCourseNoData() {
        showNoData("亲~请求失败了~稍后再看吧~");
    }

    /**
     * Hides the progress view directly, because onError and the offline path never reach
     * onCompleted.
     */
    private void showCourseException(String msg) {
        progressView.setVisibility(View.GONE );
        showNoData(msg);
    }
    /**
     * Shows the reload layout with the message; onReloadClick then repeats the detail request.
     */
    private void showNoData(String message) {
        reloadLayout.setVisibility(View.VISIBLE) ;
        reloadText.setText(message) ;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before initTopBar so the top-bar title can use them. initView must run
        // before the request, because setNewsValues writes into those views when the response
        // comes back.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        myToast = MyToast.getInstance() ;
        Bundle bundle = getIntent().getExtras() ;
        if (bundle != null ) {
            newsId = bundle.getString("informationId") ;
            newsBrief = bundle.getString("informationBrief") ;
            newsLogo = bundle.getString("informationLogo") ;
            title = bundle.getString("title") ;
            linkPhoto = newsLogo ;
        }

        initUserDatas();
        initTopBar();
        initReloadView();
        initView();
        try {
            // The app name is URL-encoded so that any spaces or non-ASCII characters stay valid in
            // the query string.
            releaseUrl = Constants.BRE_BASE_URL + "content/comment_contentinfo.action?infoId=" + newsId + "&appName=" + URLEncoder.encode(getResources().getString(R.string.app_name), "UTF-8");
        } catch (Exception e) {

        }
        sendNewsDetailReq() ;
    }

    private void initUserDatas() {
        userId = getStringSharePreferences("settings", "userid");
        // An empty stored id becomes "000", the sentinel that the circle share checks to ask the
        // user to log in.
        if (userId.equals("")) {
            userId = "000";
        }
        customerId = getResources().getString(R.string.versionIdentifiers);
        username = getStringSharePreferences("settings", "username");
    }

    @Override
    protected void onReloadClick() {
        // Calls the base handler first, then repeats the same detail request for the same newsId.
        super.onReloadClick() ;
        sendNewsDetailReq() ;
    }
    private void initView() {
        newsTitleText = (TextView) findViewById(R.id.news_titile);
        newsFromText = (TextView) findViewById(R.id.news_from);
        newsPublishTime = (TextView) findViewById(R.id.news_publish_time);
        newsCommentCountText = (TextView) findViewById(R.id.news_comment_count);
    }

    private void setNewsValues() {
        // Fills the header from newsDetail and also seeds linkTitle and releaseContent with the
        // plain title, before the circle entry encodes them.
        newsTitle = newsDetail.getInformationTitle();
        readStatus =  newsDetail.getReadStatus() ;
        newsTitleText.setText(newsTitle);
        linkTitle = newsTitle ;
        releaseContent = newsTitle ;
        if (!StringHelper.isNullOrEmpty(newsDetail.getInformationFrom())) {
            newsFromText.setText("来源："+newsDetail.getInformationFrom());
        } else {
            newsFromText.setText("来源："+getResources().getString(R.string.app_name));
        }

        strPublishTime = newsDetail.getInformationTime();
        // Drops the last three characters of the time string, so "12:30:45" is shown as "12:30".
        newsPublishTime.setText(strPublishTime.substring(0,strPublishTime.length()-3));

        if (StringHelper.isNullOrEmpty(readStatus)) {
            newsCommentCountText.setVisibility(View.GONE);
        } else {
            // For example, readStatus "0" falls through to the unread text, and only the exact
            // string "1" shows the read text.
            if ("1".equals(readStatus)) {
                newsCommentCountText.setVisibility(View.VISIBLE);
                newsCommentCountText.setText("阅读状态：已阅") ;
            } else {
                newsCommentCountText.setVisibility(View.VISIBLE);
                newsCommentCountText.setText("阅读状态：未浏览") ;
            }
        }
    }

    private void initTopBar() {
        TextView topTitle = (TextView) findViewById(R.id.public_topTv);
        topTitle.setText(StringHelper.isNullOrEmpty(title) ? "新闻详情" : title);

        topRight = (ImageView) findViewById(R.id.imageview_topbar_more);
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The notice title sends the user to a supervision web page. Any other title
                // shares the item.
                if ("公告详情".equals(title)) {
                    switchHttpLogin(BrowserActivity.class, Constants.WEB_BASE_URL + "h5/h5_getInspectionList.action?userID=" + getUserId_2(), getResources().getString(R.string.menu_mid_supervise));
                } else {
                    try {
                        // Rebuilt on each tap from newsId and the encoded app name, in the same
                        // form as releaseUrl, so shareUrl is set before showShare reads it.
                        shareUrl = Constants.BRE_BASE_URL + "content/comment_contentinfo.action?infoId=" + newsId + "&appName=" + URLEncoder.encode(getResources().getString(R.string.app_name), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showShare();
                }
            }
        });
    }

    /**
     * Reads the stored user id again rather than using the userId field, so an empty value sends
     * the user to login instead of the sentinel "000" passing.
     */
    private void switchHttpLogin(Class<?> targetActivity, String url, String title) {
        String userId = getStringSharePreferences("settings", "userid");
        if (StringHelper.isNullOrEmpty(userId)) {
            openActivity(LoginActivity.class);
        } else {
            Intent intent = new Intent(this, targetActivity);
            intent.putExtra("httpUrl", url);
            intent.putExtra("linkTitle", title);
            startActivity(intent);
        }
    }

    /**
     * Takes a View argument like a click handler. Once content has loaded it passes the step to
     * contentFragment.goBack(); before that it closes the activity.
     */
    public void finishActivity(View view) {
        if (contentFragment != null) {
            contentFragment.goBack();
        } else {
            finishactivity();
        }
    }


    /**
     * Without a connection it shows the error layout and sends nothing. Otherwise the JSON body
     * from initParams is posted. Status "100" shows the item, "200" shows the no-data text, "-100"
     * shows the data-error text, and any other status or a null body shows an error message.
     */
    private void sendNewsDetailReq() {
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendNewsDetailReq(initParams(newsId,"android")).compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onCompleted() {
                            progressView.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载") ;
                        }
                        @Override
                        public void onNext(JSONObject examInfoDate) {
                            if (examInfoDate != null) {
                                String code = examInfoDate.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    // toParse's return value replaces newsDetail, and
                                    // showCourseSuccessView checks that value for null before
                                    // using it.
                                    newsDetail = newsDetail.toParse(examInfoDate);
                                    showCourseSuccessView() ;
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showCourseException("数据异常，稍后请重新加载") ;
                                } else {
                                    showCourseException("网络异常了~请检查您的网络") ;
                                }
                            } else {
                                showCourseException("数据异常，稍后请重新加载") ;
                            }
                        }
                    });
        } else {
            showCourseException("网络异常了~请检查您的网络") ;
        }
    }
    /**
     * Falls back to userId "0" when getUserId_2 is empty. That is a different value from the "000"
     * sentinel held in the userId field.
     */
    private String initParams(String informationId, String mobileType) {
        JSONObject semesterJson = new JSONObject();
        try {
            semesterJson.put("userId", StringHelper.isNullOrEmpty(getUserId_2())?"0":getUserId_2());
            semesterJson.put("informationId", informationId);
            semesterJson.put("mobileType", mobileType);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return semesterJson.toString();
    }

    @Override
    protected boolean onBackKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if (contentFragment != null) {
                contentFragment.goBack();
            } else {
                finishactivity() ;
            }
            isKeyDown = true ;
        } else {
            isKeyDown = super.onBackKeyDown(keyCode, event);
        }
        return isKeyDown;
    }
    /**
     * Builds a dialog-mode share with the title and shareUrl. The result goes to
     * OneKeyShareCallback, and a custom logo entry posts to the circle instead of going through a
     * platform.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(newsTitle);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(newsTitle);
        // A non-empty logo is used only if it ends with ".jpg" or ".png". Otherwise the fixed
        // default image is used, so "a/b.jpeg" falls back.
        if (!StringHelper.isNullOrEmpty(newsLogo)) {
            if (newsLogo.endsWith(".jpg") || newsLogo.endsWith(".png")) {
                oks.setImageUrl(newsLogo);
            } else {
                oks.setImageUrl("http://f1.sdk.mob.com/web/images/291/5de/71e4f3a4ea24cbb28b8c6a3c37.png");
            }
        } else {
            oks.setImageUrl("http://f1.sdk.mob.com/web/images/291/5de/71e4f3a4ea24cbb28b8c6a3c37.png");
        }
        // url是分享链接
        oks.setUrl(shareUrl);
        // comment是我对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite("示例站点");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(Constants.WEB_BASE_URL);
        // Routes the share outcome through handle, which reports completed shares with
        // sendShareNewsReq.
        oks.setCallback(OneKeyShareCallback);
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.share_circles);
        String label = "学习圈";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // The custom entry checks the connection and the "000" login sentinel before
                // posting anything to the circle.
                if (isConnNet(NewsDetailActivity.this)) {
                    if (userId.equals("000")) {
                        showToast("请先登录~");
                        openActivity(LoginActivity.class);
                    } else {
                        try {
                            // Builds releaseContent and linkTitle from the plain title on every
                            // tap, so they always hold the title encoded once.
                            releaseContent = URLEncoder.encode(newsTitle, "utf-8");
                            linkTitle = URLEncoder.encode(newsTitle, "utf-8");

                        } catch (Exception e) {

                        }
                        sendCircleInfoReq();
                    }
                } else{
                    showToast("请检查您的网络~");
                }
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);

// 启动分享GUI
        oks.show(this);
    }

    /**
     * Called only after a completed share. The same params string is used both to build the signed
     * headers and as the body, so the two must stay identical. Offline it sends nothing, and
     * errors are ignored.
     */
    private void sendShareNewsReq() {
        if (isConnNet(this)) {
            String params = initShareNewsParams(userId, newsId, customerId, "android");
            RetrofitManager.getInstance().getPublicApiService().sendShareNewsReq(SignLogicUtils.setHeaders(params), params).compose(TransformUtils.defaultSchedulers())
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
                        public void onNext(JSONObject examInfoDate) {
                            // The response goes to sendSecretBroadcast first; its status is read
                            // only when that returns false.
                            if (!SignLogicUtils.sendSecretBroadcast(examInfoDate)) {
                                if (examInfoDate != null) {
                                    String code = examInfoDate.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {

                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {

                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {

                                    } else {

                                    }
                                } else {

                                }
                            }


                        }
                    });
        }
    }
    /**
     * userId here is the field value, so it is "000" when no user is stored.
     */
    private String initShareNewsParams(String userId, String informationId, String customerId, String mobileType) {
        JSONObject semesterJson = new JSONObject();
        try {
            semesterJson.put("userId", userId);
            semesterJson.put("informationId", informationId);
            semesterJson.put("customerId", customerId);
            semesterJson.put("mobileType", mobileType);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return semesterJson.toString();
    }

    /**
     * Posts the item to the circle as text/plain multipart parts passed by position: version id,
     * send type, user id, name, encoded content, link URL, encoded link title, photo, three empty
     * parts and the platform. The map of extra parts is always empty. The loading dialog opens in
     * onStart and closes on completion or error. Any status other than "100" shows the same
     * failure toast.
     */
    private void sendCircleInfoReq() {
        Map<String, RequestBody> map = new HashMap<String, RequestBody>();
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendCircleInfoReq(RequestBody.create(MediaType.parse("text/plain"), getResources().getString(R.string.versionIdentifiers)),
                    RequestBody.create(MediaType.parse("text/plain"), sendType),
                    RequestBody.create(MediaType.parse("text/plain"), userId),
                    RequestBody.create(MediaType.parse("text/plain"), username),
                    RequestBody.create(MediaType.parse("text/plain"), releaseContent),
                    RequestBody.create(MediaType.parse("text/plain"), releaseUrl),
                    RequestBody.create(MediaType.parse("text/plain"), linkTitle),
                    RequestBody.create(MediaType.parse("text/plain"), linkPhoto),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), ""),
                    RequestBody.create(MediaType.parse("text/plain"), "android"), map).compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("正在分享中...") ;
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog() ;
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog() ;
                            showToast("分享失败") ;
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    showToast("分享成功") ;
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("分享失败") ;
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("分享失败") ;
                                } else {
                                    showToast("分享失败") ;
                                }
                            } else {
                                showToast("分享失败") ;
                            }
                        }
                    });
        } else {
            showToast("网络异常了~请检查您的网络") ;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page start here and the page end in onPause must stay paired under the same page
        // name for the analytics to count each visit.
        MobclickAgent.onPageStart("资讯详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("资讯详情");
        MobclickAgent.onPause(this);
    }
}
