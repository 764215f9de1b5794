/*
 * A Coil target for the sample dialog's local-file requests. After the default ImageViewTarget
 * handling, it resizes the dialog's image view to the loaded drawable. The width is the scroll
 * view's width minus its horizontal padding, and the height follows the drawable's aspect ratio.
 * If either size is unknown or not positive, the view falls back to match-parent width and
 * wrap-content height.
 */
package com.welverex.lzm.ts.dialog

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import coil.target.ImageViewTarget
import com.welverex.lzm.ts.R

internal class SampleDialogFileTarget(view: ImageView, private val dialog: SampleDialog) : ImageViewTarget(view) {
    override fun onSuccess(result: Drawable) {
        super.onSuccess(result)
        // Fit the image to the scroll view's content width, keeping its aspect ratio
        val viewWidth =
            dialog.requireView().findViewById<ScrollView>(R.id.scrollView).width - dialog.requireView()
                .findViewById<ScrollView>(R.id.scrollView).paddingStart - dialog.requireView()
                .findViewById<ScrollView>(R.id.scrollView).paddingEnd
        val layoutParams = dialog.requireView().findViewById<ImageView>(R.id.imageView).layoutParams
        if (viewWidth <= 0 || result.intrinsicWidth <= 0 || result.intrinsicHeight <= 0) {
            val layoutParams1 = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.requireView().findViewById<ImageView>(R.id.imageView).layoutParams = layoutParams1
            dialog.requireView().findViewById<ImageView>(R.id.imageView).setImageDrawable(result)
        } else {
            // Example: a 1080 px scroll view with 20 px padding on each side gives 1040; an 800 x
            // 600 image gives r 0.75 and a height of 780 px.
            val r = result.intrinsicHeight.toFloat() / result.intrinsicWidth
            val viewHeight = (r * viewWidth).toInt()
            layoutParams.width = viewWidth
            layoutParams.height = viewHeight
            dialog.requireView().findViewById<ImageView>(R.id.imageView).layoutParams = layoutParams
            dialog.requireView().findViewById<ImageView>(R.id.imageView).setImageDrawable(result)
        }
    }
}
