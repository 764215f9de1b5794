package cn.welverex.sbp.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import cn.welverex.lzm.common.util.onSafeClick
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.Patrol
import cn.welverex.sbp.bean.home.patrol.SbpPatrolJumpReason

/**
 * Both data and item may be null; the labels then keep their hardcoded fallback texts, and every
 * code defaults to 0.
 */
class JumpPatrolDialog(
    val data: SbpPatrolJumpReason? = null,
    val item: Patrol? = null,
    var patrolDetailJumpMessage: String? = null,
) : DialogFragment() {

    companion object {
        val TAG = JumpPatrolDialog::class.java.simpleName
    }

    /**
     * -1 means no row has been picked yet; confirming in that state reports the top reason.
     */
    private var jumpMessageType = -1
    /**
     * Lazy because requireContext is only valid once the fragment is attached.
     */
    private val unSelectDrawable by lazy { R.drawable.sbp_icon_un_select.toDrawable(requireContext()) }
    private val passSelectDrawable by lazy {
        R.drawable.sbp_svg_audit_select.toDrawable(
            requireContext(),
            R.color.c1
        )
    }

    /**
     * The order must match the indices passed to selectIndex: 0 card, 1 NFC, 2 other.
     */
    private val checkSelectView: List<Pair<View, View>> by lazy {
        mutableListOf<Pair<View, View>>(
            requireView().findViewById<ImageView>(R.id.ivCardException) to requireView().findViewById<TextView>(
                R.id.tvCardException
            ),
            requireView().findViewById<ImageView>(R.id.ivNfcException) to requireView().findViewById<TextView>(
                R.id.tvNfcException
            ),
            requireView().findViewById<ImageView>(R.id.ivOther) to requireView().findViewById<TextView>(R.id.tvOther),
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Tapping outside or pressing back does not dismiss the dialog; only Cancel does, or the
        // listener after Confirm.
        isCancelable = false
        return inflater.inflate(R.layout.sbp_jump_patrol_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tvCancel).onSafeClick {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvConfirm).onSafeClick {
            // Confirm does not dismiss by itself; the listener receives the dialog and is expected
            // to close it. With no listener set, the tap does nothing.
            onClickListener?.let { listener ->
                val pair = getJumpMessageByType(jumpMessageType)
                listener.confirm(this, pair.first, pair.second)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llOther).onSafeClick {
            selectIndex(2)
            jumpMessageType = 3
        }
        requireView().findViewById<LinearLayout>(R.id.llCardException).onSafeClick {
            selectIndex(0)
            // A missing top reason stores 0, which getJumpMessageByType then matches against the
            // top code default of 0.
            jumpMessageType = data?.top?.code ?: 0
        }
        requireView().findViewById<LinearLayout>(R.id.llNfcException).onSafeClick {
            selectIndex(1)
            jumpMessageType = data?.bottom?.code ?: 0
        }
    }

    // -1 means no reason was picked; unmatched types fall back to the top reason
    private fun getJumpMessageByType(jumpMessageType: Int): Pair<Int, String> {
        return if (jumpMessageType == -1) {
            (data?.top?.code ?: 0) to (data?.top?.desc ?: "")
        } else {
            // Branches are tried in order, so if the top code is 3 or equals the bottom code, the
            // earlier branch wins and the later one is never reached.
            when (jumpMessageType) {
                // Type 3 returns the trimmed free text from etReason, which may be empty if
                // nothing was typed.
                3 -> {
                    3 to requireView().findViewById<EditText>(R.id.etReason).text.toString()
                        .trim()
                }
                data?.top?.code ?: 0 -> (data?.top?.code ?: 0) to (data?.top?.desc ?: "")
                data?.bottom?.code ?: 0 -> (data?.bottom?.code ?: 0) to (data?.bottom?.desc ?: "")
                else -> (data?.top?.code ?: 0) to (data?.top?.desc ?: "")
            }
        }
    }

    private fun initView() {
        data?.run {
            requireView().findViewById<TextView>(R.id.tvCardException).text =
                top?.desc ?: "巡更点NFC功能异常"
            requireView().findViewById<TextView>(R.id.tvNfcException).text =
                bottom?.desc ?: "巡更点NFC卡片损坏巡更点NFC卡"
        }
        // In read-only mode (a detail message was passed, or the item status is 3), only the first
        // row stays visible and shows the recorded reason, with no selector icon.
        if (patrolDetailJumpMessage != null || (item != null && item.status == 3)) {
            val et = requireView().findViewById<ImageView>(R.id.ivCardException)
            et.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvCardException).text = getJumpMessage()
            requireView().findViewById<LinearLayout>(R.id.llNfcException).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llOther).visibility = View.GONE
        } else {
            // The title is replaced only in selection mode; read-only mode keeps the layout's own
            // title.
            requireView().findViewById<TextView>(R.id.tvTitle).text = "选择跳过原因"
        }
    }

    private fun getJumpMessage(): String {
        return if (item != null) {
            // An empty or missing recorded message is shown as "未知".
            if (!item.jumpMessage.isNullOrEmpty()) item.jumpMessage else "未知"
        } else {
            if (!patrolDetailJumpMessage.isNullOrEmpty()) patrolDetailJumpMessage!! else "未知"
        }
    }

    /**
     * Highlights the row at selectIndex and resets the others; the reason input is visible only
     * while index 2 is selected. INVISIBLE keeps its space so the layout does not shift.
     */
    private fun selectIndex(selectIndex: Int) {
        checkSelectView.forEachIndexed { index, pair ->
            (pair.first as ImageView).apply {
                if (index == selectIndex) {
                    setImageDrawable(passSelectDrawable)
                    (pair.second as TextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.c1))
                } else {
                    setImageDrawable(unSelectDrawable)
                    (pair.second as TextView).setTextColor(ContextCompat.getColor(requireContext(), R.color.c4))
                }
                requireView().findViewById<EditText>(R.id.etReason).visibility =
                    if (selectIndex == 2) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    var onClickListener: OnClickListener? = null

    interface OnClickListener {
        fun confirm(jumpPatrolDialog: JumpPatrolDialog, jumpType: Int, jumpMessage: String)
    }
}
