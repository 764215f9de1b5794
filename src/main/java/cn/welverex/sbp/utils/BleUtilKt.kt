package cn.welverex.sbp.utils
