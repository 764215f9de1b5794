/*
 * Declares a suspending page loader that returns a Boolean paired with a nullable list-response
 * resource.
 */
package cn.welverex.sbp.utils

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse

import kotlin.Pair

/**
 * 按页加载数据列表
 */
interface ListDataLoad<T> {
    suspend fun load(pageNum: Int,pageSize:Int):Pair<Boolean,Resource<ListResponse<T>?>?>
}
