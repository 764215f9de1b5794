/*
 * Counts a project as default only when isDefaultProject is exactly 1.
 */
@file:JvmName("SbpProjectKt")

package cn.welverex.sbp.bean

fun SbpProject.isDefault() = isDefaultProject == 1
