package com.dortenia.vr.videoplayer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtil {

    /**
     * A width by height bitmap, transparent but for the text, which is centred vertically and
     * either left-aligned or centred across.
     */
    public static Bitmap createTextView(String text, float size, int width, int height, int color,
            boolean left) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(left ? Paint.Align.LEFT : Paint.Align.CENTER);
        // The baseline that puts the middle of ascent and descent at the middle of the bitmap.
        float y = (height - paint.ascent() - paint.descent()) / 2;
        canvas.drawText(text, left ? 0 : width / 2f, y, paint);
        return bitmap;
    }
}
