/*
 * Gson type token for deserializing JSON into a PatrolCheckInBean.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import cn.welverex.sbp.bean.home.patrol.PatrolCheckInBean

import com.google.gson.reflect.TypeToken

class PatrolRouteFragmentUploadDataPBeanToken : TypeToken<PatrolCheckInBean>()
