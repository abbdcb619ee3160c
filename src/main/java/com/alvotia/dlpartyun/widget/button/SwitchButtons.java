/*
 * Draws itself entirely in onDraw from the single isChoosed flag. A click flips the flag, redraws
 * and notifies the listener, while setCheck changes the flag without notifying.
 */
package com.alvotia.dlpartyun.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开/关，切换后通知监听器
 */
public class SwitchButtons extends View implements View.OnClickListener {

    private boolean isChoosed = false;
    private OnChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButtons(Context context) {
        this(context, null);
    }

    public SwitchButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag changes before the listener runs, so the listener sees the new state both as
        // its argument and from isChoosed().
        isChoosed = !isChoosed;
        invalidate();
        if (listener != null) {
            listener.OnChanged(isChoosed);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        // 开：红色轨道，滑块在右；关：灰色轨道，滑块在左
        paint.setColor(isChoosed ? 0xFFC8161E : 0xFFBDBDBD);
        // A corner radius of half the height turns the ends into semicircles, so a view wider than
        // tall is drawn as a pill.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb's centre sits half a height in from the chosen end, and its radius is 3 px
        // smaller, leaving a 3 px margin; for an 80×40 px view the thumb when on is at (60, 20)
        // with radius 17.
        canvas.drawCircle(isChoosed ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }

    /** 设置开关状态（不通知监听器） */
    public void setCheck(boolean isChecked) {
        isChoosed = isChecked;
        invalidate();
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }
}
