/*
 * Binds a list of image paths or URLs to thumbnails in a RecyclerView, loading each one through
 * the shared Coil loader. Local paths load as files, other strings load as URLs, and null or empty
 * entries get a placeholder. Non-square mode rounds all four corners by 4, and square mode loads
 * the image unchanged. Tapping any thumbnail counts an event and opens the image browser on the
 * whole list, starting at the tapped position.
 */
package cn.welverex.lzm.connector.image

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.connector.util.EventCollectUtil

import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File

class ImgAdapter : CommonAdapter<String> {

    /**
     * Comma-joined copy of datas, built on the first tap and reused after that, so later changes
     * to datas do not change it.
     */
    private var imgUrls = ""

    /**
     * Only the three-argument constructor sets this; when it is false, images get rounded corners.
     */
    private var square = false

    constructor(context: Context, datas: MutableList<String>) : super(
        context, R.layout.item_img, datas
    )

    constructor(
        context: Context, datas: MutableList<String>, square: Boolean
    ) : super(context, R.layout.item_img, datas) {
        this.square = square
    }

    override fun convert(holder: ViewHolder, url: String?, position: Int) {
        if (!square) {
            holder.getView<ImageView>(R.id.iv).apply {
                val coilLoader = UiUtils.coilLoader
                // Null or empty entry: show the placeholder and ignore any exception from setting
                // it.
                if (url.isNullOrEmpty()) {
                    try {
                        setImageResource(R.mipmap.placeholder_banner)
                    } catch (e: Exception) {
                    }
                } else if (FileUtl.isLocalPath(url)) {
                    // Local paths go to Coil as a File; every other string is passed as the raw
                    // string.
                    val builder = ImageRequest.Builder(context).data(File(url)).target(this)
                    builder.transformations(RoundedCornersTransformation(4f, 4f, 4f, 4f))
                    coilLoader.enqueue(builder.build())
                } else {
                    val builder = ImageRequest.Builder(context).data(url).target(this)
                    builder.transformations(RoundedCornersTransformation(4f, 4f, 4f, 4f))
                    coilLoader.enqueue(builder.build())
                }
            }
        } else {
            holder.getView<ImageView>(R.id.iv).apply {
                val coilLoader = UiUtils.coilLoader
                if (url.isNullOrEmpty()) {
                    try {
                        setImageResource(R.mipmap.placeholder_banner)
                    } catch (e: Exception) {
                    }
                } else if (FileUtl.isLocalPath(url)) {
                    coilLoader.enqueue(ImageRequest.Builder(context).data(File(url)).target(this).build())
                } else {
                    coilLoader.enqueue(ImageRequest.Builder(context).data(url).target(this).build())
                }
            }
        }

        holder.getView<View>(R.id.iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventCollectUtil.onEventCount(mContext, "goods_pass_view_photo")
                // Example: datas [a, b, c] gives "a,b,c", and that string is then passed to
                // splitImageUrl.
                if (TextUtils.isEmpty(imgUrls)) {
                    for (i in 0 until datas.size) {
                        if (i == 0) {
                            imgUrls = datas[i]
                        } else {
                            imgUrls += "," + datas[i]
                        }
                    }
                }
                // position is the tapped index, so the browser opens on the tapped image; mContext
                // has to be an Activity for this cast to work.
                ImageBrowseActivity.launch(
                    mContext as Activity, v, ImageBrowseActivity.splitImageUrl(imgUrls), position
                )
            }
        })
    }
}
