// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), an unserved native video tool: the callbacks of one ffmpeg run.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
