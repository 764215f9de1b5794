/*
 * Extension that calls checkNumber on every field of a template; a null field list does nothing.
 */
package cn.welverex.lzm.connector.form

import com.google.gson.Gson

private val gson: Gson by lazy {
    Gson()
}

/**
 * 把数字类型的值 格式化后 编码实体
 */
fun FormTemplateDetailEntity.checkNum() {
    this.fields?.let {
        var templateEntity: FormTemplateEntity
        for (entity in it) {
            templateEntity = entity
            templateEntity.checkNumber()
        }
    }
}
