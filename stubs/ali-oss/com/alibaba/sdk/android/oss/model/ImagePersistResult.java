/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
 * serves: the answer to a successful image persist (the app reads nothing from it).
 */
package com.alibaba.sdk.android.oss.model;

public class ImagePersistResult {
}
