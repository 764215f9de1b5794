package cn.welverex.sbp.ui.home

/**
 * 功能：对fragment的实现分割
 */
