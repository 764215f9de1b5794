package cn.welverex.sbp.dialog
