/*
 * Shows an image file scaled down by a power of two until its longer side is at most MAX_SIDE
 * pixels.
 */
package com.dalnonix.administrator.supai2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtil {
    private static final int MAX_SIDE = 480;

    /*
      按比例缩小图片后显示，避免内存溢出
     */
    public static void setImageViewBitmap(String path, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // With a 2000x1500 image, 2000/1, 2000/2 and 2000/4=500 all exceed 480, so sample reaches
        // 8 (250). If the bounds pass reads no size, the loop does not run and sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Only this second pass allocates pixels; on a null result the view keeps its old image.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
