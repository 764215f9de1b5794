/*
 * Describes an app update from a source to a target version, with its download url and hash.
 */
package cn.welverex.lzm.user.data.bean

import java.io.Serializable

class Update : Serializable {
    var id: Int = 0
    var app: Int = 0
    var sourceVersion: String? = null    // 源版本
    var targetVersion: String? = null    // 目标版本
    var isForce: Int = 0                // 是否强制升级
    var isExclude: Int = 0            // 是否已经排除这个版本
    var message: String? = null            // 对应内容
    var url: String? = null            // 目标Url
    var hash: String? = null
    var appearType: Int = 0

    /**
     * Flag values for isForce and isExclude, where 1 means set and 0 means unset.
     */
    companion object {

        const val FORCE = 1
        const val NOT_FORCE = 0
        const val EXCLUDE = 1
        const val NOT_EXCLUDE = 0
    }
}
