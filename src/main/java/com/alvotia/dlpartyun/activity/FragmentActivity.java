package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.fragment.publicfragment.BindingPhoneFragment;
import com.alvotia.dlpartyun.fragment.publicfragment.CardLoginFragment;
import com.alvotia.dlpartyun.fragment.publicfragment.LearningProjectFragment;

/**
 * Hosts one fragment, chosen by the int extra "title", a string id: the ID-card login (and the
 * phone binding that may follow it) or the topic columns of "newsCateId".
 */
public class FragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            int title = extras == null ? 0 : extras.getInt("title");
            Fragment fragment = null;
            if (title == R.string.card_login) {
                fragment = CardLoginFragment.newInstance(getString(title));
            } else if (title == R.string.menu_mid_data) {
                fragment = LearningProjectFragment.newInstance(getString(title), extras.getString("newsCateId", ""));
            }
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }
    }

    /** Replaces the shown fragment with the phone binding; args carry userLoginInfo and secrect. */
    public void switchBingingFragment(String tag, Bundle args) {
        BindingPhoneFragment fragment = BindingPhoneFragment.newInstance(getString(R.string.binding_phone));
        fragment.getArguments().putAll(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }

    public void finishActivity(View view) {
        finishactivity();
    }
}
