package cn.welverex.lzm.user.ui.fragment

import android.Manifest
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.common.widget.CircleImageView
import cn.welverex.lzm.common.widget.DotImageView
import cn.welverex.lzm.common.widget.DotImageView2
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.member.data.VipInfoEntity
import cn.welverex.lzm.connector.member.service.MemberInfoService
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.DotChangedEvt
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.widget.NickNameTextView
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.ui.vm.UserVm
import cn.welverex.lzm.user.widget.LzmVipLineView
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Registered under a route path so other modules can open it through ARouterUtil without
 * referencing the class. Click targets navigate by route, and initData refreshes the avatar,
 * nickname, company, identity, VIP and order-count views each time it runs.
 */
@Route(path = "/user/mine")
class UserCenterFragment : LateInitFragment() {

    /**
     * Created lazily on first access and scoped to this fragment by ViewModelProviders, so
     * repeated initData calls reuse the same UserVm instance.
     */
    private val userVm: UserVm by lazy {
        ViewModelProviders.of(this).get(UserVm::class.java)
    }

    /**
     * Holds the latest identity-authentication result from loadIdentityAuthentication. It stays
     * null until a Success arrives, and the identity row's click handler treats null the same as
     * not authenticated.
     */
    private var authenBean: IdentifyAuthenBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_center_layout
    }

    /**
     * Only switches to the content state; the data requests are issued from initView and resume
     * through initData.
     */
    override fun loadData() {
        showContent()
    }


    /**
     * Binds every click target to its route, shows the cached avatar and company info, reports the
     * push id, then calls initData. It uses requireView throughout, so it must run after the
     * layout has been inflated.
     */
    override fun initView() {
        // 设置点击事件监听
        val setClickListener = View.OnClickListener { v ->
            ARouterUtil.navigation("/user/settings")

        }
        // Both setting icons share one listener, so either one opens the same settings route.
        requireView().findViewById<ImageView>(R.id.ivSetting).setOnClickListener(setClickListener)
        requireView().findViewById<ImageView>(R.id.setting).setOnClickListener(setClickListener)
        // 信息图标点击事件监听
        val msgIconClickListener = View.OnClickListener {
            ARouterUtil.navigation(requireActivity(), "/user/MsgCenterActivity")
        }
        // Two message icons of different widget types share this listener; showMsgDot and
        // onMessageEvent set both dots from the same flag.
        requireView().findViewById<DotImageView>(R.id.iv_msg).setOnClickListener(msgIconClickListener)
        requireView().findViewById<DotImageView2>(R.id.ivMsg).setOnClickListener(msgIconClickListener)
        // 我的订单
        requireView().findViewById<RelativeLayout>(R.id.rlMyOrder).setOnClickListener { jumpToOrderList(0) }
        //  待付款
        requireView().findViewById<LinearLayout>(R.id.llWaitPay).setOnClickListener { jumpToOrderList(1) }
        //  待发货
        requireView().findViewById<LinearLayout>(R.id.llWaitSend).setOnClickListener { jumpToOrderList(2) }
        //  待收货
        requireView().findViewById<LinearLayout>(R.id.llWaitReceive).setOnClickListener { jumpToOrderList(3) }
        //  全部订单
        requireView().findViewById<LinearLayout>(R.id.llOrderAll).setOnClickListener { jumpToOrderList(0) }

        // 我的优惠券
        requireView().findViewById<RelativeLayout>(R.id.rlMyCoupons).setOnClickListener {
            ARouterUtil.navigation(context, "/ec/MyCouponActivity")
        }
        // 企业认证
        requireView().findViewById<LinearLayout>(R.id.rlCompanyCertification).setOnClickListener {
            ARouterUtil.navigation(activity, "/user/CompanyIdentifyActivity")
        }

        // 企业名称
        requireView().findViewById<TextView>(R.id.tvCompanyName).setOnClickListener {
            // Forwards to the certification row's click handler, so the company name and that row
            // open the same screen.
            requireView().findViewById<LinearLayout>(R.id.rlCompanyCertification).performClick()
        }
        // 身份认证
        requireView().findViewById<LinearLayout>(R.id.rlIdentityAuthen).setOnClickListener { v ->
            if (authenBean?.isAuthenticated() == true) {
                ARouterUtil.navigation(activity, "/user/IdentifyAuthenActivity")
            } else {
                ARouterUtil.navigation(activity, "/user/IdentifyUnauthenActivity")
            }
        }

        // 我的活动
        requireView().findViewById<RelativeLayout>(R.id.rlMineMyacts).setOnClickListener { v ->
            ARouterUtil.navigation(activity, "/discovery/MineActsActivity")
        }
        // 访客邀请
        requireView().findViewById<RelativeLayout>(R.id.rlVisitorInvite).setOnClickListener { v ->
            ARouterUtil.navigation(activity, "/user/VisitorInviteActivity")
        }
        // 积分商城
        requireView().findViewById<TextView>(R.id.tvIntegralKey).setOnClickListener { v ->
            ARouterUtil.navigation(activity, "/member/IntegralMallActivity", "into_type", false)
            // Records an analytics count after starting navigation. tvIntegralValue reuses this
            // handler through performClick, so taps on the value are counted too.
            EventCollectUtil.onEventCount(context, "user_points_store_entrance")

        }
        // 积分商城
        requireView().findViewById<TextView>(R.id.tvIntegralValue).setOnClickListener { v ->
            requireView().findViewById<TextView>(R.id.tvIntegralKey).performClick()
        }
        // 成长值
        requireView().findViewById<LzmVipLineView>(R.id.lzmVipLineView).setOnClickListener { v ->
            ARouterUtil.navigation(activity, "/member/MemberCenterActivity")
            // Counted under the member_center key; tvGoCheck opens the same route without
            // recording an event.
            EventCollectUtil.onEventCount(context, "member_center")
        }
        // 头像
        requireView().findViewById<CircleImageView>(R.id.ivAvatar).setOnClickListener { v ->
            ARouterUtil.navigation(activity, "/user/MyInfoActivity")
        }

        // 企业服务
        requireView().findViewById<RelativeLayout>(R.id.rlCompanyService).setOnClickListener {
            // Shadows the fragment's context with the hosting activity, which the navigation call
            // below uses.
            val context = requireActivity()
            // The token is appended as a query parameter at click time, so the page receives
            // whatever token ITokenProviderHelper holds at that moment.
            val url = UrlManager.getBaseUrl() + "/cs/?token=" + ITokenProviderHelper.token
            val desc = ""
            val title = "企业服务"
            val isShowShare = true
            // Built directly on the router so that the WebParam object can be passed as a
            // Serializable extra under the "web_param" key.
            ARouterUtil.getARouter()
                    .build("/web/WebViewActivity")
                    .withSerializable("web_param", WebParam(url, desc, isShowShare, title, false, true, false))
                    .navigation(context)
        }

        // 联系客服
        requireView().findViewById<RelativeLayout>(R.id.rlContact).setOnClickListener { v ->
            ARouterUtil.navigation(activity, "/user/ContactListActivity")
        }
        // 意见反馈
        requireView().findViewById<RelativeLayout>(R.id.rlFeedback).setOnClickListener { v ->
            ARouterUtil.navigation(activity, "/user/FeedBackActivity")
        }
        // 会员中心（去查看）
        requireView().findViewById<TextView>(R.id.tvGoCheck).setOnClickListener { v ->
            ARouterUtil.navigation(activity, "/member/MemberCenterActivity")
        }
        // 我的活动
        requireView().findViewById<RelativeLayout>(R.id.rlMineMyacts).setOnClickListener { v ->
            ARouterUtil.navigation(context, "/discovery/MineActsActivity")
        }
        // 我的评论
        requireView().findViewById<RelativeLayout>(R.id.mine_comment_rl).setOnClickListener { v ->
            ARouterUtil.navigation(context, "/discovery/MineCommentActivity")
        }
        // 扫码
        requireView().findViewById<ImageView>(R.id.ivScan).setOnClickListener {
            EventCollectUtil.onEventCount(context, "scan_qr_code_entrance")
            // scanCode checks the camera permission itself, so this path works whether or not the
            // permission has been granted yet.
            scanCode()
        }

        //头像
        val avatarView = requireView().findViewById<CircleImageView>(R.id.ivAvatar)
        // Shows the avatar cached in SpAccessor at once; initData loads it again when it runs
        // below and on every resume.
        avatarView.loadHeadImg(SpAccessor.getAvatar())
        // 企业信息初始化
        setCompanyInfo()

        // 绑定cid
        ARouterUtil.navigation("/push/NotificationService")?.let { it as NotificationService }?.let { service ->
            userVm.reportCid(service.getPushId()).observe(this, Observer {
            })
        }

        initData()
    }

    /**
     * Re-runs initData so that values changed on other screens are fetched and shown again when
     * this fragment resumes.
     */
    override fun resume() {
        initData()
    }

    /**
     * Each call starts new observations on LiveData from userVm or the member service, with this
     * fragment as lifecycle owner. Each observer writes only to its own views.
     */
    private fun initData() {
        // 设置亮色状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())
        // 是否显示消息小红点
        showMsgDot()
        //头像
        val avatarView = requireView().findViewById<CircleImageView>(R.id.ivAvatar)
        avatarView.loadHeadImg(SpAccessor.getAvatar())
        // 显示昵称
        requireView().findViewById<NickNameTextView>(R.id.tvNickName).setName(SpAccessor.getUserName())
        //企业信息
        loadCompanyStatus()
        //获取认证状态（身份认证）
        loadIdentityAuthentication()
        // 会员等级相关信息
        loadVipInfo()
        // 订单的未付款、待发货、待收货数量
        requestOrderNum()
    }

    private fun requestOrderNum() {
        // Only Success updates the counts; other states leave the previous numbers on the three
        // views. On Success, data is asserted non-null with !!.
        userVm.getOrderNum().observe(this, Observer { orderNumBeanResource->
            if (orderNumBeanResource.state == ResourceState.Success){
                val orderNum = orderNumBeanResource.data!!
                // Each tipsCount is set straight from the response; for example, unpaidNum 3 sets
                // 3 on dv_mine_unpaid.
                requireView().findViewById<DotImageView>(R.id.dv_mine_unpaid).tipsCount = orderNum.unpaidNum
                requireView().findViewById<DotImageView>(R.id.dv_mine_unsent).tipsCount = orderNum.unSentNum
                requireView().findViewById<DotImageView>(R.id.dv_mine_unreceive).tipsCount = orderNum.unReceivedNum
            }
        })

    }

    // 消息提醒
    private fun showMsgDot() {
        // Reads the shared PushServiceHelper.hasNewMsg flag for both icons, then posts
        // DotChangedEvt on the default EventBus so other subscribers can update their own dots.
        requireView().findViewById<DotImageView2>(R.id.ivMsg).setIsShow(PushServiceHelper.hasNewMsg)
        requireView().findViewById<DotImageView>(R.id.iv_msg).setIsShow(PushServiceHelper.hasNewMsg)
        EventBus.getDefault().post(DotChangedEvt())
    }

    // 会员等级信息
    private fun loadVipInfo() {
        // The cast is to a nullable type, so a null route result passes through instead of
        // throwing and selects the legacy header below.
        val memberInfoService: MemberInfoService? = ARouterUtil.navigation("/member/MemberInfoServiceImpl")
                ?.let { it as MemberInfoService? }
        // Without the member service, the legacy header is shown with its own avatar view,
        // iv_avatar, and the VIP card stays hidden.
        if (memberInfoService == null) {
            requireView().findViewById<View>(R.id.legacy_user_center_head).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.vip_card_layout).visibility = View.GONE
            //头像
            val avatarView = requireView().findViewById<CircleImageView>(R.id.iv_avatar)
            avatarView.loadHeadImg(SpAccessor.getAvatar())
        } else {
            requireView().findViewById<View>(R.id.legacy_user_center_head).visibility = View.GONE
            requireView().findViewById<View>(R.id.vip_card_layout).visibility = View.VISIBLE

            // 获取会员等级信息
            memberInfoService.getVipInfo().observe(this, Observer { vipInfoEntityResource: Resource<out VipInfoEntity>? ->
                if (vipInfoEntityResource!!.state == ResourceState.Success) {
                    val vipInfoEntity = vipInfoEntityResource.data!!

                    //当前积分
                    requireView().findViewById<TextView>(R.id.tvIntegralValue).text = "${vipInfoEntity.points}"

                    //LZM-VIP 进度条
                    requireView().findViewById<LzmVipLineView>(R.id.lzmVipLineView).setData(vipInfoEntity.integralMax, vipInfoEntity.experience)

                    // VIP等级
                    requireView().findViewById<ImageView>(R.id.ivVipLevel).setImageResource(VipLevelImgUtils.getVipLevelImg(vipInfoEntity.membershipLevel))

                    // 标题区域背景
                    requireView().findViewById<View>(R.id.vip_card_layout).setBackgroundResource(VipLevelImgUtils.getVipLevelBgImg(vipInfoEntity.membershipLevel))

                    // 底部
                    var tipInfo = String.format("距离下一等级还需要 %d 成长值", Math.abs(vipInfoEntity.integralMax - vipInfoEntity.experience))
                    // 设置富文本，高亮数字
                    val builder = SpannableString(tipInfo)
                    val boldSpan = StyleSpan(Typeface.BOLD)
                    // The span starts one character after "要" and ends just before "成". With 360,
                    // it covers " 360 ", including the spaces around the number.
                    builder.setSpan(boldSpan, 1 + tipInfo.indexOf("要"), tipInfo.indexOf("成"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    requireView().findViewById<TextView>(R.id.tvGrowthGap).text = builder
                }
            })
        }
    }

    /**
     * 请求公司信息
     */
    private fun loadCompanyStatus() {
        // On Success, the response data is not read. setCompanyInfo re-reads the company list from
        // the local database through UserDbUtil.
        userVm.getCompanies().observe(this, Observer {
            if (it.state == ResourceState.Success) {
                setCompanyInfo()
            }
        })
    }

    /**
     * 请求身份认证信息
     */
    private fun loadIdentityAuthentication() {
        // Success stores the result in authenBean and shows its status. Failure shows the warning
        // icon and "未认证" but leaves authenBean as it was, so an earlier result still steers the
        // row's click. Other states leave the views unchanged.
        userVm.getIdentifyAuth().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    authenBean = it.data!!
                    // 显示感叹号图标
                    requireView().findViewById<ImageView>(R.id.iv_identify_status).setImageResource(if (authenBean!!.isAuthenticated()) 0 else R.mipmap.mine_authenticate_warning)
                    requireView().findViewById<TextView>(R.id.tv_identity_status_no).text = if (authenBean!!.isAuthenticated()) "已认证" else "未认证"
                }

                ResourceState.Failure -> {
                    requireView().findViewById<ImageView>(R.id.iv_identify_status).setImageResource(R.mipmap.mine_authenticate_warning)
                    requireView().findViewById<TextView>(R.id.tv_identity_status_no).text = "未认证"
                }

                else -> {
                }
            }
        })
    }

    /**
     * 设置公司相关信息
     */
    private fun setCompanyInfo() {
        // 默认没有
        var companyName = "您还没有加入公司"
        // Set when any stored company is flagged as default; it drives both the certification text
        // and the warning icon.
        var bDefault = false // 是否默认公司
        val companies: List<ItemCompany> = UserDbUtil.loadCompanies()
        // The loop has no break, so if several companies are flagged as default, the last one in
        // the list wins. An empty list keeps the "not joined" text and the unauthenticated status.
        for (company in companies) {
            if (company.isDefault()) {
                companyName = company.companyName
                bDefault = true
            }
        }
        // 认证状态
        requireView().findViewById<TextView>(R.id.tv_authen_status).text = if (bDefault) "已认证" else "未认证"
        // 是否显示红色感叹号
        requireView().findViewById<ImageView>(R.id.iv_authen_status).setImageResource(if (bDefault) 0 else R.mipmap.mine_authenticate_warning)
        // 公司名称(企业认证)
        requireView().findViewById<TextView>(R.id.tvCompanyName).text = companyName
        // 公司名称(企业服务)
        requireView().findViewById<TextView>(R.id.tv_company_name).text = companyName
    }

    /**
     * 跳转到订单列表
     *
     * @param type 0：全部订单  1：待付款 2：待发货 3：待收货
     */
    private fun jumpToOrderList(type: Int) {
        // Reads the context once into a local. While the fragment is detached it is null, and the
        // tap does nothing.
        val context: Context? = context
        if (context != null) {
            ARouterUtil.getARouter()
                    .build("/ec/OrderListActivity")
                    .withInt("type", type)
                    .navigation(context)
        }
    }

    /**
     * EasyPermissions calls this annotated method again once the CAMERA_PERMISSION request is
     * granted. scanCode then finds the permission and navigates.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION)
    override fun requestPermissions() {
        scanCode()
    }

    /**
     * 扫码
     */
    private fun scanCode() {
        val perms = arrayOf(Manifest.permission.CAMERA)
        // With the camera permission, the scan route opens at once. Otherwise a request is made
        // with request code CAMERA_PERMISSION, and a grant leads back through requestPermissions.
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            // 已经获得权限，跳转等操作
            ARouterUtil.navigation(activity, "/connector/scan_qr")
        } else {
            // 没有权限，则申请权限
            EasyPermissions.requestPermissions(this, "应用需要相机权限才能正常运行", CAMERA_PERMISSION,
                    *perms)
        }
    }

    /**
     * Runs on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any?>) {
        // Acts only on "getui" actions, and only while the view exists and content is shown;
        // requireView cannot return a view once it has been destroyed.
        if ("getui" == event.action && !onDestroyView && isShowContent()) {
            // 设置消息小红点
            requireView().findViewById<DotImageView2>(R.id.ivMsg).setIsShow(PushServiceHelper.hasNewMsg)
            requireView().findViewById<DotImageView>(R.id.iv_msg).setIsShow(PushServiceHelper.hasNewMsg)
        }
    }

    override fun useEvent(): Boolean {
        return true
    }

    companion object {
        private const val CAMERA_PERMISSION = 0x01
    }
}
