/*
 * Describes a module's build identity and version; with no arguments it describes a debug build
 * with empty identifiers.
 */
package cn.welverex.lzm.common.data.bean

data class ModuleInfo constructor(
    var applicationId: String = "",
    var verName: String = "",
    var buildHash: String = "",
    var moduleName: String = "",
    var debug: Boolean = true,
    var buildType: String = "debug"
)
