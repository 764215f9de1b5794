/*
 * Gson TypeToken capturing ArrayList<HomePageBean> for generic JSON deserialisation.
 */
package cn.welverex.sbp.ui.home

import cn.welverex.sbp.bean.home.HomePageBean
import com.google.gson.reflect.TypeToken

private class SbpHomeFragmentLoadDataHomePageList: TypeToken<ArrayList<HomePageBean>>()
