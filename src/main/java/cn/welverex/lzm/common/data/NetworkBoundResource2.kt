/*
 * Fixes RequestType to Int, a type NetworkBoundResource never uses itself.
 */
package cn.welverex.lzm.common.data

abstract class NetworkBoundResource2<ResultType> : NetworkBoundResource<ResultType, Int>() {

}
