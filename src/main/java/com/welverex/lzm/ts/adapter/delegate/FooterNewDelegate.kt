/*
 * Shows form items with element code 115 as a tappable row that opens an address picker and saves
 * the chosen address into the item. convert binds the title, background color, hint and current
 * value. A click asks the picker service for a selection. The listener then joins the building,
 * floor and doorplate names, stores them in the entity's value and flag, and updates the row's
 * text. If the service lookup gave null, a toast is shown instead.
 */
package com.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate
import cn.welverex.lzm.connector.address.service.AddressSelectedListener
import cn.welverex.lzm.connector.address.service.SelectAddressService
import cn.welverex.lzm.connector.form.FormTemplateEntity

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.setFormTitle

class FooterNewDelegate(val context: Context, private val color: Int) : ItemViewDelegate<FormTemplateEntity> {

    /**
     * The service is looked up once per delegate instance and shared by every row it binds. A null
     * result is cached too, so later clicks keep showing the toast.
     */
    private val mAddressDialog by lazy {
        ARouterUtil.navigation("/ts/SelectSbpAddressDialog") as SelectAddressService?
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_flooter_select_layout
    }

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvFooterTitle = holder.getView<TextView>(R.id.tvFooterTitle)
        tvFooterTitle.setFormTitle(t)
        val llFooterContent = holder.getView<LinearLayout>(R.id.llFooterContent)
        llFooterContent.setBackgroundColor(color)

        val tvFooterValue = holder.getView<TextView>(R.id.tvFooterValue)
        tvFooterValue.hint = t.fieldTip
        // Views are recycled, so a null value clears whatever text the reused view held.
        tvFooterValue.text = t.value ?: ""

        // 点击弹出地址选择
        holder.convertView.setOnClickListener {
            mAddressDialog?.apply {
                // The cast throws unless the delegate was built with an AppCompatActivity as its
                // context.
                selectAddress(context as AppCompatActivity, 3, object : AddressSelectedListener {
                    override fun onSelected(buildingInfo: BuildingInfo?, floorInfo: AddressFloorInfo?, doorplate: Doorplate?) {
                        val dorValue = doorplate?.doorplateName ?: ""
                        // A null building, floor or doorplate name adds nothing.
                        val address = StringBuilder().append(buildingInfo?.buildingName ?: "")
                                .append(floorInfo?.floorName ?: "")
                                .append(dorValue).toString()
                        // With building "A", floor "3F" and no doorplate, the value becomes "A3F".
                        t.value = address
                        // The flag is false when all three names were missing and the address is
                        // empty.
                        t.isNotEmpty = t.value?.isNotEmpty() == true
                        // Writes the view directly, so the row shows the address without the
                        // adapter being notified.
                        holder.setText(R.id.tvFooterValue, address)
                    }
                })
            }
            if (mAddressDialog == null) {
                TipManager.showToast(context,"地址组件异常")
            }
        }
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 115
    }
}
