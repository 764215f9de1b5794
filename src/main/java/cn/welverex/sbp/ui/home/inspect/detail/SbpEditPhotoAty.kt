/*
 * Lets the user draw over a photo file and then saves the result back into that same file. setup
 * reads the file path from a serialized PictureBean and waits for the first layout so the editor
 * view has a size. It then decodes a downsampled bitmap on an IO coroutine and, on the main
 * thread, shows it with red brush drawing on and enables the complete button. That button checks
 * storage permission, and saveImage then renders the view to JPEG over the original path, asks the
 * media scanner to index it and returns the bean as the result. onDestroy cancels both coroutine
 * jobs and disconnects the scanner.
 */
package cn.welverex.sbp.ui.home.inspect.detail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureBean
import cn.welverex.sbp.R
import cn.welverex.sbp.utils.MediaScannerUtil

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView

import java.io.File
import java.io.FileOutputStream

import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

@Route(path = "/sbp/SbpEditPhotoAty")
class SbpEditPhotoAty : BaseActivity() {


    /**
     * Read from the intent once, on first access. The safe cast gives null when the extra is
     * missing or of another type, and setup treats that null as an error.
     */
    private val photoBean: PictureBean? by lazy {
        intent?.getSerializableExtra(PHOTO_BEAN_KEY) as? PictureBean
    }

    /**
     * Gives an empty string when there is no bean, so the File(...).exists() check in setup
     * rejects that case.
     */
    fun getPath(): String {
        return photoBean?.path ?: ""
    }

    private val scannerUtil by lazy {
        MediaScannerUtil(this)
    }

    /**
     * Looks up the editor view by id, so it must first be touched after setContentView. In this
     * code that happens in the layout callback and in the revoke button's click handler.
     */
    private val photoEditor: PhotoEditor by lazy {
        PhotoEditor.Builder(this@SbpEditPhotoAty, findViewById<PhotoEditorView>(R.id.photoEditorView))
            .setPinchTextScalable(true)
            .build()
    }

    /**
     * Builds a tappable icon and "撤销" label that undo the last editor action. It is first created
     * in showTitle, when the wrapper places it on the right side of the title bar.
     */
    private val revokeBtn by lazy {
        val linearLayout = QMUIAlphaLinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).also {
                it.addRule(RelativeLayout.CENTER_VERTICAL)
            }
            gravity = Gravity.CENTER
            setPadding(dp2px(15), 0, dp2px(15), 0)

            //icon
            val icon = ImageView(context).apply {
                layoutParams = ViewGroup.LayoutParams(dp2px(17), dp2px(17))
                setImageResource(R.mipmap.icon_chexiao)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            addView(icon)

            val label = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(dp2px(7), 0, dp2px(7), 0)
                setTextColor(ContextCompat.getColor(context, R.color.c11))
                text = "撤销"
            }
            addView(label)

            this.setOnClickListener {
                photoEditor.undo()
            }
        }

        linearLayout
    }

    /**
     * On bad input the activity finishes without inflating the layout, so none of the view lookups
     * below run.
     */
    override fun setup() {
        if (photoBean == null || !File(getPath()).exists()) {
            toast("数据出错，请重试")
            finish()
        } else {
            setContentView(R.layout.sbp_activity_edit_photo)
            showTitle()


            findViewById<QMUIAlphaTextView>(R.id.tvComplete)
                .setOnClickListener {
                    requestPermissions()
                }
            // Stays disabled until the bitmap is loaded, so saving can't render an empty editor.
            findViewById<QMUIAlphaTextView>(R.id.tvComplete).isEnabled = false

            // Connected before any save can call scanFile; disconnected in onDestroy.
            scannerUtil.connect()

            // The measured size is zero before layout, so decoding waits for the first global
            // layout. The listener removes itself so the decode runs only once.
            findViewById<PhotoEditorView>(R.id.photoEditorView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val view = findViewById<PhotoEditorView>(R.id.photoEditorView)
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // Cancels any earlier decode so that only one job writes the bitmap into the
                    // view.
                    loadBitmapJob?.cancel()
                    loadBitmapJob = GlobalScope.launch(Dispatchers.IO) {
                        val options = BitmapFactory.Options()
                        // 1. 获取图片的原始宽高（不加载图片到内存）
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(getPath(), options)
                        val imgHeight = options.outHeight
                        val imgWidth = options.outWidth

                        // Read off the main thread, but by now layout has already set these sizes.
                        val measuredWidth = findViewById<PhotoEditorView>(R.id.photoEditorView).measuredWidth
                        val measuredHeight = findViewById<PhotoEditorView>(R.id.photoEditorView).measuredHeight

                        // 2. 计算缩放比例
                        var sampleSize = 1
                        if (imgWidth > measuredWidth) {
                            sampleSize = (imgWidth.toFloat() / measuredWidth).roundToInt()
                        }
                        if (imgHeight > measuredHeight) {
                            val heightRatio = (imgHeight.toFloat() / measuredHeight).roundToInt()
                            sampleSize = min(sampleSize, heightRatio)
                        }

                        // 3. 使用计算好的缩放比例加载图片
                        options.inJustDecodeBounds = false
                        options.inSampleSize = sampleSize
                        val bitmap = BitmapFactory.decodeFile(getPath(), options)


                        // Image and button state must be changed on the UI thread; immediate
                        // avoids an extra dispatch when already on main.
                        launch(Dispatchers.Main.immediate) {
                            findViewById<PhotoEditorView>(R.id.photoEditorView).source.setImageBitmap(bitmap)
                            findViewById<QMUIAlphaTextView>(R.id.tvComplete).isEnabled = true

                            // Drops any overlays before brush mode, colour and a 20-unit size are
                            // set, so the user draws immediately.
                            photoEditor.clearAllViews()

                            photoEditor.setBrushDrawingMode(true)
                            photoEditor.setBrushColor(ContextCompat.getColor(this@SbpEditPhotoAty, R.color.color_ff2650))
                            photoEditor.setBrushSize(20f)
                        }
                    }


                }

            })
        }
    }


    /**
     * Kept so a new decode can cancel the previous one and onDestroy can stop a decode still
     * running.
     */
    var loadBitmapJob: Job? = null
    private var saveJob: Job? = null

    /**
     * Builds the bar as a centred bold title limited to half the screen width, plus a back button
     * that finishes the activity. It then adds a hidden right text view and the revoke button
     * through the wrapper.
     */
    private fun showTitle() {
        //顶部布局
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val theme = cn.welverex.lzm.common.R.color.c1
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.sbp_edit_photo)
            visibility = View.VISIBLE
            maxWidth = getScreenWidth(this@SbpEditPhotoAty) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@SbpEditPhotoAty, R.color.c11))
        }
        titleBar.setCenterView(titleView)
        val backBtn = this.let {
            QMUIAlphaImageButton(it).apply {
                layoutParams = RelativeLayout.LayoutParams(it.dp2px(40), it.dp2px(40)).also {
                    it.addRule(RelativeLayout.CENTER_VERTICAL)
                }
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(R.mipmap.navigation_back_white)
                setOnClickListener {
                    finish()
                }
                val padding = it.dp2px(10)
                setPadding(padding, padding, padding, padding)
            }
        }
        titleBar.addLeftView(
            backBtn,
            cn.welverex.lzm.common.R.id.left_back_icon
        )

        val rightBtn = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this.context, theme))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).also {
                it.addRule(RelativeLayout.CENTER_VERTICAL)
            }
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener {

            }
        }
        titleBar.addRightView(rightBtn, cn.welverex.lzm.common.R.id.top_bar_right_text, rightBtn.layoutParams as RelativeLayout.LayoutParams)
        // Colour lookups and the translucent status bar call are guarded, so a failure only prints
        // a trace and leaves the default bar.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.sbp.R.color.c12))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.sbp.R.color.c12))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // The revoke button is registered under its own id, and this is where its lazy
        // construction first runs.
        QMUITopBarWrapper(backBtn, titleView, rightBtn, titleBar).addRightView(cn.welverex.sbp.R.id.top_right_revoke_btn_id, revokeBtn)
    }

    override fun onDestroy() {
        super.onDestroy()
        scannerUtil.disconnect()
        loadBitmapJob?.cancel()
        saveJob?.cancel()
    }

    private val saveDialog by lazy { LoadingDialog(this@SbpEditPhotoAty, "正在保存") }

    /**
     * Renders the whole editor view at its measured size into an ARGB bitmap. This captures both
     * the downsampled photo and the brush strokes, so the saved file has the view's pixel size
     * rather than the original image size.
     */
    private fun saveImage() {
        saveDialog.show()
        saveJob?.cancel()
        saveJob = GlobalScope.launch(Dispatchers.IO) {
            val bitmap = Bitmap.createBitmap(
                findViewById<PhotoEditorView>(R.id.photoEditorView).measuredWidth,
                findViewById<PhotoEditorView>(R.id.photoEditorView).measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            findViewById<PhotoEditorView>(R.id.photoEditorView).draw(canvas)

            // The original is replaced: the file is deleted, then rewritten in non-append mode as
            // JPEG at quality 80.
            val file = File(getPath())
            file.delete()

            FileOutputStream(file, false).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it)
                it.flush()
                it.close()
            }

            // Lets the system media index pick up the new content at the unchanged path.
            scannerUtil.scanFile(getPath())


            // Back on the main thread it closes the loading dialog. It returns the same bean with
            // RESULT_OK, so the caller rereads the file at the same path, then finishes.
            launch(Dispatchers.Main.immediate) {
                saveDialog.close()

                val intent = Intent()
                intent.putExtra(PHOTO_BEAN_KEY, photoBean)
                setResult(Activity.RESULT_OK, intent)

                finish()
            }

        }
    }

    /**
     * EasyPermissions calls this method again after the user grants request code
     * READ_WRITE_STORAGE. The save then proceeds without a second tap on complete.
     */
    @AfterPermissionGranted(READ_WRITE_STORAGE)
    override fun requestPermissions() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //已有权限
            saveImage()
        } else {
            //没有权限则请求权限
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.save_need_storage_permission),
                READ_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }


    companion object {
        const val PHOTO_BEAN_KEY = "photo_bean_key"

        /**
         * Request code shared by the annotation and the permission request; the two must match for
         * the re-call to happen.
         */
        private const val READ_WRITE_STORAGE = 1024

        /**
         * Does nothing when the bean is null or its file is missing, the same checks setup makes.
         * Otherwise it opens this screen through ARouter for a result, so the caller receives
         * `code` in onActivityResult.
         */
        fun lunch(activity: Activity, bean: PictureBean?, code: Int) {
            if (bean == null)
                return
            else if (!File(bean.path).exists())
                return

            val build = ARouterUtil.getARouter().build("/sbp/SbpEditPhotoAty").apply {
                withSerializable(PHOTO_BEAN_KEY, bean)
            }
            build.navigation(activity, code)
        }

    }

}
