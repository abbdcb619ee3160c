/*
 * A plain ScrollView subclass: both constructors pass their arguments to ScrollView, and no
 * behaviour is overridden.
 */
package com.alvotia.dlpartyun.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The branch page's scroll view.
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form.
     */
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
