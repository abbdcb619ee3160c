/*
 * Hosts a single CircleFragment, created with the label "与我相关", inside R.id.content_frame, and
 * reports resume and pause to the analytics agent.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.fragment.courselearnpage.CircleFragment;

public class RelateToMeActivity extends BaseActivity {
    FragmentManager fragmentManager;
    CircleFragment relateToFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relate_to_me);
        fragmentManager = getSupportFragmentManager();
        initFragment();
    }

    private void initFragment() {
        // After recreation the fragment manager already holds the tagged fragment, so it is reused
        // instead of being added a second time.
        relateToFragment = (CircleFragment) fragmentManager.findFragmentByTag("relateToFragment");
        if (relateToFragment != null) {
            return;
        }
        relateToFragment = CircleFragment.newInstance("与我相关");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag set here is the one looked up above, which keeps the fragment to one instance.
        fragmentTransaction.add(R.id.content_frame, relateToFragment, "relateToFragment");
        fragmentTransaction.show(relateToFragment);
        fragmentTransaction.commit();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
