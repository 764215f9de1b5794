/*
 * Captures SbpPatrolTaskRouterList as a Gson TypeToken for parsing it from JSON.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import cn.welverex.sbp.bean.home.patrol.SbpPatrolTaskRouterList

import com.google.gson.reflect.TypeToken

class PatrolRouteListTypeToken : TypeToken<SbpPatrolTaskRouterList>()
