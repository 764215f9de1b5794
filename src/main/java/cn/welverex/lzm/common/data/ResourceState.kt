package cn.welverex.lzm.common.data

/**
 * Loading is set first in NetworkBoundResource and then moves to Success or Failure; Empty is a
 * state the patrol and inspection waits of the sbp view model also handle.
 */
enum class ResourceState {
    Loading, Failure, Success, Empty
}
