/*
 * Fragment whose whole view is a WebView loading the chart page at Constants.WEB_BASE_URL plus
 * "h5/h5_chartPoint.action", with JavaScript on.
 */
package com.alvotia.dlpartyun.fragment.analysis;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.widget.utils.Constants;

/**
 * 数据分析：图表页 h5/h5_chartPoint.action（首页菜单“数据分析”打开的同一页）
 */
public class LineChartFragment extends BaseFragment {

    public static LineChartFragment newInstance(String title) {
        LineChartFragment fragment = new LineChartFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the root of fragment_line_chart to be a WebView; any other root type
        // throws ClassCastException.
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_line_chart, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this view rather than in an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.WEB_BASE_URL + "h5/h5_chartPoint.action");
        return webView;
    }
}
