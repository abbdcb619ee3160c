/*
 * Fragment that shows the fixed text standard_class_describe in the shared fragment_standard_text
 * layout.
 */
package com.alvotia.dlpartyun.fragment.standard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseFragment;

/**
 * 积分说明的第一页：等级说明
 */
public class ClassDescripteFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain textview_standard_text, otherwise findViewById returns null and
        // setText throws a NullPointerException.
        View view = inflater.inflate(R.layout.fragment_standard_text, container, false);
        ((TextView) view.findViewById(R.id.textview_standard_text)).setText(R.string.standard_class_describe);
        return view;
    }
}
