/*
 * Describes a saved form record and its template. Being Serializable, it can be put in an Intent
 * or Bundle.
 */
package com.welverex.lzm.ts.bean

import java.io.Serializable

data class FormRecordEntity(
        val recordId: Int,
        val templateId: Int,
        val templateKey: Int,
        val categoryName: String,
        val templateName: String,
        val recordContent: String,
        val createdAt: Long) : Serializable
