/*
 * Hosts the app's entry screen. At setup it does one of two things. A user who has not agreed to
 * the protocols is sent to the guide screen when the config enables it. Otherwise initView routes
 * to login, or shows an optional splash fragment for 1.5 s before swapping in the main fragment.
 * Later intents reach onNewIntent with boolean extras that select exit, logout, show content,
 * switch tab or a share jump, and lunch/lunchShare build those intents. Token-refresh failure
 * events and network reconnects feed back into the same logout and OSS setup paths, while adFlag,
 * backPressTime and lastLogoutTime let splash, back-press and logout logic ignore repeats.
 */
package cn.welverex.lzm.scaffold.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.event.RefreshTokenFailed
import cn.welverex.lzm.common.net.NetStateChangeObserver
import cn.welverex.lzm.common.net.NetworkStatusCallback
import cn.welverex.lzm.common.net.NetworkType
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.BaseMainFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.update.AppUpdateServiceUtils
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.fragment.MainFragment
import cn.welverex.lzm.scaffold.ui.fragment.SplashFragment
import cn.welverex.lzm.scaffold.ui.vm.MainVm
import cn.welverex.lzm.scaffold.util.FileUtl
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.system.exitProcess

/**
 * 主页Activity
 */
@Route(path = "/scaffold/index")
class MainActivity : BaseActivity(), NetStateChangeObserver {

  /**
   * Created on first use and scoped to this activity, so the same MainVm instance serves both the
   * login check in initView and the launch-ad fetch.
   */
  private val mainVm: MainVm by lazy {
    ViewModelProviders.of(this)
            .get(MainVm::class.java)
  }

  private val fragmentManager: FragmentManager by lazy {
    supportFragmentManager
  }
  private val startUpConfig: StartUpConfig by lazy { StartUpConfig.impl }
  private val splashFragment = SplashFragment()
  /**
   * Taken from StartUpConfig when it supplies one, otherwise the scaffold's MainFragment; it is
   * built once with the activity, so goHome and goMine in onNewIntent always act on this single
   * instance.
   */
  private val mainFragment: BaseMainFragment = startUpConfig.getMainFragment()
          ?: MainFragment()
  /**
   * Cleared only when onNewIntent falls through to re-run initView, so the splash is shown on the
   * first pass but skipped on later re-entries.
   */
  private var adFlag = true

  override fun onCreate(savedInstanceState: Bundle?) {
    // Fullscreen and status bar styling are applied before super.onCreate so the splash starts
    // fullscreen; showMainContent clears the flag once real content appears.
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    QMUIStatusBarHelper.translucent(this)
    QMUIStatusBarHelper.setStatusBarDarkMode(this)
    super.onCreate(savedInstanceState)
    startTime = System.currentTimeMillis()
    // Paired with unRegisterObserver in onDestroy.
    NetworkStatusCallback.registerObserver(this)
  }

  override fun setup() {
    setTheme(R.style.MainActivityStyleNormal)
    setContentView(R.layout.activity_main)
    val userAgreedAllProtocol = SpAccessor.getBool("USER_AGREE_ALL_PROTOCOL", false)
    val isShowGuide = startUpConfig.showGuide()
    // When the guide runs, initView, push reporting and share handling are all skipped for this
    // launch, and the splash drawable stays as the window background behind GuideActivity.
    if (!userAgreedAllProtocol && isShowGuide) {
      window.decorView.setBackgroundResource(R.drawable.splash)
      GuideActivity.lunch(this)
      return
    }
    initView()
    EventPointModelUtil.loadPushReport(this)
    handleShareJump(intent)
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Only the first matching extra in this order is acted on; an intent carrying none of them
    // re-runs initView with adFlag off, so no splash is shown again.
    when {
      intent?.getBooleanExtra("exit", false) == true -> {
        super.onBackPressed()
        // finishAffinity closes the task's activities before exitProcess(0) ends the process.
        finishAffinity()
        exitProcess(0)
      }
      intent?.getBooleanExtra("logout", false) == true -> logout()
      intent?.getBooleanExtra("showContent", false) == true -> showMainContent()
      intent?.getBooleanExtra("goHome", false) == true -> {
        showMainContent()
        mainFragment.goHome()
      }
      intent?.getBooleanExtra("goMine", false) == true -> {
        showMainContent()
        mainFragment.goMine()
      }
      intent?.getBooleanExtra(MAIN_PAGE_SHARE_KEY, false) == true -> handleShareJump(intent)
      else -> {
        adFlag = false
        initView()
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    NetworkStatusCallback.unRegisterObserver(this)
  }

  /**
   * Called for the launching intent from setup and for later intents from onNewIntent; does
   * nothing unless MAIN_PAGE_SHARE_KEY is true, and passes the four strings through even when
   * null.
   */
  private fun handleShareJump(intent: Intent?) {
    if (intent?.getBooleanExtra(MAIN_PAGE_SHARE_KEY, false) == true) {
      val shareId = intent.getStringExtra(SHARE_ID)
      val shareJumpType = intent.getStringExtra(SHARE_JUMP_TYPE)
      val shareShopType = intent.getStringExtra(SHARE_SHOP_TYPE)
      val shareShopUrl = intent.getStringExtra(SHARE_INFO_URL)
      RouterJumpUtil.onShareJump(this, shareJumpType, shareId, shareShopType, shareShopUrl)
    }
  }

  private fun initView() {
    // Main.immediate starts the login check without a re-dispatch when already on the main thread;
    // the splash delay suspends inside the coroutine, so initOssDomain below runs without waiting
    // for it.
    GlobalScope.launch(Dispatchers.Main.immediate) {
      if (!mainVm.hasLogin()) {
        toLogin()
      } else {
        takeSomeTimeOff()
        showMainContent()
      }
    }
    initOssDomain()
  }

  private suspend fun refreshToken(): Pair<String, String?> = withContext(Dispatchers.IO) {
    val refreshResult = ITokenProviderHelper.refreshToken()
    val code = refreshResult.second
    var message = refreshResult.third
    if (code.isEmpty() && message.isNullOrEmpty()) message = "鉴权信息已失效"
    Pair(code, message)
  }

  private suspend fun takeSomeTimeOff() = withContext(Dispatchers.Default) {
    val splashPic = FileUtl.getSplashFile(this@MainActivity)
    // The splash is held for 1500 ms only when a saved splash image exists and adFlag is still
    // true; otherwise this returns at once and the main content follows immediately.
    if (splashPic.exists() && adFlag) {
      val opt = fragmentManager.beginTransaction()
      opt.add(R.id.flMainContainer, splashFragment)
      opt.commit()
      delay(1500)
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onRefreshTokenFailed(event: RefreshTokenFailed) {
    val topActivity = AppUtils.getTopActivity()
    // A failure while the top activity's simple class name is LoginActivity is ignored, so an
    // already visible login screen is not reopened; an empty message logs out without a toast.
    if (topActivity == null || topActivity.javaClass.simpleName != "LoginActivity") {
      if (event.message.isNotEmpty()) toast(event.message)
      logout()
    }
  }

  private fun showMainContent() {
    window.decorView.setBackgroundResource(R.color.translucent)
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    QMUIStatusBarHelper.translucent(this)
    QMUIStatusBarHelper.setStatusBarDarkMode(this)
    // Replaces whatever fragment holds MainFragment's simple name as tag with mainFragment via
    // commitNow; if mainFragment already holds that tag nothing happens, so repeated calls from
    // onNewIntent add no transactions.
    fun showMain() {
      val tag = MainFragment::class.java.simpleName
      val lastFragment = fragmentManager.findFragmentByTag(tag)
      if (lastFragment != mainFragment) {
        fragmentManager.beginTransaction()
                .apply {
                  lastFragment?.let { remove(it) }
                  replace(R.id.flMainContainer, mainFragment, tag)
                }
                .commitNow()
      }
    }

    when {
      // The transaction runs only in RESUMED state; otherwise a one-shot observer waits for
      // onResume, and if a pause comes first it removes itself and showMain is not run.
      this.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) -> showMain()
      else -> this.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
          lifecycle.removeObserver(this)
          showMain()
        }

        override fun onPause(owner: LifecycleOwner) {
          lifecycle.removeObserver(this)
        }
      })
    }
    // StartUpConfig decides whether these lambdas run; the defaults fetch the launch ad and check
    // for an update.
    startUpConfig.fetchLaunchAd { fetchLaunchAd() }
    startUpConfig.checkUpdate(this) { AppUpdateServiceUtils.checkUpdate(this, 0, false, "home") }
  }

  /**
   * Only refreshes the cached splash for the next launch: an empty ad list deletes the saved
   * image, otherwise the first entry's image is downloaded on IO and saved, which is the file
   * takeSomeTimeOff later checks.
   */
  private fun fetchLaunchAd() {
    mainVm.fetchLaunchAd().observe(this, Observer {
      if (ResourceState.Success == it.state) {
        if (it.data.isNullOrEmpty()) {
          FileUtl.deleteSplash(this)
        } else {
          GlobalScope.launch(Dispatchers.IO) {
            val launchingSplashUrl = it.data!![0].imageUrl
            val drawable = UiUtils.downloadImage(this@MainActivity, launchingSplashUrl)
            val bitmap = drawable?.toBitmap()
            if (bitmap != null) {
              FileUtl.saveSplash(bitmap, this@MainActivity, launchingSplashUrl)
            }
          }
        }
      }
    })
  }

  /**
   * Starts at 0, so the first back press always only records its time and shows the toast.
   */
  private var backPressTime: Long = 0
  override fun onBackPressed() {
    val currentTimeMillis = System.currentTimeMillis()
    // A second press within 2000 ms performs the normal back action, e.g. presses at 0 and 1500 ms
    // exit, while presses at 0 and 2500 ms each just show the toast.
    if (currentTimeMillis - backPressTime < 2000) {
      super.onBackPressed()
    } else {
      backPressTime = currentTimeMillis
      TipManager.showToast(this, "再次点击退出应用程序")
    }
  }

  private var lastLogoutTime: Long = 0

  private fun toLogin() {
    startUpConfig.toLogin(this)
  }

  private fun logout() {
    //检测3s内不要重复出发退出登录
    val currentTimeMillis = System.currentTimeMillis()
    // With LOGOUT_INTERVAL_TIME of 3000, calls at t and t+2999 ms log out once and a call at
    // t+3000 ms runs again; lastLogoutTime starts at 0, so the first call always proceeds.
    if (currentTimeMillis - lastLogoutTime < LOGOUT_INTERVAL_TIME) {
      return
    }
    lastLogoutTime = currentTimeMillis
    // Stored login state is cleared before routing to login, so mainVm.hasLogin should not see the
    // old session when initView runs again.
    SpAccessor.logout()
    toLogin()
  }

  private fun initOssDomain() {
    startUpConfig.initOssDomain(this)
  }

  companion object {
    private const val LOGOUT_INTERVAL_TIME = 3000
    private const val MAIN_PAGE_SHARE_KEY = "share_form_other"
    private const val SHARE_ID = "share_id"
    private const val SHARE_JUMP_TYPE = "share_jump_type"
    private const val SHARE_SHOP_TYPE = "share_shop_type"
    private const val SHARE_INFO_URL = "share_info_url"
    var startTime = 0L

    /**
     * All three flags default to false and the intent uses CLEAR_TOP; when handled in onNewIntent,
     * exit takes precedence over logout and logout over showContent.
     */
    fun lunch(context: Context, finish: Boolean = false, logout: Boolean = false, showContent: Boolean = false) {
      ARouterUtil
              .getARouter()
              .build("/scaffold/index")
              .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              .withBoolean("exit", finish)
              .withBoolean("logout", logout)
              .withBoolean("showContent", showContent)
              .navigation(context)
    }

    /**
     * Sets MAIN_PAGE_SHARE_KEY so that setup or onNewIntent forwards the four possibly null
     * strings to handleShareJump.
     */
    fun lunchShare(context: Context, id: String?, jumpType: String?, shopType: String?, url: String?) {
      ARouterUtil
              .getARouter()
              .build("/scaffold/index")
              .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              .withBoolean(MAIN_PAGE_SHARE_KEY, true)
              .withString(SHARE_ID, id)
              .withString(SHARE_JUMP_TYPE, jumpType)
              .withString(SHARE_SHOP_TYPE, shopType)
              .withString(SHARE_INFO_URL, url)
              .navigation(context)
    }
  }

  override fun useEvent(): Boolean = true

  override fun onNetConnected(networkType: NetworkType) {
    // The OSS domain is initialised again on every reconnect as well as in initView, and whoever
    // keeps work done offline (the patrol check-ins) hears "work_flag" to upload it.
    initOssDomain()
    EventBus.getDefault().post("work_flag")
  }

  override fun onNetDisconnected() {
    //no operation
  }

}
