// Small replacement for com.cjj's MaterialRefreshLayout: a FrameLayout around one scrolling child.
// Pulling down at the top calls onRefresh; pulling up at the bottom calls onRefreshLoadMore when
// load-more is on (XML attribute isLoadMore="true"). A spinner shows until finishRefresh /
// finishRefreshLoadMore.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean busy;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    private View content;
    private final int triggerDistance;
    private float downY;
    private int pullDirection; // 1 = down (refresh), -1 = up (load more), 0 = none

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only isLoadMore is read, matched by its bare name in any namespace; the library's other
        // attributes, such as the wave and progress colours, have no effect here.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("isLoadMore".equals(attrs.getAttributeName(i))) {
                loadMore = attrs.getAttributeBooleanValue(i, false);
            }
        }
        triggerDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        headerProgress = addSpinner(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footerProgress = addSpinner(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addSpinner(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                start(1);
            }
        });
    }

    public void finishRefresh() {
        busy = false;
        headerProgress.setVisibility(GONE);
    }

    public void finishRefreshLoadMore() {
        busy = false;
        footerProgress.setVisibility(GONE);
    }

    private void start(int direction) {
        if (busy || listener == null) {
            return;
        }
        busy = true;
        (direction > 0 ? headerProgress : footerProgress).setVisibility(VISIBLE);
        if (direction > 0) {
            listener.onRefresh(this);
        } else {
            listener.onRefreshLoadMore(this);
        }
    }

    /** Half the finger's travel since the press; a pull starts past 8 px where the child cannot scroll. */
    private float pulled(MotionEvent ev) {
        float offset = (ev.getY() - downY) / 2;
        if (pullDirection == 0 && !busy && content != null) {
            if (offset > 4 && !content.canScrollVertically(-1)) {
                pullDirection = 1;
            } else if (offset < -4 && loadMore && !content.canScrollVertically(1)) {
                pullDirection = -1;
            }
        }
        return offset * pullDirection;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pulled(ev);
        }
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float offset = pulled(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection != 0) {
                    content.setTranslationY(Math.max(0, offset) * pullDirection);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = pullDirection;
                pullDirection = 0;
                if (content != null) {
                    content.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && direction != 0 && offset >= triggerDistance) {
                    start(direction);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
