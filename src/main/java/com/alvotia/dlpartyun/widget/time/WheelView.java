/*
 * A vertical picker that draws the adapter's items around a selected middle item and changes that
 * item as the user drags. currentItem is the selection. scrollingOffset is the part of a drag not
 * yet turned into item steps; it shifts the drawn text until the finger lifts. Selection changes
 * from code or drag go through setCurrentItem, which notifies the changing listeners. Touch start
 * and end notify the scrolling listeners. Drawing and measuring both derive from textSize(), which
 * uses TEXT_SIZE when it is positive.
 */
package com.alvotia.dlpartyun.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮视图：显示适配器的若干项，上下拖动选择中间一项
 */
public class WheelView extends View {
	/** 文字大小（像素），0 时按屏幕密度取默认值 */
	public int TEXT_SIZE = 0;
	/**
	 * Five rows are visible, the selected one in the middle; onMeasure sizes the height to exactly
	 * five item heights.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	private float scrollingOffset;
	private float lastTouchY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter can change the longest item, so the view is measured again as well as
		// redrawn.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * With no adapter or no items the call does nothing. Out-of-range indexes are clamped on a
	 * plain wheel and wrapped on a cyclic one, so -1 with 12 items becomes 11 and 12 becomes 0.
	 * Listeners are called only when the item really changes, and they get the old and new index.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				index = Math.max(0, Math.min(count - 1, index));
			} else {
				index = ((index % count) + count) % count;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int textSize() {
		// Without TEXT_SIZE, the size is 18 density-independent pixels, which is 36 px at density
		// 2. Each item row is twice the text size.
		return TEXT_SIZE > 0 ? TEXT_SIZE : (int) (18 * getResources().getDisplayMetrics().density);
	}

	private int itemHeight() {
		return textSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width allows for the longest number, the label and two extra characters. The year
		// wheel (4 digits plus "年") gets 7 text sizes; with no adapter, 2 characters are assumed.
		int length = adapter == null ? 2 : adapter.getMaximumLength() + (label == null ? 0 : label.length());
		int width = resolveSize(textSize() * (length + 2), widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextSize(textSize());
		paint.setColor(0xFFDDDDDD);
		// The two lines mark the band of the selected item, half an item height above and below
		// the centre.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		int count = adapter.getItemsCount();
		// i runs from -3 to 3, one row beyond each visible edge, so rows already sliding in during
		// a drag are drawn. Rows past the ends are skipped unless the wheel is cyclic, in which
		// case indexes wrap.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text = text + label;
			}
			// 中间（选中）项深色，其余浅灰
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF9E9E9E);
			// Rows are spaced one item height apart from the centre and shifted by the drag
			// offset. Subtracting half of ascent plus descent centres the text on its row rather
			// than standing it on the row line.
			float y = centerY + i * itemHeight + scrollingOffset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int itemHeight = itemHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
				// Stops a scrolling parent from taking over the gesture while the wheel is
				// dragged. Returning true on down is what delivers the following move events.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollingOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				// 拖过半项时切换到相邻项
				while (scrollingOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
					scrollingOffset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				// This is the mirror case: dragging up past half an item selects the next item,
				// stopping at the last item unless the wheel is cyclic.
				while (scrollingOffset < -itemHeight / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
					scrollingOffset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release the partial offset is dropped, so the selected item snaps back to the
				// centre.
				scrollingOffset = 0;
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
