/*
 * Records an inspection result for one device: it loads the saved entry, shows its stored photos
 * and chosen result, lets the user add camera photos through an edit screen, then submits. The
 * task id, record id, device name and modify flag come from intent extras that are read lazily.
 * photoHistory keeps the photos that came from the server, so that addedPhotos can subtract them
 * and only new photos are uploaded and watermarked before the handle call. After a successful save
 * the new local files are deleted and the screen closes once a tip dialog is dismissed.
 */
package cn.welverex.sbp.ui.home.inspect.detail

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toPhotoList
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.MultipleStatusUploadBitmapAty
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.toFeedBackImg
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.force
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.inspectDeviceHandleAwait
import cn.welverex.sbp.ui.home.order.SbpCreateOrderAty
import cn.welverex.sbp.utils.deleteFile
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.initSbpLayout
import cn.welverex.sbp.utils.result
import cn.welverex.sbp.utils.uploadAndWaterMark1

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.sbp_activity_inspect_result.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 巡检结果
 * @package cn.welverex.sbp.ui.home.inspect.detail
 */
@Route(path = "/sbp/InspectResultAty")
class InspectResultAty : MultipleStatusUploadBitmapAty() {

    private val sbpVm by lazy { Config.createSbpVm(this) }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while a submission is running.
     */
    private val loadDialog by lazy {
        LoadingDialog(this, "提交数据中，请稍后")
            .also {
                it.setCancel(false)
            }
    }

    override fun getLayoutRes(): Int {
        return R.layout.sbp_activity_inspect_result
    }

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    /**
     * Missing extras or a null intent give an empty name, 0 ids and false.
     */
    private val deviceName by lazy { intent?.getStringExtra(DEVICE_NAME_KEY) ?: "" }
    /**
     * This key is a literal, and it must match the one written in lunch.
     */
    private val myTaskId by lazy { intent?.getIntExtra("task_id_key", 0) ?: 0 }
    private val recordId by lazy { intent?.getIntExtra(RECORD_ID_KEY, 0) ?: 0 }
    private val isModify by lazy { intent?.getBooleanExtra(MODIFY_KEY, false) ?: false}

    /**
     * Holds the photos from the last successful load, used only to tell new photos apart from the
     * ones already stored.
     */
    private val photoHistory = ArrayList<FeedBackImg>()


    /**
     * Copies the current list and removes every entry equal to one in photoHistory. For example,
     * if 3 photos are shown and 2 of them came from history, 1 photo is returned.
     */
    private val addedPhotos: List<FeedBackImg>
        get() {
            return viewPhoto.photoList.toMutableList().also {
                it.removeAll(photoHistory)
            }
        }

    override fun loadData() {
        sbpVm.inspectDeviceEnterInfo(myTaskId, recordId)
            .observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        val info = it.data
                        if (info == null) {
                            rootView.showError()
                            return@Observer
                        }
                        rootView.showContent()
                        // Splits scenePhoto into URLs and wraps each one with fileType -1 and
                        // original = true, using the same URL for the full image and the
                        // thumbnail.
                        val oldInspect = info.scenePhoto.toPhotoList().map {
                            FeedBackImg(fileType = -1, imgUrl = it, thumbImgUrl = it, original = true)
                        }
                        // Clears the list first, so that a repeated emission from the observer
                        // does not duplicate the history.
                        photoHistory.clear()
                        photoHistory.addAll(oldInspect.toMutableList())

                        // setState reads this visibility to decide whether at least one photo is
                        // required.
                        tvStar.visibility = if (info.force()) View.VISIBLE else View.GONE
                        viewPhoto.disDeleteNum = oldInspect.size
                        // The stored result counts from 1 and the selector counts from 0, so
                        // result 1 selects index 0; submit adds the 1 back.
                        viewSelect.select(info.result - 1)

                        btnBottom.setBtnText(if (isModify) "确认修改" else "确定")

                        showData(oldInspect)
                    }

                    ResourceState.Failure -> {
                        rootView.showError()
                    }
                    else -> {

                    }
                }
            })
    }

    override fun initView() {
        initSbpBar(titleBar, R.string.sbp_inspect_result)
        // Checks the button state again each time the photo view reports a change.
        viewPhoto.imageNotifyListener = { setState() }

        tvQuick.setOnClickListener {
            SbpCreateOrderAty.lunch(this, "", "", "", "", false, "sbp_inspect", myTaskId, recordId)
        }

        btnBottom.setClickListener {
            submit()
        }

        // Starts hidden, so photos are not required until the loaded data shows that force() is
        // true.
        tvStar.visibility = View.GONE
    }

    private val photoResult = object : PickMediaUtil.PictureResult {
        override fun cancel() {
            super.cancel()
        }

        // Only the first picked picture is used; it goes to the edit screen, and the edited result
        // comes back in onActivityResult.
        override fun result(pathList: List<PickMediaUtil.PictureBean>) {
            if (pathList.isEmpty()) {
                return
            }
            val bean = pathList[0]
            SbpEditPhotoAty.lunch(this@InspectResultAty, bean, EDIT_PHOTO_REQUEST_CODE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The job runs in GlobalScope, so it is not tied to this activity and must be cancelled
        // here.
        submitJob?.cancel()
    }

    private fun showData(beanList: List<FeedBackImg> = emptyList()) {
        tvDevice.text = deviceName
        bindPhoto(beanList)
    }


    private fun setState() {
        // Enabled when the star is hidden; otherwise at least one photo must be present.
        btnBottom.setBtnEnable(if (tvStar.visibility == View.GONE) true else !viewPhoto.photoList.isEmpty())
    }

    private fun bindPhoto(beanList: List<FeedBackImg>) {
        // Tapping to add a photo always opens the camera, and the result goes to photoResult.
        viewPhoto.bindData(beanList, 10) { _, _, _ ->
            PickMediaUtil.PickMediaBean(
                PickMediaUtil.PictureAction.CAMERA,
                pictureResult = photoResult
            ).let {
                pickMediaUtil.getPhoto(this, it)
            }
        }
    }

    private var submitJob: Job? = null
    private fun submit() {
        // Cancels an earlier submission before starting again; calling close before show keeps a
        // single dialog on screen.
        submitJob?.cancel()
        loadDialog.close()
        loadDialog.show()
        // Runs on the main thread, so views can be read and dialogs shown directly between the
        // suspending calls.
        submitJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            // The list is captured once, so the same photos that were uploaded are the ones
            // deleted later.
            val newPhotos = addedPhotos
            val (passUpload, photos) = newPhotos.uploadAndWaterMark1(this@InspectResultAty, sbpVm, this@InspectResultAty)
            // When the upload fails, only the dialog is closed; the local files are kept.
            if (passUpload == false) {
                loadDialog.close()
                return@launch
            }

            val (passHandle, data) = sbpVm.inspectDeviceHandleAwait(
                this@InspectResultAty,
                myTaskId,
                recordId,
                result = viewSelect.selectIndex + 1,
                photo = photos)
            // The dialog is closed before checking the outcome, so it closes on both success and
            // failure.
            loadDialog.close()
            if (passHandle == false) {
                return@launch
            }
            val message = if (isModify) "修改成功" else "提交成功"
            if (data.result()) {
                // Local files are deleted only once the result is saved. Until then they are kept
                // so a retry can upload them again.
                newPhotos.deleteFile()
                TipManager.showQMUIDialog(this@InspectResultAty, message, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L).setOnDismissListener {
                    // Skips finish if the activity is already finishing.
                    if (isFinishing) return@setOnDismissListener
                    finish()
                }
            } else {
                // The local files are kept here too, so another submit can upload them again.
                this@InspectResultAty.toast("数据出错，请稍后重试")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit changes nothing.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            EDIT_PHOTO_REQUEST_CODE -> {
                (data?.getSerializableExtra("photo_bean_key") as? PickMediaUtil.PictureBean)?.let {
                    // Adds the edited photo to a copy of the current list and binds the whole list
                    // again.
                    viewPhoto.photoList.toMutableList().run {
                        add(it.toFeedBackImg())
                        bindPhoto(this)
                    }
                }
            }

        }

    }

    companion object {
        private const val EDIT_PHOTO_REQUEST_CODE = 1
        private const val DEVICE_NAME_KEY = "device_name_key"
        private const val RECORD_ID_KEY = "record_id_key"
        private const val MODIFY_KEY = "modify_key"
        /**
         * Navigates through the route declared on this class, with the extras that the lazy fields
         * read.
         */
        fun lunch(
            context: Context,
            taskId: Int,
            recordId: Int,
            deviceName: String,
            modify: Boolean
        ) {
            ARouterUtil.getARouter().build("/sbp/InspectResultAty")
                .withInt("task_id_key", taskId)
                .withInt(RECORD_ID_KEY, recordId)
                .withString(DEVICE_NAME_KEY, deviceName)
                .withBoolean(MODIFY_KEY, modify)
                .navigation(context)
        }
    }

}
