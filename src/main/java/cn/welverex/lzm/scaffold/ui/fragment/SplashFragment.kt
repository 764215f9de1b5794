/*
 * Shows a splash image stored on disk. setup asks FileUtl for the splash file, and only when that
 * file exists does it have Coil load it into the ivSplash view.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import android.content.Context
import android.os.SystemClock
import android.widget.ImageView

import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.util.FileUtl

import coil.Coil
import coil.request.ImageRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 启动页片段
 */
class SplashFragment : BaseFragment(R.layout.fragment_splash) {

    override fun setup() {
        val imgFile = FileUtl.getSplashFile(activity as Context)
        // When the file is missing, the layout stays as inflated and no image load is queued.
        if (imgFile.exists()) {
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    SystemClock.sleep(1500)
                }
            }
            requireView().findViewById<ImageView>(R.id.ivSplash).let {
                val loader = Coil.imageLoader(it.context)
                val request = ImageRequest.Builder(it.context)
                    .data(imgFile)
                    .target(it)
                    .build()
                // enqueue returns at once, and Coil decodes the file off the main thread and sets
                // it on the view when it is ready.
                loader.enqueue(request)
            }
        }
    }
}
