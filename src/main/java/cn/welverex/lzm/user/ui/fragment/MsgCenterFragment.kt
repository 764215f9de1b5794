package cn.welverex.lzm.user.ui.fragment

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.DotImageView
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.MsgListActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 消息中心
 */
class MsgCenterFragment : BaseFragment(R.layout.user_fragment_msg_center) {
    /**
     * 界面初始化
     */
    override fun setup() {
        // 初始化导航栏
        val baseActivity: BaseActivity = requireActivity() as BaseActivity
        val topBarLayout = view!!.findViewById<QMUITopBarLayout>(R.id.titleBar)
        val msgCenterStr = R.string.title_activity_msg
        val titleBarColor = R.color.c9
        val icon = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val colorIcon = cn.welverex.lzm.common.R.color.c1
        val context: Context = baseActivity


        val mTitle = TextView(context)
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        mTitle.setText(baseActivity.getString(msgCenterStr))
        mTitle.setVisibility(View.VISIBLE)
        mTitle.setMaxWidth(getScreenWidth(context) / 2)
        mTitle.setEllipsize(TextUtils.TruncateAt.END)
        mTitle.setMaxLines(1)

        topBarLayout.setCenterView(mTitle)

        //返回按钮
        val backButton = QMUIAlphaImageButton(context)
        val backlay = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backlay.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.setLayoutParams(backlay)
        backButton.setScaleType(ImageView.ScaleType.FIT_XY)
        backButton.setImageResource(icon)
        backButton.setOnClickListener { v: View? -> baseActivity.finish() }
        val mPadding = dp2px(context, 10)
        backButton.setPadding(mPadding, mPadding, mPadding, mPadding)
        topBarLayout.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        //右边的文字
        val rightTextView = QMUIAlphaTextView(context)
        rightTextView.setTextColor(ContextCompat.getColor(context, colorIcon))
        rightTextView.setText("")
        rightTextView.setVisibility(View.GONE)
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val lpText = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lpText.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.setGravity(Gravity.CENTER_VERTICAL)
        rightTextView.setOnClickListener(View.OnClickListener {

        })
        topBarLayout.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, lpText)

        try {
            topBarLayout.setBackgroundColor(ContextCompat.getColor(baseActivity, titleBarColor))
            QMUIStatusBarHelper.translucent(baseActivity, ContextCompat.getColor(baseActivity, titleBarColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(baseActivity)
        QMUITopBarWrapper(backButton, mTitle, rightTextView, topBarLayout)

        view!!.findViewById<RelativeLayout>(R.id.rlSysMsg).setOnClickListener { v: View? -> MsgListActivity.lunch(requireContext(), 1) }
        view!!.findViewById<RelativeLayout>(R.id.rlMsgAct).setOnClickListener { v: View? -> MsgListActivity.lunch(requireContext(), 4) }
        view!!.findViewById<RelativeLayout>(R.id.rlBusinessMsg).setOnClickListener { v: View? -> MsgListActivity.lunch(requireContext(), 2) }

    }


    override fun onResume() {
        super.onResume()
        view!!.findViewById<DotImageView>(R.id.iconSysMsg).setIsShow(PushServiceHelper.getHasNewMsg(1))
        view!!.findViewById<DotImageView>(R.id.iconConsultMsg).setIsShow(PushServiceHelper.getHasNewMsg(2))
        view!!.findViewById<DotImageView>(R.id.divMsgAct).setIsShow(PushServiceHelper.getHasNewMsg(4))
    }
}
