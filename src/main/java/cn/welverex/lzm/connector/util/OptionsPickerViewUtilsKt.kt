package cn.welverex.lzm.connector.util
