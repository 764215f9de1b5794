/*
 * Gson TypeToken capturing ArrayList<NoticePageBean> for generic JSON deserialisation.
 */
package cn.welverex.sbp.ui.home

import cn.welverex.sbp.bean.dynamic.NoticePageBean
import com.google.gson.reflect.TypeToken

private class SbpHomeFragmentLoadDataHomeNoticeList: TypeToken<ArrayList<NoticePageBean>>()
