package cn.welverex.lzm.user.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.welverex.lzm.user.R;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class LzmVipLineView extends View {

    private Paint mLinePaint;
    private Paint mDotPaint;
    private TextPaint mTextPaint;
    /**
     * Gradient runs from 40% to 80% opaque white, left to right.
     */
    private int[] mColors = {Color.parseColor("#66FFFFFF"), Color.parseColor("#CCFFFFFF")};
    private int maxNum = 500;
    private int currentNum = 1;
    private boolean haveMax = true;
    private String maxTxt = "青铜";


    public LzmVipLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LzmVipLineView(Context context) {
        this(context, null);
    }

    public LzmVipLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // The gradient spans x 0 to 200dp in canvas coordinates with CLAMP, while the line starts
        // at paddingLeft, so with left padding the last part of the line stays at the end colour.
        LinearGradient linearGradient = new LinearGradient(0, 0, QMUIDisplayHelper.dpToPx(200), 0, mColors, null, Shader.TileMode.CLAMP);
        mLinePaint = new Paint();
        mLinePaint.setShader(linearGradient);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);
        // drawLine uses the stroke width for line thickness even though the style is FILL.
        mLinePaint.setStrokeWidth(QMUIDisplayHelper.dpToPx(2));
        mDotPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.FILL);
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.c11));
        mTextPaint.setTextSize(QMUIDisplayHelper.dpToPx(14));
        mTextPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(getPaddingLeft(), QMUIDisplayHelper.dpToPx(30), getPaddingLeft() + QMUIDisplayHelper.dpToPx(200), QMUIDisplayHelper.dpToPx(30), mLinePaint);
        if (haveMax) {
            mDotPaint.setColor(getResources().getColor(R.color.c11));
            canvas.drawCircle(getPaddingLeft() + QMUIDisplayHelper.dpToPx(200), QMUIDisplayHelper.dpToPx(30), QMUIDisplayHelper.dpToPx(5), mDotPaint);
            // Each text is centred on its x by subtracting half its width. Using the full font
            // height as the baseline puts the numbers in the band above the line.
            canvas.drawText(String.valueOf(maxNum), getPaddingLeft() + QMUIDisplayHelper.dpToPx(200) - getTextWidth(mTextPaint, String.valueOf(maxNum)) / 2, getTextHeight(mTextPaint), mTextPaint);
            canvas.drawText(maxTxt, getPaddingLeft() + QMUIDisplayHelper.dpToPx(200) - getTextWidth(mTextPaint, maxTxt) / 2, QMUIDisplayHelper.dpToPx(38) + getTextHeight(mTextPaint), mTextPaint);
            // A smaller dot in a second colour is drawn over the 5dp one, leaving a ring.
            mDotPaint.setColor(getResources().getColor(R.color.c2));
            canvas.drawCircle(getPaddingLeft() + QMUIDisplayHelper.dpToPx(200), QMUIDisplayHelper.dpToPx(30), QMUIDisplayHelper.dpToPx(3), mDotPaint);
            // Example: 200dp = 600px and a label 200px wide give scale 450 - 100 = 350 and startX
            // paddingLeft + 100. At current = max the marker sits at 450px, three quarters of the
            // line, and at half of max it sits at 275px.
            float scale = (float) (QMUIDisplayHelper.dpToPx(200) * 0.75 - getTextWidth(mTextPaint, "当前成长值") / 2);
            float startX = getPaddingLeft() + getTextWidth(mTextPaint, "当前成长值") / 2;
            // The bitmap is decoded again on every draw; its x is the marker point minus 11dp and
            // its top is 25dp. If maxNum is 0, the float division gives Infinity or NaN.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_current_value_dot), currentNum / (float) maxNum * scale + startX - QMUIDisplayHelper.dpToPx(11), QMUIDisplayHelper.dpToPx(25), new Paint());
            canvas.drawText(String.valueOf(currentNum), currentNum / (float) maxNum * scale + startX - getTextWidth(mTextPaint, String.valueOf(currentNum)) / 2, getTextHeight(mTextPaint), mTextPaint);
            canvas.drawText("当前成长值", startX + currentNum / (float) maxNum * scale - getTextWidth(mTextPaint, "当前成长值") / 2, QMUIDisplayHelper.dpToPx(38) + getTextHeight(mTextPaint), mTextPaint);
        } else {
            // With no maximum, the marker point is fixed at 100dp, halfway along the line.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_current_value_dot), getPaddingLeft() + QMUIDisplayHelper.dpToPx(100) - QMUIDisplayHelper.dpToPx(11), QMUIDisplayHelper.dpToPx(25), new Paint());
            canvas.drawText(String.valueOf(currentNum), getPaddingLeft() + QMUIDisplayHelper.dpToPx(100) - getTextWidth(mTextPaint, String.valueOf(currentNum)) / 2, getTextHeight(mTextPaint), mTextPaint);
            canvas.drawText("当前成长值", getPaddingLeft() + QMUIDisplayHelper.dpToPx(100) - getTextWidth(mTextPaint, "当前成长值") / 2, QMUIDisplayHelper.dpToPx(38) + getTextHeight(mTextPaint), mTextPaint);
        }
    }

    /**
     * The tier label depends on current only, not on max. For example, current 1200 selects "白银",
     * and 30000 or more keeps "钻石" and switches to the layout without a maximum.
     */
    public void setData(int max, int current) {
        this.maxNum = max;
        this.currentNum = current;
        if (current < 500) {
            maxTxt = "青铜";
        } else if (current < 2000) {
            maxTxt = "白银";
        } else if (current < 5000) {
            maxTxt = "黄金";
        } else if (current < 15000) {
            maxTxt = "铂金";
        } else if (current < 30000) {
            maxTxt = "钻石";
        } else {
            maxTxt = "钻石";
            haveMax = false;
        }
        // invalidate schedules onDraw so the new values appear.
        invalidate();
    }

    private float getTextHeight(Paint textPaint) {
        Paint.FontMetrics fen = textPaint.getFontMetrics();
        // top is negative, so bottom minus top is the full line height, in pixels.
        return (fen.bottom - fen.top);
    }

    private float getTextWidth(Paint textPaint, String text) {
        // Null or empty text measures as 0 rather than reaching measureText.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return textPaint.measureText(text);
    }

}
