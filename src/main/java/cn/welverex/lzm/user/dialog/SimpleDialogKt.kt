package cn.welverex.lzm.user.dialog
