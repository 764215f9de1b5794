/*
 * Loads a scan entry for an md5Key through a repository and returns its observable result.
 */
package cn.welverex.lzm.common.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.repo.ScanRepo
import cn.welverex.lzm.common.data.scan.ScanEntity

class ScanVm : ViewModel() {

    /**
     * The repository is only created on the first loadScan call.
     */
    private val scanRepo: ScanRepo by lazy { ScanRepo() }

    fun loadScan(md5Key: String): LiveData<Resource<ScanEntity>> {
        return scanRepo.loadScan(md5Key)
    }

}
