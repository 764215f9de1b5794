/*
 * A bottom dialog for picking a date and a half-hour time slot from two wheel-style RecyclerViews
 * driven by PickerLayoutManager. The date list holds today, or tomorrow after 23:30, plus the
 * following 30 days, as unpadded year-month-day strings. Choosing a date rebuilds the time list
 * through initTime. mDate and mTime track the current selections, and confirm passes them to
 * OnTimeSelectListener joined by a space.
 */
package cn.welverex.lzm.connector.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.connector.R;
import cn.welverex.lzm.connector.common.manager.PickerLayoutManager;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LzmTimePickerDialog extends Dialog {
    private Context mContext;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private RecyclerView mRcvDatePicker;
    private RecyclerView mRcvTimePicker;
    private List<String> mDateList = new ArrayList<>();
    private List<String> mTimeList = new ArrayList<>();
    private String mDate;
    private String mTime;
    private CommonAdapter mDateAdapter;
    private CommonAdapter mTimeAdapter;
    /**
     * Counts the days added after the first date; it is used only by the fill loop, which runs
     * once, giving 31 date entries.
     */
    private int mCount = 0;
    private PickerLayoutManager mDatePickerLayoutManager;
    private PickerLayoutManager mTimePickerLayoutManager;
    public OnTimeSelectListener mOnTimeSelectListener;

    public LzmTimePickerDialog(Context context) {
        super(context, R.style.my_dialog_style);
        this.mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker_layout, null);
        setContentView(contentView);
        setLayout();
        initView();
    }

    private void initView() {
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mRcvDatePicker = findViewById(R.id.rcv_date_picker);
        mRcvTimePicker = findViewById(R.id.rcv_time_picker);

        mTvCancel.setOnClickListener(v -> dismiss());

        mTvConfirm.setOnClickListener(v -> {
            // Without a listener, confirm neither reports nor dismisses; only cancel closes the
            // dialog then.
            if (mOnTimeSelectListener != null) {
                mOnTimeSelectListener.onTimeSelected(mDate + " " + mTime);
                dismiss();
            }
        });

        initAdapter();

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mDateAdapter = new CommonAdapter<String>(mContext, R.layout.item_date_time, mDateList) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.tv, s);
            }
        };
        mDatePickerLayoutManager = new PickerLayoutManager(mContext, mRcvDatePicker, RecyclerView.VERTICAL, false, 5, 0.4f, true);
        mRcvDatePicker.setLayoutManager(mDatePickerLayoutManager);
        mRcvDatePicker.setAdapter(mDateAdapter);

        // Settling the date wheel on an item stores that date string and refills the time list for
        // that day.
        mDatePickerLayoutManager.setOnSelectedViewListener((view, position) -> {
            mDate = mDateList.get(position);
            initTime(mDate);
        });

        mTimeAdapter = new CommonAdapter<String>(mContext, R.layout.item_date_time, mTimeList) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.tv, s);
            }
        };

        mTimePickerLayoutManager = new PickerLayoutManager(mContext, mRcvTimePicker, RecyclerView.VERTICAL, false, 5, 0.4f, true);
        mRcvTimePicker.setLayoutManager(mTimePickerLayoutManager);
        mRcvTimePicker.setAdapter(mTimeAdapter);

        mTimePickerLayoutManager.setOnSelectedViewListener((view, position) -> {
            mTime = mTimeList.get(position);
        });

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // True only from 23:30 to 23:59, when today has no half-hour slot left, so at 23:45 the
        // first date is tomorrow.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 23 && calendar.get(Calendar.MINUTE) >= 30) {
            calendar.add(Calendar.DATE, 1);
            mDateList.add(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
        } else {
            mDateList.add(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
        }

        // Each pass advances from the last added day; Calendar.add rolls over month and year
        // boundaries.
        while (mCount < 30) {
            calendar.add(Calendar.DATE, 1);
            mDateList.add(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
            mCount++;
        }

        mDateAdapter.notifyDataSetChanged();
        mDatePickerLayoutManager.scrollToPosition(0);
        // The empty string picks the initial branch of initTime, which builds the slots for the
        // first date and sets mDate from it.
        initTime("");

    }

    /**
     * For today's date, lists only the slots after now: the current hour's :30 if the minute is
     * below 30, then every :00 and :30 up to 23:30. At 14:10 the list starts 14:30, 15:00; at
     * 14:40 it starts 15:00. Any other date gets all 48 slots.
     */
    private void initTime(String date) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        if (!TextUtils.isEmpty(date)) {
            // This match works only because the string is built the same unpadded way as the date
            // list entries.
            if (date.equals(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE))) {
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMin = calendar.get(Calendar.MINUTE);
                mTimeList.clear();
                if (currentMin < 30) {
                    mTimeList.add(currentHour + ":30");
                }
                for (int i = currentHour + 1; i < 24; i++) {
                    mTimeList.add(i + ":00");
                    mTimeList.add(i + ":30");
                }
            } else {
                // A full 48-slot list is reused as it is, so mTime and the wheel position stay
                // unchanged.
                if (mTimeList.size() == 24 * 2) {
                    return;
                }
                mTimeList.clear();
                for (int i = 0; i < 24; i++) {
                    mTimeList.add(i + ":00");
                    mTimeList.add(i + ":30");
                }
            }
            mTimeAdapter.notifyDataSetChanged();
            mTimePickerLayoutManager.scrollToPosition(0);

            // Resetting mTime to the first slot means confirm reports a listed time even if the
            // time wheel is never scrolled.
            mTime = mTimeList.get(0);
        } else {
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMin = calendar.get(Calendar.MINUTE);
            mTimeList.clear();
            if (currentMin < 30) {
                mTimeList.add(currentHour + ":30");
            }
            // At 23:30 or later no slot remains today, so -1 makes the loop fill all 48 slots from
            // 0:00, matching a first date entry that is tomorrow.
            if (currentHour == 23 && currentMin >= 30) {
                currentHour = -1;
            }
            for (int i = currentHour + 1; i < 24; i++) {
                mTimeList.add(i + ":00");
                mTimeList.add(i + ":30");
            }
            mTimeAdapter.notifyDataSetChanged();
            mTimePickerLayoutManager.scrollToPosition(0);
            // Filling both values here means confirm has a date and time before either wheel is
            // scrolled.
            mDate = mDateList.get(0);
            mTime = mTimeList.get(0);
        }
    }

    private void setLayout() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            // Anchors the full-width dialog to the bottom of the screen with a slide-in animation
            // style.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.Animation_Bottom_dialog);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }


    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.mOnTimeSelectListener = onTimeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(String time);
    }

}
