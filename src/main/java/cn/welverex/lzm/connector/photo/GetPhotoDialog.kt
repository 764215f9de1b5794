/*
 * Bottom dialog offering camera, album or cancel. Choosing camera or album dismisses the dialog
 * and then reports FROM_CAMERA or FROM_ALBUM to itemSelectedListener. Cancel, and any dismissal
 * not made through those two buttons, instead posts the "webDialog" string on the default EventBus
 * when the view is destroyed. shouldPostWebDialog carries that decision from onClick to
 * onDestroyView.
 */
package cn.welverex.lzm.connector.photo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.connector.R
import org.greenrobot.eventbus.EventBus

class GetPhotoDialog : MyBottomDialog(), View.OnClickListener {

    var itemSelectedListener: OnItemSelectedListener? = null //监听

    override fun getLayoutId(): Int {
        return R.layout.connector_dialog_get_photo    //布局
    }

    /**
     * Reset to true each time the view is created, so the event is posted by default unless a
     * camera or album choice clears it.
     */
    private var shouldPostWebDialog: Boolean = true  //关闭时是否发送webDialog事件

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
            getView()!!.findViewById<TextView>(R.id.tv_from_camera).setOnClickListener(this)
            getView()!!.findViewById<TextView>(R.id.tv_from_album).setOnClickListener(this)
            getView()!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        shouldPostWebDialog = true
    }

    override fun onClick(view: View) {
        view.let{
            when (it.id) {
                R.id.tv_from_camera->{
                    // Cleared before dismissing so that onDestroyView, which follows from the
                    // dismissal, skips the event.
                    shouldPostWebDialog = false
                    dismissAllowingStateLoss()
                    itemSelectedListener?.onItemSelected(OnItemSelectedListener.FROM_CAMERA)
                }
                R.id.tv_from_album->{
                    shouldPostWebDialog = false
                    dismissAllowingStateLoss()
                    itemSelectedListener?.onItemSelected(OnItemSelectedListener.FROM_ALBUM)
                }
                R.id.tv_cancel->{
                    shouldPostWebDialog = true
                    dismissAllowingStateLoss()
                }
                else -> {}
            }
        }
    }

    interface OnItemSelectedListener {
        fun onItemSelected(item: Int)
        companion object {
            const val FROM_CAMERA = 1  //拍照
            const val FROM_ALBUM = 2   //相册
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
            if (shouldPostWebDialog) EventBus.getDefault().post("webDialog")
    }

}
