/*
 * Hosts a WebViewFragment and builds its WebParam from either a bannerInfo extra or a web_param
 * extra. A back press goes to the fragment first, and WebFragmentBackEvent either finishes the
 * activity directly or takes the same back path. Activity results are passed on to UMShareAPI.
 */
package cn.welverex.lzm.web.ui

import android.content.Intent

import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.event.WebFragmentBackEvent
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.web.R
import cn.welverex.lzm.web.fragment.WebViewFragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.umeng.socialize.UMShareAPI

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/web/WebViewActivity")
class WebViewActivity : BaseActivity() {

    private var bannerInfo: BannerInfoEntity? = null
    private lateinit var webParam: WebParam
    private var fragment: WebViewFragment? = null

    override fun setup() {
        setContentView(R.layout.web_activity_web_view)
        // A bannerInfo extra takes precedence, and web_param is read only when it is absent.
        bannerInfo = intent?.getParcelableExtra("bannerInfo")
        if (null != bannerInfo) {
            webParam = WebParam().apply {
                this.canReload = true
                this.cache = true
                this.showTitleBar = true
                this.title = bannerInfo!!.title
                this.url = bannerInfo!!.infoUrl
                this.shareType = bannerInfo!!.shareType
            }
        } else {
            // A missing extra, or one that is not a WebParam, falls back to a default WebParam.
            webParam = intent?.getSerializableExtra("web_param") as? WebParam ?: WebParam()
        }

        val transaction = supportFragmentManager.beginTransaction()
        fragment = WebViewFragment.newInstance(webParam)
        transaction.replace(R.id.fl_browser_container, fragment!!)
        transaction.commit()
    }

    override fun onBackPressed() {
        fragment?.apply {
            // If canGoBack returns true, the press is consumed and the activity stays open;
            // otherwise the default back handling runs.
            if (canGoBack()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun useEvent(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackEvent(event:WebFragmentBackEvent) {
        // When directFinish is set, the activity closes outright and skips the fragment's
        // canGoBack check.
        if (event.directFinish) {
            finish()
        } else {
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result also goes to UMShareAPI, after the base handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

}
