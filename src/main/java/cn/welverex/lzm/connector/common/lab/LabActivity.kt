/*
 * Lab screen controller: setup binds the LabVm and the activity itself to the layout, and the
 * layout sends every tap to click. Row taps open a page, either through an ARouter path or an
 * explicit Intent. Taps on an id text copy the shown text to the clipboard under a label. The H5
 * row asks for a URL in a QMUI dialog and passes it to the web page route.
 */
package cn.welverex.lzm.connector.common.lab

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.route.ConnectorPath
import cn.welverex.lzm.common.route.WebPath
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.databinding.ActivityLabBinding
import cn.welverex.lzm.connector.qrCode.ScanCodeActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * 实验室：当前服务器地址、推送/统计/崩溃上报的 id，以及各测试页入口
 * The binding calls [click] for every row and id text.
 */
@Route(path = ConnectorPath.LAB_PAGE)
class LabActivity : BaseActivity() {

    /**
     * Lazy, so the ViewModel is first fetched in setup; the provider hands back the same LabVm
     * across configuration changes.
     */
    private val labVm by lazy { ViewModelProviders.of(this)[LabVm::class.java] }
    private lateinit var binding: ActivityLabBinding

    override fun setup() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_lab)
        binding.labVm = labVm
        binding.labActivity = this

        binding.titleBar.setTitle(R.string.lab_title)
        binding.titleBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    fun click(view: View) {
        when (view.id) {
            R.id.rlLabMgntUrl -> ARouterUtil.navigation(this, ConnectorPath.LAB_SERVER_ADDRESS)
            R.id.rlLabScanQr -> startActivity(Intent(this, ScanCodeActivity::class.java))
            R.id.rlLabOpenH5 -> showOpenH5Dialog()
            R.id.rlLabShare -> startActivity(Intent(this, ShareTestActivity::class.java))
            R.id.rlLabPush -> startActivity(Intent(this, NotificationTestActivity::class.java))
            R.id.rlLabNavigation -> startActivity(Intent(this, JumpTestActivity::class.java))
            // The four id rows copy exactly the text on screen, so the label passed here only
            // names the clip.
            R.id.tvLabCurrentUrl -> copyText(view, "服务器地址")
            R.id.tvLabPushClientId -> copyText(view, "ClientId")
            R.id.tvLabUmengAppId -> copyText(view, "友盟AppId")
            R.id.tvLabBuglyId -> copyText(view, "BuglyId")
        }
    }

    private fun copyText(view: View, name: String) {
        // The cast holds because only the four TextView ids lead here.
        AppUtils.copyClip(this, data = (view as TextView).text.toString(), name = name)
    }

    /**
     * 输入网址后用网页页面打开
     */
    private fun showOpenH5Dialog() {
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle(R.string.open_h5_page)
            .setPlaceholder(R.string.open_h5_page)
            .addAction(QMUIDialogAction(this, R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            })
            .addAction(QMUIDialogAction(this, R.string.confirm) { dialog, _ ->
                dialog.dismiss()
                // Read from the builder's edit text after the dialog closes; text that is empty or
                // all whitespace opens nothing.
                val url = builder.editText.text.toString().trim()
                if (url.isNotEmpty()) {
                    ARouterUtil.navigation(this, WebPath.WEB_PAGE) {
                        // The web page gets the trimmed URL wrapped in a WebParam under the key
                        // web_param.
                        withSerializable("web_param", WebParam(url))
                    }
                }
            })
            .create()
            .show()
    }
}
