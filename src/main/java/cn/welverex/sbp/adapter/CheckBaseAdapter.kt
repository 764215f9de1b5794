/*
 * Base for adapters that track checked items: subclasses give the checked count, set or clear all
 * items, and return the checked data, while each data change invokes checkNotify.
 */
package cn.welverex.sbp.adapter

import android.content.Context

abstract class CheckBaseAdapter<T>(context: Context) : MyBaseAdapter<T>(context) {
    //checkbox选中的个数，传递给主页面中，改变checkbox状态，和把全选按钮状态
    abstract fun checkNum(): Int

    //全部选中
    abstract fun allCheck(check: Boolean)

    //将选中的数据返回
    abstract fun checkItem(): List<T>

    //回调
    var checkNotify: (() -> Unit)? = null


    override fun refreshData(list: List<out T>) {
        super.refreshData(list)
        checkNotify?.invoke()
    }

    override fun addData(list: List<T>) {
        super.addData(list)
        checkNotify?.invoke()
    }

    override fun refreshOne(position: Int) {
        super.refreshOne(position)
        checkNotify?.invoke()
    }

    override fun removeOne(t: T) {
        super.removeOne(t)
        checkNotify?.invoke()
    }
}
