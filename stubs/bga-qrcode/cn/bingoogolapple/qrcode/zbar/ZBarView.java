/*
 * Stand-in for BGAQRCode-Android 1.3.x's ZBar flavour (cn.bingoogolapple.qrcode.zbar), which no
 * registry serves: the scanning view the scan screen's layout names.
 */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {
    public ZBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ZBarView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
