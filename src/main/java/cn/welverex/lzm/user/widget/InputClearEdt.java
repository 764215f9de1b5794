/*
 * An edit field that shows a clear icon in its right compound-drawable slot only while it has
 * focus and holds text, and empties the text when a touch is released over that icon. The view
 * registers itself as its own focus listener and text watcher, and both callbacks feed
 * setDrawableVisible. That method rebuilds the four compound drawables, keeping the left, top and
 * bottom ones. When isCleanDrawVis is false, setDrawableVisible does nothing, so the right
 * drawable stays as it currently is.
 */
package cn.welverex.lzm.user.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import cn.welverex.lzm.user.R;

public class InputClearEdt extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean hasFocus;
    //是否显示删除图片
    private boolean isCleanDrawVis;

    public InputClearEdt(Context context) {
        super(context);
        init();
    }

    public InputClearEdt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputClearEdt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        isCleanDrawVis = true;
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.mipmap.ic_input_clear);
        }
        // setCompoundDrawables draws with the drawable's current bounds, unlike the
        // WithIntrinsicBounds variant, so without this call the icon would have zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        //默认设置隐藏图标
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // Hides the icon at start, even one given in XML; it stays held in mClearDrawable for
        // later display.
        setDrawableVisible(false);
    }

    /**
     * 用抬起的位置来模拟点击清除图标：
     * 当抬起的位置在 EditText的宽度 - 右侧总内边距 + 右内边距 和
     * EditText的宽度之间时就算点击了图标，竖直方向没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The hit test runs only while the icon is showing, so releasing over the empty right
            // edge never clears text.
            if (getCompoundDrawables()[2] != null) {
                // Example: width 300, paddingRight 10, totalPaddingRight 60 (padding plus icon
                // plus drawable padding) gives 300 - 60 + 10 = 250, so an x strictly between 250
                // and 300 counts as a tap on the icon.
                final boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight() + getPaddingRight())
                        && (event.getX() < ((getWidth())));
                if (touchable) {
                    this.setText("");
                }
            }
        }
        // The event is still passed on, so normal cursor and focus handling happen even after
        // clearing.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Cached so that onTextChanged can ignore changes made while the field is unfocused.
        this.hasFocus = hasFocus;
        if (hasFocus && getText().length() > 0) {
            setDrawableVisible(true);
        } else {
            setDrawableVisible(false);
        }
    }

    /**
     * 当输入内容变化时判断是否显示清除图标
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set while unfocused leaves the icon as it is; while focused, clearing to empty
        // hides it and typing shows it.
        if (this.hasFocus) {
            setDrawableVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setDrawableVisible(boolean visible) {
        if (isCleanDrawVis) {
            Drawable rightDrawable;
            if (visible) {
                rightDrawable = mClearDrawable;
            } else {
                rightDrawable = null;
            }
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1],
                    rightDrawable,
                    getCompoundDrawables()[3]);
        }
    }

    /**是否显示设置删除图片*/
    public void setCleanDrawableVis(boolean cleanDrawVis) {
        this.isCleanDrawVis = cleanDrawVis;
    }

}
