/*
 * Retrofit interface for the form endpoints. Each method returns an unexecuted Call wrapping
 * NetResp, and the submit method posts to the same path as FormApi.FORM_RECORD.
 */
package cn.welverex.lzm.connector.form

import cn.welverex.lzm.common.data.NetResp
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface FormService {

    /**
     * 根据表单模板key 和 提交信息  获取用户录入信息
     */
    @POST(FormApi.FORM_DATA_SUBMIT)
    fun loadFormSubmit(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 通过模板key 获取 模板详情
     */
    @GET(FormApi.FORM_TEMPLATE)
    fun loadFormTemplate(@Path("templateKey") templateKey: Int): Call<NetResp<FormTemplateDetailEntity>>
}
