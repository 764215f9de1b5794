/*
 * A dialog fragment that shows one sample image and closes only through its close button. The
 * image path is given to show, kept across recreation in the saved state, and read in onStart.
 * There a Coil request is queued whose custom target resizes the image view to fit the loaded
 * picture. onResume then sizes the window to the full screen width and three quarters of the
 * screen height.
 */
package com.welverex.lzm.ts.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import coil.request.ImageRequest
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.welverex.lzm.ts.R
import java.io.File

class SampleDialog : DialogFragment() {
    private var imgPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog the system rebuilds gets its path back from the saved state.
        savedInstanceState?.getString("img_path")?.let { imgPath = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("img_path", imgPath)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside touches do not close the dialog; only the close button does.
        isCancelable = false
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.ts_dialog_sample, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener {
            // Allowing state loss lets the close button work even after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        if (imgPath.isNullOrEmpty()) {
            imgPath = "error"
        }
        val imageView = requireView().findViewById<ImageView>(R.id.imageView)
        val path = imgPath
        val coilLoader = UiUtils.getCoilLoader()
        val placeholder = cn.welverex.lzm.common.R.mipmap.placeholder_banner
        if (path.isNullOrEmpty()) {
            try {
                imageView.setImageResource(placeholder)
            } catch (e: Exception) {
            }
        } else if (FileUtl.isLocalPath(path)) {
            // A local path is loaded as a File; any other path goes to the loader as a string.
            val imgFile = File(path)
            val request = ImageRequest.Builder(imageView.context)
                .data(imgFile)
                .target(imageView)
                .apply {
                    placeholder(R.mipmap.placeholder_banner)
                    error(R.mipmap.placeholder_banner)
                    // This call comes after the builder's own target call and replaces it, so the
                    // file target's resize logic receives the result. The placeholder shows while
                    // loading and on error.
                    target(
                        SampleDialogFileTarget(requireView().findViewById<ImageView>(R.id.imageView), this@SampleDialog)
                    )
                }
                .build()
            coilLoader.enqueue(request)
        } else {
            val request = ImageRequest.Builder(imageView.context)
                .data(path)
                .target(imageView)
                .apply {
                    placeholder(R.mipmap.placeholder_banner)
                    error(R.mipmap.placeholder_banner)
                    // Works as in the file branch, but with the URL target.
                    target(
                        SampleDialogUrlTarget(requireView().findViewById<ImageView>(R.id.imageView), this@SampleDialog)
                    )
                }
                .build()
            coilLoader.enqueue(request)
        }
    }

    override fun onResume() {
        // For example, a 1080 x 2400 px screen gives a 1080 x 1800 px window.
        dialog?.window?.setLayout(
            requireContext().getScreenWidth(),
            (requireContext().getScreenHeight() * 0.75).toInt()
        )
        super.onResume()
    }

    /**
     * imgPath is a plain field, not an argument; it is saved with the dialog's state, so a
     * recreated dialog shows the same sample.
     */
    fun show(manager: FragmentManager, tag: String?, imgPath: String) {
        this.imgPath = imgPath
        super.show(manager, tag)
    }
}
