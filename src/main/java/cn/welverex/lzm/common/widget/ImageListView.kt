/*
 * Shows a comma-separated string of image URLs in one of three layouts, chosen by how many URLs it
 * holds. showContent stores the activity, hides every layout already inflated, then splits the
 * string and hands the list to the matching controller. Each controller is created on first use:
 * it inflates its ViewStub, keeps the activity current at that moment and collects the ImageViews
 * of its layout. The shared showContent of ImageController runs for all three, and the three-image
 * controller also sets a badge for URLs beyond the third.
 */
package cn.welverex.lzm.common.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.welverex.lzm.common.R

/**
 * Description: 图片列表View
 */
class ImageListView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Each stays null until its ViewStub is inflated, so resetView only touches layouts that have
     * been shown at least once.
     */
    private var oneImgView: View? = null
    private var twoImgView: View? = null
    private var threeImgView: View? = null

    private var activity: Activity? = null

    /**
     * Created once, on first access, so it keeps the activity set when it was built; a later
     * showContent with a different activity does not reach an existing controller.
     */
    private val oneImgViewController by lazy {
        if (oneImgView == null) {
            oneImgView = findViewById<ViewStub>(R.id.vsOneImg).inflate()
        }
        OneImgViewController(activity, oneImgView!!)
    }

    private val twoImgViewController by lazy {
        if (twoImgView == null) {
            twoImgView = findViewById<ViewStub>(R.id.vsTwoImg).inflate()
        }
        TwoImgViewController(activity, twoImgView!!)
    }

    private val threeImgViewController by lazy {
        if (threeImgView == null) {
            threeImgView = findViewById<ViewStub>(R.id.vsThreeImg).inflate()
        }
        ThreeImgViewController(activity, threeImgView!!)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_img_list, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    private fun resetView() {
        oneImgView?.visibility = GONE
        twoImgView?.visibility = GONE
        threeImgView?.visibility = GONE
    }

    fun showContent(activity: Activity, imgUrl: String, click:Boolean = true) {
        // Must be set before a controller is first accessed below, since the lazy initializer
        // reads this field.
        this.activity = activity
        resetView()
        // split always yields at least one element: an empty string gives [""], which goes to the
        // one-image case, while "a,b,c,d" gives four entries.
        val list = imgUrl.split(",")
        when (list.size) {
            1 -> {
                oneImgViewController.showContent(list,click)
                oneImgView?.visibility = VISIBLE
            }
            2 -> {
                twoImgViewController.showContent(list,click)
                twoImgView?.visibility = VISIBLE
            }
            else -> {
                threeImgViewController.showContent(list, click)
                threeImgView?.visibility = VISIBLE
            }
        }
    }

    private class OneImgViewController(override val activity: Activity?, view: View) :
        ImageController {

        override val imageViewList: MutableList<ImageView> by lazy {
            mutableListOf<ImageView>(view.findViewById(R.id.ivImg))
        }
    }

    private class TwoImgViewController(override val activity: Activity?, view: View) :
        ImageController {

        override val imageViewList: MutableList<ImageView> by lazy {
            mutableListOf<ImageView>(
                view.findViewById(R.id.ivImg1),
                view.findViewById(R.id.ivImg2)
            )
        }
    }

    private class ThreeImgViewController(override val activity: Activity?, view: View) :
        ImageController {

        override val imageViewList: MutableList<ImageView> by lazy {
            mutableListOf<ImageView>(
                view.findViewById(R.id.ivImg1),
                view.findViewById(R.id.ivImg2),
                view.findViewById(R.id.ivImg3)
            )
        }

        /**
         * Looked up when the controller is constructed, unlike the image list, which is resolved
         * on first use.
         */
        private val tvImgNum: TextView = view.findViewById(R.id.tvImgNum)

        override fun showContent(imgUrls: List<String>, click:Boolean) {
            super.showContent(imgUrls, click)
            // For example, five URLs give "+2"; exactly three hides the badge.
            if (imgUrls.size > 3) {
                tvImgNum.visibility = VISIBLE
                tvImgNum.text = "+${imgUrls.size - 3}"
            } else {
                tvImgNum.visibility = GONE
            }
        }
    }
}
