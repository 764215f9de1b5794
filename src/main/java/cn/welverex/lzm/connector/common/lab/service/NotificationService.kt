/*
 * Declares an ARouter provider contract for reading a push ID and sending a test push.
 */
package cn.welverex.lzm.connector.common.lab.service

import com.alibaba.android.arouter.facade.template.IProvider

interface NotificationService : IProvider {
    fun getPushId(): String
    fun pushTest(content: String)
}
