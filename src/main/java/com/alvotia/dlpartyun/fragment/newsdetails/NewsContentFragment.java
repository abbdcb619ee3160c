/*
 * Shows a news item's page in a WebView, loading the "newsUrl" argument that newInstance stores.
 * goBack lets the host step back through the page history and close the screen only once no
 * history is left.
 */
package com.alvotia.dlpartyun.fragment.newsdetails;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.base.BaseFragment;

/**
 * The body of a news item: its page "newsUrl" in a WebView.
 */
public class NewsContentFragment extends BaseFragment {

    private WebView webView;

    public static NewsContentFragment newInstance(String newsId, String newsUrl) {
        NewsContentFragment fragment = new NewsContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        bundle.putString("newsUrl", newsUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_news_content, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // getArguments is non-null only when the fragment was made through newInstance; "newsId"
        // is stored there too, but this class reads only "newsUrl".
        webView.loadUrl(getArguments().getString("newsUrl"));
        return webView;
    }

    /** Goes back in the page's history; from its first page it closes the screen. */
    public void goBack() {
        // webView stays null until onCreateView has run, and then back goes straight to closing;
        // closing happens only when mContent is a BaseActivity, otherwise the call does nothing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (mContent instanceof BaseActivity) {
            ((BaseActivity) mContent).finishactivity();
        }
    }
}
