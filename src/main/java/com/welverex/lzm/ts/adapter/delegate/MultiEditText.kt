/*
 * While the field has focus, a press stops parent views from intercepting the following touch
 * events, so scroll gestures stay inside the edit text.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

class MultiEditText(context: Context, attr: AttributeSet) : AppCompatEditText(context, attr) {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && hasFocus()) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(event)
    }

}
