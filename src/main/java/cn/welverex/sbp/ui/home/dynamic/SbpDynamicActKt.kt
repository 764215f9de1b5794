package cn.welverex.sbp.ui.home.dynamic
