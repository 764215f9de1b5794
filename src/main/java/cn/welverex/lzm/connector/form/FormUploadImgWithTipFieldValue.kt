/*
 * Form field value that pairs a nullable list of uploader strings with a nullable list of
 * FormAction entries.
 */
package cn.welverex.lzm.connector.form

data class
FormUploadImgWithTipFieldValue(
    val uploader: MutableList<String>?, val action: MutableList<FormAction>?
)
