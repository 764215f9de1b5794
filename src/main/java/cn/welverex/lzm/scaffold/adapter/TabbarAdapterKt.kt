package cn.welverex.lzm.scaffold.adapter
