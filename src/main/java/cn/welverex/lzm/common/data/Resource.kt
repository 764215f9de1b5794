/*
 * Immutable result snapshot: success always uses code 0, loading keeps the default -1 and an empty
 * message, and error carries the server's code.
 */
package cn.welverex.lzm.common.data

data class Resource<out T>(val state: ResourceState, val data: T?, val message: String? = "", val code: Int = -1) {
    companion object {
        fun <T> success(data: T?, msg: String): Resource<T> {
            return Resource(ResourceState.Success, data, msg, 0)
        }

        fun <T> error(msg: String?, data: T?, code: Int): Resource<T> {
            return Resource(ResourceState.Failure, data, msg, code)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(ResourceState.Loading, data)
        }
    }
}
