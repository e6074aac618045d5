/*
 * Turns a string into an opaque black-and-white QR bitmap of exactly the requested pixel size,
 * then optionally stamps a logo over its centre. createQRCode encodes with ZXing, copies the
 * BitMatrix into an ARGB pixel array row by row, and hands the finished bitmap to addLogo, which
 * draws into it in place.
 */
package com.mysafelock.zxing.scan.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code (ZXing) into a Bitmap. An optional logo is drawn at the centre at one fifth of
 * the code's width, so the code is written with high error correction.
 */
public class EncodingUtils {

    public Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logo) {
        // Blank content or a non-positive size gives null instead of a bitmap.
        if (content == null || content.isEmpty() || widthPix <= 0 || heightPix <= 0)
            return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // ZXing throws WriterException when it can't encode the content, and the method then
            // returns null.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[widthPix * heightPix];
        for (int y = 0; y < heightPix; y++) {
            for (int x = 0; x < widthPix; x++) {
                // Row-major index: pixel (x, y) lands at y * widthPix + x; set modules become
                // opaque black and the rest opaque white.
                pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        // createBitmap with a size and a config gives a mutable bitmap, which addLogo needs for
        // its Canvas.
        Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
        if (logo != null)
            bitmap = addLogo(bitmap, logo);
        return bitmap;
    }

    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        int w = src.getWidth(), h = src.getHeight();
        int lw = logo.getWidth(), lh = logo.getHeight();
        // A zero width or height would make the scale below a division by zero, so the code is
        // returned without a logo.
        if (lw == 0 || lh == 0)
            return src;
        // One factor taken from the width ratio keeps the logo's aspect; e.g. w 500 and lw 200
        // give 0.5, so the logo ends up 100 px wide.
        float scale = w / 5f / lw;
        Canvas canvas = new Canvas(src);
        // The logo is placed centred on (w/2, h/2) before scaling, and scaling about that same
        // point keeps it centred.
        canvas.scale(scale, scale, w / 2f, h / 2f);
        canvas.drawBitmap(logo, (w - lw) / 2f, (h - lh) / 2f, null);
        return src;
    }
}
