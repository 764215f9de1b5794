/*
 * Route paths for the face pre-record and record steps, under /face/.
 */
package cn.welverex.lzm.common.route

object FacePath {
    /**
     * 人脸预录入
     */
    const val FACE_PRE_RECORD = "/face/prerecord"

    /**
     * 人脸录入
     */
    const val FACE_RECORD = "/face/record"
}
