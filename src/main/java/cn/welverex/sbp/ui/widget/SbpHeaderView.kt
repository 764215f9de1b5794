/*
 * Stacks an image over a text fallback in one frame. bind first writes up to two characters of the
 * name, then loads the avatar URL over it. The image stays hidden when the avatar is blank or
 * loading fails, so the text remains visible. setImage instead shows a drawable resource and makes
 * the text invisible. Both methods change the visibility of ivHeader and tvHeader, so the last
 * call decides what is shown.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.sbp.R
import coil.request.ImageRequest
import coil.request.ImageResult
import kotlinx.android.synthetic.main.sbp_layout_header.view.*

class SbpHeaderView : FrameLayout {

    constructor(context: Context, attr: AttributeSet? = null) : super(context, attr) {
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_header, this, true)
    }

    fun setImage(@DrawableRes imgRes: Int) {
        tvHeader.visibility = View.INVISIBLE
        ivHeader.visibility = View.VISIBLE
        ivHeader.setBackgroundResource(R.color.translucent)
        try {
            // The resource is passed only as errorRes, together with a literal path string. If the
            // call throws, a default drawable background is shown instead.
            ivHeader.loadHeadImg("error", errorRes = imgRes)
        } catch (e: Exception) {
            ivHeader.setBackgroundResource(R.drawable.sbp_icon_default_19r)
        }
    }

    /**
     * 设置绑定数据
     */
    fun bind(avatar: String?, name: String?) {
        // setName may hide ivHeader when the name is blank, but a non-blank avatar makes it
        // visible again below.
        setName(name)
        ivHeader.setBackgroundResource(R.color.translucent)
        // Without an avatar the image is hidden so the name text shows through.
        if (avatar.isNullOrBlank()) {
            ivHeader.visibility = View.GONE
            return
        }
        ivHeader.visibility = View.VISIBLE
        // The load finishes asynchronously, so the listener sets visibility afterwards: success
        // keeps the image, and an error hides it to reveal the name text.
        ivHeader.loadHeadImg(avatar) {
            listener(object : ImageRequest.Listener {
                override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
                    super.onSuccess(request, metadata)
                    ivHeader.visibility = View.VISIBLE
                }

                override fun onError(request: ImageRequest, throwable: Throwable) {
                    super.onError(request, throwable)
                    ivHeader.visibility = View.GONE
                }
            })
        }
    }

    /**
     * 设置姓名
     */
    private fun setName(name: String?) {
        // The text is made visible in every case, in case setImage hid it earlier.
        tvHeader.visibility = View.VISIBLE
        when {
            name.isNullOrBlank() -> {
                tvHeader.text = "Ta"
                ivHeader.visibility = View.GONE
            }
            // This length check must come before the "> 2" branch. For example, "abcdef" (length
            // 6) shows "ab".
            name.length > 4 -> tvHeader.text = name.substring(0, 2)
            name.length > 2 -> {
                // A 3- or 4-character name shows its last two characters when
                // StringUtil.checkCharCN accepts the first one, and its first two otherwise. Names
                // of up to two characters are shown whole.
                if (StringUtil.checkCharCN(name[0])) {
                    tvHeader.text = name.substring(name.length - 2, name.length)
                } else {
                    tvHeader.text = name.substring(0, 2)
                }
            }
            else -> tvHeader.text = name
        }
    }
}
