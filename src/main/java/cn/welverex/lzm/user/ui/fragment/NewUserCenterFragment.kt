/*
 * Implements the user center screen: it wires header views to navigation routes, then fills the
 * page from several asynchronous sources (identity auth, order counts, VIP info, sign-in status,
 * the menu, companies) obtained from UserVm or from services looked up through ARouter. Menu
 * groups flow into groupList, which the adapter holds by reference, so replacing its contents and
 * notifying the adapter is how the list refreshes. The unread-message badge is recomputed whenever
 * the avatar area is refreshed and on "getui" events delivered through EventBus.
 */
package cn.welverex.lzm.user.ui.fragment

import android.Manifest
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.member.data.VipInfoEntity
import cn.welverex.lzm.connector.member.service.MemberInfoService
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.DotChangedEvt
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.UserCenterMenuAdapter
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.ui.vm.UserVm
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.span.QMUIMarginImageSpan
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.fragment_user_center_layout_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

@Route(path = "/user/mine_ces")
class NewUserCenterFragment : LateInitFragment() {
    companion object {
        private const val CAMERA_PERMISSION = 1
    }

    /**
     * Shared with menuAdapter at construction, so it must only be mutated in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private val groupList = mutableListOf<MenuGroup>()
    /**
     * Lazy, so the ViewModel is created on the first getUserVm call rather than during fragment
     * construction.
     */
    private val userVmLazy = lazy { ViewModelProviders.of(this).get(UserVm::class.java) }

    private val menuAdapter: UserCenterMenuAdapter = UserCenterMenuAdapter(groupList)
    /**
     * Empty until onVipInfo succeeds; it is read when the member-rights entry is clicked and sent
     * as the VIP_LEVEL extra.
     */
    private var membershipLevel: String? = ""

    override fun getLayoutId(): Int = R.layout.fragment_user_center_layout_new

    override fun onResume() {
        super.onResume()
        // Reapplied on every onResume.
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())
    }

    override fun loadData() {
        showContent()
        // The true flag reaches only loadMenuData, where it becomes useCache.
        initData(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first menu request in onCreate allows cached data; refreshes from resume pass false.
        loadMenuData(true)
    }

    override fun initView() {
        // 设置
        btnSetting.onClick {
            ARouterUtil.navigation("/user/settings")
        }
        // 消息
        btnMessage.onClick {
            ARouterUtil.navigation(requireActivity(), "/user/MsgCenterActivity")
        }
        // 积分商城
        layoutPointsMall.onClick {
            ARouterUtil.navigation(activity, "/member/IntegralMallActivity", "into_type", false)
            EventCollectUtil.onEventCount(context, "user_points_store_entrance")
        }
        // 我的积分
        tvIntegralKey.onClick {
            // Delegates to the points mall entry so the same route and event count run from either
            // view.
            layoutPointsMall.performClick()
        }
        // 我的积分
        tvIntegralValue.onClick {
            layoutPointsMall.performClick()
        }
        // 会员中心
        layoutMemberCenter.onClick {
            ARouterUtil.navigation(activity, "/member/MemberCenterActivity")
            EventCollectUtil.onEventCount(context, "member_center")
        }
        // 会员中心"成长值"
        vGrowth.onClick {
            layoutMemberCenter.performClick()
        }
        // 会员等级图标
        ivVipLevel.onClick {
            layoutMemberCenter.performClick()
        }
        // 用户头像
        ivAvatar.onClick {
            ARouterUtil.navigation(activity, "/user/MyInfoActivity")
        }
        // 签到
        tvGoCheck.onClick {
            // Skips navigation when the fragment is no longer attached to an activity.
            val activity = activity ?: return@onClick
            ARouterUtil.getARouter()
                    .build("/member/GetIntegralAty")
                    .withBoolean("sign_key", true)
                    .navigation(activity)
        }
        // 公司信息
        tvCompanyName.onClick {
            ARouterUtil.navigation(activity, "/user/CompanyIdentifyActivity")
        }
        // 扫一扫
        btnScanner.onClick {
            EventCollectUtil.onEventCount(context, "scan_qr_code_entrance")
            scanCode()
        }
        // 会员权益
        layoutMemberRight.onClick {
            val activity = activity ?: return@onClick
            ARouterUtil.getARouter()
                    .build("/member/VipBenefitActivity")
                    .withString("VIP_LEVEL", membershipLevel)
                    .navigation(activity)
        }

        ivAvatar.loadHeadImg(SpAccessor.getAvatar())
        setCompanyInfo()
        // 上报推送客户端 ID
        (ARouterUtil.navigation("/push/NotificationService") as NotificationService?)?.let { notificationService ->
            getUserVm().reportCid(notificationService.getPushId()).observe(this, Observer { })
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = menuAdapter
        // initAvatar also refreshes the unread badge and the nickname, not just the avatar image.
        initAvatar()
    }

    override fun resume() {
        initData(false)
        initAvatar()
    }

    private fun initAvatar() {
        showMsgDot()
        ivAvatar.loadHeadImg(SpAccessor.getAvatar())
        tvNickName.setName(SpAccessor.getUserName())
    }

    /**
     * Starts three independent requests; their results arrive in any order and each updates only
     * its own views or adapter state.
     */
    private fun initData(reportLogin: Boolean) {
        loadCompanyStatus()
        loadUserCenterData()
        loadMenuData(reportLogin)
    }

    /**
     * 加载用户中心数据
     */
    private fun loadUserCenterData() {
        // Only Success states are handled; loading and error states leave the current views as
        // they are.
        getUserVm().getIdentifyAuth().observe(this, Observer {
            if (it.state == ResourceState.Success)
                onIdentityAuth(it.data)
        })
        getUserVm().getOrderNum().observe(this, Observer {
            if (it.state == ResourceState.Success)
                onOrder(it.data)
        })
        // The service may be absent, in which case neither VIP request runs and the VIP views keep
        // their previous values.
        val memberInfoService = ARouterUtil.navigation("/member/MemberInfoServiceImpl") as MemberInfoService?
        memberInfoService?.getVipInfo()
                ?.observe(this, Observer {
                    if (it.state == ResourceState.Success)
                        onVipInfo(it.data)
                })
        memberInfoService?.getVipCenterInfo()
                ?.observe(this, Observer {
                    if (it.state == ResourceState.Success) {
                        val data = it.data ?: return@Observer
                        // A value of 1 means today's sign-in is done, so the button switches to
                        // the earn-points label.
                        if (data.isSignedIn == 1) {
                            tvGoCheck.text = "赚积分"
                        } else {
                            var inPoint = 0
                            // signTimes indexes the reward for the next sign-in; for example
                            // signTimes 2 with seven entries shows signList[2].points, while
                            // signTimes at or beyond the list size shows 0.
                            if (data.signTimes < data.signList.size) {
                                inPoint = data.signList[data.signTimes].points
                            }
                            // The "@" is a placeholder that the image span covers; in "签到@+5" it
                            // sits at index 2, so the span covers the range from 2 to 3.
                            val content: CharSequence = "签到@+$inPoint" //数字前面插入图片
                            val spannable = SpannableString(content)
                            //获取Drawable资源
                            val drawable = this.resources.getDrawable(R.mipmap.user_icon_user_center_sign_point)
                            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                            //创建ImageSpan
                            val marginLeft = requireContext().dp2px(2)
                            val marginRight = requireContext().dp2px(2)
                            val span = QMUIMarginImageSpan(drawable, -100, marginLeft, marginRight)

                            spannable.setSpan(span,
                                    content.indexOf("@"),
                                    content.indexOf("@") + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                            tvGoCheck.text = spannable
                        }
                    }
                })
    }

    /**
     * 加载菜单数据
     */
    private fun loadMenuData(init: Boolean) {
        getUserVm().getUserCenterMenu(useCache = init).observe(this, Observer {
            if (it.state == ResourceState.Success) {
                onMenuData(it.data?.get("list"))
                // clearSet runs before the full redraw, and both run on every Success, even when
                // onMenuData kept the old groups.
                menuAdapter.clearSet()
                menuAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * 订单数量
     */
    private fun onOrder(bean: OrderNumBean?) {
        menuAdapter.setOrderModel(bean)
    }

    /**
     * 身份认证信息
     */
    private fun onIdentityAuth(bean: IdentifyAuthenBean?) {
        menuAdapter.setIdentityAuth(bean)
    }

    /**
     * 菜单数据
     */
    private fun onMenuData(data: List<MenuGroup>?) {
        // A null or empty list keeps the previous groups instead of blanking the menu.
        if (data.isNullOrEmpty()) {
            return
        }
        groupList.clear()
        groupList.addAll(data)
    }

    /**
     * 显示消息红点
     */
    private fun showMsgDot() {
        showMessage()
        //通知红点变更
        EventBus.getDefault().post(DotChangedEvt())

    }

    /**
     * 会员等级信息
     */
    private fun onVipInfo(data: VipInfoEntity?) {
        if (data == null) {
            return
        }
        membershipLevel = data.membershipLevel
        val integration = data.points
        tvIntegralValue.text = integration.toString()
        // An empty next-level name is treated as the top level, so only the experience is shown;
        // for example experience 1200 and integralMax 2000 give "1200/2000" and a tip of 800 more
        // points.
        tvExpProcess.text = if (data.nextMembershipLevelName.isNullOrEmpty())
            "当前成长值：${data.experience}"
        else
            "当前成长值：${data.experience}/${data.integralMax}"
        tvExpTip.text = if (data.nextMembershipLevelName.isNullOrEmpty())
            ""
        else
            "距离下一等级还需${Math.abs(data.integralMax - data.experience)}成长值"
        ivVipLevel.setImageResource(VipLevelImgUtils.getVipLevelImg(data.membershipLevel))

        // 成长值进度展示
        var progress = data.experience.toFloat() / data.integralMax
        if (progress > 1) {
            progress = 1f
        }
        // The bar width is derived from pbBg's measured width; with a 300 px background and
        // progress 0.6 it becomes 180 px.
        pbContent.layoutParams.width = (pbBg.measuredWidth * progress).toInt()
    }

    /**
     * 加载公司状态列表
     */
    private fun loadCompanyStatus() {
        // On success the company list is re-read from the local database through setCompanyInfo
        // rather than from the response data.
        getUserVm().getCompanies().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                showContent()
                setCompanyInfo()
            }
        })
    }

    /**
     * Every stored company is scanned and the last one marked default wins; with none, the
     * not-joined text remains.
     */
    private fun setCompanyInfo() {
        var companyName = "您还没有加入公司"
        for (company in UserDbUtil.loadCompanies()) {
            if (company.isDefault()) {
                companyName = company.companyName
            }
        }
        tvCompanyName.text = companyName
    }

    /**
     * EasyPermissions calls this after the camera permission is granted, and scanCode then finds
     * the permission present and opens the scanner.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION)
    override fun requestPermissions() {
        scanCode()
    }

    private fun scanCode() {
        // 扫码默认要求申请摄像头权限
        val perms = arrayOf(Manifest.permission.CAMERA)
        // Opens the scanner directly when the permission is already held, otherwise asks for it
        // with CAMERA_PERMISSION as the request code.
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            ARouterUtil.navigation(activity, "/connector/scan_qr")
        } else {
            EasyPermissions.requestPermissions(this, "应用需要相机权限才能正常运行", CAMERA_PERMISSION, *perms)
        }
    }

    private fun showMessage() {
        val num = PushServiceHelper.allUnreadCount
        // A zero count hides the badge container; counts above 99 are displayed as "99".
        flMessageCount.visibility = if (num > 0) View.VISIBLE else View.GONE
        tvMessageCount.text = if (num > 99) "99" else num.toString()
    }

    /**
     * 更新消息数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any?>) {
        // Only "getui" events update the badge, and only while the view exists and content is
        // showing, so the badge views are never touched after the view is destroyed.
        if ("getui" == event.action) {
            if (!onDestroyView && isShowContent()) {
                showMessage()
            }
        }
    }

    override fun useEvent(): Boolean = true

    /**
     * Single accessor for the lazily created ViewModel, used by every request in this fragment.
     */
    private fun getUserVm(): UserVm = userVmLazy.value

}
