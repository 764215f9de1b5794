/*
 * Screen that confirms handing a ticket task over to another handler, started through the router
 * with a ticket number, task id and chosen user. setup builds the view for that user, loads reply
 * templates into valueList in the background, and posts an event. initView wires the handler
 * chooser, the quick-reply picker and the photo-plus-submit flow, which calls sbpVm.transfer.
 * onNewIntent re-runs initView whenever a new intent brings a user, so submit always uses the
 * latest one.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.lzm.web.R as WebR
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.replyTemplateListAwait
import cn.welverex.sbp.ui.widget.SbpBottomButton
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.setupOrderDetail

import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

import kotlinx.android.synthetic.main.sbp_activity_re_assign_confirm.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * 转交确认
 */
@Route(path = "/sbp/ReAssignConfirmAty")
class ReAssignConfirmAty: UploadBitmapActivity() {

    private val sbpVm by lazy { Config.createSbpVm(this) }

    /**
     * Falls back to an empty string when the extra is missing, so transfer still receives a
     * non-null ticket number.
     */
    private val ticketSn by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }

    private val taskId by lazy { intent?.getStringExtra("task_id_key") ?: "" }

    /**
     * Null when the extra is absent or of another type; setup then skips initView entirely.
     */
    private val user by lazy { intent?.getSerializableExtra(USER_KEY) as? TicketHandlerUserEntity }

    /**
     * Stays null until the template request finishes; until then the picker offers no choices.
     */
    private var valueList: MutableList<String>? = null

    companion object {
        private const val USER_KEY = "user_key"
        fun lunch(context: Context, ticketSn: String, taskId: String, user: TicketHandlerUserEntity) {
            ARouterUtil.getARouter().build("/sbp/ReAssignConfirmAty")
                    .withString("ticket_sn_key", ticketSn)
                    .withString("task_id_key", taskId)
                    .withSerializable(USER_KEY, user)
                    .navigation(context)
        }
    }

    override fun setup() {
        setContentView(R.layout.sbp_activity_re_assign_confirm)
        initSbpBar(titleBar, R.string.sbp_transfer)

        user?.let { initView(it) }

        // Runs on the main dispatcher, so valueList is written on the same thread that pickInput
        // reads it from.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val replyTemplates =sbpVm.replyTemplateListAwait(this@ReAssignConfirmAty, "re-assign")
            // Only the second element of the returned pair is used, as the template list; a null
            // there keeps valueList null.
            valueList = replyTemplates.second as MutableList<String>?
        }
        EventBus.getDefault().post("sbp_order_user")
    }


    /**
     * Can run more than once, so listeners and the submit lambda are replaced each time; the
     * lambda captures this user parameter, not the lazy user property.
     */
    private fun initView(user: TicketHandlerUserEntity) {
        btnBottom.setBtnEnable(user != null)
        tvQuickReply.setOnClickListener { pickInput() }             // 选择快捷填写预设文本
        viewChoose.setOnClickListener {
            ReAssignAty.lunch(this, ticketSn, taskId)
        }
        viewChoose.setValue(if (user != null) listOf(user.realname ?: "") else emptyList(), false)

        val viewPhoto = findViewById<MultiPhotoView>(R.id.viewPhoto)
        val btnBottom = findViewById<SbpBottomButton>(R.id.btnBottom)

        // 上传图片后提交转交
        setupOrderDetail(viewPhoto, btnBottom, "转交成功") { uploadedImg ->
            sbpVm.transfer(ticketSn, taskId, user?.userId, etInput.text.toString(), uploadedImg)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val user = intent?.getSerializableExtra(USER_KEY) as? TicketHandlerUserEntity
        // Intents without a user leave the current screen untouched.
        if(user != null)
            initView(user)
    }

    private fun pickInput() {
        ViewUtil.closeKeyboard(window.peekDecorView())
        var pvOptions: OptionsPickerView<String>? = null
        var selectIndex = 0
        // Preselects the template equal to the current input; with duplicates the last match wins,
        // e.g. ["A","B","A"] with "A" selects 2, and no match selects 0.
        valueList?.forEachIndexed { index, s ->
            if (etInput.text.toString() == s)
                selectIndex = index
        }
        val builder = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            if (options1 < (valueList?.size ?: 0)) {
                val str = valueList!![options1]
                etInput?.setText(str)
            }
        })
        builder.setSelectOptions(selectIndex)
        builder.setDividerColor(ContextCompat.getColor(this, R.color.color_aaaaaa))
        builder.setTextColorCenter(ContextCompat.getColor(this, R.color.c12))
        builder.setContentTextSize(18)
        // The button listeners read pvOptions, which is assigned at build before the picker is
        // shown and clicked.
        builder.setLayoutRes(R.layout.ts_dialog_single_select, CustomListener { v ->
            val tvCancel = v.findViewById<TextView>(WebR.id.tvCancel)
            val tvSubmit = v.findViewById<TextView>(R.id.tvSubmit)
            tvCancel.setOnClickListener {
                pvOptions?.dismiss()
            }
            tvSubmit.setOnClickListener {
                // returnData passes the current selection to the OnOptionsSelectListener above
                // before the dialog closes.
                pvOptions?.returnData()
                pvOptions?.dismiss()
            }
        })
        builder.setDecorView(window.decorView.findViewById(android.R.id.content))

        pvOptions = builder.build()
        pvOptions.setPicker(valueList)
        pvOptions.show()
    }
}
