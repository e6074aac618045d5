package com.privaria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: thumbnails, rotation and JPEG writing.
 */
public class BitmapUtil {

    /**
     * Writes to thumbPath a JPEG copy of the image at imgPath scaled down to fit width x height,
     * keeping its aspect ratio; deletes the source when deleteSrc is true.
     */
    public static void ratioAndGenThumb(String imgPath, String thumbPath, float width, float height,
                                        boolean deleteSrc) throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new FileNotFoundException(imgPath);
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(imgPath, opts);
        if (src == null) {
            throw new FileNotFoundException(imgPath);
        }
        float scale = Math.min(width / src.getWidth(), height / src.getHeight());
        Bitmap thumb = src;
        if (scale < 1f) {
            thumb = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                    Math.max(1, Math.round(src.getHeight() * scale)), true);
        }
        FileOutputStream out = new FileOutputStream(thumbPath);
        try {
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
        if (thumb != src) {
            thumb.recycle();
        }
        src.recycle();
        if (deleteSrc) {
            new File(imgPath).delete();
        }
    }

    /** A copy of bm rotated clockwise by degree. */
    public static Bitmap adjustPhotoRotation(Bitmap bm, int degree) {
        if (degree % 360 == 0) {
            return bm;
        }
        Matrix m = new Matrix();
        m.setRotate(degree, bm.getWidth() / 2f, bm.getHeight() / 2f);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    }

    /** Writes bitmap to outPath as JPEG at the given quality (0-100). */
    public static void compressAndGenImage(Bitmap bitmap, String outPath, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(outPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
