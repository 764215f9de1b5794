/*
 * Draws a string as a w×h QR code bitmap, with an optional logo in the middle. The logo is scaled
 * to fit within one fifth of each side, keeping its aspect ratio, and centred. Each pixel inside
 * the logo's box comes from the logo, and every other pixel is black or white from the encoded
 * matrix. Returns null for an empty string or when encoding throws.
 */
package cn.welverex.lzm.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 二维码生成工具
 */

public class CodeCreator {

    /**
     * 创建二维码图片
     * @param str 二维码内容
     * @param w 二维码图片宽度
     * @param h 二维码图片高度
     * @param logo 中心logo图
     * @return 二维码图片
     */
    public static Bitmap createQRCode(String str, int w, int h, Bitmap logo) {
        if (TextUtils.isEmpty(str))
            return null;
        //配置参数
        Bitmap logoBitmap = null;
        // codeW and codeH mark the top-left corner of the logo box. With no logo the box is
        // zero-sized, so these half-size defaults never match a pixel.
        int codeW = w / 2;
        int codeH = h / 2;

        //缩放二维码中心图(等比缩放)
        if (logo != null) {
            Matrix m = new Matrix();
            float sx = (float) 1.0 * w / 5 / logo.getWidth();
            float sy = (float) 1.0 * h / 5 / logo.getHeight();
            // Worked example: w=h=500 and a 200×100 logo give sx=100/200=0.5 and sy=100/100=1.0.
            // The smaller scale, 0.5, yields a 100×50 logo.
            float scale = Math.min(sx, sy);
            m.postScale(scale, scale);
            logoBitmap = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, true);
        }

        //绘制位置
        int logoW = 0;
        int logoH = 0;
        if (logoBitmap != null) {
            logoW = logoBitmap.getWidth();
            logoH = logoBitmap.getHeight();
            // Continuing the example: codeW=(500-100)/2=200 and codeH=(500-50)/2=225, so the logo
            // covers x 200–299 and y 225–274.
            codeW = (w - logoW) / 2;
            codeH = (h - logoH) / 2;
        }

        //参数
        int WHITE = 0xFFFFFFFF;
        int BLACK = 0xFF000000;

        // 配置参数
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // The lowest error-correction level is used, and a margin of 0 means the writer adds no
        // quiet zone, so the modules fill the full w×h area.
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hst.put(EncodeHintType.MARGIN, "0");


        //生成二维码
        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, w, h, hst);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int[] pixels = null;

        //添加logo
        if (matrix != null) {
            pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (x >= codeW && x < codeW + logoW && y >= codeH && y < codeH + logoH) {
                        int color = logoBitmap.getPixel(x - codeW, y - codeH);
                        // Only a pixel value of exactly 0, which is fully transparent black, lets
                        // the QR module show through. Any other colour, including other
                        // transparent ones, is copied as it is.
                        if (color == 0) {
                            if (!matrix.get(x, y))
                                color = WHITE;
                            else color = BLACK;
                        }
                        // Pixels are stored row by row, so index y*w+x matches the stride w that
                        // setPixels uses below.
                        pixels[y * w + x] = color;
                    } else {
                        if (matrix.get(x, y))
                            pixels[y * w + x] = BLACK;
                        else pixels[y * w + x] = WHITE;
                    }
                }
            }
        }

        // If encoding failed, pixels stays null and null is returned instead of an image.
        if (pixels == null)
            return null;
        // ARGB_8888 keeps the alpha channel of logo pixels copied in above.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
