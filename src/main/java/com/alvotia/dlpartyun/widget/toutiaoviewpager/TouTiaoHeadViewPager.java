/*
 * ViewPager that decides, for each gesture, whether its parent may take over touch events. On
 * ACTION_DOWN it stops the parent from intercepting. On later moves it compares total horizontal
 * and vertical travel, and lets the parent intercept again for vertical drags or for swipes past
 * the first or last page. Every event is still passed on to ViewPager afterwards.
 */
package com.alvotia.dlpartyun.widget.toutiaoviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 头条效果viewpager widget
 *
 */
public class TouTiaoHeadViewPager extends ViewPager {

    private float xDistance, yDistance;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Holds 1 while the gesture is still being judged and 0 once an edge swipe has released the
     * parent, which stops further checks until the next ACTION_DOWN.
     */
    private int abc = 1;


    public TouTiaoHeadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float curMotionX = ev.getX();
        float curMotionY = ev.getY();

        switch (ev.getAction() + 0) {
            case MotionEvent.ACTION_DOWN:

                xDistance = yDistance = 0f;
                getParent().requestDisallowInterceptTouchEvent(true);
                abc = 1;
                mLastMotionX = curMotionX;
                mLastMotionY = curMotionY;
                break;
            case MotionEvent.ACTION_MOVE:

                //左右滑动
                if(abc == 1) {
                    // mLastMotionX/Y are set only on ACTION_DOWN, so each move adds its whole
                    // offset from the down point. For example, down at (100,50) and a move to
                    // (110,51) give xDistance 10 against yDistance 1; 10 beats 1 + 5, so on page 0
                    // the parent may intercept.
                    final float xDiff = Math.abs(curMotionX - mLastMotionX);
                    xDistance += xDiff;
                    final float yDiff = Math.abs(curMotionY - mLastMotionY);
                    yDistance += yDiff;
                    if (xDistance > yDistance + 5) {
                        if (curMotionX - mLastMotionX > 2 && getCurrentItem() == 0) {
                            abc = 0;
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }

                        if (curMotionX - mLastMotionX < -2 && getCurrentItem() == getAdapter().getCount() - 1) {
                            abc = 0;
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else if (yDistance > xDistance + 5) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }



                }

                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return super.dispatchTouchEvent(ev);


    }

}
