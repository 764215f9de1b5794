/*
 * Gson TypeToken capturing the SbpHomeTaskBean type for JSON deserialisation.
 */
package cn.welverex.sbp.ui.home

import cn.welverex.sbp.bean.home.SbpHomeTaskBean
import com.google.gson.reflect.TypeToken

private class SbpHomeFragmentLoadDataSbpHomeTaskBean: TypeToken<SbpHomeTaskBean>()
