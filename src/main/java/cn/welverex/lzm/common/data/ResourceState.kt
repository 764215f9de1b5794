package cn.welverex.lzm.common.data

/**
 * Loading is set first in NetworkBoundResource and then moves to Success or Failure.
 */
enum class ResourceState {
    Loading, Failure, Success
}
