package com.alvotia.dlpartyun.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A keyword cloud (the search history): keywords are fed with feedKeyword, then go2Show lays them
 * out as TextViews, one per row at a random horizontal place, with an animation in
 * (ANIMATION_IN, they grow from nothing) or from the side (ANIMATION_OUT). rubKeywords forgets
 * the fed keywords so a new set can be fed.
 */
public class KeywordsFlow extends FrameLayout {

    public static final int ANIMATION_IN = 1;
    public static final int ANIMATION_OUT = 2;
    public static final int MAX = 20;

    private static final int[] COLORS = {0xFFC8161E, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, Color.DKGRAY};

    private final List<String> keywords = new ArrayList<>();
    private final Random random = new Random();
    private long duration = 800L;
    private OnClickListener itemClickListener;

    public KeywordsFlow(Context context) {
        super(context);
    }

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Each keyword's TextView gets this listener. */
    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    /** Adds a keyword to the next show; empty ones and those past MAX are left out. */
    public boolean feedKeyword(String keyword) {
        if (keyword == null || keyword.trim().length() == 0 || keywords.size() >= MAX) {
            return false;
        }
        keywords.add(keyword);
        return true;
    }

    public void rubKeywords() {
        keywords.clear();
    }

    /** Replaces the shown keywords with the fed ones. */
    public void go2Show(int animType) {
        removeAllViews();
        for (int i = 0; i < keywords.size(); i++) {
            TextView text = new TextView(getContext());
            text.setText(keywords.get(i));
            text.setTextColor(COLORS[random.nextInt(COLORS.length)]);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(7));
            text.setPadding(8, 8, 8, 8);
            text.setTag(new float[]{random.nextFloat(), (i + 0.5f) / keywords.size()});
            text.setOnClickListener(itemClickListener);
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            text.startAnimation(animation(animType));
        }
    }

    private Animation animation(int animType) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        if (animType == ANIMATION_OUT) {
            set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, random.nextBoolean() ? -1f : 1f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
        } else {
            set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        }
        set.setDuration(duration);
        return set;
    }

    /** Places each keyword by its (x, row) fractions of the free space. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float[] place = (float[]) child.getTag();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int x = (int) (Math.max(0, width - childWidth) * place[0]);
            int y = Math.max(0, Math.min(height - childHeight, (int) (height * place[1]) - childHeight / 2));
            child.layout(x, y, x + childWidth, y + childHeight);
        }
    }
}
