/*
 * Shows a payment-method picker for one business key and reports the user's choice through
 * OnItemSelectedListener. In onCreate, the list is read with getPaymentMethods and bound to the
 * ListView. Tapping a row dismisses the dialog and passes that method's id to the listener. The
 * close icon passes Integer.MIN_VALUE and cancels. If loading fails, a toast is shown and the list
 * stays empty.
 */
package cn.welverex.lzm.common.pay

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.bean.PaymentMethod
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager

import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

class PayDialog(context: Context, private val biz: String) : Dialog(context, R.style.PublicCommonDialogStyle), AdapterView.OnItemClickListener {
    private var ivClose: ImageView? = null
    private var itemSelectedListener: OnItemSelectedListener? = null
    /**
     * Starts as an empty list so the adapter and onItemClick still have a list when
     * getPaymentMethods throws.
     */
    private var paymentMethodList: List<PaymentMethod> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        //初始化列表
        try {
            // Throws when the asset is missing, when it is not valid JSON, or when it has no array
            // named by biz; each case ends in the catch below.
            paymentMethodList = getPaymentMethods(context, biz)
        } catch (e: Exception) {
            e.printStackTrace()
            TipManager.showToast(context, context.getString(R.string.get_payment_info_error))
        }

        val root = LayoutInflater.from(context).inflate(R.layout.view_dialog_pay, null)
        setContentView(root)
        ivClose = root.findViewById(R.id.ivClose)
        ivClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Integer.MIN_VALUE marks "closed without choosing"; payWithDialog turns it into a
                // failure with code -1.
                itemSelectedListener?.onItemSelected(Integer.MIN_VALUE)
                this@PayDialog.cancel()
            }
        })
        val layoutParams = window!!.attributes
        window!!.attributes = layoutParams
        val listView = findViewById<ListView>(R.id.lvPaymentMethods)
        listView.adapter = object : CommonAdapter<PaymentMethod>(context, R.layout.item_payment_method, paymentMethodList) {
            override fun convert(holder: ViewHolder, t: PaymentMethod?, position: Int) {
                // Reads from paymentMethodList, the same list given to the adapter, so position
                // indexes both alike.
                val paymentMethod = paymentMethodList[position]
                val identifier = ResUtil.getResId("cn.welverex.lzm.connector", "mipmap", paymentMethod.iconIdName!!)
                // A result of -1 means no mipmap of that name was found, so the layout's default
                // image stays.
                if (identifier != -1) {
                    holder.setImageResource(R.id.iv_icon, identifier)
                }
                holder.setText(R.id.tv_name, paymentMethod.name)
            }
        }
        findViewById<ListView?>(R.id.lvPaymentMethods)?.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Dismisses first, then reports the row's id; payWithDialog matches that id against
        // PayType.payCode.
        dismiss()
        itemSelectedListener?.onItemSelected(paymentMethodList[position].id)
    }

    fun setItemSelectedListener(itemSelectedListener: OnItemSelectedListener?) {
        this.itemSelectedListener = itemSelectedListener
    }

    interface OnItemSelectedListener {
        fun onItemSelected(item: Int)
    }

    companion object {
        const val PARKING = "parking"
        const val MEETING_ROOM = "meetingRoom"
        const val WEB = "web"
        const val EC = "ec"
    }
}
