/*
 * Decides visibility: a null item shows, and a non-null one shows only when isShow equals 1.
 */
@file:JvmName("SbpHomeTaskBeanKt")

package cn.welverex.sbp.bean.home

fun SbpHomeTaskItemBean?.show():Boolean{
    return this==null||this.isShow==1
}
