package cn.welverex.lzm.common.dialog
