/*
 * An ImageView that adds nothing of its own; its two constructors let it be built in code or
 * inflated from a layout with attributes.
 */
package com.alvotia.dlpartyun.widget.powerimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 课程封面图（视频区域无视频时显示）；只用到ImageView本身的功能。
 */
public class PowerImageView extends ImageView {

    public PowerImageView(Context context) {
        super(context);
    }

    public PowerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
