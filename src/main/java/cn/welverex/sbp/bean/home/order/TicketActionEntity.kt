/*
 * Holds one ticket action as a key, a display name and a display type, all non-null strings. Its
 * companion object gathers fixed string identifiers for the kinds of action, with a Chinese label
 * beside each.
 */
package cn.welverex.sbp.bean.home.order

/**
 * 动作信息
 */
data class TicketActionEntity(
    /**
     * 动作唯一标识
     */
    val actionKey: String,

    /**
     * 动作名称
     */
    val actionName: String,

    /**
     * 动作展示类型
     */
    val actionShowType: String
) {
    /**
     * Each value is a const String, so it is inlined at compile time wherever it is used. The
     * values mix hyphens and underscores and must be matched exactly as written. Only AGREE_TYPE
     * and REFUSED_TYPE carry the my_custom_ prefix.
     */
    companion object {
        // 重新指派
        const val RE_ASSIGN_TYPE = "re-assign"

        // 我的自定义类型
        const val AGREE_TYPE: String = "my_custom_agree"
        // 拒绝
        const val REFUSED_TYPE: String = "my_custom_refused"
        // 撤销
        const val REVOKE_TYPE: String = "revoke"
        // 转单
        const val ASSIGN: String = "assign"
        // 确认
        const val AUDIT: String = "audit"
        // 评价
        const val EVALUATION: String = "evaluation"
        // 接单
        const val RECEIVE: String = "receive"
        // 催单
        const val RE_CALL: String = "recall"
        // 关闭
        const val COMPLETE_PROCESS: String = "complete-process"
        // 督办
        const val SUPERVISE: String = "supervise"
        // 挂起
        const val HANG_DOWN: String = "hang-down"
        // 恢复
        const val HANG_UP: String = "hang-up"
        // 回退
        const val GO_BACK: String = "goback"
        // 添加协同人
        const val ADD_COOPERATOR: String = "add-cooperator"
        // 处理协同
        const val COOPERATOR_HANDLE = "cooperator-handle"
        // 创建者重新发起工单
        const val START_PROCESS: String = "start-process"
        // 评论
        const val COMMENT = "comment"
    }
}
