/*
 * Shows an audit screen where the user picks a pass or non-pass result, may enter text and photos,
 * and submits them through sbpVm.audit. The screen is opened through the router with two string
 * extras, which are read lazily. The bottom button's enabled state is recomputed whenever the
 * selection or the text changes.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.setupOrderDetail

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.sbp_activity_audit.*

@Route(path = "/sbp/AuditAty")
class AuditAty : UploadBitmapActivity() {
    private val sbpVm by lazy {
        Config.createSbpVm(this)
    }

    companion object {
        /**
         * The extra keys here must match the ones read in ticketSn and taskId, or both fall back
         * to empty strings.
         */
        fun lunch(context: Context, ticketSn: String, taskId: String) {
            ARouterUtil.getARouter().build("/sbp/AuditAty")
                    .withString("ticket_sn_key", ticketSn)
                    .withString("task_id_key", taskId)
                    .navigation(context)
        }
    }

    private val ticketSn by lazy {
        // A null intent or a missing extra gives an empty string rather than null.
        intent?.getStringExtra("ticket_sn_key") ?: ""
    }

    private val taskId by lazy {
        intent?.getStringExtra("task_id_key") ?: ""
    }

    // Index 0 counts as pass, and any other index counts as non-pass.
    val auditPass: Boolean
        get() = viewSelect.selectIndex == 0

    override fun setup() {
        setContentView(R.layout.sbp_activity_audit)
        initSbpBar(titleBar, R.string.sbp_audit)

        // This runs once before the listeners are attached, so the button starts in the right
        // state.
        setBtnStatus()
        viewSelect.setChangeListener {
            viewEdit.showStart(!auditPass)
            setBtnStatus()
        }
        viewEdit.setChangeListener {
            setBtnStatus()
        }

        // Uploads the selected photos, then submits the audit with the uploaded image urls
        setupOrderDetail(viewPhoto, btnBottom, "审核完成") { img ->
            sbpVm.audit(ticketSn, taskId, auditPass, viewEdit.inputText, img)
        }
    }

    private fun setBtnStatus() {
        if (auditPass) {
            btnBottom.setBtnEnable(true)
        } else {
            // A non-pass result needs non-blank text, so input of only spaces keeps the button
            // disabled.
            btnBottom.setBtnEnable(viewEdit.inputText.isNotBlank())
        }
    }

}
