package cn.welverex.sbp.ui.home.order
