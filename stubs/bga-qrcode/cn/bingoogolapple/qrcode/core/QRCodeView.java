/*
 * Stand-in for BGAQRCode-Android 1.3.x (cn.bingoogolapple.qrcode), which no registry serves. The
 * scanning view: it keeps the delegate and the camera, spot and flashlight states the screen sets.
 * No camera stands behind it: decodeQRCode reads a given picture with the served zxing instead,
 * and hands the text it finds to the delegate, as a camera frame with a code would.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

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

    /**
     * Only sets the flag: no camera opens, so the delegate's onScanQRCodeOpenCameraError and
     * onCameraAmbientBrightnessChanged are never called by this view.
     */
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

    /** Reads the code in the picture at that path, as decodeQRCode(Bitmap). */
    public void decodeQRCode(String picturePath) {
        decodeQRCode(BitmapFactory.decodeFile(picturePath));
    }

    /** Reads the code in the picture; a found text goes to the delegate's onScanQRCodeSuccess. */
    public void decodeQRCode(Bitmap bitmap) {
        if (bitmap == null || mDelegate == null) return;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            mDelegate.onScanQRCodeSuccess(text);
        } catch (NotFoundException e) {
            // no code in the picture: nothing is reported, as with a camera frame without one
        }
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
