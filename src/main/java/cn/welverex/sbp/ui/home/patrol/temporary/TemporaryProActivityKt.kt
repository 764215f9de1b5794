package cn.welverex.sbp.ui.home.patrol.temporary
