/*
 * Shows a bottom pop-up address picker where the user steps through building, floor and doorplate
 * pages, and reports the final pick to a caller's listener. selectAddress stores the activity,
 * level count and listener. It then either loads the building list once through the
 * activity-scoped TsVm LiveData, or reuses the cached list and opens the window at once.
 * showWindow builds the pop-up, feeds an AddressPagerAdapter, and links a MagicIndicator tab strip
 * to its ViewPager. The adapter calls back into onSelected, which records the pick, forwards it
 * and closes the window; selectAddress must run first because lifecycleOwner is force-unwrapped
 * everywhere.
 */
package com.welverex.lzm.ts.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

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

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 选择 地址
 */
@Route(path = "/ts/SelectSbpAddressDialog")
class SelectSbpAddressDialog : AddressSelectedListener, SelectAddressService {

    /**
     * Replaced on every selectAddress call, so only the latest caller gets the result.
     */
    var listener: AddressSelectedListener? = null
    /**
     * Each showWindow overwrites this with a new window, so dismiss only closes the most recent
     * one.
     */
    private var addressWindow: CustomPopWindow? = null
    private var selectedBuilding: BuildingInfo? = null
    /**
     * Set by onSelected and, in showWindow, to the first floor of the first building; passed to
     * the adapter as the preselected floor.
     */
    private var selectedFloor: AddressFloorInfo? = null
    /**
     * Kept from the previous onSelected and handed to the next adapter as the preselected
     * doorplate.
     */
    private var selectedDoor: Doorplate? = null
    /**
     * May be lowered to 2 inside showWindow; the lowered value stays until the next selectAddress
     * resets it.
     */
    private var levelCount = 0
    /**
     * No setup happens here; all state comes from selectAddress.
     */
    override fun init(context: Context) {

    }

    /**
     * Stays null until a Success with non-null data arrives, so every selectAddress call requests
     * again until then.
     */
    private var buildingInfos: List<BuildingInfo>? = null

    /**
     * Serves as Context, LifecycleOwner, ViewModel scope and the anchor whose decor view hosts the
     * window.
     */
    private var lifecycleOwner: AppCompatActivity? = null
    override fun selectAddress(lifecycleOwner: AppCompatActivity?, levelCount: Int,listenerAddress: AddressSelectedListener? ) {
        this.lifecycleOwner = lifecycleOwner
        this.levelCount = levelCount
        this.listener = listenerAddress
        if (buildingInfos == null) {
            requestData()
        } else {
            showWindow()
        }
    }

    private var tsVm: TsVm? = null
    private var buildingLiveData: LiveData<Resource<List<BuildingInfo>>>? = null
    private var buildingObserver: Observer<Resource<List<BuildingInfo>>>? = null
    private fun requestData() {
        // Scoped to the activity, so repeated calls from the same activity share one TsVm.
        tsVm = ViewModelProviders.of(lifecycleOwner!!).get(TsVm::class.java)

        // The observer from an earlier call is removed first, so only one observer opens a
        // window once Success arrives.
        buildingObserver?.let { buildingLiveData?.removeObserver(it) }
        buildingLiveData = tsVm!!.getSbpBuildingInfo()
        buildingObserver = object : Observer<Resource<List<BuildingInfo>>> {
            override fun onChanged(it: Resource<List<BuildingInfo>>?) {
                // Destructures the Resource into state, data and message; a null value fails here.
                val (state, data, msg) = it!!
                when (state) {
                    ResourceState.Success -> {
                        // The tip dialog shows the message and the cache stays null, so the next
                        // selectAddress tries the request again.
                        if (data == null) {
                            TipManager.showDialog(lifecycleOwner as Context,lifecycleOwner!!.getString(R.string.dialog_tip_title), msg)
                        } else {
                            buildingInfos = data
                            showWindow()
                        }
                    }
                    ResourceState.Loading -> {
                    }
                    ResourceState.Failure -> {
                    }
                }
            }

        }
        // Bound to the activity lifecycle, so the observer is dropped when the activity is
        // destroyed; LiveData also delivers its latest value to a newly active observer.
        buildingLiveData!!.observe(lifecycleOwner!!, buildingObserver!!)

    }


    private fun showWindow() {

        val activity = lifecycleOwner as Context
        // Inflated without a parent, so the window's size comes from the builder below rather than
        // the layout root.
        val contentView = LayoutInflater.from(activity).inflate(R.layout.ts_address_layout_address_picker_window, null)
        val pager = contentView.findViewById<ViewPager>(R.id.address_pager)
        val close = contentView.findViewById<ImageView>(R.id.iv_close)
        val magicIndicator = contentView.findViewById<MagicIndicator>(R.id.magicIndicator)
        close.setOnClickListener {
            addressWindow?.dissmiss()
        }
        // Height is three quarters of the screen, e.g. 2400 px screen gives 2400 * 3.0 / 4 = 1800
        // px.
        addressWindow = CustomPopWindow.PopupWindowBuilder(activity)
            .enableBackgroundDark(true)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, (QMUIDisplayHelper.getScreenHeight(lifecycleOwner as Context) * 3.0f / 4).toInt())
            .setBgDarkAlpha(0.8f)
            .setView(contentView)
            .create()
        // Only the first building is preselected; with an empty list this is null and no level
        // capping happens.
        val building = buildingInfos?.firstOrNull()
        var floor: AddressFloorInfo?=null
        if(building!=null){
            val floors = building!!.floorList
            if(floors!=null&&floors.size>=1){
                floor = floors[0]
                selectedFloor = floor
                // Without doorplates only building and floor levels can be picked
                if(floor!!.doorplateList!=null){
                    if(selectedFloor!!.doorplateList!!.size<1){
                        levelCount = Math.min(levelCount,2)
                    }
                }else{
                    levelCount = Math.min(levelCount,2)
                }
            }

        }

        // If the first building has no floors, selectedFloor keeps whatever an earlier pick left
        // there.
        val adapter = AddressPagerAdapter(lifecycleOwner as Context,pager,building,selectedFloor,selectedDoor,levelCount)
        adapter.setData(buildingInfos)
        // The adapter reports the finished pick through this object's onSelected.
        adapter.setSelectedListener(this)
        pager.adapter = adapter

        // Anchored at the bottom centre of the activity window.
        addressWindow?.showAtLocation(lifecycleOwner!!.window.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)

        val commonNavigator = CommonNavigator(activity)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The tab count follows the adapter's page count as read when the navigator builds
                // its tabs.
                return adapter.count
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = PagerTitleView(context)
                // A null page title becomes an empty tab label.
                simplePagerTitleView.text = adapter.getPageTitle(index) ?: ""
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.c7)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.c1)
                simplePagerTitleView.textSize = 12f
                // Tapping a tab jumps the pager to that page.
                simplePagerTitleView.setOnClickListener { view ->
                    pager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed lineWidth (34 dp) instead of
                // matching the tab width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setColors(ContextCompat.getColor(context, R.color.c1))
                indicator.lineWidth = QMUIDisplayHelper.dp2px(context, 34).toFloat()
                indicator.lineHeight = QMUIDisplayHelper.dp2px(context, 2).toFloat()
                indicator.roundRadius = QMUIDisplayHelper.dp2px(context, 1).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }
        // Adjust mode spreads the tabs evenly across the strip width.
        commonNavigator.isAdjustMode = true
        magicIndicator.navigator = commonNavigator
        // Keeps the tab strip and pager in step as pages scroll.
        ViewPagerHelper.bind(magicIndicator, pager)
    }

    fun dismiss() {
        addressWindow?.dissmiss()
    }

    /**
     * Only closes the window; the caller has to invoke this itself.
     */
    fun onDestroy(){
        dismiss()
    }
    /**
     * Records the pick, so the next window opens with the same floor and doorplate preselected.
     */
    override fun onSelected(building: BuildingInfo?, floor: AddressFloorInfo?, door: Doorplate?) {
        selectedBuilding = building
        selectedFloor = floor
        selectedDoor = door
        // The listener is told before the window closes.
        listener?.onSelected(building, floor, door)
        dismiss()
    }

    /**
     * Adds bold text for the selected tab and normal weight for the others, on top of the
     * inherited color transition.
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
