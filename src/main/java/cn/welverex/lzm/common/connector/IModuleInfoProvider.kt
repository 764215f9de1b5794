/*
 * Declares a router-provided contract that returns information about a module.
 */
package cn.welverex.lzm.common.connector

import cn.welverex.lzm.common.data.bean.ModuleInfo

import com.alibaba.android.arouter.facade.template.IProvider

interface IModuleInfoProvider : IProvider {
    /**
     * 获取模块信息
     */
    fun readModuleInfo(): ModuleInfo
}
