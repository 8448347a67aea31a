/*
 * Downloads an image from a URL and re-encodes it as JPEG of at most 128 KB. It first lowers the
 * quality in steps of 10, then halves the dimensions until the output fits. It returns null when
 * the download or decoding fails.
 */
package com.ixtetor.dgapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int MAX_BYTES = 128 * 1024;

    /**
     * 下载图片转为JPEG，微信封面不能超过128KB，超过时降低质量；失败返回null
     */
    public static byte[] url2Bytes(String url) {
        Bitmap bitmap;
        // URL and I/O errors return null. decodeStream also gives null for bytes it cannot decode,
        // which is handled just below.
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "图片加载失败：" + url, e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        while (true) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= MAX_BYTES) {
                return out.toByteArray();
            }
            // Quality goes 100, 90, …, 10. Once it reaches 10, each further pass halves width and
            // height instead, e.g. 600×600, then 300×300, then 150×150, until the encoded size is
            // within MAX_BYTES.
            if (quality > 10) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            }
        }
    }
}
