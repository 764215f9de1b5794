/*
 * Shows a countdown of days, hours, minutes and seconds inside a ConstraintLayout inflated from
 * connector_layout_count_down_view, coloured from the CountDownView styleable. setStarTime builds
 * and starts a CountDownTimer whose ticks split the remaining milliseconds into zero-padded
 * fields. When the timer finishes, it resets them to 00 and notifies the optional
 * OnFinishListener. onStopTime or detaching from the window cancels the timer and clears the
 * field, which lets a later setStarTime start a new one.
 */
package cn.welverex.lzm.connector.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import cn.welverex.lzm.connector.R;

/***
 * 倒计时View
 */
public class CountDownView extends ConstraintLayout {

    private Context mContext;
    private Group mGroupDay;
    private TextView mTvDay;
    private TextView mTvHour;
    private TextView mTvMinutes;
    private TextView mTvSecond;
    /**
     * Null when no countdown is running. setStarTime builds a timer only while this is null, and
     * onStopTime and onDetachedFromWindow reset it to null.
     */
    private CountDownTimer mCountDownTimer;
    private OnFinishListener mOnFinishListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {

        TypedArray ta= mContext.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        // The tvBg drawable is stored in timeTextColor and becomes the background of the four time
        // views, while timeBg holds the timeTextColor colour. Each falls back to the given
        // resource when the attribute is absent.
        int timeTextColor = ta.getResourceId(R.styleable.CountDownView_tvBg,R.drawable.bg_start_end_orange_2dp);
        int timeBg = ta.getResourceId(R.styleable.CountDownView_timeTextColor, R.color.c11);
        int dayUnit = ta.getResourceId(R.styleable.CountDownView_dayUnitTextColor, R.color.c4);
        int colon = ta.getResourceId(R.styleable.CountDownView_colonTextColor, R.color.c4);

        // With attachToRoot true the layout's children are added to this view, so the findViewById
        // calls below search this view.
        LayoutInflater.from(getContext())
                .inflate(R.layout.connector_layout_count_down_view,
                        this,
                        true);

        ((TextView)findViewById(R.id.tv_colon_1)).setTextColor(getResources().getColor(colon));
        ((TextView)findViewById(R.id.tv_colon_2)).setTextColor(getResources().getColor(colon));
        mGroupDay = findViewById(R.id.group_day);
        mTvDay = findViewById(R.id.tv_day);
        mTvHour = findViewById(R.id.tv_hour);
        mTvMinutes = findViewById(R.id.tv_minutes);
        mTvSecond = findViewById(R.id.tv_second);
        ((TextView)findViewById(R.id.tv_day_unit)).setTextColor(getResources().getColor(dayUnit));
        mTvDay.setTextColor(getResources().getColor(timeBg));
        mTvHour.setTextColor(getResources().getColor(timeBg));
        mTvMinutes.setTextColor(getResources().getColor(timeBg));
        mTvSecond.setTextColor(getResources().getColor(timeBg));
        mTvDay.setBackground(getResources().getDrawable(timeTextColor));
        mTvHour.setBackground(getResources().getDrawable(timeTextColor));
        mTvMinutes.setBackground(getResources().getDrawable(timeTextColor));
        mTvSecond.setBackground(getResources().getDrawable(timeTextColor));
        ta.recycle();

    }

    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    public interface OnFinishListener{
        void onFinish();
    }

    /**
     * A call is ignored while a timer exists, even after it finishes, because onFinish leaves the
     * field set; call onStopTime first to restart. Math.abs drops the sign of starTime, and ticks
     * come every 1000 ms.
     */
    public void setStarTime(final long starTime ) {
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(Math.abs(starTime), 1000) {
                public void onTick(long mss) {

                    // Example: mss = 90061000 gives seconds 90061, minutes 1501, hours 25 and day
                    // 1, which reduce to hours 1, minutes 1 and seconds 1 and show as 01 01 01 01.
                    long seconds = mss / 1000;

                    long minutes = seconds / 60;

                    long hours = minutes / 60;

                    long day = hours / 24;

                    hours = hours % 24;

                    minutes = minutes % 60;

                    seconds = seconds % 60;

                    int tempDay = (int) day;
                    // With under a whole day left the day group is hidden, so only hours, minutes
                    // and seconds show.
                    if (tempDay <= 0) {
                        mGroupDay.setVisibility(GONE);
                    } else {
                        mGroupDay.setVisibility(VISIBLE);
                        mTvDay.setText(tempDay > 9 ? String.valueOf(tempDay) : "0" + tempDay);
                    }

                    int tempHours = (int) hours;
                    // Values under 10 get a leading 0, so 7 shows as 07 and 12 as 12.
                    mTvHour.setText(tempHours > 9 ? String.valueOf(tempHours) : "0" + tempHours);

                    int tempminutes = (int) minutes;
                    mTvMinutes.setText(tempminutes > 9 ? String.valueOf(tempminutes) : "0" + tempminutes);

                    long temseconds = seconds;
                    int tempseconds = (int) temseconds;
                    mTvSecond.setText(tempseconds > 9 ? String.valueOf(tempseconds) : "0" + tempseconds);

                }

                // The listener runs before the fields reset, and the day group keeps the
                // visibility set by the last tick.
                public void onFinish() {
                    if (mOnFinishListener != null) {
                        mOnFinishListener.onFinish();
                    }
                    mTvDay.setText("00");
                    mTvHour.setText("00");
                    mTvMinutes.setText("00");
                    mTvSecond.setText("00");
                }
            };

            mCountDownTimer.start();

        }
    }

    public void onStopTime() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from updating views that are no longer attached. As in onStopTime, the field
        // is cleared so a new setStarTime can run.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
