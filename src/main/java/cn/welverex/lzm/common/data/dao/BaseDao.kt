package cn.welverex.lzm.common.data.dao

/**
 * Common write methods shared by DAOs such as ServerAddressDao.
 */
interface BaseDao<T> {

    fun delete(element:T)

    fun deleteSome(vararg element: T)

    fun deleteList(elements:List<T>)

    fun update(element:T)

    fun insertAll(list:List<T>)

}
