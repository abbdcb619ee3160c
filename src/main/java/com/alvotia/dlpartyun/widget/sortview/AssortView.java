/*
 * A vertical letter index drawn as 27 equal slots, A to Z then "#", each letter centred in its
 * slot. Touch input is turned into a slot index by the finger's share of the view height. A
 * registered OnTouchAssortListener hears each new letter while the finger is down, and hears
 * onTouchAssortUP once the touch ends or is cancelled. selectIndex is the state shared between
 * touches; it suppresses repeat reports of the same letter.
 */
package com.alvotia.dlpartyun.widget.sortview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside a grouped list: A–Z and "#" from top to bottom. Touching or sliding
 * over it reports the letter under the finger (once per change); lifting the finger reports the
 * end of the touch.
 */
public class AssortView extends View {

    public interface OnTouchAssortListener {
        void onTouchAssortListener(String letter);

        void onTouchAssortUP();
    }

    /**
     * The order here is the top-to-bottom drawing order and the order that maps touch positions to
     * letters.
     */
    private static final String[] ASSORT = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectIndex = -1;
    private OnTouchAssortListener onTouch;

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the letters follow the user's font-size setting; at scaledDensity 2
        // the size is 24 px.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
        this.onTouch = onTouch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets height/27 pixels. The baseline slot*i + (slot+textSize)/2 puts the text
        // roughly in the middle of its slot. With height 540 and text size 24, the slot is 20 and
        // the "A" baseline is at 22.
        float slot = getHeight() / (float) ASSORT.length;
        for (int i = 0; i < ASSORT.length; i++) {
            canvas.drawText(ASSORT[i], getWidth() / 2f, slot * i + (slot + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The index is the finger's fraction of the height times 27; with height 540, y=100 gives
        // 5, which is "F". The clamp maps a finger above or below the view to "A" or "#", so
        // ASSORT[index] cannot go out of range.
        int index = (int) (event.getY() / getHeight() * ASSORT.length);
        index = Math.max(0, Math.min(ASSORT.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#33000000"));
                // The listener fires only when the finger enters a new slot, not on every move
                // event inside the same slot.
                if (index != selectIndex) {
                    selectIndex = index;
                    if (onTouch != null) {
                        onTouch.onTouchAssortListener(ASSORT[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Resetting to -1 makes the next touch report its letter even when it is the same
                // letter as before.
                selectIndex = -1;
                if (onTouch != null) {
                    onTouch.onTouchAssortUP();
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what keeps the move and up events coming
        // to this view.
        return true;
    }
}
