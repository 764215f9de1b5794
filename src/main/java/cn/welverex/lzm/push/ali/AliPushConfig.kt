/*
 * Holds a single constant, the schema version that the push store's Room database is declared
 * with.
 */
package cn.welverex.lzm.push.ali

/**
 * The push store's settings: the version of its Room database (ali_push.db).
 */
object AliPushConfig {
    const val DB_VERSION_CODE = 1
}
