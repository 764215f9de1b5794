package cn.welverex.lzm.common.util
