/*
 * Opens a bottom pop-up that lets the user pick a building, floor and door across pager tabs, and
 * reports the choice through a listener. Callers reach it as a routed service through
 * selectAddress. The first call loads buildings from TsVm's LiveData and opens the window once a
 * successful, non-null result arrives. Later calls reuse the cached list and open the window at
 * once. showWindow seeds the pager adapter with the first building and its first floor, and binds
 * a tab indicator to the pager. Picks come back through onSelected, which stores them, forwards
 * them to the caller's listener and closes the window.
 */
package com.welverex.lzm.ts.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import androidx.core.content.ContextCompat
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.widget.CustomPopWindow
import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate
import cn.welverex.lzm.connector.address.service.AddressSelectedListener
import cn.welverex.lzm.connector.address.service.SelectAddressService
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.AddressPagerAdapter
import com.welverex.lzm.ts.ui.vm.TsVm
import kotlin.math.min
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

@Route(path = "/ts/SelectAddressDialog")
class SelectAddressDialog : AddressSelectedListener, SelectAddressService {

    /**
     * Cached after the first successful load; while it is null, selectAddress fetches instead of
     * showing.
     */
    private var buildingInfos: List<BuildingInfo>? = null

    private var addressWindow: CustomPopWindow? = null

    private var tsVm: TsVm? = null

    /**
     * Serves as lifecycle owner, inflation context and window anchor. It is dereferenced with !!,
     * so it must be set by selectAddress before requestData or showWindow runs.
     */
    private var lifecycleOwner: AppCompatActivity? = null

    /**
     * Reset on every selectAddress call, then possibly lowered to 2 in showWindow.
     */
    private var levelCount: Int = 0

    private var selectedBuilding: BuildingInfo? = null

    /**
     * Overwritten in showWindow with the first building's first floor whenever that building has
     * floors.
     */
    private var selectedFloor: AddressFloorInfo? = null

    /**
     * The last picked door, handed to the adapter as its starting door the next time the window
     * opens.
     */
    private var selectedDoor: Doorplate? = null

    var listener: AddressSelectedListener? = null

    override fun selectAddress(
        lifecycleOwner: AppCompatActivity?,
        levelCount: Int,
        listenerAddress: AddressSelectedListener?
    ) {
        // The latest arguments replace earlier ones, so a pick always reaches the most recent
        // caller's listener.
        this.lifecycleOwner = lifecycleOwner
        this.levelCount = levelCount
        this.listener = listenerAddress
        if (buildingInfos == null) {
            requestData()
        } else {
            showWindow()
        }
    }

    /**
     * Kept in fields so the next requestData can detach the previous observer.
     */
    private var buildingLiveData: LiveData<Resource<List<BuildingInfo>>>? = null
    private var buildingObserver: Observer<Resource<List<BuildingInfo>>>? = null

    private fun requestData() {
        // ViewModelProviders.of(activity) returns the same TsVm instance for the same activity.
        tsVm = ViewModelProviders.of(lifecycleOwner!!).get(TsVm::class.java)
        // The observer from an earlier call is removed first, so only one observer opens a
        // window once Success arrives.
        buildingObserver?.let { buildingLiveData?.removeObserver(it) }
        buildingLiveData = tsVm!!.getBuildingInfo()
        buildingObserver = Observer {
            // Only Success is handled; loading and error states do nothing here. Success with null
            // data shows a tip dialog with the message instead of a window.
            when (it.state) {
                ResourceState.Success -> {
                    if (it.data == null) {
                        TipManager.showDialog(lifecycleOwner, lifecycleOwner!!.getString(R.string.dialog_tip_title), it.message)
                    } else {
                        buildingInfos = it.data
                        showWindow()
                    }
                }
            }
        }
        // The observation is tied to the activity's lifecycle, so it stops when the activity is
        // destroyed.
        buildingLiveData!!.observe(lifecycleOwner!!, buildingObserver!!)
    }

    /**
     * Each call inflates a fresh view and builds a new window, replacing the addressWindow
     * reference.
     */
    private fun showWindow() {
        val view = LayoutInflater.from(lifecycleOwner).inflate(R.layout.ts_address_layout_address_picker_window, null)
        val pager = view.findViewById<ViewPager>(R.id.address_pager)
        val closeView : ImageView = view.findViewById(R.id.iv_close)
        val indicator = view.findViewById<MagicIndicator>(R.id.magicIndicator)
        closeView.setOnClickListener { addressWindow?.dissmiss() }

        addressWindow = CustomPopWindow.PopupWindowBuilder(lifecycleOwner)
                .enableBackgroundDark(true)
                .size(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        (QMUIDisplayHelper.getScreenHeight(lifecycleOwner) * 3f / 4).toInt()
                )
                .setBgDarkAlpha(0.8f)
                .setView(view)
                .create()

        // Only the first building is examined; a null or empty list leaves building null.
        val building = buildingInfos?.getOrNull(0)
        if (building != null) {
            // If the first floor's doorplate list is null or empty, levelCount is capped at 2. For
            // example, 3 becomes 2, while 1 stays 1.
            if (building.floorList != null) {
                if (building.floorList.size >= 1) {
                    selectedFloor = building.floorList[0]
                    if (selectedFloor!!.doorplateList != null) {
                        if (selectedFloor!!.doorplateList!!.size < 1) {
                            levelCount = min(levelCount, 2)
                        }
                    } else {
                        levelCount = min(levelCount, 2)
                    }
                }
            }
        }

        // The adapter starts from the first building, the first floor chosen above and the
        // previously picked door.
        val adapter = AddressPagerAdapter(
                lifecycleOwner,
                pager,
                building,
                selectedFloor,
                selectedDoor,
                levelCount
        )
        adapter.setData(buildingInfos)
        // The adapter reports picks back to this object's onSelected.
        adapter.setSelectedListener(this)
        pager.adapter = adapter
        // Anchored to the activity's decor view at the bottom, centred horizontally.
        addressWindow?.showAtLocation(
                lifecycleOwner!!.window.decorView,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0
        )

        val commonNavigator = CommonNavigator(lifecycleOwner)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator.setColors(ContextCompat.getColor(context, R.color.c1))
                indicator.lineWidth = QMUIDisplayHelper.dp2px(context, 34).toFloat()
                indicator.lineHeight = QMUIDisplayHelper.dp2px(context, 2).toFloat()
                indicator.roundRadius = QMUIDisplayHelper.dp2px(context, 1).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }

            // The tab count comes from the adapter, so there is one tab per pager page.
            override fun getCount(): Int = adapter.count

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = PagerTitleView(context)
                // A null page title becomes an empty tab label.
                titleView.text = adapter.getPageTitle(index) ?: ""
                titleView.normalColor = ContextCompat.getColor(
                        context,
                        R.color.c7
                )
                titleView.selectedColor = ContextCompat.getColor(context, R.color.c1)
                titleView.textSize = 12f

                // Tapping a tab jumps the pager to that page.
                titleView.setOnClickListener {
                    pager.currentItem = index
                }
                return titleView
            }
        }
        commonNavigator.isAdjustMode = true

        indicator.navigator = commonNavigator
        // The binding forwards the pager's scroll and page changes to the indicator, so tab
        // highlights follow swipes.
        ViewPagerHelper.bind(indicator, pager)
    }

    fun dismiss() {
        addressWindow?.dissmiss()
    }

    fun onDestroy() {
        dismiss()
    }

    /**
     * Nothing is set up here; all work starts in selectAddress.
     */
    override fun init(context: Context) {
    }

    /**
     * The choice is stored and passed to the caller's listener before the window closes.
     */
    override fun onSelected(
        building: BuildingInfo?,
        floor: AddressFloorInfo?,
        door: Doorplate?
    ) {
        this.selectedBuilding = building
        this.selectedFloor = floor
        this.selectedDoor = door
        listener?.onSelected(building, floor, door)
        dismiss()
    }

    /**
     * Adds bold text for the selected tab and normal weight for the others, on top of the colour
     * change between normal and selected colours.
     */
    private class PagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {

        override fun onSelected(index: Int, totalCount: Int) {
            super.onSelected(index, totalCount)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            super.onDeselected(index, totalCount)
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

}
