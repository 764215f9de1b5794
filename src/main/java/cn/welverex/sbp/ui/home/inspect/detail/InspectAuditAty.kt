/*
 * Screen for auditing an inspection task: it reads a task id and plan name from the launching
 * intent, builds its own top bar and shows the plan name. Photo picking and the bottom button are
 * bound through withMultiPhotoView, and when that callback reports success, submit sends the task
 * id, the selected option index, the typed message and the uploaded photo string to the view
 * model. It then observes the returned resource. A successful, truthy result shows a tip dialog,
 * and dismissing that dialog opens the inspection detail screen with refresh set.
 */
package cn.welverex.sbp.ui.home.inspect.detail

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
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.utils.result
import cn.welverex.sbp.utils.withMultiPhotoView

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.sbp_activity_inspect_audit.*

@Route(path = "/sbp/InspectAuditAty")
class InspectAuditAty : UploadBitmapActivity() {

	companion object {
		private const val PLAN_NAME_KEY = "plan_name_key"

		/**
		 * Opens this screen through the router. The extra keys put here must match the ones read
		 * by taskId and planName, and the task id key is written as a literal in both places.
		 */
		fun lunch(context: Context, taskId: String, planName: String) {
			ARouterUtil.getARouter().build("/sbp/InspectAuditAty").run {
				withString("task_id_key", taskId)
				withString(PLAN_NAME_KEY, planName)
				navigation(context)
			}
		}
	}

	// Created on first access, which happens only inside submit.
	private val sbpVM: SbpVm by lazy {
		Config.createSbpVm(this)
	}
	// An empty string is used when the extra is missing, and the value is turned into a number by
	// safe2Int only at submit time.
	private val taskId: String by lazy {
		intent?.getStringExtra("task_id_key") ?: ""
	}
	private val planName: String by lazy {
		intent?.getStringExtra(PLAN_NAME_KEY) ?: ""
	}

	// The content view must be set first, because the top bar, tvPlan and the photo views are
	// looked up from this layout.
	override fun setup() {
		setContentView(R.layout.sbp_activity_inspect_audit)

		findViewById<QMUITopBarLayout>(R.id.titleBar).let { titleBar ->
			// 标题栏：居中标题文本
			val titleView = TextView(this@InspectAuditAty).apply {
				setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
				typeface = Typeface.defaultFromStyle(Typeface.BOLD)
				text = getString(R.string.sbp_audit)
				visibility = View.VISIBLE
				// Limits the title to half the screen width, for example 540 px on a 1080 px
				// screen, so the single line is ellipsized at the end.
				maxWidth = (getScreenWidth(this@InspectAuditAty) / 2)
				ellipsize = TextUtils.TruncateAt.END
				maxLines = 1
				setTextColor(ContextCompat.getColor(this@InspectAuditAty, R.color.c11))
			}.apply {
				// 添加到标题栏中间
				titleBar.setCenterView(this)
			}

			// 标题栏：左上角返回按钮
			val backView = QMUIAlphaImageButton(this@InspectAuditAty).apply {
				// A 40 dp square with 10 dp padding on every side leaves a 20 dp area that FIT_XY
				// stretches the back icon to fill.
				layoutParams = RelativeLayout.LayoutParams(dp2px(this@InspectAuditAty, 40), dp2px(this@InspectAuditAty, 40)).apply {
					addRule(RelativeLayout.CENTER_VERTICAL)
				}
				scaleType = ImageView.ScaleType.FIT_XY
				setImageResource(R.mipmap.navigation_back_white)
				setOnClickListener { finish() }
				val padding = dp2px(this@InspectAuditAty, 10)
				setPadding(padding, padding, padding, padding)
			}.apply {
				// 添加到标题栏左边
				titleBar.addLeftView(this, cn.welverex.lzm.common.R.id.left_back_icon)
			}

			// 标题栏：右侧文本按钮（默认隐藏）
			val rightView = QMUIAlphaTextView(this@InspectAuditAty).apply {
				setTextColor(ContextCompat.getColor(this@InspectAuditAty, R.color.c11))
				text = ""
				// Starts empty and gone, so the bar shows only the title and the back button.
				visibility = View.GONE
				setPadding(QMUIDisplayHelper.dp2px(this@InspectAuditAty, 20), 0, QMUIDisplayHelper.dp2px(this@InspectAuditAty, 15), 0)
			}.apply {
				// 添加到标题栏右边
				titleBar.addRightView(this, cn.welverex.lzm.common.R.id.top_bar_right_text, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
					addRule(RelativeLayout.CENTER_VERTICAL)
				})
				gravity = Gravity.CENTER_VERTICAL
				setOnClickListener {

				}
			}

			// If colouring the bar or making the status bar translucent throws, the stack trace is
			// printed and setup still continues.
			try {
				// 设置nav标题栏背景色
				titleBar.setBackgroundColor(ContextCompat.getColor(this@InspectAuditAty, R.color.c1))
				QMUIStatusBarHelper.translucent(this@InspectAuditAty, ContextCompat.getColor(this@InspectAuditAty, R.color.c1))
			} catch (e: Exception) {
				e.printStackTrace()
			}

			QMUIStatusBarHelper.setStatusBarDarkMode(this@InspectAuditAty)
			QMUITopBarWrapper(
					backView = backView,
					titleView = titleView,
					rightView = rightView,
					topBarLayout = titleBar
			)
		}

		tvPlan.text = planName

		// 绑定图片选择；点击底部按钮时上传图片，成功后提交审核
		withMultiPhotoView(viewPhoto, btnBottom) { success, uploadedImg, _ ->
			if (success) {
				// Nothing is submitted when the upload reports failure, and no message is shown
				// from here.
				submit(uploadedImg)
			}
		}
	}

	/**
	 * 提交审核
	 * @param uploadedImg 图片地址，逗号分隔，可为空
	 */
	fun submit(uploadedImg: String) {
		// 审核提交
		sbpVM.inspectReview(
				taskId = taskId.safe2Int(),
				flag = viewSelect.selectIndex,
				message = viewEdit.getInputText(),
				photo = uploadedImg
		).observe(this, Observer { resource ->
			when (resource.state) {
				// Loading shows the progress dialog. Both Failure and Success dismiss it, and any
				// other state is ignored.
				ResourceState.Loading -> {
					// 显示加载框
					showLoading()
				}
				ResourceState.Failure -> {
					// 隐藏加载框
					disLoading()
				}
				ResourceState.Success -> {
					// 隐藏加载框
					disLoading()
					// 提交数据
					if (!mapOf("flag" to (resource.data ?: false)).result()) {
						this@InspectAuditAty.toast("数据出错，请稍后重试")
					} else {
						TipManager.showQMUIDialog(
								this,
								"审核完成",
								QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
								true,
								800L
						).setOnDismissListener {
							// Skips navigation when the dialog is dismissed while this activity is
							// already finishing.
							if (isFinishing) return@setOnDismissListener
							// This passes an empty id together with refresh = true, and does
							// not pass this screen's taskId.
							InspectDetailAty.lunch(context = this@InspectAuditAty, id = "", refresh = true)
						}
					}
				}
				else -> {
				}
			}
		})
	}
}
