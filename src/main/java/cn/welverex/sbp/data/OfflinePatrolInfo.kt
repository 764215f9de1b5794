/*
 * Holds an offline patrol record's business type, project id and content, each nullable.
 */
package cn.welverex.sbp.data

data class OfflinePatrolInfo(val businessType: Int?, val projectId: Int?, val content: String?)
