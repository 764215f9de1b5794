/*
 * Carries one form field's code, id, name and nullable value for submission.
 */
package com.welverex.lzm.ts.bean

data class FiledSubmitEntity(
        /**
         * 提交字段
         */
        val fieldElementCode: Int,
        val fieldElementId: Int,
        val fieldName: String,
        val valueId: Int,
        val value: String?
)
