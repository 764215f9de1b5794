package cn.welverex.sbp.utils

/**
 * Upload result handler: hands the uploaded image urls to [submit] only on success.
 */
class ListenerUploadTask(private val filed: Any?, private val submit: (String) -> Unit ) {
    /**
     * On failure submit is never called; uploadedImg defaults to "".
     */
    suspend operator fun invoke(success: Boolean, uploadedImg: String = "") {
        if (success) {
            submit(uploadedImg)
        }
    }
}
