/*
 * Caches a successfully loaded patrol route list in the local database. The list is serialized to
 * JSON with Gson and stored under the task id as a string. Loading and error states leave the
 * cache untouched.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.bean.home.patrol.SbpPatrolTaskRouterList
import cn.welverex.sbp.data.PatrolRouterEntity
import cn.welverex.sbp.data.SbpDb

import com.google.gson.Gson

class PatrolRouterObserver(private val entity: PatrolPageBean) :
    Observer<Resource<SbpPatrolTaskRouterList>> {

    override fun onChanged(resource: Resource<SbpPatrolTaskRouterList>) {
        when (resource.state) {
            ResourceState.Success -> {
                // A success that carries no data writes nothing.
                resource.data?.apply {
                    val patrolRouterDao = SbpDb.get().patrolRouterDao()
                    // Each success inserts a new entity for the same task id, so repeated loads
                    // all go to one key.
                    patrolRouterDao.insert(
                        PatrolRouterEntity(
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
