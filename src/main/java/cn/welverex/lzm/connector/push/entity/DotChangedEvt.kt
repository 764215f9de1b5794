package cn.welverex.lzm.connector.push.entity

/**
 * 红点
 */
class DotChangedEvt
