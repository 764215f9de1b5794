/*
 * Shortens a nickname to what fits in the view's maximum width, estimated from the name's own
 * average character width, and ends it with an ellipsis when cut.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class NickNameTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setName(name: String) {
        val maxLine = getLineMaxNum(name)
        // E.g. 10 characters measuring 200 px with maxWidth 150 give 7, so 5 characters plus "..."
        // are shown; an empty name shows only "...".
        this.text = if (maxLine > name.length) {
            name
        } else if (maxLine > 2) {
            name.substring(0, maxLine - 2) + "..."
        } else {
            "..."
        }
    }

    private fun getLineMaxNum(text: String?): Int {
        if (text.isNullOrEmpty()) {
            return 0
        }
        val oneCharWidth = paint.measureText(text) / text.length
        return (maxWidth / oneCharWidth).toInt()
    }
}
