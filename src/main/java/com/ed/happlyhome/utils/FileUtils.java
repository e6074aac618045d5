/*
 * Two bitmap helpers that share no state and do not call each other. The first writes a Bitmap as
 * a PNG file in a given directory and returns the saved path. The second crops the bitmap's
 * centred square and masks it to a circle.
 */
package com.ed.happlyhome.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 保存到本地
     *
     * @param photoBitmap
     * @param path
     * @param photoName
     * @return
     */
    public static String savePhoto(Bitmap photoBitmap, String path, String photoName) {
        // Stays null unless compression succeeds; finally treats null as the signal to delete a
        // partial or empty file, and null is also what the caller gets when storage is not
        // mounted.
        String localPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(path);
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the directory can't be created, opening the
                // stream below throws FileNotFoundException and the method returns null.
                dir.mkdirs();
            }

            // .png is always appended, so photoName should have no extension; an existing file
            // with the same name is overwritten.
            File photoFile = new File(path, photoName + ".png");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                // A null bitmap still leaves an empty file from opening the stream, but localPath
                // stays null, so finally deletes it.
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                        localPath = photoFile.getPath();
                        fileOutputStream.flush();
                    }
                }
            } catch (FileNotFoundException e) {
                photoFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (localPath == null) {
                    photoFile.delete();
                }
            }
        }
        return localPath;
    }

    /**
     * 裁剪成圆图片
     */

    public static Bitmap toRoundBitmap(Bitmap bitmap, Uri uri) {
        // Example: a 300x200 bitmap takes the else branch with clip 50, so src is (50,0,250,200),
        // the output is 200x200 and the circle has radius 100 centred at (100,100).
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            // Integer division: for an odd width such as 201 the radius is 100, so the circle is
            // slightly smaller than the 201-pixel square.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        // The canvas is cleared to transparent and the circle is drawn before SRC_IN is set, so
        // the source bitmap is kept only where the circle has pixels and everything outside stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

}
