/*
 * Reads and writes app settings in one private SharedPreferences file named by FILE_NAME.
 * Primitive values are stored with their typed setters, and any other object is stored as a Gson
 * JSON string. getObject, getUserInfo and getScanEntity parse that string back, returning null
 * when it is empty. The user record under USER_INFO is read both as a whole CurrentUserInfo and
 * field by field through org.json. Writes use apply(), so disk commits are asynchronous while
 * later reads in the process already see the new values.
 */
package cn.welverex.lzm.common.data

import android.content.Context
import android.content.SharedPreferences
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.data.bean.CurrentUserInfo
import cn.welverex.lzm.common.data.scan.ScanEntity
import cn.welverex.lzm.common.util.getGson
import org.json.JSONObject

object SpAccessor {
    const val FIRST_OPEN_APP = "FIRST_OPEN_APP"
    const val DOWNLOADING_HASH = "downloading_hash"
    const val DOWNLOADING_ID = "downloading_id"
    const val ACCESS_PROJECT_DOMAIN = "access_project_domain"

    const val TOKEN = "token"
    const val SERVER_ADDRESS_INITED = "server_address_inited"

    const val USER_INFO = "user_info"
    const val UPDATE_FLAG = "update_dialog_flag"
    const val IS_UPDATE_FLAG = "update_dialog_flag_num"

    const val SPLASH_IMG_URL = "splash_img_url"
    const val NOTIFY_VIBRATE = "notify_vibrate"
    const val NOTIFY_SOUND = "notify_sound"
    const val HAS_NEW_MSG = "has_new_msg"

    /*bottom tabbar*/
    const val MAIN_TABBAR = "main_tabbar"
    const val TABBAR_FIRST_TEXT = "tabbar_first_text"
    const val TABBAR_SECOND_TEXT = "tabbar_secone_text"
    const val TABBAR_THIRD_TEXT = "tabbar_third_text"
    const val TABBAR_FOURTH_TEXT = "tabbar_fourth_text"

    const val TITLE_NOR_COLOR = "title_nor_color"
    const val TITLE_ACT_COLOR = "title_act_color"

    const val USER_LOGIN_PHONE = "user_login_phone"
    const val SBP_LOGIN_SERVICE_FLAG = "sbp_login_service_flag"

    const val USER_AGREE_ALL_PROTOCOL = "USER_AGREE_ALL_PROTOCOL"

    /**
     * getSp and the Context overload of put both open this name, so they read and write the same
     * file.
     */
    private const val FILE_NAME = "share_data"
    const val OSS_DOMAIN = "ossDomain"


    const val LAST_CHOOSE_BUILD_INFO = "last_choose_build_info"

    const val EXPRESS_SEND_RECIPIENT = "express_20030"
    const val EXPRESS_SEND_COMPANY = "express_20031"
    const val SIGN_VOICE_KEY = "sbp_sign_voice_key"

    const val SCAN_ENTITY = "scan_entity"

    const val USER_TEMP_NAME = "UserTempName"

    private fun getSp(): SharedPreferences {
        return BaseApp.instance()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    fun clear() {
        getSp().edit().apply {
            clear()
            apply()
        }
    }

    /**
     * Behaves like the put below, but opens the file through the given Context instead of the
     * BaseApp instance.
     */
    fun <T> put(context: Context, key: String, value: T) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .edit().apply {
                // Only String, Int, Boolean, Float and Long get typed storage. Anything else, such
                // as a CurrentUserInfo or a Double, becomes Gson JSON text, so it must be read
                // back with getString or getObject rather than the typed getters.
                when (value) {
                    is String -> putString(key, value)
                    is Int -> putInt(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Float -> putFloat(key, value)
                    is Long -> putLong(key, value)
                    else -> putString(key, getGson().toJson(value))
                }
                apply()
            }
    }

    fun <T> put(key: String, value: T) {
        getSp().edit().apply {
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                is Long -> putLong(key, value)
                else -> putString(key, getGson().toJson(value))
            }
            apply()
        }
    }

    fun getLong(key: String, defVal: Long): Long {
        return getSp()
            .getLong(key, defVal)
    }

    fun getInt(key: String, defVal: Int): Int {
        return getSp()
            .getInt(key, defVal)
    }

    /**
     * SharedPreferences may return null here, so defVal is substituted to keep the result
     * non-null.
     */
    fun getString(key: String, defVal: String): String {
        return getSp()
            .getString(key, defVal) ?: defVal
    }

    fun getBool(key: String, defVal: Boolean): Boolean {
        return getSp()
            .getBoolean(key, defVal)
    }

    fun getFloat(key: String, defVal: Float): Float {
        return getSp()
            .getFloat(key, defVal)
    }

    fun getFloat(key: String, defVal: Long): Long {
        return getSp()
            .getLong(key, defVal)
    }

    /**
     * An absent key or a value emptied as in deleteScanEntity gives "", which returns null instead
     * of being passed to Gson.
     */
    fun <T> getObject(key: String, clazz: Class<T>): T? {
        val json = getString(key, "")
        if (json.isEmpty())
            return null
        return getGson().fromJson(json, clazz)
    }

    fun getUserPhone(): String {
        val userInfo = getString(USER_INFO, "")
        // org.json getString throws JSONException when the stored JSON has no "phone" field;
        // getUserName does the same for "nickname".
        return if (userInfo.isEmpty()) "" else JSONObject(userInfo).getString("phone")
    }

    fun getUserName(): String {
        val userInfo = getString(USER_INFO, "")
        return if (userInfo.isEmpty()) "" else JSONObject(userInfo).getString("nickname")
    }

    fun getUserInfo(): CurrentUserInfo? {
        val strUserInfo = getString(USER_INFO, "")
        return if (strUserInfo.isEmpty()) null else getGson().fromJson(
            strUserInfo,
            CurrentUserInfo::class.java
        )
    }

    /**
     * Null only when no user record is stored, because avatar itself is always built from the
     * phone.
     */
    fun getAvatar(): String? {
        return getUserInfo()?.avatar
    }

    fun getScanEntity(): ScanEntity? {
        val strScanEntity = getString(SCAN_ENTITY, "")
        return if (strScanEntity.isEmpty()) null else getGson().fromJson(
            strScanEntity,
            ScanEntity::class.java
        )
    }

    fun deleteScanEntity() {
        // Writing "" rather than removing the key still makes getScanEntity return null through
        // its isEmpty check.
        put(SCAN_ENTITY, "")
    }

    /**
     * 退出登录时需要处理的项
     */
    fun logout() {
        // clear must run first. The four puts after it re-set these flags, so only they survive
        // logout, while every other key, including TOKEN and USER_INFO, is removed.
        this.clear()
        put(FIRST_OPEN_APP, false)
        put(SERVER_ADDRESS_INITED, true)
        put(USER_AGREE_ALL_PROTOCOL, true)
        put(SBP_LOGIN_SERVICE_FLAG, true)
    }
}
