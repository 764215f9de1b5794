/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
 * serves: the handle of a request running in the background. getResult waits for it and
 * returns its result or throws its failure.
 */
package com.alibaba.sdk.android.oss.internal;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class OSSAsyncTask<T> {

    private final Future<T> future;

    public OSSAsyncTask(Future<T> future) {
        this.future = future;
    }

    public boolean isCompleted() {
        return future.isDone();
    }

    public void cancel() {
        future.cancel(true);
    }

    public void waitUntilFinished() {
        try {
            future.get();
        } catch (Exception ignored) {
        }
    }

    public T getResult() throws ClientException, ServiceException {
        try {
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ServiceException) {
                throw (ServiceException) cause;
            }
            if (cause instanceof ClientException) {
                throw (ClientException) cause;
            }
            throw new ClientException(String.valueOf(cause), cause);
        } catch (InterruptedException | CancellationException e) {
            throw new ClientException("task interrupted", e);
        }
    }
}
