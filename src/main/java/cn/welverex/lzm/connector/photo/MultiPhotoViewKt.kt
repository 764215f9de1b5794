package cn.welverex.lzm.connector.photo
