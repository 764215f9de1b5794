// Stand-in for Ali cloud push's CommonCallback (com.alibaba.sdk.android.push), an unserved vendor SDK: the answer to a push call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
