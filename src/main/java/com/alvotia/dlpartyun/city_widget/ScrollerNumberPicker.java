/*
 * Shows a list of strings in Android's NumberPicker by mapping indexes 0..size-1 onto displayed
 * values. setData copies the list, and getSelectedText reads the current value as an index into
 * that copy. The listener hears selecting on every value change, and endSelect when scrolling
 * comes to rest or setDefault is called.
 */
package com.alvotia.dlpartyun.city_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * 滚动选择一列文字；滚动中和停下时通知监听器
 */
public class ScrollerNumberPicker extends NumberPicker {

    private ArrayList<String> dataList = new ArrayList<String>();
    private OnSelectListener onSelectListener;

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value can't be typed in.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onSelectListener != null) {
                    onSelectListener.selecting(newVal, getSelectedText());
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && onSelectListener != null) {
                    onSelectListener.endSelect(getValue(), getSelectedText());
                }
            }
        });
    }

    public void setData(ArrayList<String> data) {
        // 先置空显示值，避免新旧列表长度不一致
        setDisplayedValues(null);
        // The list is copied, so later changes to the caller's list don't reach the picker.
        dataList = new ArrayList<String>(data);
        setMinValue(0);
        // An empty list still gives the range 0..0, so the picker keeps the single value 0 and
        // getSelectedText answers "".
        setMaxValue(Math.max(0, dataList.size() - 1));
        setDisplayedValues(dataList.isEmpty() ? null : dataList.toArray(new String[0]));
    }

    public void setDefault(int index) {
        setValue(index);
        // The guard skips the callback when index is past the list, for example index 0 on an
        // empty list.
        if (onSelectListener != null && index < dataList.size()) {
            onSelectListener.endSelect(index, getSelectedText());
        }
    }

    public int getListSize() {
        return dataList.size();
    }

    public String getSelectedText() {
        // Answers "" whenever the value lies past the list, which keeps an empty list from
        // throwing.
        return getValue() < dataList.size() ? dataList.get(getValue()) : "";
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
