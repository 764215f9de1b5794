package cn.welverex.lzm.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * 状态布局: a layout whose children, declared in XML, are the views of its states. The page names
 * them by id, then switches with [state]:
 * 1 content, 2 empty, 3 error, 4 loading.
 *
 * Only the view of the current state is visible; a state whose view was not named shows nothing
 * but still hides the others.
 */
class StatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val STATE_CONTENT = 1
        const val STATE_EMPTY = 2
        const val STATE_ERROR = 3
        const val STATE_LOADING = 4
    }

    private val viewIds = mutableMapOf<Int, Int>()

    /**
     * The state shown; setting it shows that state's view and hides the others. Written either as
     * `state = 1` or as `setState(1)`; the JVM name of the property setter is moved aside so both
     * compile.
     */
    @set:JvmName("state")
    var state: Int = 0
        set(value) {
            field = value
            viewIds.forEach { (viewState, id) ->
                findViewById<View>(id)?.visibility = if (viewState == value) View.VISIBLE else View.GONE
            }
        }

    fun setState(state: Int) {
        this.state = state
    }

    fun setContentViewResId(id: Int): StatusLayout {
        viewIds[STATE_CONTENT] = id
        return this
    }

    fun setEmptyViewResId(id: Int): StatusLayout {
        viewIds[STATE_EMPTY] = id
        return this
    }

    fun setErrorViewResId(id: Int): StatusLayout {
        viewIds[STATE_ERROR] = id
        return this
    }

    fun setLoadingViewResId(id: Int): StatusLayout {
        viewIds[STATE_LOADING] = id
        return this
    }

    /**
     * Shows [state] once the state views are named.
     */
    fun initWithState(state: Int) {
        this.state = state
    }
}
