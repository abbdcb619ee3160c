/*
 * Shows a course's teacher, release time and description, first from the hosting activity's intent
 * extras and then from each "com.std.wky.COURSEWARE" broadcast, which replaces the teacher and
 * time and supplies a courseware description. The first load and the receiver both end in setText,
 * so initView must bind the text views before any broadcast is handled. onActivityCreated
 * registers the receiver just before initView, and onDestroy unregisters it.
 */
package com.alvotia.dlpartyun.fragment.coursedetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

/**
 * 课程详情界面-详情Fragment
 */
public class CourseBriefFragment extends BaseFragment {

    private TextView tv_teacher, tv_describe, tv_releasetime;

    Bundle bundle = null;

    private String teacher = "";
    private String releasetime = "";
    private String courseDescribe = "";
    private String coursewareDescribe = "";
    private String customerName = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_detail_brief, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Extras can be null, in which case every field keeps its "" default. A missing key yields
        // null, which setText treats like an empty string through isNullOrEmpty.
        bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            teacher = bundle.getString("courseTeacher");
            releasetime = bundle.getString("courseTime");
            courseDescribe = bundle.getString("courseDescribe");
            customerName = bundle.getString("customerName");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.std.wky.COURSEWARE");
        getActivity().registerReceiver(myReceiver, filter);

        initView();
    }

    private void initView() {
        tv_teacher = (TextView) getView().findViewById(R.id.tv_teacher);
        tv_releasetime = (TextView) getView().findViewById(R.id.tv_releasetime);
        tv_describe = (TextView) getView().findViewById(R.id.tv_describe);

        setText();
    }

    /**
     * 赋值
     */
    private void setText() {
        // An empty teacher falls back to customerName, which after a broadcast is read from the
        // "settings" shared preferences.
        tv_teacher.setText(StringHelper.isNullOrEmpty(teacher) ? customerName : teacher);

        /**
         * 时间截取
         */
        if (!StringHelper.isNullOrEmpty(releasetime) && releasetime.length() >= 10) {
            tv_releasetime.setText(releasetime.substring(0, 10));
        }

        // The placeholder is written back into the field, so later broadcasts without a courseware
        // description show it too.
        if (StringHelper.isNullOrEmpty(courseDescribe)) {
            courseDescribe = "暂无简介";
        }

        // A non-empty courseware description takes priority. The course description shows again
        // only after a broadcast brings an empty one.
        tv_describe.setText(StringHelper.isNullOrEmpty(coursewareDescribe) ? courseDescribe : coursewareDescribe);
    }

    /**
     * Overwrites teacher, time and courseware description from the broadcast extras. Missing
     * extras become null and fall back as setText decides.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                teacher = intent.getStringExtra("coursewareTeacher");
                releasetime = intent.getStringExtra("coursewareTime");
                coursewareDescribe = intent.getStringExtra("coursewareDescribe");
                customerName = getStringSharePreferences("settings", "customerName");

                setText();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onActivityCreated.
        getActivity().unregisterReceiver(myReceiver);

    }
}
