/*
 * Loads form data over the network and returns it as LiveData. Each method builds a FormService
 * call and runs it through RetrofitManager.exec inside a NetworkBoundResource2, and callers
 * observe the result from asLiveData. The submit lookup turns the entity into a request body with
 * BodyBuilder. The template lookup sends its key as a URL path segment.
 */
package cn.welverex.lzm.connector.form

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder

class FormRepository {

    /**
     * The service is created on first use, so constructing the repository does not create a
     * Retrofit service.
     */
    private val formService: FormService by lazy {
        RetrofitManager.create(FormService::class.java)
    }

    /**
     * 根据表单提交信息获取用户对应录入信息
     */
    fun loadFormSubmit(
        entity: FormSubmitEntity
    ): LiveData<Resource<Map<String, Any>>> {

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(
                    formService.loadFormSubmit(BodyBuilder.build(entity))
                )
            }
        }.asLiveData()
    }

    /**
     * 通过模板key 获取表单模板信息
     * @param templateKey 模板key
     */
    fun loadFormTemplate(templateKey: Int): LiveData<Resource<FormTemplateDetailEntity>> {
        return object : NetworkBoundResource2<FormTemplateDetailEntity>() {
            override fun loadFromNet(): LiveData<NetResp<FormTemplateDetailEntity>> {
                return RetrofitManager.exec(formService.loadFormTemplate(templateKey))
            }
        }.asLiveData()
    }

}
