package cn.welverex.sbp.ui.home

import android.content.Context

import androidx.recyclerview.widget.DividerItemDecoration

/**
 * 通讯录列表分割线
 */
class ContactItemDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)

/**
 * 单选通讯录列表用同一分割线
 */
typealias ContactItemDecorationRadio = ContactItemDecoration
