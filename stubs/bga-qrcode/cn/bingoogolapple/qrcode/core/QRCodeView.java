/*
 * Stand-in for BGAQRCode-Android 1.3.x (cn.bingoogolapple.qrcode), which no registry serves. The
 * scanning view: it keeps the delegate and the camera, spot and flashlight states the screen sets.
 * No camera stands behind it, so it reads no code; the delegate is called by whoever drives it.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    protected Delegate mDelegate;
    protected boolean mCameraOpen;
    protected boolean mSpotting;
    protected boolean mFlashlightOn;

    public QRCodeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public QRCodeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        mCameraOpen = true;
    }

    public void stopCamera() {
        mSpotting = false;
        closeFlashlight();
        mCameraOpen = false;
    }

    public void startSpotAndShowRect() {
        if (!mCameraOpen) startCamera();
        mSpotting = true;
    }

    public void openFlashlight() {
        if (mCameraOpen) mFlashlightOn = true;
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
