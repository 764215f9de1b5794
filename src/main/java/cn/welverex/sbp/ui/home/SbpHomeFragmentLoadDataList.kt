/*
 * Gson TypeToken capturing ArrayList<SbpProject> for generic JSON deserialisation.
 */
package cn.welverex.sbp.ui.home

import cn.welverex.sbp.bean.SbpProject
import com.google.gson.reflect.TypeToken

private class SbpHomeFragmentLoadDataList: TypeToken<ArrayList<SbpProject>>()
