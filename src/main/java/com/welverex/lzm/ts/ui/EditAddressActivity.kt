/*
 * Screen for entering or editing an address, either picked as building, floor and doorplate from a
 * selection dialog or typed as free text. setup builds the title bar, parses an optional JSON
 * address from the "address" extra and pre-fills the form, choosing the tab by whether buildingId
 * is 0. onSelected stores the dialog's picks and writes their names into etAddress. onClick on
 * tvConfirm checks the fields and builds a new AddressInfo from those picks or from addressInfo.
 * It saves the result through TsVm, and on success returns it with RESULT_OK; addressInfo and the
 * selected fields are the state these callbacks share.
 */
package com.welverex.lzm.ts.ui

import android.app.Activity
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.address.AddressHelper
import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate
import cn.welverex.lzm.connector.address.service.AddressSelectedListener

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.ui.vm.TsVm
import com.welverex.lzm.ts.ui.widget.SelectAddressDialog

@Route(path = "/ts/EditAddressActivity")
class EditAddressActivity : BaseActivity(), AddressSelectedListener, View.OnClickListener {

    /**
     * Resolved lazily through an ARouter path and null if the result is not an AddressHelper;
     * every use compares with == true, so a null helper behaves like editAddressType() returning
     * false.
     */
    private val addressHelper: AddressHelper? by lazy {
        ARouterUtil.navigation("/common_service/address_helper_impl") as? AddressHelper
    }
    /**
     * Kept as a Lazy rather than a delegate so onDestroy can ask isInitialized() and skip a dialog
     * that was never opened.
     */
    private var addressDialog: Lazy<SelectAddressDialog> = lazy {
        SelectAddressDialog()
    }

    /**
     * Starts as the parsed intent extra, is replaced with zero ids when a typed address is
     * confirmed, and is replaced again by the built address just before saving.
     */
    private var addressInfo: AddressInfo? = null
    /**
     * Set only by onSelected and kept across tab switches, so earlier dialog picks still apply
     * after leaving and returning to the in-building tab.
     */
    private var selectedBuilding: BuildingInfo? = null
    private var selectedFloor: AddressFloorInfo? = null
    private var selectedDoor: Doorplate? = null
    private lateinit var tsVm: TsVm

    override fun setup() {
        setContentView(R.layout.ts_activity_edit_address)
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_edit_address)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, so a long title ends with an ellipsis instead
        // of pushing into the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // The right view is created empty, hidden and with a click listener that does nothing.
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        titleBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // A failure looking up the colour or making the status bar translucent only prints a stack
        // trace, so setup still goes on.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, titleBar)

        tsVm = ViewModelProviders.of(this).get(TsVm::class.java)
        findViewById<EditText>(R.id.etAddress).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        // The local named intent holds the extra string; Gson returns null for a null string, so
        // addressInfo stays null when no address was passed.
        val intent = intent?.getStringExtra("address")
        addressInfo = Gson().fromJson(intent, AddressInfo::class.java)

        // In-building tab: shows the read-only etAddress, which opens the picker on click, and
        // shows the picker icon only when the helper allows both address types.
        findViewById<TextView>(R.id.tvAddrInner).setOnClickListener {
            findViewById<TextView>(R.id.tvAddrInner).isSelected = true
            findViewById<TextView>(R.id.tvAddrOuter).isSelected = false
            findViewById<EditText>(R.id.etAddress).visibility = View.VISIBLE
            findViewById<EditText>(R.id.etInputAddress).visibility = View.GONE
            if (addressHelper?.editAddressType() == true) {
                findViewById<ImageView>(R.id.ivAddressSelect).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivAddressSelect).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tvAddrOuter).setOnClickListener {
            findViewById<TextView>(R.id.tvAddrInner).isSelected = false
            findViewById<TextView>(R.id.tvAddrOuter).isSelected = true
            findViewById<EditText>(R.id.etAddress).visibility = View.GONE
            findViewById<ImageView>(R.id.ivAddressSelect).visibility = View.GONE
            findViewById<EditText>(R.id.etInputAddress).visibility = View.VISIBLE
        }

        // Without editAddressType() the tab row is hidden and the user cannot switch, so the tab
        // stays whichever one the code below clicks.
        if (addressHelper?.editAddressType() == true) {
            findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llAddressType).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.viewLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llAddressType).visibility = View.GONE
        }
        addressInfo?.also {
            findViewById<EditText>(R.id.etReceiverName).setText(it.userName)
            findViewById<EditText>(R.id.etPhone).setText(it.userTel)
            // A buildingId of 0 marks a typed address; for example an address saved from the typed
            // tab, with zero ids, opens on the outer tab with its text in etInputAddress.
            if (it.buildingId == 0) {
                // performClick runs the tab listener above, so selection and visibility are set
                // before the text goes into the field now shown.
                findViewById<TextView>(R.id.tvAddrOuter).performClick()
                findViewById<EditText>(R.id.etInputAddress).setText(it.address)
            } else {
                findViewById<TextView>(R.id.tvAddrInner).performClick()
                findViewById<EditText>(R.id.etAddress).setText(it.address)
            }
        } ?: run {
            findViewById<TextView>(R.id.tvAddrInner).performClick()
        }
        // The status layout starts in the loading state and is switched to content at once, since
        // nothing is loaded here.
        findViewById<StatusLayout>(R.id.slAddress).setContentViewResId(R.id.ll_root)
            .setEmptyViewResId(R.id.rl_no_data)
            .setLoadingViewResId(R.id.rl_loading)
            .setErrorViewResId(R.id.rl_load_failure).initWithState(StatusLayout.STATE_LOADING)
        findViewById<StatusLayout>(R.id.slAddress).state = StatusLayout.STATE_CONTENT
    }

    /**
     * The names are joined with no separator and a missing part adds nothing; building "A", floor
     * "3F" and a null door give "A3F".
     */
    override fun onSelected(buinding: BuildingInfo?, floor: AddressFloorInfo?, door: Doorplate?) {
        selectedBuilding = buinding
        selectedFloor = floor
        selectedDoor = door
        val doorplateName = if (door != null) door.doorplateName else ""
        findViewById<EditText>(R.id.etAddress).setText(
            String.format(
                "%s%s%s",
                buinding?.buildingName ?: "",
                floor?.floorName ?: "",
                doorplateName
            )
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.etAddress -> {
                // Passes this activity as the listener, so the dialog's choice comes back through
                // onSelected.
                addressDialog.value.selectAddress(this, 3, this)
            }
            R.id.tvConfirm -> {
                val receiver = findViewById<EditText>(R.id.etReceiverName).text.toString().trim()
                val dialCoder = findViewById<EditText>(R.id.etPhone).text.toString().trim()
                // The address text comes only from the field of the selected tab; the other tab's
                // field is ignored.
                val detailAddress =
                    if (findViewById<TextView>(R.id.tvAddrInner).isSelected) findViewById<EditText>(
                        R.id.etAddress
                    )
                        .text.toString().trim()
                    else {
                        val inputAddress = findViewById<EditText>(R.id.etInputAddress).text.toString().trim()
                        // An address typed by hand is not tied to any building, floor or doorplate
                        addressInfo = AddressInfo()
                        addressInfo?.buildingId = 0
                        addressInfo?.floorId = 0
                        addressInfo?.doorplateId = "0"
                        inputAddress
                    }

                // Any blank trimmed field stops the save with a dialog. On the typed tab
                // addressInfo has already been replaced by then, so a later attempt on the
                // in-building tab without picks uses zero ids.
                if (TextUtils.isEmpty(receiver) || TextUtils.isEmpty(dialCoder) || TextUtils.isEmpty(
                        detailAddress
                    )
                ) {
                    TipManager.showDialog(this, "提示", "信息不完整")
                    return
                }
                val info = AddressInfo()
                // Building and floor picks on the in-building tab are needed to take ids from the
                // dialog. Otherwise they come from addressInfo, meaning either the address passed
                // in or the zeros set for a typed address.
                if (!findViewById<TextView>(R.id.tvAddrInner).isSelected || selectedBuilding == null || selectedFloor == null) {
                    // Reached on the in-building tab when no dialog picks exist and no address was
                    // passed in.
                    if (addressInfo == null) {
                        TipManager.showDialog(this, "提示", "信息不完整")
                        return
                    }
                    info.doorplateId = addressInfo?.doorplateId.toString()
                    info.buildingId = addressInfo?.buildingId!!.toInt()
                    info.floorId = addressInfo?.floorId!!.toInt()
                } else {
                    // The branch condition makes building and floor required here, but the door is
                    // optional and falls back to "0".
                    info.doorplateId = selectedDoor?.doorplateId?.toString() ?: "0"
                    info.buildingId = selectedBuilding!!.buildingId
                    info.floorId = selectedFloor!!.floorId
                }
                info.address = detailAddress
                info.userName = receiver
                info.userTel = dialCoder
                // Replaced before the save so the success handler returns exactly the address that
                // was sent.
                addressInfo = info
                // Only Success is handled; any other state leaves the screen open with no message.
                tsVm.saveAddressInfo(info).observe(this, Observer<Resource<JsonObject>> {
                    when (it.state) {
                        ResourceState.Success -> {
                            if (addressInfo != null) {
                                // Replaces the incoming JSON string under the same "address" key
                                // with the saved object, and that same intent goes back as the
                                // result data.
                                intent.putExtra("address", addressInfo)
                            }
                            AddressHelper.setAddressInfo(addressInfo)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        // Checks isInitialized so that closing the screen does not create a dialog just to destroy
        // it.
        if (addressDialog.isInitialized()) addressDialog.value.onDestroy()
        super.onDestroy()
    }
}
