/*
 * Hosts a WebView page described by a serialized WebParam argument. setup reads that argument,
 * builds the title bar, configures the WebView, and then loads one of three sources: an
 * express-tracking URL, a URL with its token and phone placeholders filled in, or a raw HTML
 * fragment. Every navigation passes through the WebViewClient into onUrlLoading, which takes
 * phone, custom-scheme, payment-app and https links away from the default loader. Page scripts
 * call in through two JavaScript interfaces, and the listener callbacks answer by posting
 * JavaScript onto the WebView. The QR flow stores the callback name, checks the camera permission,
 * starts the scanner, and sends every outcome to that stored callback as mQrCodeEntity JSON.
 */
package cn.welverex.lzm.web.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.data.bean.WebRightBtnAction
import cn.welverex.lzm.common.event.WebFragmentBackEvent
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.pay.payOnline
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.ProgressWebView
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.photo.UploadBitmapFragment
import cn.welverex.lzm.connector.qrCode.ScanCodeActivity
import cn.welverex.lzm.connector.webview.WebJavaBridge
import cn.welverex.lzm.web.R
import cn.welverex.lzm.web.bean.QrCodeEntity
import cn.welverex.lzm.web.bean.SdwShareBean
import cn.welverex.lzm.web.bean.WebTitleAction
import cn.welverex.lzm.web.bean.WebTitleBean
import cn.welverex.lzm.web.bean.showShareDialog
import cn.welverex.lzm.web.service.JsInterface
import cn.welverex.lzm.web.service.JsListener
import cn.welverex.lzm.web.service.SdwInterface
import cn.welverex.lzm.web.service.SdwListener
import cn.welverex.lzm.web.ui.WebViewActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.web_fragment_web_view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.essentials.Base64
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 显示网页
 */
@Route(path = "/web/WebViewFragment")
class WebViewFragment : UploadBitmapFragment(R.layout.web_fragment_web_view), JsListener, SdwListener {

    companion object {
        /**
         * Scheme of links that onUrlLoading hands to WebJavaBridge. It is also the name under
         * which JsInterface is exposed to page scripts.
         */
        private const val ZZ_SCHEME = "welverex"
        /**
         * A scanned payload's cmd field must equal this value for onActivityResult to report a
         * successful scan.
         */
        private const val CMD_VV_PREVIEW = "vv_preview"
        /**
         * Request code given to the scanner activity. onActivityResult only parses results that
         * carry this code.
         */
        private const val REQUEST_QR_CODE = 273
        private const val REQ_PERMISSION = 0
        /**
         * Prefix of the express-tracking page. loadHtml appends params.expressOrderSn directly to
         * it.
         */
        private const val EXPRESS_HTTP = "https://m.kuaidi100.com/app/query/?nu="

        /**
         * Lives in the companion, so one value is shared by every instance. setTitleBar(bean) sets
         * it and then sets it back to null inside its coroutine.
         */
        private var webTitleBean: WebTitleBean? = null

        /**
         * Stores the parameters under the 'web_param' key, which is the same key setup reads back.
         */
        fun newInstance(params: WebParam): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putSerializable("web_param", params)
            fragment.arguments = args
            return fragment
        }

        //快递查询页面隐藏元素的样式
        private const val EXPRESS_WEB_CSS: String =
            ".head,.cominfo,.guide-box,.service,.open-mp,.feedback,#backAssive {display:none;}.result-success .bottom5 {bottom: 0;}"

        private const val REQUEST_GEO_CODE = 546
    }

    /**
     * Created on first access. isYlh() is checked in both setTitleBar variants to hide the share
     * and call buttons or to skip title updates.
     */
    private val featureConfigService: FeatureConfigService by lazy {
        FeatureConfigServiceFactory()
    }

    /** 关闭按钮  */
    internal val leftCloseImageValue: QMUITopBarNewImageValue by lazy {
        // Built on first access by invoking the provider with this fragment. setTitleBar places it
        // in the left slot next to the back image and toggles it through its viewId.
        LeftCloseImageValueProvider(this)()
    }

    /** 返回按钮  */
    private val leftBackImageValue: QMUITopBarNewImageValue by lazy {
        // Paired with the close image in the left slot. Its visibility follows params.showBack
        // whenever the title bar is shown.
        LeftBackImageValueProvider(this)()
    }

    /** 右导航 ---->分享  */
    internal val rightShareImageValue: QMUITopBarNewImageValue by lazy {
        // Placed in the right slot by setTitleBar, which hides it when params.shareType is 0 or
        // isYlh() is true.
        RightShareImageValueProvider(this)()
    }

    /** 右导航 ---->电话   */
    internal val rightCallImageValue: QMUITopBarNewImageValue by lazy {
        // Hidden unless params.rightAction is CallPhone, and always hidden when isYlh() is true.
        RightCallImageValueProvider(this)()
    }

    /** Fragment arguments 携带的参数  */
    internal lateinit var params: WebParam

    /**
     * Starts as params.url in setup. It is overwritten with the WebView's current URL every time a
     * page title arrives.
     */
    internal var mUrl: String? = null

    /**
     * Assigned only when the host is a WebViewActivity, so every use goes through a null-safe
     * call.
     */
    internal var topBar: QMUITopBarWrapper? = null
    /**
     * Looked up inside rlLoadFailure on first use, so it must not be read before the layout
     * exists.
     */
    private val tvLoadFailure: TextView by lazy {
        rlLoadFailure.findViewById(R.id.tvLoadFailure) as TextView
    }

    /**
     * Title already on screen. While it is null or empty, onReceivedTitle copies the page title
     * into it. Once set, from params or from the page script, later page titles no longer change
     * the bar.
     */
    private var mTitle: String? = ""
    /**
     * Name of the page function that receives the scan result. It is set before scanning starts,
     * and every result path reuses it.
     */
    private var requestScanQrCode: String = ""
    /**
     * One entity is reused for every scan. Each outcome overwrites success and message, while
     * qrcode is assigned only on a successful scan.
     */
    private val mQrCodeEntity = QrCodeEntity()
    private val mGson = Gson()

    /**
     * Permissions the scanner needs. requestPermissions and both permission callbacks check this
     * same array.
     */
    private var mPerms = arrayOf(
            Manifest.permission.CAMERA
    )

    /**
     * When false, canGoBack never walks WebView history and returns false.
     */
    var mCanGoBack = true//是否能返回

    /**
     * Fallback share title used when the action carries none. If it is also empty, share uses
     * mTitle.
     */
    internal var shareTitle: String? = null
    /**
     * Once the page supplies a bean through setSdwShareBean, share shows that bean's dialog
     * instead of the generic one.
     */
    private var sdwShareBean: SdwShareBean? = null

    @Suppress("DEPRECATION")
    private val mWebChromeClient = object : WebChromeClient() {

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Forwards the 0–100 progress value to the ProgressWebView's bar.
            pwvWeb.setProgressBar(newProgress)
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            // Keeps the callback and origin so that requestGeoPermission can answer the prompt
            // later. That may happen after the permission dialog, when the method runs again.
            geoCallback = callback
            geoOrigin = origin
            requestGeoPermission()
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)

            // A page whose title is exactly this text counts as a failed load. Loading stops and
            // the failure layout replaces the WebView.
            if (!TextUtils.isEmpty(title) && title == "Error 404 Not Found") {
                view.stopLoading()
                pwvWeb.visibility = View.GONE
                rlLoadFailure.visibility = View.VISIBLE
            }

            mUrl = view.url

            if (mTitle.isNullOrEmpty()) {
                mTitle = title
                topBar?.resetCenterText(title)
            }
        }

        // Opens the app's photo picker with a limit of 9 items. Returning true tells the WebView
        // the chooser is handled here, so filePathCallback, passed into FileChooserPictureResult,
        // must be answered from there.
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            // 启动 混合图片选择器
            showPhotoDialog(
                    9,
                    null,
                    FileChooserPictureResult(filePathCallback)
            )

            return true
        }
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var geoCallback: GeolocationPermissions.Callback? = null
    private var geoOrigin: String? = null

    /**
     * 请求定位权限
     */
    @AfterPermissionGranted(REQUEST_GEO_CODE)
    fun requestGeoPermission() {
        // Fine and coarse location are checked together. If both are held, the stored prompt is
        // answered right away. Otherwise EasyPermissions shows the rationale, and this method runs
        // again through @AfterPermissionGranted after a grant.
        val perms = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (EasyPermissions.hasPermissions(context!!, *perms)) {
            // Grants access for geoOrigin, and the third argument true asks the WebView to retain
            // the grant for that origin.
            geoCallback?.invoke(geoOrigin, true, true)
        } else {
            EasyPermissions.requestPermissions(this, "需要获取定位权限", REQUEST_GEO_CODE, *perms)
        }
    }

    private val mWebViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String?) {
            // 快递查询页面注入样式
            when {
                // Only pages opened for an order number get styled. The script runs after every
                // finished load and appends a new style element that hides the blocks listed in
                // EXPRESS_WEB_CSS.
                params.expressOrderSn.isNullOrEmpty() -> return
                else -> pwvWeb.loadUrl("javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var style = document.createElement('style');style.type = 'text/css';style.innerHTML = '$EXPRESS_WEB_CSS';parent.appendChild(style);})()")
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            // Maps onUrlLoading's code: 0 consumes the URL, 1 lets the WebView load it itself, and
            // 2 falls back to the default behaviour.
            when (this@WebViewFragment.onUrlLoading(Uri.parse(url))) {
                0 -> return true
                1 -> return false
                2 -> return super.shouldOverrideUrlLoading(view, url)
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Request-based overload, called by newer WebView versions. It uses the same code
            // mapping as the String overload.
            when (this@WebViewFragment.onUrlLoading(request.url)) {
                0 -> return true
                1 -> return false
                2 -> return super.shouldOverrideUrlLoading(view, request)
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            // Any error reported here hides the WebView and shows the failure layout. That layout
            // reloads on tap only when canReload is set.
            super.onReceivedError(view, errorCode, description, failingUrl)
            pwvWeb.visibility = View.GONE
            rlLoadFailure.visibility = View.VISIBLE
        }
    }

    override fun setup() {
        // A missing or wrong-typed argument falls back to a default WebParam, so params is always
        // initialised before the steps below read it.
        params = arguments?.getSerializable("web_param") as? WebParam ?: WebParam()
        mUrl = params.url
        mTitle = params.title

        Logger.d("========================webView${mUrl}===${mTitle}")

        // setTitleBar runs first so topBar exists when the first title arrives. initWebView
        // installs the clients and JavaScript interfaces before loadHtml starts the first load.
        setTitleBar()
        initWebView()
        loadHtml()
        //sbp
        if (params.sbpTitle.isNullOrEmpty() || params.sbpTimer.isNullOrEmpty()) {
            tvSbpTitle.visibility = View.GONE
            tvSbpTime.visibility = View.GONE
        } else {
            tvSbpTitle.visibility = View.VISIBLE
            tvSbpTime.visibility = View.VISIBLE
            tvSbpTitle.text = params.sbpTitle
            tvSbpTime.text = params.sbpTimer
        }
    }

    override fun onResume() {
        super.onResume()
        // Pauses and resumes the WebView together with the fragment, so page processing follows
        // the lifecycle.
        pwvWeb.onResume()
    }

    override fun onPause() {
        super.onPause()
        pwvWeb.onPause()
    }

    /**
     * 初始化[WebView]
     */
    private fun initWebView() {
        with(pwvWeb) {
            setWebChromeClient(mWebChromeClient)
            webViewClient = mWebViewClient
            settings.run {
                javaScriptEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                allowContentAccess = true
                allowFileAccess = true

                // Without cache, the HTTP cache, app cache and databases are all turned off. With
                // cache, the default policy applies, but cached copies are preferred if the
                // network is down when setup runs; that check is made only once.
                if (!params.cache) {
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    setAppCacheEnabled(false)
                    databaseEnabled = false
                } else {
                    cacheMode = WebSettings.LOAD_DEFAULT
                    if (!AppUtils.isNetworkConnected(requireContext()))
                        cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                    setAppCacheEnabled(true)
                    // 5 * 1024 * 1024 = 5,242,880 bytes, which caps the app cache at 5 MB.
                    setAppCacheMaxSize((5 * 1024 * 1024).toLong())

                    //设置appcache缓存文件的路径
                    setAppCachePath(activity!!.applicationContext.cacheDir.absolutePath)
                    databaseEnabled = true
                }

                // Lets pages start media playback without a user tap.
                mediaPlaybackRequiresUserGesture = false
                domStorageEnabled = true
            }
            setOnLongClickListener(WebViewLongClickListener)

            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Every download is handed to the system as an ACTION_VIEW intent for its URL. The
            // user agent, disposition, MIME type and length are ignored.
            setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }

            // Both bridges receive this fragment as their listener, which is how the JsListener
            // and SdwListener callbacks below are reached.
            addJavascriptInterface(JsInterface(context, this@WebViewFragment), ZZ_SCHEME)
            addJavascriptInterface(SdwInterface(context, this@WebViewFragment), "sdwMsg")

            // With canReload, tapping the failure layout runs loadHtml again. Otherwise the layout
            // only shows the failure text.
            if (params.canReload) {
                tvLoadFailure.text = getString(R.string.reload_default)
                rlLoadFailure.setOnClickListener { loadHtml() }
            } else {
                tvLoadFailure.text = getString(R.string.load_failure_default)
            }
        }

        registerForContextMenu(pwvWeb)
    }

    private fun loadHtml() {
        // History is cleared before each load, so a reload starts without the earlier back stack.
        pwvWeb.clearHistory()
        Logger.d("========================webView${params.expressOrderSn}")
        // Sources are tried in order: order number, then URL, then HTML fragment. If none is
        // present, the failure layout is shown.
        when {
            //快递查询
            !params.expressOrderSn.isNullOrEmpty() -> {
                goUrl("$EXPRESS_HTTP${params.expressOrderSn}")
            }
            params.url.isNullOrEmpty().not() -> {

                // '$t' is replaced by the current token, or removed when there is no token. For
                // example, 'a?t=$t' with token 'abc' becomes 'a?t=abc'.
                var goUrl = params.url!!.replace("\$t", ITokenProviderHelper.token ?: "")
                // '$p' is replaced only when a phone number is stored, using the Base64 of its
                // bytes; for example, '123' becomes 'MTIz'. With no stored phone, '$p' stays in
                // the URL as is.
                SpAccessor.getUserPhone().apply {
                    if (length > 0) {
                        val unload = Base64.encodeBytes(toByteArray())
                        goUrl = goUrl.replace("\$p", unload)
                    }
                }

                goUrl(goUrl)
            }
            params.htmlSeg.isNullOrEmpty().not() -> {
                // Loads the fragment with an empty base URL and an empty history URL. The
                // visibility switch is done here because goUrl is not used on this path.
                pwvWeb.loadDataWithBaseURL("", params.htmlSeg!!, "text/html", "UTF-8",
                        "")
                pwvWeb.visibility = View.VISIBLE
                rlLoadFailure.visibility = View.GONE
            }
            else -> {
                pwvWeb.visibility = View.GONE
                rlLoadFailure.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 初始化浏览器标题栏
     */
    private fun setTitleBar() {
        // Only a WebViewActivity host gets a title bar. Under any other host, topBar stays null
        // and later title updates do nothing.
        if (context is WebViewActivity) {
            val activity = context as BaseActivity
            val topBar = requireView().findViewById(R.id.titleBar) as QMUITopBarLayout
            val bgColor = R.color.c9
            val backIcon = cn.welverex.lzm.common.R.mipmap.navigation_back_black
            val textColor = cn.welverex.lzm.common.R.color.c1

            val context: Context = activity
            // Centre title: 18sp bold on one line, cut with an ellipsis past half the screen
            // width, and hidden until text is set.
            val centerTextView = TextView(context)

            centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            centerTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            centerTextView.text = ""
            centerTextView.visibility = View.GONE
            centerTextView.maxWidth = getScreenWidth(context) / 2
            centerTextView.ellipsize = TextUtils.TruncateAt.END
            centerTextView.maxLines = 1
            topBar.setCenterView(centerTextView)

            // 40dp square button with 10dp padding on every side, which leaves a 20dp area for the
            // icon.
            val backImageButton = QMUIAlphaImageButton(context)
            val backParams = RelativeLayout.LayoutParams(dp2px(context, 40),
                    dp2px(context, 40))
            backParams.addRule(RelativeLayout.CENTER_VERTICAL)
            backImageButton.layoutParams = backParams
            backImageButton.scaleType = ImageView.ScaleType.FIT_XY
            backImageButton.setImageResource(backIcon)
            backImageButton.setOnClickListener(TitleBarBackClickListener(activity))
            val padding = dp2px(context, 10)
            backImageButton.setPadding(padding, padding, padding, padding)
            topBar.addLeftView(backImageButton, cn.welverex.lzm.common.R.id.left_back_icon)


            // Hidden right text slot, full height, with 20dp left padding and 15dp right padding.
            // replaceRightView2Images later adds the share and call images.
            val rightTextView = QMUIAlphaTextView(context)
            rightTextView.setTextColor(ContextCompat.getColor(context, textColor))
            rightTextView.text = ""
            rightTextView.visibility = View.GONE
            val leftRight = QMUIDisplayHelper.dp2px(context, 20)
            rightTextView.setPadding(leftRight, 0,
                    QMUIDisplayHelper.dp2px(context, 15), 0)
            val rightTextLp = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            rightTextLp.addRule(RelativeLayout.CENTER_VERTICAL)
            rightTextView.gravity = Gravity.CENTER_VERTICAL
            rightTextView.setOnClickListener(TitleBarNoOpClickListener())
            topBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightTextLp)

            //设置顶部状态栏的颜色
            try {
                // Wrapped so that a failing colour lookup or translucency call is only logged, and
                // building the bar continues.
                topBar.setBackgroundColor(ContextCompat.getColor(activity, bgColor))
                QMUIStatusBarHelper.translucent(activity, ContextCompat.getColor(activity, bgColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Switches the status bar to light mode, which gives it dark icons.
            QMUIStatusBarHelper.setStatusBarLightMode(activity)

            // The wrapper keeps the views built above. The left and right slots are then replaced
            // by the image pairs, and each button is shown or hidden by its viewId.
            this.topBar = QMUITopBarWrapper(backImageButton, centerTextView, rightTextView, topBar).apply {
                replaceLeftView2Images(context, listOf(leftBackImageValue, leftCloseImageValue))
                replaceRightView2Images(context, listOf(rightShareImageValue, rightCallImageValue))

                // A hidden bar skips every rule in the else branch. The isYlh and sbp rules below
                // still run.
                if (!params.showTitleBar){
                    setTopBarVisibility(View.GONE)
                }else {
                    setTopBarVisibility(View.VISIBLE)

                    if (params.title.isNullOrEmpty().not()) {
                        resetCenterText(params.title)
                    }

                    // 该页面隐藏所有导航按钮
                    if (params.url.isNullOrEmpty().not()) {
                        // URLs containing this path hide all four buttons. The showBack rule
                        // further down can still show the back button again.
                        if (params.url!!.contains("jdgou/?phone=")) {
                            showChildViewById(leftBackImageValue.viewId, false)
                            showChildViewById(leftCloseImageValue.viewId, false)
                            showChildViewById(rightShareImageValue.viewId, false)
                            showChildViewById(rightCallImageValue.viewId, false)
                        }
                    }

                    // 当不是拨打电话的时候，不显示电话按钮
                    if (params.rightAction != WebRightBtnAction.CallPhone) {
                        showChildViewById(rightCallImageValue.viewId, false)
                    }

                    // 当不是分享的时候，不显示分享按钮
                    if (params.shareType == 0) {
                        showChildViewById(rightShareImageValue.viewId, false)
                    }

                    // 是否显示返回按钮
                    showChildViewById(leftBackImageValue.viewId, params.showBack)
                }

                // When isYlh() is true, share and call stay hidden whatever the params say.
                if (featureConfigService.isYlh()) {
                    showChildViewById(rightShareImageValue.viewId, false)
                    showChildViewById(rightCallImageValue.viewId, false)
                }
                // With both sbp fields set, page text is zoomed to 220% and the close button is
                // hidden.
                if (params.sbpTitle.isNullOrEmpty().not() && params.sbpTimer.isNullOrEmpty().not()) {
                    pwvWeb.settings.textZoom = 220
                    showChildViewById(leftCloseImageValue.viewId, false)
                }
            }
        }
    }

    private fun goUrl(url: String) {
        // Shows the WebView and hides the failure layout as soon as the load starts. A later error
        // callback can switch them back.
        pwvWeb.loadUrl(url)
        pwvWeb.visibility = View.VISIBLE
        rlLoadFailure.visibility = View.GONE
    }

    /**
     * web add javascriptInterface
     */
    fun addJsInterface(method: Any, mountName: String) {
        // Mounts an extra object for page scripts under mountName, next to the two bridges that
        // initWebView adds.
        pwvWeb.addJavascriptInterface(method, mountName)
    }

    /**
     * WebView加载前的url 拦截
     *
     * @return
     * 0. true表示代码处理，webview不再进行处理
     * 1. false表示Webview自身的处理
     * 2. 交给父类的shouldOverrideUrlLoading进行处理
     */
    private fun onUrlLoading(uri: Uri): Int {
        val loadingUrl = uri.toString()

        // Phone links go to the dialer flow with 'tel:' removed; for example, 'tel:12345' gives
        // '12345'. The WebView never loads them.
        if (!TextUtils.isEmpty(loadingUrl) && loadingUrl.startsWith("tel")) {
            val tel = loadingUrl.replace("tel:", "")
            TipManager.callPhone(context!!, tel)
            return 0
        }
        if (ZZ_SCHEME == uri.scheme) {
            try {
                val action = uri.schemeSpecificPart.substring(2)
                WebJavaBridge.handleAction(activity, action)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return 0
        } else if (loadingUrl.startsWith("weixin://wap/pay?")) {
            //调用微信
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(loadingUrl)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        } else if (loadingUrl.startsWith("alipays://platformapi/startApp?")) {
            // Intent URIs are parsed, marked BROWSABLE and stripped of any explicit component
            // before launch. If parsing or launching fails, code 1 lets the WebView try the URL
            // itself.
            var result = true
            //调用支付宝
            try {
                val intent = Intent.parseUri(loadingUrl,
                        Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                startActivity(intent)
            } catch (e: Exception) {
                result = false
                e.printStackTrace()
            }

            return if (result) 0 else 1
        } else if (loadingUrl.startsWith("weixin://wap/pay?") ||
                loadingUrl.startsWith("alipay")) {
            // Other 'alipay' links open only when one of the listed packages is installed.
            // Otherwise a toast asks the user to install a payment app. The URL is consumed in
            // both cases.
            var result = true
            val context = requireActivity()
            try {
                if (loadingUrl.startsWith("weixin://wap/pay?")) {
                    result = AppUtils.isPkgInstall(context, "com.tencent.mm")
                } else if (!AppUtils.isPkgInstall(context, "com.alipay.android.app") && !AppUtils
                                .isPkgInstall(context, "com.eg.android.AlipayGphone")) {
                    result = false
                }
                if (result) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(loadingUrl)
                    requireActivity().startActivity(intent)
                } else toast("客官，请先安装支付App哦~")
            } catch (e: Exception) {
                e.printStackTrace()
                toast("客官，请先安装支付App哦~")
            }

            return 0
        } else if (loadingUrl.startsWith("https")) {
            // Every https link is reloaded here with a fixed Referer header and consumed, so https
            // navigation never reaches the default handling. All other URLs return 2.
            val extraHeaders = HashMap<String, String>()
            extraHeaders["Referer"] = "http://www.shandw.com"
            pwvWeb.loadUrl(loadingUrl, extraHeaders)
            return 0
        }

        return 2
    }

    /**
     * 停止加载，并发送返回事件
     */
    internal fun finishActivity(isFinish: Boolean) {
        // Stops the current load, then posts WebFragmentBackEvent with the isFinish flag for
        // subscribers.
        pwvWeb.stopLoading()
        EventBus.getDefault().post(WebFragmentBackEvent(isFinish))
    }

    /**
     * 分享
     */
    internal fun share(action: WebTitleAction) {
        // A bean supplied by the page takes precedence. Its dialog reports back to the page
        // through sdwShare(true).
        if (sdwShareBean != null) {
            sdwShareBean!!.showShareDialog(requireContext()) { sdwShare(true) }
        } else {
            // Title priority is the action's title, then shareTitle, then mTitle when shareTitle
            // is empty. Share type 5 is passed through, and every other value becomes 6.
            ShareDialog.Builder(context!!).setTitle(when {
                action.shareTitle != null -> action.shareTitle
                shareTitle.isNullOrEmpty() -> mTitle
                else -> shareTitle
            })
                    .setDes(action.shareDescription ?: "")
                    .setImgUrl(action.shareImage ?: "")
                    .setUrl(action.data)
                    .setShareType(when (params.shareType) {
                        5 -> 5
                        else -> 6
                    })
                    .create()
                    .show()
        }
    }

    override fun onDestroyView() {
        // The WebView is destroyed before the base class tears down the view.
        pwvWeb.destroy()
        super.onDestroyView()
    }

    /**
     * 网页请求获取 APP 名称
     */
    override fun onRequestProjectName(callbackFunctionName: String) {
        // Posted to the WebView so the script runs on its thread even when a bridge thread calls
        // in. It is skipped once the fragment has lost its context. The app name is passed inside
        // single quotes.
        pwvWeb.post {
            context?.let {
                pwvWeb.loadUrl("JavaScript:$callbackFunctionName('${it.getString(R.string.project_name)}')")
            }
        }
    }

    /**
     * 是否成功打开了 APP
     */
    override fun onOpenAppResult(callbackFunctionName: String, result: Boolean) {
        pwvWeb.post {
            context?.let {
                // The page function receives the string 'YES' or 'NO' for the boolean result.
                pwvWeb.loadUrl("JavaScript:$callbackFunctionName('${if (result) {
                    "YES"
                } else {
                    "NO"
                }}')")
            }
        }
    }

    /**
     * 刷新Token
     */
    override fun onRefreshToken(success: Boolean, refreshCallback: String?, currentToken: String?) {
        // Only a successful refresh with a non-empty token reaches the page. A failure sends
        // nothing back.
        if (success && (currentToken.isNullOrEmpty().not())) {
            pwvWeb?.post(RefreshTokenRunnable(this@WebViewFragment, refreshCallback, currentToken!!))
        }
    }

    override fun onRequestScanQrCode(callback: String) {
        // The callback is stored before scanning, so every later outcome, including a denial, goes
        // to this function.
        requestScanQrCode = callback
        scanQrCode()
    }

    @AfterPermissionGranted(REQ_PERMISSION)
    override fun requestPermissions() {
        // With camera access, the scanner activity starts for REQUEST_QR_CODE. Otherwise the
        // permission dialog appears, and @AfterPermissionGranted calls this method again after a
        // grant.
        if (EasyPermissions.hasPermissions(context!!, *mPerms)) {
            // 已经获得权限
            ScanCodeActivity.lunchFoResult(requireActivity(), REQUEST_QR_CODE)
        } else {
            EasyPermissions.requestPermissions(this, "应用使用相机权限才能正常运行", REQ_PERMISSION, *mPerms)
        }
    }

    private fun scanQrCode() {
        requestPermissions()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // A failure is sent only if the camera permission is still not held after a grant
        // callback.
        if (requestCode == REQ_PERMISSION) {
            // 相机权限未被授权则回调失败信息
            if (EasyPermissions.hasPermissions(context!!, *mPerms).not()) {
                mQrCodeEntity.apply {
                    success = false
                    message = "用户拒绝了相机权限"
                }
                val json = mGson.toJson(mQrCodeEntity)
                requestScanQrCodeCallBack(json)
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // A camera denial reaches the page as a failed scan through the stored callback.
        if (requestCode == REQ_PERMISSION) {
            mQrCodeEntity.apply {
                success = false
                message = "用户拒绝了相机权限"
            }
            val json = mGson.toJson(mQrCodeEntity)
            requestScanQrCodeCallBack(json)
        }
    }

    private fun requestScanQrCodeCallBack(json: String) {
        pwvWeb.post {
            // The JSON is placed between single quotes, so the page function receives it as one
            // string argument.
            pwvWeb.loadUrl("JavaScript:$requestScanQrCode('$json')")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagePayEvent(event: BaseEvent<PayParameters>) {
        // Runs on the main thread. Only the two pay action names with non-null data start a
        // payment; any other event is ignored.
        event.data?.let {
            if ("payAli" == event.action) {
                payOrder(PayType.A_LI, it)
            } else if ("payWechat" == event.action) {
                payOrder(PayType.WE_CHAT, it)
            }
        }
    }

    private fun payOrder(payType: PayType, parameters: PayParameters) {
        // The result callback loads parameters.jumpUrl whatever the success flag says, unless
        // onDestroyView is set. With no jumpUrl, nothing is loaded.
        payOnline(requireActivity(), payType, parameters, object : PayResult {
            override fun invoke(success: Boolean, parameters: PayParameters?, msg: String?, code: Int) {
                if (onDestroyView.not()) {
                    parameters?.jumpUrl?.let {
                        goUrl(it)
                    }
                }
            }
        })
    }

    fun canGoBack(): Boolean {
        // Steps back one page and returns true only when history allows it and mCanGoBack is set.
        // Otherwise nothing happens here and false is returned.
        return if (pwvWeb.canGoBack() && mCanGoBack) {
            pwvWeb.goBack()
            true
        } else {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result or null data, for any request code, is reported to the page as a
        // cancelled scan.
        if (resultCode == FragmentActivity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_QR_CODE) {
                // 接收二维码扫描的结果
                val bundle = data.extras

                // The extras must carry the expected result_type value. Otherwise the page gets a
                // no-valid-data failure.
                if (bundle != null && bundle.getInt("result_type") == 69905) {
                    val result = bundle.getString("result_string") ?: ""
                    try {
                        // The scanned text must be JSON whose cmd equals CMD_VV_PREVIEW, and its
                        // url field becomes qrcode. Valid JSON with another cmd sends no callback.
                        // Unparsable text or a missing url gives a toast and a failure callback.
                        val json = JSONObject(result)

                        if (CMD_VV_PREVIEW == json.optString("cmd")) {
                            // 能识别到code数据
                            val code = json.getString("url")
                            mQrCodeEntity.apply {
                                success = true
                                message = "扫描成功"
                                qrcode = code
                            }
                            val json1 = mGson.toJson(mQrCodeEntity)
                            requestScanQrCodeCallBack(json1)
                        }
                    } catch (e: Exception) {
                        TipManager.showToast(requireContext(), "未识别到有效指令")
                        mQrCodeEntity.apply {
                            success = false
                            message = "未识别到有效指令"
                        }
                        val json1 = mGson.toJson(mQrCodeEntity)
                        requestScanQrCodeCallBack(json1)
                    }
                } else {
                    mQrCodeEntity.apply {
                        success = false
                        message = "没有得到有效数据"
                    }
                    val json = mGson.toJson(mQrCodeEntity)
                    requestScanQrCodeCallBack(json)
                }
            }
        } else {
            mQrCodeEntity.apply {
                success = false
                message = "用户取消了扫描"
            }
            val json = mGson.toJson(mQrCodeEntity)
            requestScanQrCodeCallBack(json)
        }
    }

    override fun sdwShare(result: Boolean) {
        when {
            // Calls the page's share success or cancel function, posted onto the WebView.
            result -> pwvWeb.post { pwvWeb.loadUrl("JavaScript:window.shandwshare.success()") }
            else -> pwvWeb.post { pwvWeb.loadUrl("JavaScript:window.shandwshare.cancel()") }
        }
    }

    override fun setSdwShareBean(bean: SdwShareBean) {
        // Stored until the next share tap, which then uses this bean's dialog.
        this.sdwShareBean = bean
    }

    override fun setTitleBar(bean: WebTitleBean?) {
        // A null bean, or isYlh() being true, leaves the title untouched.
        if (bean == null) return
        if (featureConfigService.isYlh()) return
        webTitleBean = bean
        // Main.immediate runs the block at once on the main thread and queues it there when a
        // bridge thread calls. Setting mTitle also keeps later page titles from replacing this
        // one.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            if (!bean.title.isNullOrEmpty()) {
                //设置标题
                mTitle = bean.title
                topBar?.resetCenterText(bean.title)
            }
            webTitleBean = null
        }
    }

    override fun useEvent(): Boolean {
        return true
    }
}
