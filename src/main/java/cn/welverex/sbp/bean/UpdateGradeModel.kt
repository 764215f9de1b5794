package cn.welverex.sbp.bean

import cn.welverex.lzm.user.data.bean.Update

/** The app-upgrade answer: the same bean as the user module's. */
typealias UpdateGradeModel = Update
