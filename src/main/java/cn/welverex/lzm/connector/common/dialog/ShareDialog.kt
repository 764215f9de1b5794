/*
 * Shows a bottom dialog that shares a page to WEIXIN or WEIXIN_CIRCLE, or copies its link to the
 * clipboard. Callers fill a Builder, and its show() removes any dialog already shown under the
 * same tag, then copies the fields into a fresh dialog. The dialog keeps those fields across
 * recreation through its saved-state bundle. On a tap, onClick records the chosen target, and
 * onPackUrlDes rewrites the description, image and url from the share type and id. It then either
 * starts the Umeng ShareAction or copies the url, and the dialog dismisses itself afterwards. Only
 * a finished Umeng share reaches shareResultListener.
 */
package cn.welverex.lzm.connector.common.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.util.EventPointModelUtil

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class ShareDialog : MyBottomDialog(), View.OnClickListener {

    /**
     * Card title; share type 10 moves the caller's value into the description and replaces it with
     * a fixed title.
     */
    private var mTitle: String? = null
    private var mDes: String? = null
    private var mImgUrl: String? = null
    private var mUrl: String? = null
    /**
     * Selects the branch in onPackUrlDes, which handles 1 to 10; any other value leaves the
     * caller's description and url untouched.
     */
    private var mShareType: Int = 0
    private var mId: Int = 0
    private var mShopType: Int = 0
    /**
     * Target picked in onClick (0 WEIXIN, 1 WEIXIN_CIRCLE, 2 link copy), sent as the shareType
     * value of event reports; it is set on every click before use and is not written to the
     * bundle.
     */
    private var mShareItemType: Int = 0
    /**
     * Held only in memory; the saved-state bundle does not carry it.
     */
    var shareResultListener: ShareResultListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_share_layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the fields under the same keys written by onSaveInstanceState; on a first
        // creation the bundle is null and the setter values stand.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("share_title")
            mDes = savedInstanceState.getString("share_des")
            mImgUrl = savedInstanceState.getString("share_img_url")
            mUrl = savedInstanceState.getString("share_url")
            mShareType = savedInstanceState.getInt("share_type")
            mId = savedInstanceState.getInt("share_id")
            mShopType = savedInstanceState.getInt("share_shop_type")
        }
        // All four buttons route to onClick; the cancel button only reaches the dismiss at its
        // end.
        requireView().findViewById<TextView>(R.id.wx_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.wx_circle_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.link_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.share_cancel_tv).setOnClickListener(this)
    }

    /**
     * Key names here must match the ones read back in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("share_title", mTitle)
        outState.putString("share_des", mDes)
        outState.putString("share_img_url", mImgUrl)
        outState.putString("share_url", mUrl)
        outState.putInt("share_type", mShareType)
        outState.putInt("share_id", mId)
        outState.putInt("share_shop_type", mShopType)
    }

    fun setTitle(title: String?) {
        this.mTitle = title
    }

    fun setDes(des: String?) {
        this.mDes = des
    }

    fun setUrl(url: String?) {
        this.mUrl = url
    }

    fun setImgUrl(imgUrl: String?) {
        this.mImgUrl = imgUrl
    }

    fun setShareType(shareType: Int) {
        this.mShareType = shareType
    }

    fun setId(id: Int) {
        this.mId = id
    }

    fun setShopType(shopType: Int) {
        this.mShopType = shopType
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.wx_tv -> {
                // onPackUrlDes must run before sharing or copying, because it rewrites mUrl, mDes,
                // mTitle and mImgUrl, which those steps read.
                mShareItemType = 0
                onPackUrlDes()
                onShare(SHARE_MEDIA.WEIXIN)
            }
            R.id.wx_circle_tv -> {
                mShareItemType = 1
                onPackUrlDes()
                onShare(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            R.id.link_tv -> {
                mShareItemType = 2
                onPackUrlDes()
                copyUrl()
            }
        }
        // Runs for every id, cancel included; the allowing-state-loss variant avoids the exception
        // a plain dismiss throws after state has been saved.
        dismissAllowingStateLoss()
    }

    /**
     * 去除最后面的 `/`
     * @param url baseUrl
     * @return url
     */
    private fun checkBaseUrl(url: String): String {
        // Removes one trailing slash, e.g. "abc/" becomes "abc", so the "/oa/..." paths below join
        // with a single slash.
        return if (url.endsWith("/")) url.substring(0, url.length - 1) else url
    }

    /**
     * 根据分享类型设置描述和 url
     */
    private fun onPackUrlDes() {
        // Most branches build mUrl as base url + page path + query; e.g. id 42 gives
        // "?id=42&project=" followed by the project_name string.
        if (3 == mShareType) {//资讯
            EventPointModelUtil.loadEventPointReportNew(3012, "shareType", mShareItemType.toString())
            mDes = "更多资讯，尽在" + getString(R.string.app_name) + "app"

            val baseUrl: String = checkBaseUrl(UrlManager.getBaseUrl())
            val params = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
            mUrl = "$baseUrl/oa/shareBlock/information.html$params"
        } else if (4 == mShareType) {//活动
            // 活动分享
            EventPointModelUtil.loadEventPointReportNew(3017, "shareType", mShareItemType.toString())
            mDes = "更多活动，尽在" + getString(R.string.app_name) + "app"
            var baseUrl: String = checkBaseUrl(UrlManager.getBaseUrl())
            val params = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
            mUrl = "$baseUrl/oa/shareBlock/activity.html$params"
        } else if (6 == mShareType) {//精彩
            // Keeps the caller's url. A default description is filled only when the caller's is
            // null or empty, and a null image becomes "", which onShareUrl replaces with the app
            // icon.
            mDes = if (mDes.isNullOrEmpty()) {
                "更多精彩，尽在" + getString(R.string.app_name) + "app"
            } else mDes
            mImgUrl = if (mImgUrl != null) {
                mImgUrl
            } else ""
        } else if (5 == mShareType) {//行政
            // Appends a flag to the caller's url, e.g. "page.html" becomes "page.html?isinside=1";
            // clearing mImgUrl makes onShareUrl use the app icon.
            mDes = "行政解忧杂货铺，让行政没有难做的工作"
            mImgUrl = ""
            mUrl = "$mUrl?isinside=1"
        } else if (2 == mShareType) {//商铺
            EventPointModelUtil.loadEventPointReportNew(3050, "shareType", mShareItemType.toString())
            var baseUrl: String = checkBaseUrl(UrlManager.getBaseUrl())
            // Shop type 11 picks qualityStore.html, any other value picks shop.html; the shop type
            // is also passed in the query.
            var shopTypeStr = if (mShopType == 11) "/oa/shareBlock/qualityStore.html" else "/oa/shareBlock/shop.html"
            val params = String.format("?id=%d&project=%s&shopType=%d", mId, getString(R.string.project_name), mShopType)
            mUrl = "${baseUrl}$shopTypeStr$params"
        } else if (1 == mShareType) {//商品
            EventPointModelUtil.loadEventPointReportNew(3052, "shareType", mShareItemType.toString())
            var baseUrl: String = checkBaseUrl(UrlManager.getBaseUrl())
            val params = String.format("?id=%d&project=%s&shopType=%d", mId, getString(R.string.project_name), mShopType)
            mUrl = "$baseUrl/oa/shareBlock/goods.html$params"
        } else if (7 == mShareType) {//资讯内容
            mDes = "更多资讯，尽在" + getString(R.string.app_name) + "app"
            var baseUrl: String = checkBaseUrl(UrlManager.getBaseUrl())
            val params = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
            mUrl = "$baseUrl/oa/shareBlock/menuContent.html$params"
        } else if (8 == mShareType) {//资讯详情
            mDes = "更多资讯，尽在" + getString(R.string.app_name) + "app"
            var baseUrl: String = checkBaseUrl(UrlManager.getBaseUrl())
            val params = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
            mUrl = "$baseUrl/oa/shareBlock/menuInfo.html$params"
        } else if (9 == mShareType) {//积分商品
            mDes = "积分可以当钱花，戳这里抢兑啦~"
            var baseUrl: String = checkBaseUrl(UrlManager.getBaseUrl())
            val params = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
            mUrl = "$baseUrl/oa/shareBlock/integralGoods.html$params"
        } else if (10 == mShareType) {//积分夺宝
            // The caller's title goes into the description before the title is overwritten;
            // swapping these lines would put the fixed title in the description.
            mDes = "邀请你参与“$mTitle”抽奖"
            mTitle = "积分夺宝"
            var baseUrl: String = checkBaseUrl(UrlManager.getBaseUrl())
            val params = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
            mUrl = "$baseUrl/oa/shareBlock/treasureGoods.html$params"
        }

        // Logs the final url, which for unhandled share types is the caller's value as given.
        Log.i("UmengShareUtils", "url = $mUrl")
    }

    /**
     * 分享
     * @param share_media 平台
     */
    private fun onShare(share_media: SHARE_MEDIA) {
        // Passes the fields as left by onPackUrlDes; only onResult reports back, while start,
        // error and cancel are ignored.
        onShareUrl(
            requireActivity(),
            share_media,
            mTitle,
            mDes,
            mImgUrl,
            mUrl,
            object : UMShareListener {
                override fun onStart(platform: SHARE_MEDIA?) {

                }

                override fun onResult(platform: SHARE_MEDIA?) {
                    shareResultListener?.success()
                }

                override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {

                }

                override fun onCancel(platform: SHARE_MEDIA?) {

                }

            })
    }

    /**
     * 友盟分享链接
     * @param activity 上下文
     * @param share_media 平台
     * @param url 分享链接
     * @param umShareListener 监听
     */
    fun onShareUrl(
        activity: Activity,
        share_media: SHARE_MEDIA,
        title: String?,
        des: String?,
        imgUrl: String?,
        url: String?,
        umShareListener: UMShareListener
    ) {
        val umWeb = UMWeb(url)
        // A non-empty imgUrl ending in .jpg or .png is loaded as the thumbnail, e.g. "a/b.png".
        // Otherwise, unless mShareType is 50523, "a/b.webp", "" or null fall back to the
        // share_app_icon resource.
        val image: UMImage = if (imgUrl != null && !TextUtils.isEmpty(imgUrl)
            && (imgUrl.endsWith(".jpg") || imgUrl.endsWith(".png"))
        ) {
            UMImage(activity, imgUrl)
        } else if (mShareType == 50523) {
            UMImage(activity, imgUrl)
        } else {
            UMImage(activity, R.mipmap.share_app_icon)
        }

        umWeb.setTitle(title)
        umWeb.setDescription(des)
        umWeb.setThumb(image)
        // Starts the share on the chosen platform with this card; the outcome arrives through
        // umShareListener.
        ShareAction(activity).setPlatform(share_media).withMedia(umWeb)
            .setCallback(umShareListener).share()
    }

    /**
     * 复制链接
     */
    private fun copyUrl() {
        // Copies whatever mUrl holds after onPackUrlDes; for a share type outside 1 to 10 that is
        // the caller's url unchanged, possibly null.
        val cm = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Label", mUrl))
        requireContext().toast("链接已复制")
    }

    /**
     * Collects the share fields before any dialog exists. create() returns the same builder, and
     * show() does the work, but only when the context is a FragmentActivity; with any other
     * context nothing is shown.
     */
    class Builder(
        private val context: Context
    ) {
        private var mTitle: String? = null
        private var mDes: String? = null
        private var mImgUrl: String? = null
        private var mUrl: String? = null
        private var mShopType: Int = 0
        private var mShareType: Int = 0
        private var mId: Int = 0
        private var shareResultListener: ShareResultListener? = null

        fun setTitle(title: String?): Builder {
            this.mTitle = title
            return this
        }

        fun setDes(des: String?): Builder {
            this.mDes = des
            return this
        }

        fun setImgUrl(imgUrl: String?): Builder {
            this.mImgUrl = imgUrl
            return this
        }

        fun setShareListener(listener: ShareResultListener?): Builder {
            this.shareResultListener = listener
            return this
        }

        fun setUrl(url: String?): Builder {
            this.mUrl = url
            return this
        }

        fun setShareType(shareType: Int): Builder {
            this.mShareType = shareType
            return this
        }

        fun setId(id: Int): Builder {
            this.mId = id
            return this
        }

        fun setShopType(shopType: Int): Builder {
            this.mShopType = shopType
            return this
        }

        fun create(): Builder {
            return this
        }

        fun show() {
            if (context != null) {
                if (context is FragmentActivity) {
                    val tag = ShareDialog::class.java.simpleName

                    // An existing dialog under the same tag is removed synchronously, so the new
                    // one does not stack on top of it.
                    var shareDialog: ShareDialog? =
                        context.supportFragmentManager.findFragmentByTag(tag) as? ShareDialog
                    if (shareDialog != null) {
                        val ft = context.supportFragmentManager.beginTransaction()
                        ft.remove(shareDialog)
                        ft.commitNowAllowingStateLoss()
                    }

                    val supportFragmentManager = context.supportFragmentManager
                    // Setters run before show(), so onViewCreated sees these values when there is
                    // no saved state.
                    shareDialog = ShareDialog()
                    shareDialog.setTitle(mTitle)
                    shareDialog.setDes(mDes)
                    shareDialog.setImgUrl(mImgUrl)
                    shareDialog.setUrl(mUrl)
                    shareDialog.setShareType(mShareType)
                    shareDialog.setId(mId)
                    shareDialog.setShopType(mShopType)
                    shareDialog.shareResultListener = this.shareResultListener
                    shareDialog.show(supportFragmentManager, tag)
                }
            }
        }
    }

}
