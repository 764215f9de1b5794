/*
 * Stand-in for Android-PickerView's wheel widget (com.contrarywind), which no registry serves:
 * a vertical wheel that draws its adapter's items around a centre row between two divider lines.
 * The centred item is the current one. Dragging scrolls it, a fling coasts and stops on an item,
 * a tap on another row brings that row to the centre; when it settles on a different item the
 * OnItemSelectedListener is told. A cyclic wheel wraps round; a non-cyclic one stops at both ends.
 * An item's text is its getPickerViewText() when it has such a public method, else toString().
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WheelView extends View {

    /** Rows the wheel is tall when its height is not imposed: the centre one and three each side. */
    private static final int VISIBLE_ROWS = 7;
    private static final int SETTLE_MILLIS = 220;
    private static final Map<Class<?>, Method> TEXT_METHODS = new HashMap<>();
    private static final Method NO_METHOD;

    static {
        Method m = null;
        try {
            m = Object.class.getMethod("toString");
        } catch (NoSuchMethodException ignored) {
            // cannot happen
        }
        NO_METHOD = m;
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetrics metrics = new Paint.FontMetrics();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private float textSizePx;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private float lineSpacingMultiplier = 1.6f;

    /** Height of one row in px. */
    private float itemHeight;
    /** Scroll position in px: item i is centred when offset == i * itemHeight. */
    private float offset;
    /** The item the wheel last settled on (or was set to). */
    private int selectedIndex;
    /** True while the scroller runs a move started by the user, which ends in a selection. */
    private boolean settling;
    private boolean dragged;
    private float downY;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        dividerPaint.setColor(dividerColor);
        textSizePx = sp(16f);
        updateItemHeight();
        setClickable(true);
    }

    // ---- API -------------------------------------------------------------------------------

    /** Shows {@code adapter}'s items, keeping the current index, or the last item when shorter. */
    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        stopScrolling();
        moveTo(Math.max(0, Math.min(selectedIndex, itemCount() - 1)));
        requestLayout();
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    /** Centres item {@code index} (clamped to the items) without telling the listener. */
    public void setCurrentItem(int index) {
        stopScrolling();
        moveTo(clamp(index));
        invalidate();
    }

    /** The item at the centre now; 0 when the wheel is empty. */
    public int getCurrentItem() {
        if (itemCount() == 0) {
            return 0;
        }
        return indexAt(offset);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        moveTo(clamp(getCurrentItem()));
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        if (size > 0) {
            int current = getCurrentItem();
            textSizePx = sp(size);
            updateItemHeight();
            moveTo(clamp(current));
            requestLayout();
            invalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        dividerPaint.setColor(color);
        invalidate();
    }

    /** Row height as a multiple of the text height. */
    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier > 0) {
            int current = getCurrentItem();
            lineSpacingMultiplier = multiplier;
            updateItemHeight();
            moveTo(clamp(current));
            requestLayout();
            invalidate();
        }
    }

    // ---- geometry --------------------------------------------------------------------------

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private void updateItemHeight() {
        textPaint.setTextSize(textSizePx);
        textPaint.getFontMetrics(metrics);
        float textHeight = metrics.descent - metrics.ascent;
        if (textHeight <= 0) {
            textHeight = textSizePx * 1.2f; // no font metrics (e.g. a headless graphics stub)
        }
        itemHeight = Math.max(1f, textHeight * lineSpacingMultiplier);
    }

    private int itemCount() {
        return adapter == null ? 0 : Math.max(0, adapter.getItemsCount());
    }

    private int clamp(int index) {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return Math.floorMod(index, count);
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private int indexAt(float position) {
        return clamp(Math.round(position / itemHeight));
    }

    private void moveTo(int index) {
        selectedIndex = index;
        offset = index * itemHeight;
    }

    private float clampOffset(float value) {
        if (cyclic) {
            return value;
        }
        float max = Math.max(0, itemCount() - 1) * itemHeight;
        return Math.max(0f, Math.min(max, value));
    }

    private float centreY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private String textOf(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof CharSequence || item instanceof Number) {
            return item.toString();
        }
        Class<?> type = item.getClass();
        Method method;
        synchronized (TEXT_METHODS) {
            method = TEXT_METHODS.get(type);
            if (method == null) {
                try {
                    method = type.getMethod("getPickerViewText");
                } catch (NoSuchMethodException e) {
                    method = NO_METHOD;
                }
                TEXT_METHODS.put(type, method);
            }
        }
        if (method != NO_METHOD) {
            try {
                Object text = method.invoke(item);
                return text == null ? "" : text.toString();
            } catch (Exception ignored) {
                // fall back to toString
            }
        }
        return String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) Math.ceil(itemHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        float widest = 0;
        textPaint.setTextSize(textSizePx);
        int count = Math.min(itemCount(), 200);
        for (int i = 0; i < count; i++) {
            widest = Math.max(widest, textPaint.measureText(textOf(adapter.getItem(i))));
        }
        int wantedWidth = (int) Math.ceil(widest + 2 * textSizePx) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    // ---- drawing ---------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float cy = centreY();
        float half = itemHeight / 2f;
        canvas.drawLine(left, cy - half, right, cy - half, dividerPaint);
        canvas.drawLine(left, cy + half, right, cy + half, dividerPaint);

        int count = itemCount();
        if (count == 0) {
            return;
        }
        float cx = (left + right) / 2f;
        float maxWidth = Math.max(1f, right - left - textSizePx / 2f);
        int centre = (int) Math.floor(offset / itemHeight);
        int rows = (int) Math.ceil((bottom - top) / itemHeight / 2f) + 1;
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int k = centre - rows; k <= centre + rows + 1; k++) {
            int index;
            if (cyclic) {
                index = Math.floorMod(k, count);
            } else if (k < 0 || k >= count) {
                continue;
            } else {
                index = k;
            }
            float y = cy + k * itemHeight - offset;
            if (y + half < top || y - half > bottom) {
                continue;
            }
            float distance = Math.abs(y - cy) / itemHeight;
            String text = textOf(adapter.getItem(index));
            float size = textSizePx * Math.max(0.7f, 1f - 0.06f * distance);
            textPaint.setTextSize(size);
            float width = textPaint.measureText(text);
            if (width > maxWidth) {
                textPaint.setTextSize(size * maxWidth / width);
            }
            int color = distance < 0.5f ? textColorCenter : textColorOut;
            float fade = Math.max(0.25f, 1f - 0.2f * distance);
            int alpha = Math.round(((color >>> 24) & 0xFF) * fade);
            textPaint.setColor((alpha << 24) | (color & 0x00FFFFFF));
            textPaint.getFontMetrics(metrics);
            float baseline = y - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, cx, baseline, textPaint);
        }
        canvas.restore();
    }

    // ---- touch and scrolling ---------------------------------------------------------------

    private void stopScrolling() {
        removeCallbacks(animator);
        scroller.forceFinished(true);
        settling = false;
    }

    private void startAnimating() {
        settling = true;
        removeCallbacks(animator);
        postOnAnimation(animator);
    }

    /** Animates to raw row {@code row} (may be outside 0..count-1 on a cyclic wheel). */
    private void settleTo(int row) {
        if (!cyclic) {
            row = clamp(row);
        }
        int from = Math.round(offset);
        int to = Math.round(row * itemHeight);
        scroller.startScroll(0, from, 0, to - from, SETTLE_MILLIS);
        startAnimating();
    }

    private void fling(float velocity) {
        int from = Math.round(offset);
        int min = cyclic ? Integer.MIN_VALUE / 4 : 0;
        int max = cyclic ? Integer.MAX_VALUE / 4 : Math.round((itemCount() - 1) * itemHeight);
        scroller.fling(0, from, 0, Math.round(velocity), 0, 0, min, max);
        int row = Math.round(scroller.getFinalY() / itemHeight);
        if (!cyclic) {
            row = clamp(row);
        }
        scroller.setFinalY(Math.round(row * itemHeight));
        startAnimating();
    }

    /** One animation frame of a settle or fling; reposts itself until the scroller is done. */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = clampOffset(scroller.getCurrY());
                invalidate();
                postOnAnimation(this);
            } else if (settling) {
                settling = false;
                settle();
            }
        }
    };

    /** The wheel came to rest: snap exactly onto the centred item and report a change. */
    private void settle() {
        if (itemCount() == 0) {
            return;
        }
        int index = indexAt(offset);
        offset = index * itemHeight;
        invalidate();
        if (index != selectedIndex) {
            selectedIndex = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                stopScrolling();
                downY = y;
                lastY = y;
                dragged = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    offset = clampOffset(offset + (lastY - y));
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP: {
                int row = Math.round(offset / itemHeight);
                if (!dragged) {
                    // A tap: bring the tapped row to the centre.
                    settleTo(row + Math.round((y - centreY()) / itemHeight));
                    performClick();
                } else {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(-velocity);
                    } else {
                        settleTo(row);
                    }
                }
                releaseTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                settleTo(Math.round(offset / itemHeight));
                releaseTracker();
                return true;
            default:
                return true;
        }
    }

    private void releaseTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
