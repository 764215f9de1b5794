/*
 * Supplies data-binding adapters that show the active server address in a TextView and set an
 * ImageView's drawable from a resource id.
 */
package cn.welverex.lzm.common.binding

import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import cn.welverex.lzm.common.data.entity.ServerAddress

import kotlin.jvm.JvmStatic

object BaseBindingAdapter {

    @BindingAdapter("android:activeAddress")
    @JvmStatic
    fun activeAddress(view: TextView, allAddress: List<ServerAddress>) {
        // Every active entry writes the text, so the last active one wins; with none, the view
        // keeps its old text.
        allAddress.forEach {
            if (it.active) {
                view.text = it.url
            }
        }
    }

    @BindingAdapter("android:src")
    @JvmStatic
    fun setImageResource(imageView: ImageView, resource: Int) {
        imageView.setImageResource(resource)
    }
}
