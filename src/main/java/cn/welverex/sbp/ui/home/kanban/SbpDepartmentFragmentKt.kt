package cn.welverex.sbp.ui.home.kanban
