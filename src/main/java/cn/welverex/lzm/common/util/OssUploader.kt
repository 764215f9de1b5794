/*
 * Uploads a list of local files to Alibaba Cloud OSS one after another and reports progress and
 * result URLs through a nine-argument listener. The public upload first adds up the sizes of the
 * files that exist. It then requests an STS token asynchronously, and with that token it builds an
 * OSSClient and starts the private upload at index 0. The private upload sends one file, and its
 * success callback appends that file's URL and calls upload again with the next index. So files go
 * strictly in list order, and the shared resUrls list grows in the same order. A token failure or
 * a put failure calls the listener with fail=true and ends the chain.
 */
package cn.welverex.lzm.common.util

import android.content.Context

import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.OssToken
import cn.welverex.lzm.common.data.service.CommonService
import cn.welverex.lzm.common.net.RetrofitManager

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.orhanobut.logger.Logger

import java.io.File
import java.text.SimpleDateFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 阿里oss上传文件
 *
 */

object OssUploader {

    /**
     * Created once, when the object is first accessed.
     */
    val service: CommonService = RetrofitManager.create(CommonService::class.java)

    /**
     * The token call comes from the StartUpConfig.impl hook, not from service. It is returned
     * unexecuted so that upload can enqueue it.
     */
    fun getToken(): Call<NetResp<OssToken>> {
        return StartUpConfig.impl.getOssToken()
    }

    fun upload(
        context: Context,
        fileInfos: List<FileInfo>,
        uploadListener: ((
            fail: Boolean,
            finished: Boolean,
            percent: Int,
            totalSize: Long,
            uploadedTotalSize: Long,
            currentSize: Long,
            currentTotalSize: Long,
            currentIndex: Int,
            resUrls: List<String>
        ) -> Unit)?
    ) {
        // An empty list is reported as a failure at once, with every count zero, and no token is
        // requested.
        if (fileInfos.isEmpty()) {
            uploadListener?.invoke(true, false, 0, 0, 0, 0, 0, 0, arrayListOf())
            return
        }
        val resUrls = arrayListOf<String>()
        // Files missing at this moment add nothing to the total, so percentages are measured
        // against the files present when the upload starts.
        var totalSize = 0L
        fileInfos.forEach{
            val file = File(it.path)
            if (file.exists()) {
                totalSize += file.length()
            }
        }
        // The request runs asynchronously, and totalSize and resUrls are captured by the callback.
        getToken().enqueue(object : Callback<NetResp<OssToken>> {
            override fun onFailure(call: Call<NetResp<OssToken>>, t: Throwable) {
                uploadListener?.invoke(true, false, 0, totalSize, 0, 0, 0, 0, resUrls)
            }

            override fun onResponse(call: Call<NetResp<OssToken>>, response: Response<NetResp<OssToken>>) {
                // A missing body or missing data is reported the same way as a network failure.
                val data = response.body()?.data
                if (data != null) {
                    val credentialProvider=OSSStsTokenCredentialProvider(
                        data.accessKeyId, data.accessKeySecret, data.securityToken)
                    val conf: ClientConfiguration = ClientConfiguration()
                    conf.connectionTimeout = 15 * 1000 // 连接超时15秒
                    conf.socketTimeout = 15 * 1000 // 套接字超时15秒
                    conf.maxConcurrentRequest = 5 // 最大并发请求数5个
                    conf.maxErrorRetry = 2 // 失败后最大重试次数2次
                    // The token's endpoint is used both for the client and, later, to build the
                    // result URLs.
                    val ossClient = OSSClient(context, data.endPoint, credentialProvider)
                    upload(
                        totalSize, fileInfos, data, ossClient, uploadListener, 0, resUrls
                    )
                } else {
                    uploadListener?.invoke(true, false, 0, totalSize, 0, 0, 0, 0, resUrls)
                }
            }
        })
    }

    /**
     * Uploads originalList[currentIndex], then calls itself from the success callback with
     * currentIndex + 1. resUrls is the single list shared by the whole chain.
     */
    private fun upload(
        totalSize: Long,
        originalList: List<FileInfo>,
        ossToken: OssToken,
        ossClient: OSSClient,
        uploadListener: ((
            fail: Boolean,
            finished: Boolean,
            percent: Int,
            totalSize: Long,
            uploadedTotalSize: Long,
            currentSize: Long,
            currentTotalSize: Long,
            currentIndex: Int,
            resUrls: List<String>
        ) -> Unit)?,
        currentIndex: Int,
        resUrls: MutableList<String>
    ) {
        // This is reached only after the last successful put. It reports finished at 100%, uses
        // the last file's length as the current sizes, and sets currentIndex equal to the list
        // size.
        if (currentIndex >= originalList.size) {
            val file = File(originalList.last().path)
            uploadListener?.invoke(
                false,
                true,
                100,
                totalSize,
                totalSize,
                file.length(),
                file.length(),
                currentIndex,
                resUrls
            )
        } else {
            Logger.d("上传文件，当前文件序号$currentIndex")
            // The progress callback updates these locals and onFailure reads them, so a failure
            // reports the last progress seen for this file.
            var uploadSize = 0L
            var currentSize = 0L
            var currentTotalSize = 0L
            var percentCurr = 0
            val info = originalList[currentIndex]
            // With autoKey, the key becomes prefix/yyyyMMdd/millis followed by resourcesType. It
            // is written back into the FileInfo, so the URL built in onSuccess uses the generated
            // key.
            if (info.autoKey) info.fileKey =
                fileKey(info.fileKey) + info.resourcesType

            // 创建上传请求
            val put = PutObjectRequest(ossToken.bucket, info.fileKey, info.path)
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize2, totalSize2 ->
                currentTotalSize = totalSize2
                currentSize = currentSize2
                uploadSize = calUploadedSize(originalList, currentIndex, currentSize2)
                // Example: files of 100 and 200 bytes give a totalSize of 300. While the second
                // file has sent 50 bytes, uploadSize is 100 + 50 = 150 and the percent is 50.
                percentCurr = ((uploadSize.toFloat() / totalSize) * 100).toInt()
                uploadListener?.invoke(
                    false,
                    false,
                    percentCurr,
                    totalSize,
                    uploadSize,
                    currentSize,
                    currentTotalSize,
                    currentIndex,
                    resUrls
                )
            }
            ossClient.asyncPutObject(
                put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        val httpIndex = ossToken.endPoint.indexOf("http://")
                        val httpsIndex = ossToken.endPoint.indexOf("https://")
                        var endPoint = ossToken.endPoint
                        var http = "http://"
                        if (httpIndex >= 0) {
                            endPoint = endPoint.replace("http://", "")
                        } else if (httpsIndex >= 0) {
                            endPoint = endPoint.replace("https://", "")
                            http = "https://"
                        }
                        // When the file's decode options report a width, a height and a mime type,
                        // the URL gets a lzmWH=w*h query. Otherwise the URL has no query.
                        val options = MediaUtil.getPictureOptions(info.path)
                        val widthAndHeight = if (options.outWidth != 0 && options.outHeight != 0 && options.outMimeType != null) {
                            "?lzmWH=" + options.outWidth + "*" + options.outHeight
                        } else ""
                        val url = "${http}${ossToken.bucket}.${endPoint}/${info.fileKey}${widthAndHeight}"
                        resUrls.add(url)
                        upload(
                            totalSize,
                            originalList,
                            ossToken,
                            ossClient,
                            uploadListener,
                            currentIndex + 1,
                            resUrls
                        )
                    }

                    override fun onFailure(
                        request: PutObjectRequest,
                        clientExcepion: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        clientExcepion?.printStackTrace()
                        serviceException?.printStackTrace()
                        // finished is true only when the failing file is the last one. Later files
                        // are never attempted after a failure.
                        uploadListener?.invoke(
                            true, currentIndex == originalList.size - 1,
                            percentCurr, totalSize, uploadSize, currentSize, currentTotalSize, currentIndex, resUrls
                        )
                    }
                })
        }
    }


    /**
     * The date folder and the suffix come from two separate currentTimeMillis reads. Two calls in
     * the same millisecond produce the same key.
     */
    private fun fileKey(fileKey: String): String {
        val format = SimpleDateFormat("yyyyMMdd")
        return "$fileKey/${format.format(System.currentTimeMillis())}/${System.currentTimeMillis()}"
    }

    private fun calUploadedSize(
        fileInfos: List<FileInfo>,
        currentIndex: Int,
        currentSize: Long
    ): Long {
        // The bytes done are the bytes sent of the current file plus the full lengths of all
        // earlier files that still exist.
        if (currentIndex == 0) {
            return currentSize
        } else {
            var uploadedSize = currentSize
            for (i in 0 until currentIndex) {
                val file = File(fileInfos[i].path)
                if (file.exists()) {
                    uploadedSize += file.length()
                }
            }
            return uploadedSize
        }
    }
}

typealias UploadListener = (
    fail: Boolean,
    finished: Boolean,
    percent: Int,
    totalSize: Long,
    uploadedTotalSize: Long,
    currentSize: Long,
    currentTotalSize: Long,
    currentIndex: Int,
    resUrls: List<String>
    ) -> Unit
