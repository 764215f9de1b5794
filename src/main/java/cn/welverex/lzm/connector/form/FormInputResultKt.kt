package cn.welverex.lzm.connector.form
