/*
 * Sends event-point reports and integral-rule lookups through one lazily created
 * EventPointService. Each report builds a HashMap with the rule type under RULE_TYPE. It may nest
 * one key/value pair under "params", turns the map into a request body with BodyBuilder and
 * converts the Retrofit call with toLiveData. loadIntegralAdd instead observes its LiveData once
 * and may show a points toast.
 */
package cn.welverex.lzm.connector.util

import android.content.Context
import android.view.Gravity
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.entity.IntegralToastEntity
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.toLiveData
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.TipManager

/**
 * 所有端事件点上报接口工具
 */
object EventPointModelUtil {
    /**
     * 获取APIService
     */
    val service: EventPointService by lazy {
        // Created on the first access of service, then reused by every method in this object.
        RetrofitManager.create(EventPointService::class.java)
    }

    /**
     * 消息推送状态上报 注:用于离开app进行判断
     * @param [context] 上下文对象
     */
    fun loadPushReport(context: Context){
        // The notification-listener check only decides the Boolean sent as pushIsOpen; both
        // branches report under CLOSE_MSG_PUSH.
        if (AppUtils.isNotificationListenerEnabled(context)) {//已经打开
            loadEventPointReportNew(EventPointService.CLOSE_MSG_PUSH, "pushIsOpen", true)
        } else {//未打开
            loadEventPointReportNew(EventPointService.CLOSE_MSG_PUSH, "pushIsOpen", false)
        }
    }

    /**
     * 事件点上报
     * @param [ruleType] 事件点类型 注:需要添加埋点时选择另一个重载方法
     * @param [objects] 请求参数可变数组(未上报)
     */
    fun loadEventPointReport(ruleType: Int, vararg objects: Any) {
        // The body holds just the rule type, e.g. {ruleType: 3019}.
        val paramsMap = HashMap<String, Any?>()
        paramsMap[EventPointService.RULE_TYPE] = ruleType
        service.eventPointReport(BodyBuilder.build(paramsMap))
                .toLiveData()
    }

    /**
     * 事件点上报
     * @param [ruleType] 事件点类型 注:需要添加埋点时选择另一个重载方法
     * @param [key] 请求参数键
     * @param [id] 请求参数值
     */
    fun loadEventPointReportNew(ruleType: Int, key: String, id: String) {
        val paramsMap = HashMap<String, Any?>()
        val uploadMap = HashMap<String, Any?>()
        paramsMap[EventPointService.RULE_TYPE] = ruleType
        uploadMap[key] = id
        // The pair is nested one level down, so rule 3045 with key "pushIsOpen" and id "x" gives
        // {ruleType: 3045, params: {pushIsOpen: x}}.
        paramsMap["params"] =uploadMap
        service.eventPointReport(BodyBuilder.build(paramsMap))
            .toLiveData()
    }

    /**
     * 事件点上报
     * @param [ruleType] 事件点类型 注:需要添加埋点时选择另一个重载方法
     * @param [key] 请求参数键
     * @param [id] 请求参数值
     */
    fun loadEventPointReportNew(ruleType: Int, key: String, id: Boolean) {
        // Same body shape as the String overload; loadPushReport reaches this one with its Boolean
        // flag.
        val paramsMap = HashMap<String, Any?>()
        val uploadMap = HashMap<String, Any?>()
        paramsMap[EventPointService.RULE_TYPE] = ruleType
        uploadMap[key] = id
        paramsMap["params"] =uploadMap
        service.eventPointReport(BodyBuilder.build(paramsMap))
            .toLiveData()
    }

    /**
     * 积分添加/显示
     * @param [ruleType] 积分类型
     * @param [gravity] 积分Toast位置
     * @param [xOffset] 积分Toast偏移位置x方向
     * @param [yOffset] 积分Toast偏移位置y方向
     * @param [showToast] 是否显示积分Toast
     */
    fun loadIntegralAdd(ruleType: Int, gravity: Int = Gravity.CENTER, xOffset: Int = 0, yOffset: Int = 0, showToast: Boolean = true) {
        val liveData = service
                .integralRule(ruleType)
                .toLiveData()
        // observeForever has no lifecycle owner to end it, so the observer has to detach itself.
        liveData.observeForever(object : Observer<NetResp<IntegralToastEntity>> {
            override fun onChanged(t: NetResp<IntegralToastEntity>?) {
                // Removing before the null check means the first emission ends observation, even a
                // null one.
                liveData.removeObserver(this)
                t ?: return
                // Requires both the server flag isShow == 1 and showToast; the toast uses the
                // application instance as context, so no caller context is held.
                if (t.data?.isShow == 1 && showToast) {//进行显示
                    TipManager.pointAddToast(BaseApp.instance(), t.data!!.toastContent, gravity, xOffset, yOffset)
                }

            }
        })
    }
}
