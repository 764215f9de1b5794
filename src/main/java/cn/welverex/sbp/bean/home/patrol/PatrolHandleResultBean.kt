/*
 * Holds a patrol handling result; both fields are nullable, so callers must handle null.
 */
package cn.welverex.sbp.bean.home.patrol

data class PatrolHandleResultBean(val flag: Boolean?,//是否有审核记录
                                  val count: Int?)//正在审核提交数量
