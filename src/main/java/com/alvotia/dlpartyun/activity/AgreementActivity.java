/*
 * Shows the user agreement under a top bar titled from a string resource and closes through the
 * base class when finishActivity is called.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;

/**
 * 用户协议（从注册页打开）
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        TextView public_topTv = (TextView) findViewById(R.id.public_topTv);
        public_topTv.setText(R.string.agreement_title);
    }

    /**
     * Takes a View so the layout can name it as a click handler; the view itself is not used.
     */
    public void finishActivity(View view) {
        finishactivity();
    }
}
