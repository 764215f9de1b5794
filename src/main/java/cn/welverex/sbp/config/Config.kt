/*
 * Central settings for the sbp module: module type keys, extra keys for passing values between
 * screens, ViewModel factories and properties backed by SpAccessor storage. Stored properties read
 * and write storage on every access and keep no copy in memory. The only exception is
 * projectDomain, which first checks the in-memory cacheProjectDomain. The user record is kept as
 * one JSON string through the shared gson. avatar, gender and realName rewrite that whole string
 * on each change.
 */
package cn.welverex.sbp.config

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.sbp.bean.SbpUser
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.SearchVm

object Config {

    /**
     * 单据模块
     */
    const val SBP_TYPE_ORDER = "sbp_order"

    /**
     * 巡检
     */
    const val SBP_TYPE_INSPECT = "sbp_inspect"

    /**
     * 巡更
     */
    const val SBP_TYPE_PATROL = "sbp_patrol"

    /**
     * 人员巡更
     */
    const val SBP_TYPE_TEM_PATROL = "sbp_patrol_tem"

    /**
     * 审核巡更
     */
    const val SBP_TYPE_AUDIT_PATROL = "sbp_patrol_audit"



    /**
     * Private storage keys. Renaming one makes values saved under the old key unreachable.
     */
    private const val USER_INFO_JSON = "sbp_user_info"
    private const val LAST_PROJECT_ID = "sbp_last_project_id"
    private const val LAST_PROJECT_NAME = "sbp_last_project_name"

    // 传参 ticketSn
    const val TICKET_SN_KEY = "ticket_sn_key"
    // 传参 taskId
    const val TASK_ID_KEY = "task_id_key"

    // 传参 id
    const val ID_KEY = "id_key"
    // 传参 处理人
    const val HANDLE_USER_KEY = "handle_user_key"
    // 传参 处理人列表
    const val HANDLE_USER_LIST_KEY = "handle_user_list_key"
    //传参 orderUser
    const val SBP_ORDER_USER_KEY = "sbp_order_user_key"
    //传参 order user
    const val SBP_ORDER_USER = "sbp_order_user"

    // 传参 group_ID
    const val GROUP_ID_KEY = "group_id_key"
    // 传参 point_ID
    const val POINT_ID_KEY = "point_id_key"
    // 传参 sbpOrderType
    const val SBP_ORDER_TYPE_KEY = "sbp_order_type_key"
    // 传参 device_ID
    const val DEVICE_ID_KEY = "device_id_key"

    // 缓存项目的domain
    var cacheProjectDomain: String? = null

    /**
     * ViewModelProviders scopes the model to the given activity, so repeated calls with the same
     * activity, including from its fragments, return one shared SbpVm. The fragment overload gives
     * a model owned by that fragment only.
     */
    fun createSbpVm(activity: FragmentActivity): SbpVm {
        return ViewModelProviders.of(activity).get(SbpVm::class.java)
    }

    fun createSbpVm(fragment: Fragment): SbpVm {
        return ViewModelProviders.of(fragment).get(SbpVm::class.java)
    }

    fun createSearchVm(activity: FragmentActivity): SearchVm {
        return ViewModelProviders.of(activity).get(SearchVm::class.java)
    }

    /**
     * 记住上次的项目
     */
    var lastProjectId: Int
        get() = SpAccessor.getInt(LAST_PROJECT_ID, Integer.MIN_VALUE)
        set(value) {
            // The getter returns Integer.MIN_VALUE when nothing was stored, which lets callers
            // tell no saved project apart from any real id.
            SpAccessor.put(LAST_PROJECT_ID, value)
        }

    /**
     * 记住上次的项目
     */
    var lastProjectName: String
        get() = SpAccessor.getString(LAST_PROJECT_NAME, "")
        set(value) {
            SpAccessor.put(LAST_PROJECT_NAME, value)
        }

    // 项目domain，优先使用缓存
    var projectDomain: String
        get() {
            // A null, empty or whitespace-only cache falls through to storage. The setter writes
            // only storage, so with cache "a" and stored "b" the getter still returns "a".
            var domain = cacheProjectDomain
            if (domain.isNullOrBlank()) {
                domain = SpAccessor.getString("access_project_domain", "")
            }
            return domain
        }
        set(value) {
            SpAccessor.put("access_project_domain", value)
        }

    var userInfo: SbpUser?
        get() {
            val userJson = SpAccessor.getString(USER_INFO_JSON, "")
            // Blank JSON, such as a first run with nothing stored, maps to null. Malformed JSON
            // makes Gson throw instead.
            return if (userJson.isBlank()) null else gson.fromJson(userJson, SbpUser::class.java)
        }
        set(value) {
            // Setting null stores the text "null". The getter finds it non-blank and Gson parses
            // it back to null, so clearing round-trips.
            SpAccessor.put(USER_INFO_JSON, gson.toJson(value))
        }

    var avatar: String
        get() = userInfo?.avatar ?: ""
        set(value) {
            // Read-modify-write: the getter parses a fresh copy, apply edits it, and the setter
            // saves it. With no stored user the chain yields null and nothing is created.
            userInfo = userInfo?.apply { avatar = value }
        }

    var gender: Int
        get() = userInfo?.gender ?: 0
        set(value) {
            userInfo = userInfo?.apply { gender = value }
        }

    var realName: String
        get() = userInfo?.realname ?: ""
        set(value) {
            userInfo = userInfo?.apply { realname = value }
        }

    /**
     * Defaults to true when unset, unlike the two auto sign-in flags, which default to false.
     */
    var signVoice: Boolean
        get() = SpAccessor.getBool("sbp_sign_voice_key", true)
        set(value) {
            SpAccessor.put("sbp_sign_voice_key", value)
        }

    /**
     * 蓝牙自动签到设置
     */
    val autoSignIn = AutoSignIn()

    /**
     * Holds no fields of its own; each property reads or writes storage directly, and the single
     * instance in autoSignIn is only a namespace.
     */
    class AutoSignIn {
        var isOpenAutoSignInBle: Boolean
            get() = SpAccessor.getBool("sbp_open_auto_sign_in_ble_key", false)
            set(value) {
                SpAccessor.put("sbp_open_auto_sign_in_ble_key", value)
            }

        var allowOpenAutoSignIn: Boolean
            get() = SpAccessor.getBool("sbp_allow_open_auto_sign_in_key", false)
            set(value) {
                SpAccessor.put("sbp_allow_open_auto_sign_in_key", value)
            }
    }
}
