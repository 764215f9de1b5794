package cn.welverex.lzm.scaffold.ui.dialog
