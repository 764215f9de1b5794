/*
 * Fragment for the patrol route screen that holds Bluetooth scan state and exposes the random
 * code, the location string and the view model to the helper classes in this package. Those
 * helpers are built with the fragment and call back into sbpVm, checkInFail and requetNewWork. The
 * location comes from the enclosing PatrolTaskFragment, so it is only available while this
 * fragment is nested in one.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.annotation.SuppressLint

import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.databinding.SbpFragmentPatrolRouteBinding
import cn.welverex.sbp.utils.playCheckInFailAudio

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 巡更路线
 */


@Route(path = "/sbp/PatrolRouteFragment")
class PatrolRouteFragment : BaseVBFragment<SbpFragmentPatrolRouteBinding>(), IStompMsgListener {

    override fun requestLayoutId(): Int = R.layout.sbp_fragment_patrol_route
    private val cardType = Config.PATROL_NFC
    private val orderState by lazy { "0" }
    val sbpVm by lazy { createSbpVm() }
    /**
     * Null when the parent is not a PatrolTaskFragment, which makes getLocation return an empty
     * string.
     */
    private val patrolTaskFragment: PatrolTaskFragment?
        get() = parentFragment as? PatrolTaskFragment

    /***************************蓝牙start********************************/
    // 蓝牙随机码
    private var nrfUuId: String? = null
    /**
     * The scan tasks keep a reference to this fragment.
     */
    private val bleScanTimerTasks = BleScanTimerTasks(this)
    private var bleScanTimer: CountdownTimerByCoroutineSuspend? = null

    // 检测到点位后停止所有动作
    private var destroyStatus: Boolean = false//true 取消所有蓝牙行为包括 资源释放

    /***************************蓝牙end********************************/
    // 静态调用
    companion object {
        /**
         * LazyThreadSafetyMode.NONE does no locking, so two threads touching instance first at the
         * same time can each build a fragment.
         */
        @SuppressLint("StaticFieldLeak")
        val instance: PatrolRouteFragment by lazy(mode = LazyThreadSafetyMode.NONE) { PatrolRouteFragment() }
    }

    fun requetNewWork() = getNetWorkData().obNetSuccess(this) { result ->{
        playErrAudio()
    } }

    /***************************离线签到start********************************/
    //离线签到  异常数据
    fun checkInFail() {
        // requireActivity throws IllegalStateException if the fragment is not attached at that
        // moment.
        requireActivity().playCheckInFailAudio()
    }
    /***************************离线签到end********************************/

    // 获取运行变量
    fun getNrfUuId() = nrfUuId


    // 获取经纬度
    fun getLocation():String{
      // Stays empty when there is no parent task fragment or no location; otherwise longitude
      // 120.1 and latitude 30.2 give "120.1,30.2".
      var str = ""
        patrolTaskFragment?.getLocation()?.let {
         str =  "${it.longitude},${it.latitude}"
        }
        return str
    }


}
