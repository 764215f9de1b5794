/*
 * Deletes all locally stored sign-up records when an upload result arrives in the Success state;
 * other states are ignored.
 */
package cn.welverex.sbp.ui.home

import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.sbp.data.SbpDb

/**
 * 功能：巡更数据上传成功后清空本地签到记录
 */
object UploadDataObserver : Observer<Resource<Map<String, Boolean>>> {

    override fun onChanged(t: Resource<Map<String, Boolean>>) {
        when (t.state) {
            ResourceState.Success -> {
                SbpDb.get().signUpDao().deleteAll()
            }
        }
    }
}
