/*
 * Server environment kinds, stored by declaration position, so reordering them changes what stored
 * rows mean.
 */
package cn.welverex.lzm.common.data.entity

enum class AddressType {
    Other,
    Debug,
    Test,
    Preview,
    Production
}
