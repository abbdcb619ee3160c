/*
 * Lets the user post a web link, with optional text, to a circle feed. On create, the first
 * clipboard item's text becomes the candidate url. If it equals the last successfully posted link
 * stored in preferences, the URL input dialog opens; otherwise the link is parsed. Parsing runs on
 * a worker thread that fills linkTitle and linkPhoto, then posts a code to mHandler, which updates
 * the preview on the main thread and, on success, copies url into releaseUrl. The send button
 * encodes the typed text and uploads all fields through Retrofit. A "100" status stores releaseUrl
 * as the last posted link and closes the screen.
 */
package com.alvotia.dlpartyun.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.HttpURLParseUtil;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Also serves as the click listener for the URL dialog's confirm and cancel buttons and for the
 * visibility row.
 */
public class PostLinkMessageActivity extends BaseActivity implements View.OnClickListener {
    private EditText comment_content;
    //链接
    private View view_post_url;
    private ImageView im_post_url;
    private TextView tv_post_title;
    //加载
    private View view_task_nodata;
    private TextView tv_task_nodata;
    private ImageView im_task_nodata;
    //圈子可见
    private View layout_post_cansee;
    private TextView post_cansee_tv;
    private TextView textview_cansee;


    /**
     * Values for Message.what sent to mHandler; they only need to differ from each other and are
     * not the server's status strings.
     */
    private final int URL_EFFECTIVE = 200;
    private final int URL_INVALID = 401;
    private final int NETWORK_ERROR = 300;


    /**
     * Sent unchanged as the second text part of the send request.
     */
    private String sendType = "1";

    /**
     * releaseContent, releaseUrl, linkTitle and linkPhoto feed the send request; each is reset to
     * "" before sending when null or empty.
     */
    private String releaseContent = "";
    private String releaseUrl = "";
    private String linkTitle = "";
    private String linkPhoto = "";

    private String userId = "";
    private String userName = "";
    /**
     * Candidate link, taken from the clipboard in onCreate or from the dialog input; copied to
     * releaseUrl only after a successful parse.
     */
    private String url = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_link_msg);
        // Only the first clip item's text is read; a clip with no text leaves url as "".
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            if (item != null && item.getText() != null) {
                url = item.getText().toString();
            }
        }
        // The dialogs and views must exist before the check below, because both branches use
        // dialog_title, loginDialog or the placeholder views.
        initTopBar();
        initAlertDialog();
        initLoginDialog();
        initView();
        // Stops the same clipboard link from being posted twice: after posting a link, reopening
        // with it still copied asks for a new URL instead.
        String postlinkurl = getStringSharePreferences("longsettings", "postlinkurl");
        if (postlinkurl.equals(url)) {
            dialog_title.setText("输入链接");
            loginDialog.show();
            showNoData("点击可重新输入");
        } else {
            getMapUrl();
        }
    }


    private void initView() {
        comment_content = (EditText) findViewById(R.id.comment_content);
        view_post_url = findViewById(R.id.view_post_url);
        im_post_url = (ImageView) findViewById(R.id.im_post_url);
        tv_post_title = (TextView) findViewById(R.id.tv_post_title);
        // Tapping the preview opens the in-app browser with the parsed link data and the text
        // typed so far.
        view_post_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostLinkMessageActivity.this, BrowserActivity.class);
                intent.putExtra("copyType", "复制链接");
                intent.putExtra("httpUrl", releaseUrl);
                intent.putExtra("linkTitle", linkTitle);
                intent.putExtra("linkPhoto", linkPhoto);
                intent.putExtra("releaseContent", comment_content.getText().toString().trim());
                startActivity(intent);
            }
        });
        initAnimation();
        view_task_nodata = findViewById(R.id.view_task_nodata);
        tv_task_nodata = (TextView) findViewById(R.id.tv_task_nodata);
        im_task_nodata = (ImageView) findViewById(R.id.im_task_nodata);
        // Tapping the placeholder repeats the onCreate decision, so it retries a failed parse or
        // reopens the dialog for an already-posted link.
        view_task_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String postlinkurl = getStringSharePreferences("longsettings", "postlinkurl");
                if (postlinkurl.equals(url)) {
                    dialog_title.setText("输入链接");
                    loginDialog.show();
                    showNoData("点击可重新输入");
                } else {
                    getMapUrl();
                }
            }
        });
        layout_post_cansee = findViewById(R.id.layout_post_cansee);
        post_cansee_tv = (TextView) findViewById(R.id.post_cansee_tv);
        textview_cansee = (TextView) findViewById(R.id.textview_cansee);
        layout_post_cansee.setOnClickListener(this);
        // Hidden from the start, though onResume still updates its labels.
        layout_post_cansee.setVisibility(View.GONE);
    }

    Animation operatingAnim;

    /**
     * Rotation played on the placeholder icon while a link is parsed; the linear interpolator
     * keeps the speed constant.
     */
    private void initAnimation() {
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotating_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    /**
     * Hides the preview and shows the placeholder with a message; used for progress, network
     * errors and retry prompts.
     */
    private void showNoData(String msg) {
        view_task_nodata.setVisibility(View.VISIBLE);
        view_post_url.setVisibility(View.GONE);
        tv_task_nodata.setText(msg);
    }

    /**
     * Created during activity construction, so it handles messages on the main thread; this lets
     * the worker thread in getMapUrl report results that touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only this case sets releaseUrl, so a link whose parse failed is never sent as
                // the URL.
                case URL_EFFECTIVE:
                    view_post_url.setVisibility(View.VISIBLE);
                    view_task_nodata.setVisibility(View.GONE);
                    im_task_nodata.clearAnimation();
                    Constants.setHtmlImageUrl(PostLinkMessageActivity.this, im_post_url, linkPhoto);
                    tv_post_title.setText(linkTitle);
                    releaseUrl = url;
                    break;
                case NETWORK_ERROR:
                    im_task_nodata.clearAnimation();
                    showNoData("网络异常~请先检查下网络吧");
                    break;
                // Reopens the URL dialog with a retry title and leaves a tap-to-retry placeholder
                // behind it.
                case URL_INVALID:
                    im_task_nodata.clearAnimation();
                    dialog_title.setText("重新输入");
                    loginDialog.show();
                    showNoData("点击可重新输入");
                    break;
            }
        }
    };

    /**
     * Uses the current url. linkTitle and linkPhoto are written on the worker thread before the
     * message is sent, so the handler reads the new values.
     */
    private void getMapUrl() {
        if (isConnNet(this)) {
            showNoData("正在解析链接中...");
            im_task_nodata.startAnimation(operatingAnim);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception, including a null map that makes map.get throw, is caught
                        // below and reported as URL_INVALID.
                        Map<String, String> map = HttpURLParseUtil.fetchContentByURL(url);
                        linkTitle = map.get("title");
                        linkPhoto = map.get("imgUrl");
                        String code = map.get("code");
                        // Only the string "200" counts as success; a missing or different code
                        // shows the retry dialog.
                        if ("200".equals(code)) {
                            mHandler.sendEmptyMessage(URL_EFFECTIVE);
                        } else {
                            mHandler.sendEmptyMessage(URL_INVALID);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(URL_INVALID);
                    }
                }
            }).start();
        } else {
            // Offline: no thread is started, and the error message is queued straight to the
            // handler.
            mHandler.sendEmptyMessage(NETWORK_ERROR);
        }
    }

    @Override
    protected void initAlertDialog() {
        super.initAlertDialog();
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                finishactivity();
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing, so it takes effect once; the rest of onResume
        // still runs after finish().
        if (Constants.isHttpSendSuccess) {
            Constants.isHttpSendSuccess = false;
            this.finish();
        }
        userId = getStringSharePreferences("settings", "userid");
        userName = getStringSharePreferences("settings", "username");
        // Reloaded on every resume: an empty value shows the public label, anything else the
        // partial label.
        circleCansee = Constants.circleCanseeIds;
        if (StringHelper.isNullOrEmpty(circleCansee)) {
            textview_cansee.setSelected(false);
            post_cansee_tv.setText("公开");
        } else {
            textview_cansee.setSelected(true);
            post_cansee_tv.setText("部分");
        }

        // Analytics page tracking, paired with the calls in onPause.
        MobclickAgent.onPageStart("发圈子（链接）");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发圈子（链接）");
        MobclickAgent.onPause(this);
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.public_topTv)).setText("学习圈");
        TextView toptight = (TextView) findViewById(R.id.public_topTvRight);
        toptight.setText("发送");
        toptight.setVisibility(View.VISIBLE);
        toptight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulls become "" first. Only the typed text is URL-encoded, e.g. "a b" becomes
                // "a+b"; the title and photo URL are sent as they are.
                releaseContent = comment_content.getText().toString().trim();
                if (StringHelper.isNullOrEmpty(releaseContent))
                    releaseContent = "";
                if (StringHelper.isNullOrEmpty(releaseUrl))
                    releaseUrl = "";
                if (StringHelper.isNullOrEmpty(linkTitle))
                    linkTitle = "";
                if (StringHelper.isNullOrEmpty(linkPhoto))
                    linkPhoto = "";

                try {
                    releaseContent = URLEncoder.encode(releaseContent, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Encoding keeps empty text empty, so the post is refused only when there is
                // neither text nor a parsed link.
                if (StringHelper.isNullOrEmpty(releaseContent) && StringHelper.isNullOrEmpty(releaseUrl)) {
                    showToast("您没有什么要发的吗~写点什么吧");
                } else {
                    sendCircleInfoReq();
                }
            }
        });
    }

    /**
     * Builds twelve text/plain parts plus an empty part map. Java passes arguments by position, so
     * their order must match the parameter order of sendCircleInfoReq.
     */
    private void sendCircleInfoReq() {
        Map<String, RequestBody> partMap = new HashMap<>();
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService()
                    .sendCircleInfoReq(RequestBody.create(MediaType.parse("text/plain"), getResources().getString(R.string.versionIdentifiers)),
                            RequestBody.create(MediaType.parse("text/plain"), sendType),
                            RequestBody.create(MediaType.parse("text/plain"), userId),
                            RequestBody.create(MediaType.parse("text/plain"), userName),
                            RequestBody.create(MediaType.parse("text/plain"), releaseContent),
                            RequestBody.create(MediaType.parse("text/plain"), releaseUrl),
                            RequestBody.create(MediaType.parse("text/plain"), linkTitle),
                            RequestBody.create(MediaType.parse("text/plain"), linkPhoto),
                            RequestBody.create(MediaType.parse("text/plain"), circleCansee),
                            RequestBody.create(MediaType.parse("text/plain"), ""),
                            RequestBody.create(MediaType.parse("text/plain"), ""),
                            RequestBody.create(MediaType.parse("text/plain"), "android"), partMap)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("正在发送中...");
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            showToast("请求异常，稍后请重新加载");
                        }

                        @Override  //200:发送失败 100:发送成功
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                String code = jsonObject.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    showToast("发送成功", Toast.LENGTH_SHORT);
                                    Constants.isRefreshCircle = true;
                                    setStringSharedPreferences("longsettings", "postlinkurl", releaseUrl);
                                    finish();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("发送失败");
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("请求异常,请您稍后再试~");
                                } else {
                                    showToast("网络异常了~请检查您的网络");
                                }
                            } else {
                                showToast("数据异常，稍后请重新加载");
                            }
                        }
                    });
        } else {
            showToast("网络异常了~请检查您的网络");
        }
    }


    /**
     * Takes a View so it can be used as a click handler; it only asks for confirmation, and the
     * exit happens in the alert's confirm button.
     */
    public void finishActivity(View view) {
        showAlertDialog("是否确认退出本次编辑");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued from a parse so they are not handled after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected boolean onBackKeyDown(int keyCode, KeyEvent event) {
        boolean isonRepeat = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showAlertDialog("是否确认退出本次编辑");
            isonRepeat = true;
        } else {
            isonRepeat = super.onBackKeyDown(keyCode, event);
        }
        return isonRepeat;
    }

    /**
     * Reuses the alert dialog from the base class; only its message text changes.
     */
    private void showAlertDialog(String content) {
        dialog_dec.setText(content);
        alertDialog.show();
    }

    //-----------------------------------------------------------------------------------
    // 输入链接对话框
    LayoutInflater mInflater;
    View loginDialogView;
    Dialog loginDialog;
    TextView dialog_title;
    EditText dialog_url_content;

    /**
     * Built once and reused. It cannot be dismissed by the back key or an outside tap, so only its
     * two buttons close it, and its width is set to the full display width.
     */
    private void initLoginDialog() {
        mInflater = LayoutInflater.from(this);
        loginDialogView = mInflater.inflate(R.layout.dialog_link_post, null, false);
        dialog_title = (TextView) loginDialogView.findViewById(R.id.dialog_title);
        dialog_url_content = (EditText) loginDialogView.findViewById(R.id.dialog_url_content);
        Button dialogConfirm = (Button) loginDialogView.findViewById(R.id.btn_dialog_buy_confirm);
        dialogConfirm.setOnClickListener(this);
        Button dialogCancel = (Button) loginDialogView.findViewById(R.id.btn_dialog_buy_cancel);
        dialogCancel.setOnClickListener(this);
        loginDialog = new Dialog(PostLinkMessageActivity.this, R.style.dialog);
        loginDialog.setContentView(loginDialogView);
        loginDialog.setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = loginDialog.getWindow().getAttributes();
        params.width = display.getWidth();
        loginDialog.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_buy_cancel:
                loginDialog.dismiss();
                break;
            case R.id.btn_dialog_buy_confirm:
                url = dialog_url_content.getText().toString().trim();
                if (!StringHelper.isNullOrEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                if (StringHelper.isNullOrEmpty(url)) {
                    showToast("输入的链接不能不空哦");
                    return;
                }
                loginDialog.dismiss();
                getMapUrl();
                break;
        }
    }

    /**
     * Visibility ids refreshed from Constants in each onResume and sent as the ninth part; an
     * empty value is treated as public.
     */
    private String circleCansee = "";
}
