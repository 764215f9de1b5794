/*
 * Uploads local images to Alibaba OSS and stamps each one with a capture-time watermark.
 * uploadAndWaterMark uploads the paths through uploadImgAwait, reads the service time, then calls
 * waterMark for each remote URL. waterMark splits the URL with parseOssPath and gets a client from
 * getOssClient, which uses a server-issued STS token. It then asks OSS to write a processed copy
 * of the image. Callback-based OSS calls become suspending Boolean results through
 * suspendCoroutine.
 */
package cn.welverex.sbp.utils

import android.content.Context
import android.util.Base64

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.OssToken
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.toPhotoList
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.uploadImgAwait
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.serviceTimeAwait

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ImagePersistRequest
import com.alibaba.sdk.android.oss.model.ImagePersistResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @return Triple(源OSS域名/Bucket名称, EndPoint,Key)
 */
fun String.parseOssPath(): Triple<String, String, String> {
    val index = this.indexOfFirst {
        "." == it.toString()
    }
    val bucket = this.substring(0, index).replace("http://", "").replace("https://", "")
    val endPoint = this.substring(0, this.indexOf(bucket))
    val ossPath = this.replace(endPoint, "").replace("$bucket.", "")
    val index2 = ossPath.indexOfFirst {
        "/" == it.toString()
    }
    val end = ossPath.substring(0, index2)
    val finalEndpoint = endPoint + end
    val key = ossPath.substringAfter("$end/", "")
    return Triple(bucket, finalEndpoint, key)
}

/**
 * 用服务端下发的STS凭证创建OSSClient，获取失败返回null
 */
fun getOssClient(context: Context, endPoint: String): OSSClient? {
    // The token request runs synchronously on the calling thread, so callers must stay off the
    // main thread. A failed response or a body without data yields null.
    val response = OssUploader.getToken().execute()
    val resp: NetResp<OssToken>? = response.body()
    val data = resp?.data
    return if (response.isSuccessful && data != null) {
        val provider = OSSStsTokenCredentialProvider(
            data.accessKeyId,
            data.accessKeySecret,
            data.securityToken
        )
        val conf = ClientConfiguration().apply {
            connectionTimeout = 15 * 1000 // 连接超时时间
            socketTimeout = 15 * 1000 // 读取超时时间
            maxConcurrentRequest = 5 // 最大并发请求数
            maxErrorRetry = 2 // 最大错误重试次数

        }
        if (AppUtils.isDebug()) {
            OSSLog.enableLog()
        }
        // 初始化OSSClient
        OSSClient(context, endPoint, provider)
    } else {
        null
    }
}

/**
 * 上传一副图片到阿里云
 * @param bucket OSS bucket
 * @param endPoint OSS endPoint
 * @param fileKey OSS key
 * @param filePath 上传文件地址
 */
suspend fun uploadFile2Oss(
    context: Context, bucket: String,
    endPoint: String, fileKey: String, filePath: String
) = suspendCoroutine<Boolean> { cont ->
    val client = getOssClient(context, endPoint)
    // A missing client resumes at once with false, so a token failure looks the same as an upload
    // failure to the caller.
    if (client == null) {
        cont.resume(false)
    } else {
        val putObjectRequest = PutObjectRequest(bucket, fileKey, filePath)
        client.asyncPutObject(putObjectRequest, object :
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) {
                cont.resume(true)
            }

            override fun onFailure(
                request: PutObjectRequest, clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // The exceptions are only printed, and the caller sees just false.
                serviceException?.printStackTrace()
                clientException?.printStackTrace()
                cont.resume(false)
            }
        })
    }
}

/**
 * 上传反馈图片并给图片加入水印
 * @return Pair(是否成功,远程图片拼接成的字符串)
 */
suspend fun List<FeedBackImg>.uploadAndWaterMark1(
    context: Context,
    sbpVm: SbpVm, owner: LifecycleOwner
) = withContext(Dispatchers.Default) {
    // Only each image's local path is passed on.
    val p = this@uploadAndWaterMark1.map { it.imgPath }
    uploadAndWaterMark(p, context, sbpVm, owner)
}

/**
 * 上传图片并给图片加入水印
 * @receiver 本地图片
 * @return Pair(是否成功,远程图片拼接成的字符串)
 */
suspend fun uploadAndWaterMark(
    list: List<String>, context: Context, sbpVm: SbpVm,
    owner: LifecycleOwner
) = withContext(Dispatchers.Default) {
    // An empty list counts as success with an empty URL string.
    if (list.isEmpty()) {
        return@withContext Pair(true, "")
    }
    val res = list.uploadImgAwait(context, "business/sbp")
    val result = res.first
    val remoteImageUrl = res.second
    if (!result) {
        return@withContext Pair(false, "")
    }
    // 给图片加水印
    val serviceTime = withContext(Dispatchers.Main.immediate) {
        sbpVm.serviceTimeAwait(owner)
    }
    var added = true
    val clientMap = mutableMapOf<String, OSSClient>()
    // Images are processed in order, and the first failure stops the loop. False is returned with
    // the uploaded URLs, so later images stay unmarked.
    for (img in remoteImageUrl.toPhotoList()) {
        added = img.waterMark(context, serviceTime, clientMap)
        if (!added) {
            return@withContext Pair(false, remoteImageUrl)
        }
    }
    Pair(added, remoteImageUrl)
}

/**
 * 给OSS上的图片加拍摄时间水印
 */
suspend fun String.waterMark(
    context: Context,
    serviceTime: Long, clientMap: Map<String, OSSClient> =
        emptyMap<String, OSSClient>().toMutableMap()
) = suspendCoroutine<Boolean> { cont ->
    val parse = this.parseOssPath()
    val bucketName = parse.first
    val endPoint = parse.second
    val key = parse.third
    // A client stored in clientMap for this endpoint is reused. Otherwise a new client is built
    // with a fresh token request.
    val client = clientMap[endPoint] ?: getOssClient(context, endPoint)
    if (client == null) {
        cont.resume(false)
    } else {
        // The key must contain "?lzmWH=". Everything from that marker on is dropped, so
        // "dir/a.jpg?lzmWH=1" becomes "dir/a.jpg".
        val fileKey = key.substring(0, key.indexOf("?lzmWH="))
        var photoText = TimeUtil.formatDataAccurateMinuteSecond(serviceTime)
        photoText = if (photoText == null) "" else "拍摄于$photoText"
        // The text is sent as URL-safe Base64 without padding. trim drops the line break that
        // encodeToString appends when NO_WRAP is not set. The loop then strips trailing '=', so
        // "YWI=" becomes "YWI".
        var watermarkText = Base64.encodeToString(photoText.toByteArray(), Base64.URL_SAFE)
        watermarkText = watermarkText.trim().replace("+", "-").replace("/", "_")
        while (watermarkText.endsWith('=')) {
            watermarkText = watermarkText.substring(0, watermarkText.length - 1)
        }
        // Two chained watermark steps: an image mark at the bottom-left and white size-20 text at
        // the top-left, each offset 10 from the edges.
        val style = "image/watermark,image_c2JwL2x6bV93Z19kbF9sb2dvLnBuZw==,t_100,g_sw," +
                "x_10,y_10/watermark,type_ZmFuZ3poZW5naGVpdGk=,size_20,text_$watermarkText,color_FFFFFF,t_100,g_nw,x_10,y_10"
        // Source and target are the same bucket and key, so the processed image replaces the
        // original object.
        val request = ImagePersistRequest(bucketName, fileKey, bucketName, fileKey, style)
        // Resuming a continuation twice throws, and this catch absorbs the second resume when both
        // failure paths report.
        val resumeResult = { result: Boolean ->
            try {
                cont.resume(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val task = client.asyncImagePersist(
            request,
            object : OSSCompletedCallback<ImagePersistRequest, ImagePersistResult> {
                override fun onSuccess(
                    request: ImagePersistRequest?,
                    result: ImagePersistResult?
                ) {
                    resumeResult(true)
                }

                override fun onFailure(
                    request: ImagePersistRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    resumeResult(false)
                }

            })
        // Reading task.result waits for the request to finish. If it throws, false is reported.
        try {
            task.result
        } catch (e: Exception) {
            e.printStackTrace()
            resumeResult(false)
        }
    }
}
