package cn.welverex.lzm.common.widget
