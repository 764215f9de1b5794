/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
 * serves: a request to process an image object with an OSS image style (action) and save the
 * result under a target bucket and key.
 */
package com.alibaba.sdk.android.oss.model;

public class ImagePersistRequest {

    private final String fromBucket;
    private final String fromObjectKey;
    private final String toBucketName;
    private final String toObjectKey;
    private final String action;

    public ImagePersistRequest(String fromBucket, String fromObjectKey, String toBucketName,
            String toObjectKey, String action) {
        this.fromBucket = fromBucket;
        this.fromObjectKey = fromObjectKey;
        this.toBucketName = toBucketName;
        this.toObjectKey = toObjectKey;
        this.action = action;
    }

    public String getFromBucket() {
        return fromBucket;
    }

    public String getFromObjectKey() {
        return fromObjectKey;
    }

    public String getToBucketName() {
        return toBucketName;
    }

    public String getToObjectKey() {
        return toObjectKey;
    }

    public String getAction() {
        return action;
    }
}
