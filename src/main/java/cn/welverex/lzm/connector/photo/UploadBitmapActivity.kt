/*
 * Gives activities shared photo picking, a loading dialog and image upload by handing work to
 * helpers. Picking goes through a PickMediaUtil that is created on first use. Once the
 * EasyPermissions grant for request code 0 arrives, requestPermissions asks it for the photo, and
 * onDestroy releases it. showLoading and disLoading toggle one LoadingDialog that is built on
 * first use, and uploadImg passes its arguments to uploadImg1 with this activity as context.
 */
package cn.welverex.lzm.connector.photo

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import pub.devrel.easypermissions.AfterPermissionGranted

/**
 * 封装一些基本方法
 * @desc 1.照片选择
 * @desc 2.Loading加载
 *
 */

abstract class UploadBitmapActivity: BaseActivity() {

    /**
     * 照片选择工具类
     */
    protected val pickMediaUtil: PickMediaUtil by lazy { PickMediaUtil() }

    override fun onDestroy() {
        // Release the picker before the base teardown; reading the lazy property here builds one
        // even if no photo was ever picked.
        pickMediaUtil.destroy()
        super.onDestroy()
    }


    /**
     * 加载 Loading
     */
    private val loadDialog: LoadingDialog by lazy {
        LoadingDialog(this, "正在提交数据，请稍后").apply {
            setCancel(false)
        }
    }


    /**
     * 显示图片选择器
     */
    fun showPhotoDialog(maxSelectNum :Int =3,
                        selectionPicture : List<PickMediaUtil.PictureBean>? = null,
                        pictureResult: PickMediaUtil.PictureResult
    ) {
        pickMediaUtil.showPhotoDialog(this, maxSelectNum = maxSelectNum, selectionPicture = selectionPicture, pictureResult = pictureResult)
    }

    /**
     * 加载 loading
     */
    fun showLoading(){
        loadDialog.show()
    }

    /**
     * 关闭 loading
     */
    fun disLoading(){
        loadDialog.close()
    }

    /**
     * 获取到照片选择的权限
     */
    @AfterPermissionGranted(0)
    override fun requestPermissions() {
        pickMediaUtil.getPhoto(this)
    }

    /**
     * 上传图片后提交内容，没有图片时直接提交
     */
    fun uploadImg(imgComPressPathList : List<String>? ,
                        ossKey: String,
                        autoKey: Boolean = true,
                        filed : Any?= null,
                        commitContent : (isSuccess : Boolean , errorMsg : String ,field : Any?) -> Unit
    ){

        uploadImg1(this, imgComPressPathList, ossKey, autoKey, filed, commitContent)

    }

}
