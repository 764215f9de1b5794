/*
 * Shows a three-level address picker and hands the chosen indices to a callback. The callback runs
 * with the lazily loaded AddressUtil as its receiver. The context is held weakly, so once it is
 * gone, show does nothing. The last chosen indices are kept, so the next show opens on that same
 * selection.
 */
package cn.welverex.lzm.connector.util

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.address.utils.AddressUtil
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import java.lang.ref.WeakReference

class OptionsPickerViewUtils(ctx: Context) {
    private val reference = WeakReference<Context>(ctx)
    private val context: Context? get() = reference.get()
    /**
     * This is first touched inside show, either when setPicker runs or when a selection arrives.
     * At that point it loads the address data synchronously, using the context available at that
     * moment.
     */
    private val addressUtil by lazy { AddressUtil().apply { initDataSync(context) } }
    /**
     * These three fields start at 0, so the first picker opens on the first entry at every level.
     * After each confirm they hold the indices that were chosen.
     */
    private var options1: Int = 0
    private var options2: Int = 0
    private var options3: Int = 0

    fun show(result: AddressUtil.(Int, Int, Int) -> Unit) {
        context?.let {
            OptionsPickerBuilder(it, object : OnOptionsSelectListener {
                override fun onOptionsSelect(index1: Int, index2: Int, index3: Int, v: View?) {
                    options1 = index1
                    options2 = index2
                    options3 = index3
                    // The stored indices are updated before the callback runs, so they persist
                    // even if the callback fails.
                    addressUtil.result(index1, index2, index3)
                }
            }).run {
                setTitleBgColor(ContextCompat.getColor(it, R.color.c11))
                setCancelColor(ContextCompat.getColor(it, R.color.c4))
                setSubmitColor(ContextCompat.getColor(it, R.color.c1))
                setDividerColor(ContextCompat.getColor(it, R.color.c8))
                this.setTextColorCenter(ContextCompat.getColor(it, R.color.c4))
                this.setContentTextSize(12)
                this.setLineSpacingMultiplier(2.4f)
                // This must be set on the builder before build. It restores the previous
                // selection.
                this.setSelectOptions(options1, options2, options3)
                build<Any>()
            }.apply {
                // The three item lists come from the same AddressUtil instance that the callback
                // receives, so the indices line up with its data.
                setPicker(addressUtil.options1Items, addressUtil.options2Items, addressUtil.options3Items)
                show()
            }
        }
    }
}
