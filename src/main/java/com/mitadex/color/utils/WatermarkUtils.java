package com.mitadex.color.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class WatermarkUtils {

    private static final String TAG = "i";

    /**
     * Returns a new ARGB_8888 copy of bitmap with the watermark drawn near the bottom right. A
     * null bitmap gives null, and a null watermark throws.
     */
    private static Bitmap drawWatermark(Bitmap bitmap, Bitmap watermark, int targetX, int targetY) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newb);
        //在画布 0，0坐标上开始绘制原始的bitmap
        canvas.drawBitmap(bitmap, 0, 0, null);
        //设置画笔
        Paint paint = null;
        // The watermark is scaled to 20% of the image width and drawn with its right and bottom
        // edges where the unscaled one would end at targetX and targetY. For a 1000 px image, a
        // 250 px watermark and a 32 px margin, the mark is 200 px wide and drawn at x = 768.
        float scale = (width * 0.2f) / watermark.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledWaterMark = Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight()
                , matrix, true);
        //绘制图片
        canvas.drawBitmap(scaledWaterMark, targetX + watermark.getWidth() - scaledWaterMark.getWidth(), targetY + watermark.getHeight() - scaledWaterMark.getHeight(), paint);
        Log.d(TAG, "createWaterMaskBitmap: width:" + scaledWaterMark.getWidth() + " width2:" + width * 0.85);
        canvas.save();
        canvas.restore();
        return newb;
    }

    /**
     * @return new watermark bitmap
     */
    public static Bitmap createWatermarkBitmap(Context context, Bitmap bitmap, Bitmap watermarkBitmap, int right,int bottom) {
        // Both bitmaps must be non-null, because their widths are read here before drawWatermark
        // checks for null.
        return drawWatermark(bitmap, watermarkBitmap, bitmap.getWidth() - watermarkBitmap.getWidth()
                -NetworkUtils.dpToPx(context, right), bitmap.getHeight() - watermarkBitmap.getHeight()
                -NetworkUtils.dpToPx(context, bottom));
    }


}
