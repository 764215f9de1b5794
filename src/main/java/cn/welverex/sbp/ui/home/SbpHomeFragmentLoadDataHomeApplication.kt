/*
 * Gson TypeToken capturing ArrayList<HomeApplication> for generic JSON deserialisation.
 */
package cn.welverex.sbp.ui.home

import cn.welverex.sbp.bean.home.HomeApplication
import com.google.gson.reflect.TypeToken

private class SbpHomeFragmentLoadDataHomeApplication: TypeToken<ArrayList<HomeApplication>>()
