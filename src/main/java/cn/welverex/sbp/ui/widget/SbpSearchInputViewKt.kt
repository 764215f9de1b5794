package cn.welverex.sbp.ui.widget
