/*
 * ViewModel that reads and changes a visit record's status by handing the record id and status
 * directly to a lazily created VisitorRepository.
 */
package com.welverex.lzm.ts.ui.vm

import androidx.lifecycle.ViewModel
import com.welverex.lzm.ts.repo.VisitorRepository

class VisitorVm : ViewModel() {

    private val repo by lazy { VisitorRepository() }

    fun getVisitStatus(recordId: Int) = repo.getVisitStatus(recordId)

    fun changeVisitStatus(recordId: Int, status: Int) = repo.changeVisitStatus(recordId, status)
}
