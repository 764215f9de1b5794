/*
 * ViewModel that forwards form submission and template loading to a FormRepository and returns
 * each result as LiveData of Resource.
 */
package cn.welverex.lzm.connector.form

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource

class FormVm : ViewModel() {
    /**
     * Built on first use, so no repository exists until one of the two loaders runs.
     */
    private val repo: FormRepository by lazy { FormRepository() }

    fun loadFormSubmit(
        entity: FormSubmitEntity
    ): LiveData<Resource<Map<String, Any>>> {
        return repo.loadFormSubmit(entity)
    }

    fun loadFormTemplate(templateKey: Int): LiveData<Resource<FormTemplateDetailEntity>> {
        return repo.loadFormTemplate(templateKey)
    }
}
