/*
 * Stand-in for SimpleRatingBar (com.willy.ratingbar), which no registry serves: a row of stars
 * drawn as filled up to the rating (a partly filled star for a fractional rating). While enabled,
 * touching or dragging along the row rates it in whole steps (the star touched counts). Every
 * change of rating, by touch or by setRating, is reported to the OnRatingChangeListener.
 * From XML it reads the framework attributes android:numStars, android:rating, android:stepSize
 * and android:isIndicator (an indicator does not take touches).
 * The rating property is a Number so Kotlin callers may assign whole or fractional values.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int numStars = 5;
    private float rating;
    private float stepSize = 1f;
    private boolean indicator;
    private final float starSize;
    private final float starPadding;
    private final int filledColor = 0xFFFFB300;
    private final int emptyColor = 0xFFE0E0E0;
    private OnRatingChangeListener onRatingChangeListener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        starSize = 24 * density;
        starPadding = 3 * density;
        if (attrs != null) {
            numStars = Math.max(1, attrs.getAttributeIntValue(ANDROID_NS, "numStars", numStars));
            float step = attrs.getAttributeFloatValue(ANDROID_NS, "stepSize", stepSize);
            stepSize = step > 0 ? step : stepSize;
            indicator = attrs.getAttributeBooleanValue(ANDROID_NS, "isIndicator", false);
            rating = normalize(attrs.getAttributeFloatValue(ANDROID_NS, "rating", 0f));
        }
    }

    // ---- API -------------------------------------------------------------------------------

    public Number getRating() {
        return rating;
    }

    public void setRating(Number rating) {
        setRating(rating == null ? 0f : rating.floatValue());
    }

    /** Sets the rating, clamped to 0..numStars and rounded to the step size. */
    public void setRating(float rating) {
        float value = normalize(rating);
        if (value == this.rating) {
            return;
        }
        this.rating = value;
        invalidate();
        if (onRatingChangeListener != null) {
            onRatingChangeListener.onRatingChange(this, value);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    // ---- geometry and drawing --------------------------------------------------------------

    private float normalize(float value) {
        if (Float.isNaN(value)) {
            return 0f;
        }
        float steps = Math.round(value / stepSize);
        return Math.max(0f, Math.min(numStars, steps * stepSize));
    }

    private float cellSize() {
        float wanted = starSize + 2 * starPadding;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return wanted;
        }
        return Math.min(wanted, Math.min(width / numStars, height));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float cell = starSize + 2 * starPadding;
        int width = (int) Math.ceil(cell * numStars) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(cell) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    private void buildStar(float cx, float cy, float radius) {
        star.reset();
        float inner = radius * 0.42f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? radius : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        float radius = Math.max(1f, cell / 2f - starPadding * cell / (starSize + 2 * starPadding));
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cell) / 2f;
        for (int i = 0; i < numStars; i++) {
            float left = getPaddingLeft() + i * cell;
            buildStar(left + cell / 2f, top + cell / 2f, radius);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            paint.setColor(emptyColor);
            canvas.drawPath(star, paint);
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(left, top, left + cell * fill, top + cell);
                paint.setColor(filledColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    // ---- touch -----------------------------------------------------------------------------

    private void rateAt(float x) {
        float stars = (x - getPaddingLeft()) / cellSize();
        float value = (float) Math.ceil(stars / stepSize) * stepSize;
        setRating(Math.max(stepSize, Math.min(numStars, value)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || indicator) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                rateAt(event.getX());
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                rateAt(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                rateAt(event.getX());
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
