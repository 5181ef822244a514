package com.fenvetia.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.dodola.rocoo.Hack;
import com.fenvetia.support.picker.PickerItem;

import java.util.ArrayList;

/**
 * A vertical picker wheel. It shows VISIBLE_ITEMS rows with the selected one in the middle; the
 * user drags or flings it, and it always comes to rest on a row. A PickerItem shows its name, any
 * other item its toString().
 *
 * While the middle row changes during a drag or fling the listener hears onSelecting; once the
 * wheel rests on a new row it hears onSelected. setData and setDefault tell the listener nothing.
 */
public class WheelView<T> extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final ArrayList<T> data = new ArrayList<>();
    private OnSelectListener<T> listener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;

    /**
     * Scroll position in pixels: row i is in the middle when scrollOffset == i * itemHeight.
     */
    private float scrollOffset;
    private int selectingIndex;
    private int selectedIndex;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        itemHeight = textSize * 2.5f;
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public void setOnSelectListener(OnSelectListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rows and shows the first one in the middle.
     */
    public void setData(ArrayList<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        scroller.forceFinished(true);
        setIndex(0);
    }

    /**
     * Shows row index in the middle, e.g. after setData. An index outside the rows is ignored.
     */
    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            scroller.forceFinished(true);
            setIndex(index);
        }
    }

    private void setIndex(int index) {
        selectingIndex = index;
        selectedIndex = index;
        scrollOffset = index * itemHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Lines above and below the middle row mark the selection.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + i * itemHeight - scrollOffset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Rows fade and darken less the closer they are to the middle.
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            textPaint.setColor(i == selectingIndex ? 0xFF333333 : 0xFF999999);
            textPaint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            canvas.drawText(getText(data.get(i)), centerX, y + baseline, textPaint);
        }
    }

    private String getText(T item) {
        if (item instanceof PickerItem) {
            String name = ((PickerItem) item).getName();
            return name == null ? "" : name;
        }
        return String.valueOf(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo(scrollOffset + lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, (int) scrollOffset, 0, -velocity, 0, 0, 0, (int) maxOffset());
                    invalidate();
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            if (scroller.isFinished()) {
                settle();
            } else {
                invalidate();
            }
        }
    }

    private float maxOffset() {
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    /**
     * Moves the wheel to offset (kept within the rows) and reports a new middle row.
     */
    private void scrollTo(float offset) {
        scrollOffset = Math.max(0, Math.min(maxOffset(), offset));
        int index = Math.round(scrollOffset / itemHeight);
        if (index != selectingIndex) {
            selectingIndex = index;
            if (listener != null) {
                listener.onSelecting(index, data.get(index));
            }
        }
        invalidate();
    }

    /**
     * Snaps to the row nearest the middle; once there, a changed selection is reported.
     */
    private void settle() {
        int index = Math.round(scrollOffset / itemHeight);
        float target = index * itemHeight;
        if (Math.abs(target - scrollOffset) >= 1) {
            scroller.startScroll(0, (int) scrollOffset, 0, (int) (target - scrollOffset), 200);
            invalidate();
            return;
        }
        scrollOffset = target;
        invalidate();
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onSelected(index, data.get(index));
            }
        }
    }

    public interface OnSelectListener<T> {
        void onSelecting(int index, T item);

        void onSelected(int index, T item);
    }
}
