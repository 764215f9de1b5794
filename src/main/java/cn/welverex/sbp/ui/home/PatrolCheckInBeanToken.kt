/*
 * Captures the PatrolCheckInBean type so Gson can deserialize into it.
 */
package cn.welverex.sbp.ui.home

import cn.welverex.sbp.bean.home.patrol.PatrolCheckInBean

import com.google.gson.reflect.TypeToken

class PatrolCheckInBeanToken : TypeToken<PatrolCheckInBean>()
