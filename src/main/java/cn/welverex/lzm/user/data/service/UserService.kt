/*
 * Declares the Retrofit HTTP contract for the user module. Each method names one endpoint by verb
 * and relative path, mostly under business/ with the order count under ec/. Each returns an
 * unexecuted Call wrapped in a NetResp envelope, so nothing is sent until the caller executes or
 * enqueues it. Bodies are either typed objects such as LoginInfo or a string map, which the
 * configured converter serializes, or ready-made okhttp RequestBody values that the caller builds.
 * Braced path segments are filled from @Path arguments, and @Query arguments become query-string
 * parameters.
 */
package cn.welverex.lzm.user.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.data.bean.Company
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.InvitationBean
import cn.welverex.lzm.user.data.bean.LoginInfo
import cn.welverex.lzm.user.data.bean.LoginResp
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.data.bean.Update
import cn.welverex.lzm.user.data.bean.VisitorInviteEntity
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Several endpoints share a URL and differ only in verb or parameters. checkUpgrade and
 * checkUpgradeSetting call the same upgrade path, and the second omits appearType. feedback and
 * loadFeedBackRecord use one path with POST and GET, as do identifyAuth and getIdentifyAuth for
 * authInfo, and auth and check for the user-company review path. In check and auth, the Kotlin
 * parameter propId fills the companyId segment. The two invitation submit methods send the same
 * kind of body to the v3 and v2 paths. A Kotlin call to getUserCenterMenu without an argument
 * sends groupType=21.
 */
interface UserService {

    /**
     *  登录
     */
    @POST("business/v2/auth/login")
    fun login(@Body loginInfo: LoginInfo): Call<NetResp<LoginResp>>

    /**
     * 刷新token
     */
    @POST("business/v1/auth/tokens/reset")
    fun refreshToken(@Body toke: Map<String, String>): Call<NetResp<Map<String, String>>>

    /**
     * 注册获取验证码
     */
    @POST("business/v1/config/messages")
    fun verify(@Body requestBody: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 注销
     */
    @POST("business/v1/auth/logout")
    fun logout(): Call<NetResp<Map<String, Any>>>

    /**
     * 获取用户认证信息
     */
    @GET("business/v1/user/users/authInfo")
    fun getIdentifyAuth(): Call<NetResp<IdentifyAuthenBean>>

    /**
     * 注册
     */
    @POST("business/v1/user/registers")
    fun register(@Body requestBody: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 忘记 || 重置密码
     */
    @PUT("business/v1/user/passwords")
    fun resetPassword(@Body requestBody: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 反馈建议
     */
    @POST("business/v1/info/feedback")
    fun feedback(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 反馈记录查看
     */
    @GET("business/v1/info/feedback")
    fun loadFeedBackRecord():Call<NetResp<Map<String, Any>>>

    /**
     * 上报clientId
     */
    @PUT("business/v1/user/cids/{cid}")
    fun reportCid(@Path("cid") cid: String): Call<NetResp<Map<String, Any>>>

    /**
     * 检查升级
     */
    @GET("business/v2/config/appVersions/appUpgrades")
    fun checkUpgrade(@Query("app") app: Int, @Query("sourceVersion") sourceVersion: String, @Query("appearType") appearType:Int): Call<NetResp<Update>>

    /**
     * 检查升级（不带 appearType）
     */
    @GET("business/v2/config/appVersions/appUpgrades")
    fun checkUpgradeSetting(@Query("app") app: Int, @Query("sourceVersion") sourceVersion: String): Call<NetResp<Update>>

    /**
     * 更新用户基本信息
     */
    @PUT("business/v1/user/app/users")
    fun updateUserInfo(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>
    /**
     *  用户身份认证
     */
    @PUT("business/v1/user/users/authInfo")
    fun identifyAuth(@Body body: RequestBody) : Call<NetResp<Map<String, Any>>>


    /**
     *  判断是否能提现
     */
    @GET("business/v1/user/check/withdraw")
    fun checkWithdraw(): Call<NetResp<List<String>>>

    /**
     * 获取公司列表
     */
    @GET("business/v2/user/auth/companys")
    fun getCompanies(): Call<NetResp<List<ItemCompany>>>

    /**
     * 搜索公司
     */
    @GET("business/v1/user/companys/search")
    fun searchCompany(@Query("companyName") name: String): Call<NetResp<List<ItemCompany>>>

    /**
     * 用户切换公司
     */
    @PUT("business/v1/user/auth/companys/{companyId}/switch")
    fun switchCompany(@Path("companyId") companyId: Int):Call<NetResp<Map<String, Any>>>

    /**
     * 申请加入公司
     */
    @POST("business/v1/user/companys/apply")
    fun apply(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 获取审核结果
     */
    @GET("business/v1/auth/user/{userId}/companys/{companyId}")
    fun check(@Path("userId") userId: Int, @Path("companyId") propId: Int): Call<NetResp<Map<String, Any>>>

    /**
     * 审核认证
     */
    @PUT("business/v1/auth/user/{userId}/companys/{companyId}")
    fun auth(@Path("userId") userId: Int, @Path("companyId") propId: Int, @Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 请求联系人信息
     */
    @GET("business/v2/user/enterpriseContacts")
    fun getContacts(@Query("companyId") companyId: Int): Call<NetResp<Company>>
    /**
     * 请求用户中心菜单，groupType 默认 21
     */
        @GET("business/v2/server/menus")
    fun getUserCenterMenu(@Query("groupType") groupType : Int = 21) : Call<NetResp<MutableMap<String,MutableList<MenuGroup>>>>

    /**
     * 获取邀约新建选择的楼层房号
     */
    @GET("business/v1/user/companys/floor")
    fun loadVisitorInviteData():Call<NetResp<VisitorInviteEntity>>

    /**
     * 提交邀约新建
     */
    @POST("business/v3/visitor/invitation/records")
    fun loadVisitorInviteSubmit(@Body requestBody: RequestBody):Call<NetResp<Map<String, Any>>>

    /**
     * 提交邀约新建（v2 接口）
     */
    @POST("business/v2/visitor/invitation/records")
    fun loadVisitorInviteSubmitV2(@Body requestBody: RequestBody):Call<NetResp<Map<String, Any>>>

    /**
     * 获取邀请人信息
     */
    @GET("business/v1/visitor/invitation/detail/{invitationId}")
    fun getInvitationDetails(@Path("invitationId")invitationId:Int):Call<NetResp<InvitationBean>>

    /**
     * 提现
     */
    @POST("business/v1/user/withdraw")
    fun userWithdraw(@Body requestBody: RequestBody):Call<NetResp<Map<String,Any>>>

    /**
     * 获取订单数量
     */
    @GET("ec/v1/transaction/orders/orderNum")
    fun getOrderNum():Call<NetResp<OrderNumBean>>
}
