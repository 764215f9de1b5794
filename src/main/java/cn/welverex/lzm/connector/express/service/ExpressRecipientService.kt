/*
 * Routable provider contract with one operation, clear, for the recipient data.
 */
package cn.welverex.lzm.connector.express.service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 快递提件人数据
 */
interface ExpressRecipientService : IProvider {
    fun clear()
}
