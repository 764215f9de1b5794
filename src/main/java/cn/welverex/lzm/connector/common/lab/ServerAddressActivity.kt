/*
 * Screen for managing server addresses, backed by AddressListVm. The add button opens a dialog and
 * stores the URL typed there. A long press on an inactive row asks for confirmation, then makes
 * that row the active address. It then clears ossDomain and returns to the index route with logout
 * set, so the app starts over on the new server.
 */
package cn.welverex.lzm.connector.common.lab

import android.content.Intent
import android.view.View
import android.widget.AdapterView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.route.ConnectorPath
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.databinding.ActivityServerAddressBinding

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * 服务器地址：列出保存的地址，添加新地址，长按切换当前使用的地址
 * The binding calls [click] for the add button and [addressLongClick] for a row.
 */
@Route(path = ConnectorPath.LAB_SERVER_ADDRESS)
class ServerAddressActivity : BaseActivity() {

    /**
     * Lazy, so the ViewModel is fetched in setup and survives configuration changes through the
     * provider.
     */
    private val addressVm by lazy { ViewModelProviders.of(this)[AddressListVm::class.java] }
    private lateinit var binding: ActivityServerAddressBinding

    override fun setup() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_server_address)
        binding.addressVm = addressVm
        binding.activity = this

        binding.labTopbar.setTitle(R.string.server_address_title)
        binding.labTopbar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    fun click(view: View) {
        when (view.id) {
            R.id.fabLabAddAddress -> showAddAddressDialog()
        }
    }

    fun addressLongClick(adapterView: AdapterView<*>, view: View, pos: Int, id: Long): Boolean {
        val address = addressVm.getAddress(pos)
        // A long press on the row already active does nothing, yet still returns true, so the
        // press counts as handled.
        if (address.active) return true
        TipManager.showDialog(this, "切换服务器地址", address.url, { dialog, _ ->
            dialog.dismiss()
            // Rows are switched before navigating, so the new address is already stored as active
            // when the index page opens.
            addressVm.switchActiveAddress(pos)
            // 新地址下重新登录
            SpAccessor.put("ossDomain", "")
            // CLEAR_TOP brings an existing index page back to the top and removes the pages above
            // it; the extra sets logout to true.
            val postcard = ARouterUtil.getARouter().build("/scaffold/index")
            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            postcard.withBoolean("logout", true)
            postcard.navigation(this)
        })
        return true
    }

    /**
     * 添加服务器地址输入框
     */
    private fun showAddAddressDialog() {
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle(R.string.add_server_address)
            .setPlaceholder(R.string.add_server_address)
            .addAction(QMUIDialogAction(this, R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            })
            .addAction(QMUIDialogAction(this, R.string.confirm) { dialog, _ ->
                dialog.dismiss()
                val newAddress = builder.editText.text.toString().trim()
                // Only input that contains "http" is stored; a bare host name is dropped without a
                // message.
                if (newAddress.contains("http")) {
                    addressVm.addAddress(newAddress)
                }
            })
            .create()
            .show()
    }
}
