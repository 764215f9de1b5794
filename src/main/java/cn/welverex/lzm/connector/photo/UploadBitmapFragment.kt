/*
 * Works like the activity photo base class but inside a fragment: it keeps a private PickMediaUtil
 * built on first use, releases it in onDestroy before the base teardown, and fetches the photo
 * once the permission grant for request code 0 arrives. Picker calls and uploads use the host
 * activity from requireActivity, so the fragment must be attached when they run.
 */
package cn.welverex.lzm.connector.photo

import cn.welverex.lzm.common.ui.fragment.BaseFragment
import pub.devrel.easypermissions.AfterPermissionGranted

/**
 * 封装一些基本方法
 * @desc 1.照片选择
 */

abstract class UploadBitmapFragment: BaseFragment {


    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)
    /**
     * 照片选择工具类
     */
    private val pickMediaUtil: PickMediaUtil by lazy { PickMediaUtil() }


    override fun onDestroy() {
        pickMediaUtil.destroy()
        super.onDestroy()
    }


    /**
     * 显示图片选择器
     */
    fun showPhotoDialog(maxSelectNum: Int =3,
                        selectionPicture: List<PickMediaUtil.PictureBean>? = null,
                        pictureResult: PickMediaUtil.PictureResult
    ) {
        pickMediaUtil.showPhotoDialog(requireActivity(), this, maxSelectNum,selectionPicture, pictureResult)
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
                       filed : Any?= null,
                       commitContent : (isSuccess : Boolean , errorMsg : String ,filed : Any?) -> Unit
    ){

        // autoKey is fixed to true here, while the activity version lets callers choose it.
        uploadImg1(requireActivity(), imgComPressPathList, ossKey, true, filed, commitContent)

    }

}
