/*
 * A centred dialog for editing a whole number, starting from currentNum and clamped to the range 1
 * to maxNum. The constructor inflates the layout, sizes the window and wires the views, so the
 * dialog is ready as soon as it is built. Callers register OnInputContentListener to get the value
 * on confirm. Cancel and confirm both hide the keyboard and dismiss.
 */
package cn.welverex.lzm.connector.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.welverex.lzm.common.util.ViewUtil;
import cn.welverex.lzm.connector.R;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * description: Input Dialog
 */
public class InputDialog extends Dialog {

    private TextView mTvCancel;
    private TextView mTvConfirm;
    private EditText mEt;

    private int mCurrentNum;
    private int mMaxNum;
    private OnInputContentListener mOnInputContentListener;

    public InputDialog(Context context, int currentNum, int maxNum) {
        super(context, R.style.ec_my_dialog_style);
        this.mCurrentNum = currentNum;
        this.mMaxNum = maxNum;
        View contentView = LayoutInflater.from(context).inflate(R.layout.connector_dialog_input, null);
        setContentView(contentView);
        setLayout();
        initView();
    }

    private void initView() {
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);

        mEt = findViewById(R.id.et);
        // The length limit is the digit count of maxNum, so maxNum 150 allows three characters;
        // 999 can still be typed and is clamped on confirm.
        int maxLen = String.valueOf(mMaxNum).length();
        mEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        mEt.setText(String.valueOf(mCurrentNum));


        mTvCancel.setOnClickListener(v -> {
            ViewUtil.INSTANCE.closeKeyboard(mEt);
            dismiss();
        });

        mTvConfirm.setOnClickListener(v -> {
            // With no listener set, confirm just closes the dialog without parsing.
            if (mOnInputContentListener != null) {
                if (!TextUtils.isEmpty(mEt.getText().toString())) {
                    // A parse failure falls back to maxNum; after that, values below 1 become 1
                    // and values above maxNum become maxNum, so 0 gives 1 and 999 with max 150
                    // gives 150.
                    try {
                        mCurrentNum = Integer.parseInt(mEt.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        mCurrentNum = mMaxNum;
                    }
                    if (mCurrentNum < 1) {
                        mCurrentNum = 1;
                    } else if (mCurrentNum > mMaxNum) {
                        mCurrentNum = mMaxNum;
                    }

                }
                // Empty text skips parsing, so the listener receives the previous mCurrentNum
                // unchanged.
                mOnInputContentListener.onInputContent(mCurrentNum);
            }
            ViewUtil.INSTANCE.closeKeyboard(mEt);
            dismiss();
        });

        ViewUtil.INSTANCE.showSystemKeyboard(mEt);

    }

    private void setLayout() {
        Window window = getWindow();
        if (window != null) {
            // 40 dp of side padding on the decor view keeps the full-width dialog away from the
            // screen edges.
            window.getDecorView().setPadding(QMUIDisplayHelper.dpToPx(40), 0, QMUIDisplayHelper.dpToPx(40), 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }


    public void setOnInputContentListener(OnInputContentListener onInputContentListener) {
        this.mOnInputContentListener = onInputContentListener;
    }

    public interface OnInputContentListener {
        void onInputContent(int num);
    }
}
