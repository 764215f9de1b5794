package cn.welverex.sbp.adapter
