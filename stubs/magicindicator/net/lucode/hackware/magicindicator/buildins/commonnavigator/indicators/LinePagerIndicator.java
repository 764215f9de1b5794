/*
 * Stand-in for MagicIndicator's LinePagerIndicator, which no registry serves: a line at the bottom
 * of the navigator under the current tab, in the colour given for that page (the colours repeat).
 * In MODE_EXACTLY the line is lineWidth wide and centred under the tab; in any other mode it spans
 * the tab. While the pager scrolls, the line's left edge moves to the next tab along
 * startInterpolator and its right edge along endInterpolator; its corners are rounded by
 * roundRadius.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private List<PositionData> positions = new ArrayList<>();

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        if (!colors.isEmpty()) {
            // The library's LinePagerIndicator blends this colour into the next page's as
            // positionOffset grows; this stub keeps the current page's colour for the whole
            // scroll.
            paint.setColor(colors.get(Math.abs(position) % colors.size()));
        }
        PositionData current = positions.get(Math.min(position, positions.size() - 1));
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        float fromLeft = left(current), fromRight = right(current);
        line.left = fromLeft + (left(next) - fromLeft) * startInterpolator.getInterpolation(positionOffset);
        line.right = fromRight + (right(next) - fromRight) * endInterpolator.getInterpolation(positionOffset);
        line.top = getHeight() - lineHeight;
        line.bottom = getHeight();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0f, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private float left(PositionData tab) {
        // Only MODE_EXACTLY is distinguished: the library's MODE_WRAP_CONTENT, which fits the line
        // to the title text, is not defined here, and every other mode spans the tab as the
        // library's MODE_MATCH_EDGE does.
        return mode == MODE_EXACTLY ? tab.center() - lineWidth / 2 : tab.left;
    }

    private float right(PositionData tab) {
        return mode == MODE_EXACTLY ? tab.center() + lineWidth / 2 : tab.right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
