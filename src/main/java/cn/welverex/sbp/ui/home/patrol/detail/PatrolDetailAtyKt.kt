package cn.welverex.sbp.ui.home.patrol.detail
