/*
 * Draws text as a QR code bitmap with ZXing: it encodes the text into a bit matrix, maps each
 * module to a black or white pixel, and builds an ARGB_8888 bitmap from them.
 */
package com.xc.hdscreen.novicamkit.utils.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 生成二维码图片
 */
public class QRUtils {

    /**
     * 把文字编成size×size像素的黑白二维码
     */
    public static Bitmap encodeAsBitmap(String content, int size) throws WriterException {
        // Throws WriterException when the content cannot be encoded.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        // The width and height come from the matrix because ZXing makes it larger when size is too
        // small for the code.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: with width 200, point (3, 2) goes to index 403.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
