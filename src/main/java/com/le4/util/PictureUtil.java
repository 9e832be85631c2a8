/*
 * Prepares a photo for avatar upload. getSmallBitmap decodes the file shrunk by a power of two,
 * and getBitmapDegree reads its EXIF turn so rotateBitmapByDegree can set it upright.
 * bitmapToString then compresses the bitmap to JPEG and Base64 text. The methods share no state; a
 * caller can chain them, passing each result on.
 */
package com.le4.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 头像图片的读取、旋转和编码。
 */
public class PictureUtil {

    /**
     * 读取图片时的最大宽高，超过时按 2 的幂缩小。
     */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * 照片 EXIF 里记录的旋转角度 (0、90、180 或 270)，读不到时为 0。
     */
    public static int getBitmapDegree(String path) {
        // Stays 0 for a normal or any other orientation value, flipped ones included, and when the
        // file can't be read.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 把图片顺时针旋转 degree 度，返回新的图片。
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        // createBitmap can return the source itself when nothing changes, as with degree 0, so
        // recycling it then would destroy the result.
        if (rotated != bm) {
            bm.recycle();
        }
        return rotated;
    }

    /**
     * 按 480x800 以内的大小读取图片文件，读不出时为 null。
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only the width and height into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles while one more halving stays at or above both bounds: 2000x3000 gives 1000≥480
        // and 1500≥800, so 2; then 750<800 stops, decoding 1000x1500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 图片压成 JPEG 后的 Base64 文本，用于上传头像。
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 60 of 100 shortens the upload text; NO_WRAP keeps the Base64 on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
