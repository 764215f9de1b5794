/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
 * serves: the client the app uploads files with. asyncPutObject sends the file's bytes with a plain
 * HTTP PUT to <endpoint>/<bucket>/<objectKey> (the app's backend stand-in stores them) on a
 * background thread, reports progress to the request's progress callback, then calls onSuccess,
 * or onFailure with a ClientException (file or network error) or a ServiceException (an HTTP
 * error status). Requests are not signed. asyncImagePersist checks with a GET that the source
 * object is stored and then reports success; the stand-in applies no image style.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ImagePersistRequest;
import com.alibaba.sdk.android.oss.model.ImagePersistResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSClient {

    /**
     * Unbounded and shared by every client, so maxConcurrentRequest limits nothing here, unlike
     * the OSS SDK, whose request pool is sized by it.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "oss-stand-in-upload");
        t.setDaemon(true);
        return t;
    });

    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentialProvider;
    private final ClientConfiguration configuration = new ClientConfiguration();

    public OSSClient(Context context, String endpoint,
            OSSStsTokenCredentialProvider credentialProvider) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
    }

    /** Uploads the request's file in the background and reports to the callback when done. */
    public void asyncPutObject(PutObjectRequest request,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // Returns nothing, unlike the OSS SDK's asyncPutObject, which returns an OSSAsyncTask to
        // cancel or wait on. Callers learn the outcome only through the callback.
        EXECUTOR.execute(() -> {
            PutObjectResult result = null;
            ClientException clientException = null;
            ServiceException serviceException = null;
            try {
                result = put(request);
            } catch (ServiceException e) {
                serviceException = e;
            } catch (ClientException e) {
                clientException = e;
            } catch (RuntimeException e) {
                clientException = new ClientException(String.valueOf(e.getMessage()), e);
            }
            if (completedCallback == null) {
                return;
            }
            if (result != null) {
                completedCallback.onSuccess(request, result);
            } else {
                completedCallback.onFailure(request, clientException, serviceException);
            }
        });
    }

    /** Processes the source image into the target object in the background. */
    public OSSAsyncTask<ImagePersistResult> asyncImagePersist(ImagePersistRequest request,
            OSSCompletedCallback<ImagePersistRequest, ImagePersistResult> completedCallback) {
        return new OSSAsyncTask<>(EXECUTOR.submit(() -> {
            try {
                ImagePersistResult result = persist(request);
                if (completedCallback != null) {
                    completedCallback.onSuccess(request, result);
                }
                return result;
            } catch (ServiceException e) {
                if (completedCallback != null) {
                    completedCallback.onFailure(request, null, e);
                }
                throw e;
            } catch (ClientException e) {
                if (completedCallback != null) {
                    completedCallback.onFailure(request, e, null);
                }
                throw e;
            }
        }));
    }

    private ImagePersistResult persist(ImagePersistRequest request)
            throws ClientException, ServiceException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(objectUrl(request.getFromBucket(), request.getFromObjectKey()));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(configuration.getConnectionTimeout());
            connection.setReadTimeout(configuration.getSocketTimeout());
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ServiceException("image persist answered HTTP " + status + ": "
                        + readQuietly(connection.getErrorStream()));
            }
            readQuietly(connection.getInputStream());
            return new ImagePersistResult();
        } catch (IOException e) {
            throw new ClientException("image persist failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private PutObjectResult put(PutObjectRequest request) throws ClientException, ServiceException {
        String path = request.getUploadFilePath();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            throw new ClientException("file to upload not found: " + path);
        }
        URL url;
        try {
            url = new URL(objectUrl(request.getBucketName(), request.getObjectKey()));
        } catch (IOException e) {
            throw new ClientException("bad endpoint: " + endpoint, e);
        }
        long total = file.length();
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(configuration.getConnectionTimeout());
            connection.setReadTimeout(configuration.getSocketTimeout());
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type",
                    type != null ? type : "application/octet-stream");
            connection.setFixedLengthStreamingMode(total);
            long sent = 0;
            try (InputStream in = new FileInputStream(file);
                    OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (progress != null) {
                        progress.onProgress(request, sent, total);
                    }
                }
            }
            if (total == 0 && progress != null) {
                progress.onProgress(request, 0, 0);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ServiceException("upload answered HTTP " + status + ": "
                        + readQuietly(connection.getErrorStream()));
            }
            readQuietly(connection.getInputStream());
            // No ETag or request id is read from the response into this result, although the OSS
            // SDK fills both from the response headers.
            return new PutObjectResult();
        } catch (IOException e) {
            throw new ClientException("upload failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** <endpoint>/<bucket>/<key>, with http:// when the endpoint names no scheme. */
    private String objectUrl(String bucket, String key) throws UnsupportedEncodingException {
        String base = endpoint == null ? "" : endpoint.trim();
        if (!base.startsWith("http://") && !base.startsWith("https://")) {
            base = "http://" + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        StringBuilder url = new StringBuilder(base).append('/').append(encode(bucket));
        String k = key == null ? "" : key;
        while (k.startsWith("/")) {
            k = k.substring(1);
        }
        for (String segment : k.split("/", -1)) {
            url.append('/').append(encode(segment));
        }
        return url.toString();
    }

    private static String encode(String segment) throws UnsupportedEncodingException {
        return URLEncoder.encode(segment == null ? "" : segment, "UTF-8").replace("+", "%20");
    }

    private static String readQuietly(InputStream in) {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1 && bytes.size() < 64 * 1024) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
