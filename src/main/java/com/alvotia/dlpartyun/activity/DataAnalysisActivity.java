/*
 * Shows the data analysis screen with a fixed title and, on first creation only, places a line
 * chart fragment in its content frame.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.fragment.analysis.LineChartFragment;

/**
 * 数据分析
 */
public class DataAnalysisActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dataanalysis);
        initTopBar();
        // On recreation the fragment manager restores the chart fragment by itself, so adding one
        // here would stack a second copy.
        if (savedInstanceState != null) return;

        LineChartFragment lineChartFragment = LineChartFragment.newInstance("");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(R.id.content_frame, lineChartFragment);
        fragmentTransaction.show(lineChartFragment);
        fragmentTransaction.commit();

    }

    /**
     * 初始化顶部栏布局
     */
    private void initTopBar() {
        TextView topTitle = (TextView) findViewById(R.id.public_topTv);
        topTitle.setText("数据分析");
    }

    /**
     * 顶部返回监听事件
     *
     * @param view
     */
    public void finishActivity(View view) {
        finishactivity();
    }
}
