/*
 * Shows a form built from a template and submits the user's answers. Setup reads a template key
 * from the intent and asks FormVm for the template. On success it stores the template's id and
 * key, sets the title, and places a FormFragment in the flContent container. The submit button
 * checks required fields through the fragment's FormInputResult; submitContent then uploads image
 * fields one at a time, writes the returned URLs into each field's value, and calls itself again
 * until none remain. It then sends all fields as JSON with the stored id and key, closing the
 * screen on success.
 */
package com.welverex.lzm.ts.ui

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.form.FormInputResult
import cn.welverex.lzm.connector.form.FormSubmitEntity
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.form.FormVm
import cn.welverex.lzm.connector.photo.UploadBitmapActivity

import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.bean.FiledSubmitEntity
import com.welverex.lzm.ts.ui.fragment.FormFragment
import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Route(path = "/ts/FormActivity")
class FormActivity : UploadBitmapActivity() {
    /**
     * Created on first use and scoped to this activity, so every load and submit goes through the
     * same FormVm instance.
     */
    private val formVm: FormVm by lazy {
        ViewModelProviders.of(this).get(FormVm::class.java)
    }
    /**
     * Stays null until a template loads and showForm runs; until then, formResult lookups through
     * it yield null.
     */
    private var formFragment: FormFragment? = null
    private lateinit var topBar: QMUITopBarWrapper
    /**
     * Filled from the loaded template and sent back unchanged in FormSubmitEntity; both stay 0 if
     * the template never loads.
     */
    private var mTemplateId = 0
    private var mTemplateKey = 0
    override fun setup() {
        setContentView(R.layout.ts_activity_form)
        setTitleBar()
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // The progress bar is shown only when validation passes; a failed check leaves it
            // hidden and shows a toast instead.
            if (checkSubmitEnable()) {
                findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()

                submitContent()
            }
        }
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        // A missing extra falls back to key 0, which is still sent to FormVm.
        loadFormTemplate(intent.getIntExtra("INTENT_KEY_FORM_TEMPLATE_KEY", 0))
    }

    private fun setTitleBar() {
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val ctx = this@FormActivity
        val tvTitle: TextView = TextView(ctx)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        tvTitle.setText(R.string.form)
        tvTitle.setVisibility(View.VISIBLE)
        // Caps the title at half the screen width; longer template names are cut to one line
        // ending in an ellipsis.
        tvTitle.setMaxWidth(ctx.getScreenWidth()/2)
        tvTitle.setEllipsize(TextUtils.TruncateAt.END)
        tvTitle.setMaxLines(1)
        toolBar.setCenterView(tvTitle)
        val imageButton = QMUIAlphaImageButton(ctx)
        // A 40dp square back button; the 10dp padding below leaves a 20dp icon area, stretched to
        // fit by FIT_XY.
        val params = RelativeLayout.LayoutParams(dp2px(ctx, 40), dp2px(ctx, 40))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        imageButton.setLayoutParams(params)
        imageButton.scaleType = ImageView.ScaleType.FIT_XY
        imageButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        imageButton.setOnClickListener { v -> finish() }
        val padding = dp2px(ctx, 10)
        imageButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(imageButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val tvRight = QMUIAlphaTextView(ctx)
        tvRight.setTextColor(ContextCompat.getColor(ctx, cn.welverex.lzm.common.R.color.c1))
        tvRight.setText(R.string.submit_record)
        tvRight.setVisibility(View.VISIBLE)
        tvRight.setPadding(
            QMUIDisplayHelper.dp2px(ctx, 20),
            0,
            QMUIDisplayHelper.dp2px(ctx, 15),
            0
        )
        val tvRightParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        tvRightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        tvRight.gravity = Gravity.CENTER_VERTICAL
        // Opens the record screen for the template key held by the fragment's current result; does
        // nothing before the form is shown.
        tvRight.setOnClickListener { v ->
            val result = this.formFragment as? FormInputResult
            val entity = result?.formResult()
            if (entity != null) {
                FormRecordAty.lunch(this@FormActivity, entity.templateKey.toString())
            }
        }
        toolBar.addRightView(tvRight, cn.welverex.lzm.common.R.id.top_bar_right_text, tvRightParams)
        // Bar colouring and the translucent status bar are wrapped so that an exception there is
        // only logged and setup continues.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c11))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // The wrapper keeps the title view so onFormTemplate can later replace the text with the
        // template name.
        topBar = QMUITopBarWrapper(imageButton, tvTitle, tvRight, toolBar)
        topBar.resetRightTextColorState(ctx, R.color.ts_color_tv_blue_gray_enable)

    }

    /**
     *  检查按钮是否能点击
     *  所有必填内容都有填写即可点击，否则不能点击
     */
    private fun checkSubmitEnable(): Boolean {
        val result = this.formFragment as? FormInputResult
        val mData = result?.formResult()?.fields
        var canClick = true
        mData?.forEach { d ->
            if (d.fieldElementCode == 101 || d.isRequired != 1) {
                return@forEach
            }
            when (d.fieldElementCode) {
                // 111 为图片类型字段
                111 -> {
                    // A required image field passes only if it has at least one image; its value
                    // is not checked here, because it stays empty until upload.
                    if (d.imgList.isNullOrEmpty()) {
                        canClick = false
                        toast(this@FormActivity, "请填写必填内容")
                        return false
                    }
                    return@forEach
                }
            }
            // Every other required field needs a non-empty value; the first failure toasts and
            // returns false immediately.
            if (d.value.isNullOrEmpty()) {
                canClick = false
                toast(this@FormActivity, "请填写必填内容")
                return false
            }
        }

        return canClick
    }

    fun submitContent() {
        val result = this.formFragment as? FormInputResult
        // Returns without submitting when there is no fragment or it yields no result.
        val mData: List<FormTemplateEntity>? = (result?.formResult() ?: return).fields
        var needUpload = false
        if (!mData.isNullOrEmpty()) {
            // 先上传图片，如果图片存在，后台存储的是url
            for (i in mData.indices) {
                // An image field with images but an empty value has not been uploaded yet. Only
                // the first such field is uploaded per pass. For example, with image fields A and
                // B: pass one uploads A, the callback stores A's URLs and calls back in, pass two
                // uploads B, and pass three finds none and submits.
                if (mData[i].fieldElementCode == 111 && !mData[i].imgList.isNullOrEmpty() && mData[i].value.isNullOrEmpty()) {
                    uploadImg(i, mData)
                    needUpload = true
                    break
                }
            }
        }
        if (!needUpload) {
            var list: ArrayList<FiledSubmitEntity> = ArrayList<FiledSubmitEntity>()
            mData?.forEach { d ->
                var entity: FiledSubmitEntity = FiledSubmitEntity(
                    d.fieldElementCode,
                    d.fieldElementId,
                    d.fieldName,
                    0,
                    d.value ?: ""
                )
                list.add(entity)
            }
            // The field list is serialized by Gson into one JSON string inside the submit entity.
            loadFormSubmit(FormSubmitEntity(mTemplateId, mTemplateKey, Gson().toJson(list)))
        }
    }

    private fun uploadImg(
        position: Int,
        mData: List<FormTemplateEntity>
    ) {
        // Guards against an index past the list; the caller only passes indices from
        // mData.indices.
        if (position >= mData.size) {
            return
        }

        val compressPaths = mData[position].imgList?.map { it.compressPath }
        if (compressPaths.isNullOrEmpty()) {
            // Runs on the main dispatcher because submitContent reads the fragment and may touch
            // views.
            GlobalScope.launch(Dispatchers.Main) {
                mData[position].value = ""
                submitContent()
            }
        } else {
            val files: List<FileInfo> = compressPaths.map {
                FileInfo(
                    it, "business/prop/services", true
                )
            }

            // Only isFailed, uploadSuc and resUrls are read. A callback with isFailed false and
            // uploadSuc false does nothing, so submission waits for a call reporting success.
            OssUploader.upload(this, files) { isFailed, uploadSuc, totalSize, uploadSize, percent, uploadPath, rsc, remoteFilePath, resUrls ->
                when (isFailed) {
                    true -> {
                        // On failure the progress bar is hidden on the main thread and a dialog is
                        // shown; the field keeps its empty value, so a later submit retries the
                        // upload.
                        GlobalScope.launch(Dispatchers.Main) {
                            findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                        }
                        TipManager.showDialog(
                            this,
                            getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                            getString(cn.welverex.lzm.connector.R.string.compress_failed)
                        )
                    }
                    false -> {
                        if (uploadSuc) {
                            GlobalScope.launch(Dispatchers.Main) {
                                // Several URLs are joined with commas, e.g. "u1,u2". The now
                                // non-empty value makes the next pass skip this field.
                                mData[position].value = resUrls.joinToString(",")
                                submitContent()
                            }

                        }
                    }
                }
            }

        }

    }

    private fun loadFormSubmit(entity: FormSubmitEntity) {
        // The observer is bound to this activity's lifecycle. Each submit tap adds another
        // observer to the LiveData returned for that request.
        formVm.loadFormSubmit(entity)
            .observe(
                this,

                Observer { r ->

                    when (r.state) {
                        // Only Success and Failure act; any other state leaves the progress bar
                        // showing.
                        ResourceState.Success -> {
                            onFormSubmit(true, "")
                        }
                        ResourceState.Failure -> {
                            onFormSubmit(false, r.message)
                        }
                        else -> {
                        }
                    }
                }
            )
    }


    /**
     * Failure only hides the progress bar; msg is not used, and the activity stays open with the
     * input intact.
     */
    private fun onFormSubmit(isSuccess: Boolean, msg: String?) {
        this.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()

        if (isSuccess) {
            toast(this@FormActivity, "提交成功")
            finish()
        }
    }

    private fun loadFormTemplate(templateKey: Int) {
        // Same pattern as loadFormSubmit: the template result reaches onFormTemplate once a
        // terminal state arrives.
        formVm.loadFormTemplate(templateKey)
            .observe(
                this,
                Observer { r ->
                    when (r.state) {
                        ResourceState.Success -> {
                            onFormTemplate(true, r.data, "")
                        }
                        ResourceState.Failure -> {
                            onFormTemplate(false, null, r.message)
                        }
                        else -> {
                        }
                    }
                }
            )
    }

    private fun onFormTemplate(
        isSuccess: Boolean,
        entity: FormTemplateDetailEntity?,
        msg: String?
    ) {
        this.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        // On failure or a null payload the title keeps its default text, the id and key stay 0,
        // and no form is shown.
        if (isSuccess && entity != null) {
            this.topBar.centerTextView.text = entity.templateName
            this.mTemplateId = entity.templateId
            this.mTemplateKey = entity.templateKey

            showForm(entity)
        }
    }

    private fun showForm(entity: FormTemplateDetailEntity) {

        val old = supportFragmentManager.findFragmentById(R.id.flContent)
        // Skips the transaction when the container already holds a FormFragment, so a repeated
        // template result does not replace the form and lose its input. formFragment is then set
        // to the fragment already in the container.
        if (old is FormFragment) formFragment = old
        if (old !is FormFragment) {
            supportFragmentManager.run {

                val fragmentTransaction = beginTransaction()
                // The fragment is built from the template only once per activity instance; a later
                // call reuses it.
                if (formFragment == null) {
                    formFragment = FormFragment.lunch(entity)

                }
                fragmentTransaction.replace(R.id.flContent, formFragment!!)
                // Allowing state loss lets the commit go through even if the result arrives after
                // the activity state was saved, at the cost that the change may not survive a
                // restore.
                fragmentTransaction.commitAllowingStateLoss()

            }
        }

    }


}
