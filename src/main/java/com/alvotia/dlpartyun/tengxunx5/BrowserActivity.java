/*
 * Reads its extras once in onCreate into fields that the share action, the copy action and the
 * back key then use. The top-right text is set and made clickable only when "copyType" is
 * non-empty, and otherwise keeps what the layout gives it. The back key steps through the page
 * history first and falls to BaseActivity's handling only on the first page.
 */
package com.alvotia.dlpartyun.tengxunx5;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

/**
 * The app's web screen: shows the page "httpUrl" under the title "linkTitle". With "copyType" the
 * top right offers that action on the link: "分享" shares it (with "linkPhoto"), any other value
 * copies it.
 */
public class BrowserActivity extends BaseActivity {

    private WebView webView;
    private String httpUrl;
    private String linkTitle;
    private String linkPhoto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        httpUrl = getIntent().getStringExtra("httpUrl");
        linkTitle = getIntent().getStringExtra("linkTitle");
        linkPhoto = getIntent().getStringExtra("linkPhoto");
        ((TextView) findViewById(R.id.public_topTv)).setText(linkTitle);
        final String copyType = getIntent().getStringExtra("copyType");
        TextView topRight = (TextView) findViewById(R.id.public_topTvRight);
        // With copyType empty or absent no listener is attached, so tapping the top right does
        // nothing.
        if (!StringHelper.isNullOrEmpty(copyType)) {
            topRight.setText(copyType);
            topRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compared with the exact label text, so any other label, whatever it says,
                    // copies the link.
                    if ("分享".equals(copyType)) {
                        share();
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip's label is the page title and its text is the URL.
                        clipboard.setPrimaryClip(ClipData.newPlainText(linkTitle, httpUrl));
                        showToast("链接已复制");
                    }
                }
            });
        }
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage lets pages use localStorage and sessionStorage, which are unavailable
        // without it.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // A plain WebChromeClient lets JavaScript dialogs and similar page requests be handled
        // instead of being dropped.
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(httpUrl);
    }

    /**
     * Sends the title, the link and, when given, the photo URL through ShareSDK's one-key share
     * panel; the shared text is the title itself.
     */
    private void share() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(linkTitle);
        oks.setTitleUrl(httpUrl);
        oks.setText(linkTitle);
        if (!StringHelper.isNullOrEmpty(linkPhoto)) {
            oks.setImageUrl(linkPhoto);
        }
        oks.setUrl(httpUrl);
        oks.show(this);
    }

    @Override
    protected boolean onBackKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays open while the page goes back.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackKeyDown(keyCode, event);
    }

    /**
     * Has the signature an android:onClick handler needs; it closes the screen directly, skipping
     * the page history.
     */
    public void finishActivity(View view) {
        finishactivity();
    }
}
