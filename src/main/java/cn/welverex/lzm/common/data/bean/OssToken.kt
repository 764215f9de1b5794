/*
 * Holds temporary storage credentials plus bucket, region and endpoint as one mutable data value.
 */
package cn.welverex.lzm.common.data.bean

data class OssToken(
    var accessKeyId: String,
    var accessKeySecret: String,
    var securityToken: String,
    var expiration: String,
    var bucket: String,
    var region: String,
    var endPoint: String
)
