/*
 * Drives a user center screen: a header with avatar, nickname and default company name, and a
 * RecyclerView of menu groups fed by UserVm LiveData. Menu data is first requested with cache in
 * onCreate, again with cache in loadData, and without cache in resume, alongside company status,
 * identity auth and order counts. Each successful result is pushed into the adapter or into
 * groupList, the list the adapter was built with. Push events with action "getui" refresh the
 * adapter's message indicator, and scanCode puts the QR scanner behind the camera permission.
 */
package cn.welverex.lzm.user.ui.fragment

import android.Manifest
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.push.entity.DotChangedEvt
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.UserCenterMenuAdapter
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.ui.vm.UserVm

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.fragment_user_center_layout_without_points.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

@Route(path = "/user/mine_without_points")
class UserCenterWithoutPointsFragment : LateInitFragment() {
    /**
     * Handed to menuAdapter at construction and only cleared and refilled, never reassigned, so
     * that reference stays shared; it must be declared before menuAdapter because property
     * initializers run in order.
     */
    private val groupList = ArrayList<MenuGroup?>()
    /**
     * Lazy, so the ViewModel is fetched on first use rather than while the fragment is being
     * constructed.
     */
    private val userVm: UserVm by lazy { ViewModelProviders.of(this).get(UserVm::class.java) }
    private val menuAdapter = UserCenterMenuAdapter(groupList)
    private var membershipLevel: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_user_center_layout_without_points
    override fun onResume() {
        super.onResume()
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())

    }
    /**
     * The first load passes true, so the menu may come from cache; resume passes false.
     */
    override fun loadData() {
        showContent()
        initData(true)
    }

    /**
     * Requests the menu before any view exists; its callback touches only groupList and the
     * adapter, not views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadMenuData(true)
    }

    override fun initView() {
        btnSetting.onClick {
            ARouterUtil.navigation("/user/settings")
        }
        ivAvatar.onClick {
            ARouterUtil.navigation(activity, "/user/MyInfoActivity")
        }
        // Tapping anywhere in the user block reuses the avatar's click, opening the same info
        // screen.
        clUser.onClick {
            ivAvatar.performClick()
        }
        tvCompanyName.onClick {
            ARouterUtil.navigation(activity, "/user/CompanyIdentifyActivity")
        }
        ivAvatar.loadHeadImg(SpAccessor.getAvatar())
        setCompanyInfo()
        (ARouterUtil.navigation("/push/NotificationService") as NotificationService?)?.apply {
            userVm.reportCid(this.getPushId()).observe(this@UserCenterWithoutPointsFragment, Observer {
            })
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = menuAdapter
        initAvatar()
    }

    /**
     * Unlike loadData, this refetches the menu bypassing cache and refreshes avatar, nickname and
     * message dot each time.
     */
    override fun resume() {
        initData(false)
        initAvatar()
        QMUIStatusBarHelper.setStatusBarDarkMode(requireActivity())
    }

    private fun initAvatar() {
        showMsgDot()
        ivAvatar.loadHeadImg(SpAccessor.getAvatar())
        tvNickName.setName(SpAccessor.getUserName())
    }

    /**
     * The flag only affects the menu; company, auth and order data are fetched on every call.
     */
    private fun initData(init: Boolean) {
        loadCompanyStatus()
        loadUserCenterData()
        loadMenuData(init)
    }

    private fun loadUserCenterData() {
        // Each call adds a new observer; loading and error states are ignored, so the adapter
        // keeps its previous values.
        userVm.getIdentifyAuth().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                onIdentityAuth(it.data)
            }
        })
        userVm.getOrderNum().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                onOrder(it.data)
            }
        })
    }

    private fun loadMenuData(useCache: Boolean) {
        // On success the groups come from the "list" key; if that key is missing, onMenuData keeps
        // the old groups, yet the adapter is still cleared and redrawn.
        userVm.getUserCenterMenu(useCache = useCache).observe(this, object : Observer<Resource<Map<String, List<MenuGroup?>>>> {
            override fun onChanged(it: Resource<Map<String, List<MenuGroup?>>>) {
                if (it.state == ResourceState.Success) {
                    val menuGroupList = it.data?.get("list")
                    onMenuData(menuGroupList)
                    menuAdapter.clearSet()
                    menuAdapter.notifyDataSetChanged()
                }
            }
        })
    }


    private fun onOrder(it: OrderNumBean?) {
        menuAdapter.setOrderModel(it)
    }

    private fun onIdentityAuth(identityAuthenBean: IdentifyAuthenBean?) {
        menuAdapter.setIdentityAuth(identityAuthenBean)
    }

    /**
     * Null or empty input leaves the existing menu in place instead of blanking it.
     */
    private fun onMenuData(menuGroupList: List<MenuGroup?>?) {
        if (menuGroupList.isNullOrEmpty()) return
        this.groupList.clear()
        this.groupList.addAll(menuGroupList)
    }

    /**
     * Updates the adapter's indicator first, then posts DotChangedEvt on the default EventBus for
     * other subscribers.
     */
    private fun showMsgDot() {
        showMessage()
        val event = DotChangedEvt()
        EventBus.getDefault().post(event)
    }

    private fun loadCompanyStatus() {
        userVm.getCompanies().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                showContent()
                setCompanyInfo()
            }
        })
    }

    /**
     * The fallback text stays when the list is empty or no company is default; if several are
     * marked default, the last one in the list wins.
     */
    private fun setCompanyInfo() {
        var text = "您还没有加入公司"
        val companies = UserDbUtil.loadCompanies()
        for (company in companies) {
            if (company.isDefault()) {
                text = company.companyName
            }
        }
        tvCompanyName.text = text
    }

    /**
     * With request code 1, EasyPermissions calls this again after the camera permission is
     * granted, re-entering scanCode, which then navigates.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION)
    override fun requestPermissions() {
        scanCode()
    }

    private fun scanCode() {
        val perms: Array<String> = arrayOf<String>(Manifest.permission.CAMERA)
        // Example: first tap without permission shows the rationale and requests CAMERA; after the
        // user grants, the annotated method reruns and the scanner opens.
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            // Have permission, do the thing!
            ARouterUtil.navigation(activity, "/connector/scan_qr")
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(
                    this@UserCenterWithoutPointsFragment, "应用需要相机权限才能正常运行",
                    CAMERA_PERMISSION, *perms)
        }
    }

    private fun showMessage() {
        menuAdapter.messageNotify()
    }

    /**
     * Delivered on the main thread; only "getui" actions count, and only while the view is alive
     * and content is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any?>) {
        if ("getui" == event.action) {
            if (!onDestroyView && isShowContent()) {
                showMessage()
            }
        }
    }

    override fun useEvent(): Boolean {
        return true
    }

    companion object {
        /**
         * Shared by the permission request and the AfterPermissionGranted annotation so the
         * callback matches the request.
         */
        private const val CAMERA_PERMISSION = 1
    }
}
