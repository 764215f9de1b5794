/*
 * Shows a full-screen pager of images that the companion launch overloads open from URL strings.
 * Each launch parses the strings into Uris and puts them, the start index and the shared-element
 * flag into the Intent; when a transition view is given it also starts a scene transition and sets
 * an exit callback on the caller. setup reads those extras before building the adapter, holds the
 * enter transition until the pager's first pre-draw, and maps the shared element to the current
 * page's view. Dragging a page fades the root, and releasing the drag or receiving a FinishEvt
 * closes the page.
 */
package cn.welverex.lzm.common.ui

import android.app.Activity
import android.app.ActivityOptions
import android.app.SharedElementCallback
import android.content.Intent
import android.net.Uri
import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.TransitionSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.adapter.ImagePagerAdapter
import cn.welverex.lzm.common.data.event.FinishEvt
import cn.welverex.lzm.common.util.SharedElementUtil
import cn.welverex.lzm.common.util.toPhotoList
import cn.welverex.lzm.common.widget.DragChangedListener
import cn.welverex.lzm.common.widget.UpdateSharedElementListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_image_browse.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 点击图片后显示的图片浏览大图页面。
 *
 */
class ImageBrowseActivity : BaseActivity() {

    /**
     * 页面开始下标
     */
    private var mPosition: Int = 0
    /**
     * 进入该页面是否支持share element 动画效果
     */
    private var mIsShareElement: Boolean = false
    /**
     * Uri 地址
     */
    private var mUris: MutableList<Uri>? = null
    /**
     * Created in setup only after the intent data is read; the enter callback reaches it through
     * safe calls.
     */
    private var mImagePagerAdapter: ImagePagerAdapter? = null

    override fun setup() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // The content-transition feature is requested before setContentView; if the request
        // throws, the trace is printed and setup continues.
        try {
            supportRequestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // ChangeBounds animates the view's bounds and ChangeImageTransform animates the image
        // matrix, so both run together on the shared element.
        val set = TransitionSet().also {
            it.addTransition(ChangeBounds())
            it.addTransition(ChangeImageTransform())
        }
        window.sharedElementEnterTransition = set

        // 延迟启动动画
        postponeEnterTransition()
        // The mapping is rebuilt for the page on screen, so after swiping from index 0 to 2 the
        // name comes from getBaseName(2) and index 2, and it maps to page 2's transition view.
        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View?>) {
                super.onMapSharedElements(names, sharedElements)
                // Cleared so that only the current page's view is mapped.
                sharedElements.clear()
                var transitionName = SharedElementUtil.getTransitionName(mImagePagerAdapter?.getBaseName(vp.currentItem), vp.currentItem)
                sharedElements[transitionName] = mImagePagerAdapter?.getTransitionView(vp.currentItem)
            }
        })
        // Must come before the adapter is built, because mUris!! there relies on initIntentData
        // having assigned a list, possibly an empty one.
        initIntentData()

        setContentView(R.layout.activity_image_browse)

        mImagePagerAdapter = ImagePagerAdapter(supportFragmentManager, mUris!!, mIsShareElement, object : DragChangedListener() {
            // The scale from the drag is used directly as the root's alpha, so the background
            // fades as the image is dragged.
            override fun onViewPositionChanged(changedView: View?, scale: Float) {
                root.alpha = scale
            }

            override fun onViewReleased(): Boolean {
                // The root is hidden before the back press starts, and returning true reports the
                // release as handled.
                root.visibility = View.INVISIBLE
                onBackPressed()
                return true
            }
        })

        vp.adapter = mImagePagerAdapter

        // The listener removes itself, so the postponed enter transition is started only once, on
        // the first pre-draw after the adapter is attached.
        vp.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                vp.viewTreeObserver.removeOnPreDrawListener(this)
                // 开始执行动画
                startPostponedEnterTransition()
                return true
            }
        })

        // Set before the page listener is added, so the start page fires no onPageSelected; the
        // indicator for it is filled in by the check below.
        vp.currentItem = mPosition

        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The indicator is 1-based: index 2 of 5 images shows 3 and 5.
                setIndicator(vp.currentItem + 1, mUris!!.size)
            }
        })

        // Elvis binds tighter than !=, so this reads (size or 0) != 0; with no images the
        // indicator is left unfilled.
        if (mUris?.size ?: 0 != 0) {
            setIndicator(vp.currentItem + 1, mUris!!.size)
        }
    }

    /**
     * 指示器显示
     */
    private fun setIndicator(current: Int, total: Int) {
        currentPage.text = current.toString()
        totalPage.text = total.toString()
        // The slash is shown only once both numbers have been set.
        slashPage.visibility = View.VISIBLE
    }

    /**
     * process intent data （Uri）
     */
    private fun initIntentData() {
        // Missing extras fall back to index 0 and no shared-element animation.
        mPosition = intent?.getIntExtra(TAG_POSITION, 0) ?: 0
        mIsShareElement = intent?.getBooleanExtra(TAG_SHARE_ELEMENT, false) ?: false
        mUris = mutableListOf()
        (intent?.getParcelableArrayExtra(TAG_PATH) ?: emptyArray<Uri>()).forEach {
            mUris!!.add(it as Uri)
        }
    }

    /**
     * A FinishEvt posted on the event bus closes this page on the main thread, the same way a back
     * press does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImageClick(evt: FinishEvt) {
        onBackPressed()
    }

    override fun useEvent(): Boolean {
        return true
    }

    companion object {
        /**
         * 路径tag
         */
        const val TAG_PATH: String = "PATH"
        /**
         * 指定位置tag
         */
        const val TAG_POSITION = "POSITION"
        /**
         * share element动画效果tag
         */
        const val TAG_SHARE_ELEMENT: String = "SHARE_ELEMENT"

        /**
         * Turns one string of image URLs into a list through toPhotoList.
         */
        fun splitImageUrl(imgUrls: String?): List<String> = toPhotoList(imgUrls)

        /**
         * 显示大图
         *
         * @param activity 当前上下文
         * @param position 第一个显示图片下标
         * @param imgUrls  图片链接, 可以是多个
         */
        fun launch(activity: Activity, position: Int, vararg imgUrls: String) {
            // This overload passes no transition view and no animation, so the page opens with a
            // plain startActivity.
            launch(activity, uris = imgUrls.toList().filterNotNull(), position = position, isShareElement = false)
        }

        /**
         * 显示大图
         *
         * @param activity 当前上下文
         * @param position 第一个显示图片下标
         * @param imgUrls  图片链接字符串, 为空时不显示
         */
        fun launch(activity: Activity, imgUrls: String?, position: Int) {
            // A null or empty string returns without opening anything.
            if (imgUrls.isNullOrEmpty()) {
                return
            }
            launch(activity, uris = splitImageUrl(imgUrls = imgUrls), position = position, isShareElement = false)
        }

        /**
         * 显示大图
         *
         * @param activity                  当前上下文
         * @param transitionView            过渡图片View need for shared element
         * @param uris                      图片链接列表
         * @param position                  默认选择的图片,从0开始
         * @param isShareElement            是否开启动画
         * @param updateSharedElementListener 与[isShareElement]关联, 为true 有效 当大图退出时更新动画过渡View
         */
        fun launch(activity: Activity, transitionView: View? = null,
                   uris: List<String>,
                   position: Int = 0,
                   isShareElement: Boolean = true,
                   updateSharedElementListener: UpdateSharedElementListener? = null) {

            // An empty list returns without opening anything.
            if (uris.isEmpty()) {
                return
            }

            val tempUriArrays = uris.map {
                Uri.parse(it)
            }.toTypedArray()

            val intent = Intent().apply {
                setClass(activity, ImageBrowseActivity::class.java)
                putExtra(TAG_PATH, tempUriArrays)
                putExtra(TAG_POSITION, position)
                putExtra(TAG_SHARE_ELEMENT, isShareElement)
            }
            // The scene transition is used only when the flag is true and a view is given; the
            // name is built from the start Uri's path and the start index.
            if (isShareElement && transitionView != null) {
                activity.startActivity(intent, ActivityOptions
                        .makeSceneTransitionAnimation(activity,
                                transitionView,
                                SharedElementUtil.getTransitionName(tempUriArrays[position].path, position)).toBundle())
                // The exit callback is set on the calling activity. It acts only when names arrive
                // but no views are mapped. In that case the first name is decoded into a position
                // and url, and a listener, if given, can supply the view for them.
                activity.setExitSharedElementCallback(object : SharedElementCallback() {
                    override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
                        super.onMapSharedElements(names, sharedElements)
                        if (sharedElements.isEmpty() && names.isNotEmpty()) {
                            val transitionBean = SharedElementUtil.getTransitionBean(names[0])
                            if (updateSharedElementListener != null) {
                                if (transitionBean != null) {
                                    val temp: View? = updateSharedElementListener.onUpdateSharedElement(transitionBean.position, transitionBean.url)
                                    // 清空原有配置
                                    sharedElements.clear()
                                    // A null view from the listener falls back to the view the
                                    // page was opened from; if the name cannot be decoded, the map
                                    // is left unchanged.
                                    sharedElements[names[0]] = temp ?: transitionView
                                }
                            } else {
                                //清空原有配置
                                sharedElements.clear()
                                sharedElements[names[0]] = transitionView
                            }
                        }
                    }
                })
            } else {
                activity.startActivity(intent)
            }
        }

    }
}
