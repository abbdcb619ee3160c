/*
 * Hosts a web page about a study plan in a WebView and lets that page call back into the app
 * through a JavaScript bridge, to open a course, start a test, share content or view a photo.
 * Navigation to the page's own host stays inside the WebView, and links to other hosts are handed
 * to other apps. Page events, bridge calls and network results all post numeric messages to one
 * Handler, which updates the progress view, the reload layout, the loading dialog and toasts. Test
 * papers come from a shared cache in Constants; when the cache has no matching paper, the list is
 * fetched and the test opens once it arrives. The page reloads after a finish broadcast, and also
 * on resume when shared refresh flags are set.
 */
package com.alvotia.dlpartyun.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.TestPager;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class PlanWebActivity extends BaseActivity {

    /**
     * Created in initWebView, so the receiver, the refresh button and the back key all assume
     * onCreate has already run.
     */
    WebView webView;
    /**
     * Copied from circleHttpUrl. It is the page that every reload returns to, and its host decides
     * which links stay inside the WebView.
     */
    String newsUrl = "";
    /**
     * Intent extras kept after onCreate. The courseware bridge call later reads planId and
     * planDescribe from it.
     */
    Bundle bundle = null;
    /**
     * Used only as a parser. Its toParse turns the paper-list response into TestPager objects.
     */
    TestPager testPager = new TestPager();
    /**
     * Latest fetched paper list. On success the handler assigns this same list to
     * Constants.allTestPagers.
     */
    List<TestPager> allTestPagers = new ArrayList<>();
    TextView rightText;
    String circleHttpUrl;
    String linkTitle;
    String defaultClientID;
    /**
     * Plan and paper ids from the last userExam call. They are kept so the test can still open
     * after an asynchronous paper-list fetch.
     */
    String curPlanID = "";
    String curPaperId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_web);

        // Without extras, circleHttpUrl and linkTitle stay null, and the WebView is then asked to
        // load a null URL.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            circleHttpUrl = bundle.getString("httpUrl");
            linkTitle = bundle.getString("linkTitle");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.std.subtask.finish");
        // Unregistered in onDestroy. The two calls must stay paired, or the receiver leaks or
        // unregistering throws.
        registerReceiver(taskReceiver, filter);

        // Sent as typeId in the paper-list request. An empty or missing stored customer id falls
        // back to the string resource.
        defaultClientID = getStringSharePreferences("settings", "customerId");
        if (StringHelper.isNullOrEmpty(defaultClientID)) {
            defaultClientID = getResources().getString(R.string.versionIdentifiers);
        }

        // Order matters: initTopBar sets rightText, which the handler touches after the page
        // loads, and the WebView setup comes last because it starts loading right away.
        initTopBar();
        initReloadView();
        initWebView();

    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView_app);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenDensity = dm.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Only low, medium and high densities are mapped. Any other value, for example a
        // densityDpi of 320, matches no case and keeps the MEDIUM default.
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        webView.getSettings().setDefaultZoom(zoomDensity);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        newsUrl = circleHttpUrl;
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Exposes JSInterface to page scripts as window.jsObj. Its annotated methods run on a
        // WebView background thread, not the UI thread.
        webView.addJavascriptInterface(new JSInterface(), "jsObj");

        webView.loadUrl(newsUrl);


        // Message 0 shows the progress view. It is hidden again by message 1 from onPageFinished.
        handler.sendEmptyMessage(0);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link stays in the WebView only when its host equals newsUrl's host, ignoring
                // case. Other hosts, and URLs with no host, go to an ACTION_VIEW intent, and a
                // missing handler app is only logged.
                String host = Uri.parse(url).getHost();
                if (host != null && newsUrl != null && host.equalsIgnoreCase(Uri.parse(newsUrl).getHost())) {
                    webView.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true tells the WebView that every URL was handled here, so it never
                // does its own default navigation.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                System.out.println("error = " + description);
                // Message 2 hides the refresh text and shows the reload layout with an error
                // message. Tapping it ends in onReloadClick.
                handler.sendEmptyMessage(2);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // 设置setWebChromeClient对象，屏蔽网页的弹框
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Confirming at once lets the page script continue without showing a dialog.
                result.confirm();
                return true;
            }


            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Confirm and prompt are always cancelled, so page scripts see these dialogs as
                // refused.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });
    }

    /**
     * Checks the cache shared in Constants, not this activity's own list. Matching is exact,
     * case-sensitive equality on the paper id.
     */
    private boolean hasPaper(String paperId) {
        for (int i = 0; i < Constants.allTestPagers.size(); i++) {
            if (Constants.allTestPagers.get(i).getPaperId().equals(paperId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the shared cache and starts a test screen for each paper whose id matches. If nothing
     * matches, nothing happens.
     */
    private void jumpTest(String planID, String paperId) {
        //学习计划处测验考试
        for (int i = 0; i < Constants.allTestPagers.size(); i++) {
            if (Constants.allTestPagers.get(i).getPaperId().equals(paperId)) {
                TestPager testpager = Constants.allTestPagers.get(i);
                //考试界面
                Intent intent = new Intent(PlanWebActivity.this, SimulationMainActivity.class);
                intent.setFlags(2);
                intent.putExtra("flag", 2);
                intent.putExtra("testpager_id", testpager.getPaperId());
                intent.putExtra("client_id", getStringSharePreferences("settings", "customerId"));
                intent.putExtra("questionNumber", testpager.getQuestionNumber());
                intent.putExtra("completeTime", testpager.getCompleteTime());
                intent.putExtra("paperName", testpager.getPaperName());
                intent.putExtra("standardScore", testpager.getStandardScore());
                intent.putExtra("qualifiedScore", testpager.getQualifiedScore());
                intent.putExtra("paperDescribe", testpager.getPaperDescribe());
                // finish_standard is filled with the same qualifying score as qualifiedScore.
                intent.putExtra("finish_standard", testpager.getQualifiedScore());
                //计划ID
                intent.putExtra("planId", planID);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        webView.loadUrl(newsUrl);
        handler.sendEmptyMessage(0);
    }

    /**
     * Created with no Looper argument while the activity's fields are initialised, so it runs
     * messages on the main thread. This lets bridge and network callbacks change views safely.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    progressView.setVisibility(View.GONE);
                    rightText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rightText.setVisibility(View.GONE);
                    reloadLayout.setVisibility(View.VISIBLE);
                    reloadText.setText("加载错误，点击可重新加载");
                    break;
                // Message 5 is sent from the paper-list subscriber's onStart.
                case 5:
                    showLoadingDialog("正在加载题库中...");
                    break;
                case Constants.REQUEST_SUCCESS:
                    //试卷列表已加载
                    dismissLoadingDialog();
                    // The cache is replaced only by a non-empty list. The test then opens with the
                    // ids stored by userExam.
                    if (allTestPagers != null && allTestPagers.size() > 0) {
                        Constants.allTestPagers = allTestPagers;
                        jumpTest(curPlanID, curPaperId);
                    } else {
                        showToast("~找不到试卷了~请稍后重试~");
                    }
                    break;
                case Constants.REQUEST_FAILED:
                    dismissLoadingDialog();
                    showToast("~找不到试卷了~请稍后重试~");
                    break;
                case Constants.REQUEST_EXCEPTION:
                    dismissLoadingDialog();
                    showToast("~找不到试卷了~请稍后重试~");
                    break;
                case Constants.NETWORK_ERROR:
                    dismissLoadingDialog();
                    showToast("~网络不是很好~请检查网络~");
                    break;
            }
        }
    };
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Constants.isRefreshTask = true;
                webView.loadUrl(newsUrl);
            }
        }
    };

    private void initTopBar() {
        TextView topTitle = (TextView) findViewById(R.id.public_topTv);
        topTitle.setText(linkTitle);
        rightText = (TextView) findViewById(R.id.public_topTvRight);
        rightText.setText("刷新");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads newsUrl, not the current page. Any in-page navigation is dropped, and
                // the WebView history grows by one entry.
                webView.loadUrl(newsUrl);
            }
        });
    }

    // 返回
    public void finishActivity(View view) {
        // 清空当前页面
        webView.loadData("", "text/html; charset=UTF-8", null);
        // Blanks the WebView before closing, so the page's content is no longer shown while the
        // activity finishes.
        finishactivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are set elsewhere and cleared here after one reload, so each one causes a
        // single refresh. isRefreshCircle also raises isRefreshTask for other screens.
        if (Constants.isRefreshCircle) {
            Constants.isRefreshTask = true;
            Constants.isRefreshCircle = false;
            webView.loadUrl(newsUrl);
        }
        if (Constants.isFinishSubtask) {
            webView.loadUrl(newsUrl);
            Constants.isFinishSubtask = false;
        }
        // The page name passed here must match the one in onPause, so the analytics agent can pair
        // the start and end of this screen.
        MobclickAgent.onPageStart("学习计划详情"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("学习计划详情"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(taskReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only at the first page does it blank the view and
        // finish with a slide animation. Returning true consumes the key in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                webView.loadData("", "text/html; charset=UTF-8", null);
                finish();
                overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //JS调用Java的接口
    public class JSInterface {

        @JavascriptInterface
        public void courseware(String subplanStandard, String coursewareId, String coursePhoto) {
            // Runs before the local bundle below is declared, so these two reads use the
            // activity's intent-extras field. The outer planId is then sent as both courseId and
            // planId.
            String planId = bundle.getString("planId");
            String planDescribe = bundle.getString("planDescribe");

            Bundle bundle = new Bundle();
            bundle.putString("task_standard", subplanStandard);
            bundle.putString("courseId", planId);
            bundle.putString("planId", planId);
            bundle.putString("courseName", linkTitle);
            bundle.putString("courseDescribe", planDescribe);
            bundle.putString("coursewareId", coursewareId);
            bundle.putString("coursePhoto", coursePhoto);
            // The remaining values are copied from the settings preferences, so the course screen
            // gets the current user and customer context.
            bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
            bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
            bundle.putString("userId", getStringSharePreferences("settings", "userid"));
            bundle.putString("userName", getStringSharePreferences("settings", "username"));
            bundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
            bundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
            bundle.putString("secrect", getStringSharePreferences("settings", "secrect"));
            openActivity(CourseDetailActivity.class, bundle);
        }

        @JavascriptInterface
        public void userExam(String planID, String paperId) {
            // Saved first so the handler can finish the jump after an asynchronous fetch. If the
            // paper is already cached, the test opens at once and no request is sent.
            curPlanID = planID;
            curPaperId = paperId;
            if (hasPaper(paperId)) {
                jumpTest(planID, paperId);
            } else {
                sendGetPaperListReq();
            }
        }

        /**
         * shareInfo：分享信息(String)
         */
        @JavascriptInterface
        public void sharePlanCourseware(String shareInfo) {

            Bundle bundle = new Bundle();
            // Each share call opens the same posting screen. A different sendType tells them
            // apart: 2 here, 3 for a plan, 4 for friends.
            bundle.putString("sendType", "2");
            bundle.putString("shareInfo", shareInfo);
            openActivity(PostMessageActivity.class, bundle);
        }

        /**
         * 分享计划
         *
         * @param planId(String) 分享学习计划
         */
        @JavascriptInterface
        public void sharePlanLearning(String planId) {
            Bundle bundle = new Bundle();
            bundle.putString("sendType", "3");
            bundle.putString("planId", planId);
            openActivity(PostMessageActivity.class, bundle);
        }

        /**
         * 分享到朋友圈
         *
         * @param planId(String)    计划ID
         * @param sharePhoto(String) 分享截图图片路径
         */
        @JavascriptInterface
        public void shareFriends(String planId, String sharePhoto) {
            Bundle bundle = new Bundle();
            bundle.putString("sendType", "4");
            bundle.putString("planId", planId);
            bundle.putString("sharePhoto", sharePhoto);
            openActivity(PostMessageActivity.class, bundle);
        }

        /**
         * 查看图片
         */
        @JavascriptInterface
        public void lookPhoto(String sharePhoto) {
            // The pager gets one-item lists, with the same path as thumbnail and full image and a
            // fixed caption, and opens at position 0.
            ArrayList<String> imageSmalls = new ArrayList<>();
            ArrayList<String> imageBigs = new ArrayList<>();
            ArrayList<String> imageDecs = new ArrayList<>();
            Intent intent = new Intent(PlanWebActivity.this, PhotoImagePagerActivity.class);
            imageSmalls.add(sharePhoto);
            imageBigs.add(sharePhoto);
            imageDecs.add("我的证书");
            intent.putStringArrayListExtra("imageSmall", imageSmalls);
            intent.putStringArrayListExtra("imageBig", imageBigs);
            intent.putStringArrayListExtra("imageDec", imageDecs);
            intent.putExtra("position", 0);
            startActivity(intent);
        }

    }

    private void sendGetPaperListReq() {
        // With no connection, nothing is requested and the network-error toast is shown through
        // the handler.
        if (isConnNet(this)) {

            // The request body comes from initParams("0", defaultClientID, "android"), which gives
            // a JSON string like {"type":"0","typeId":<client id>,"mobileType":"android"}.
            RetrofitManager.getInstance().getPublicApiService().sendGetPaperList(initParams("0", defaultClientID, "android"))
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            handler.sendEmptyMessage(5);
                        }

                        @Override
                        public void onCompleted() {
                            // Dismisses the dialog on normal completion. The result messages also
                            // dismiss it, so this may run twice without harm to the flow.
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            handler.sendEmptyMessage(Constants.NETWORK_ERROR);
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                // Status "100" parses the list and posts REQUEST_SUCCESS. "200"
                                // posts REQUEST_FAILED, "-100" posts REQUEST_EXCEPTION, and any
                                // other or empty status posts NETWORK_ERROR. A null response posts
                                // REQUEST_EXCEPTION.
                                String code = result.optString("status");
                                if ((!StringHelper.isNullOrEmpty(code)) && code.equals("100")) {
                                    allTestPagers = testPager.toParse(result);
                                    handler.sendEmptyMessage(Constants.REQUEST_SUCCESS);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    handler.sendEmptyMessage(Constants.REQUEST_FAILED);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    handler.sendEmptyMessage(Constants.REQUEST_EXCEPTION);
                                } else {
                                    handler.sendEmptyMessage(Constants.NETWORK_ERROR);
                                }
                            } else {
                                handler.sendEmptyMessage(Constants.REQUEST_EXCEPTION);
                            }
                        }
                    });
        } else {
            handler.sendEmptyMessage(Constants.NETWORK_ERROR);
        }
    }

    /**
     * Builds the paper-list request body. If a put fails, the error is logged and the JSON holding
     * the keys added so far is still returned.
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
