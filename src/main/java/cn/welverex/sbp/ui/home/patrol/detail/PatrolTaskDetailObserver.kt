/*
 * Caches a successfully loaded patrol task detail in the local database. It is stored as Gson JSON
 * under the task id string, the same way the route observer stores routes for this page bean.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.bean.home.patrol.PatrolTaskInfoBean
import cn.welverex.sbp.data.PatrolDetailEntity
import cn.welverex.sbp.data.SbpDb

import com.google.gson.Gson

class PatrolTaskDetailObserver(private val entity: PatrolPageBean) :
    Observer<Resource<PatrolTaskInfoBean>> {

    override fun onChanged(resource: Resource<PatrolTaskInfoBean>) {
        when (resource.state) {
            ResourceState.Success -> {
                // A success without data writes nothing, and every other state is ignored.
                resource.data?.apply {
                    val detailDao = SbpDb.get().patrolDetailDao()
                    detailDao.insert(
                        PatrolDetailEntity(
                            entity.taskId.toString(),
                            Gson().toJson(this)
                        )
                    )
                }
            }
            else -> {
            }
        }
    }
}
