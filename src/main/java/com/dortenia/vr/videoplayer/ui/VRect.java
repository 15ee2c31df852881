/*
 * Produces a translucent grey panel as a bitmap of 200 by 100 sp in pixels; the bitmap and canvas
 * are made once in the constructor and repainted by getBitmap.
 */
package com.dortenia.vr.videoplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dortenia.vr.videoplayer.utils.DisplayUtils;

public class VRect {
    private Paint mPaint;
    private Context mContext;
    private Bitmap mRectBitmap;
    private Canvas mRectCanvas;

    private int WIDTH_DEFAULT_RECT_BITMAP;
    private int HEIGHT_DEFAULT_RECT_BITMAP;

    public VRect(Context context) {
        mContext = context;
        WIDTH_DEFAULT_RECT_BITMAP = DisplayUtils.sp2px(context, 200);
        HEIGHT_DEFAULT_RECT_BITMAP = DisplayUtils.sp2px(context, 100);
        mRectBitmap = Bitmap.createBitmap(WIDTH_DEFAULT_RECT_BITMAP,
                HEIGHT_DEFAULT_RECT_BITMAP, Bitmap.Config.ARGB_8888);
        mRectCanvas = new Canvas(mRectBitmap);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public Bitmap getBitmap() {
        // The same Bitmap instance is erased and refilled on every call.
        mRectBitmap.eraseColor(Color.TRANSPARENT);
        mRectCanvas.save();
        mPaint.setColor(Color.GRAY);
        // setAlpha must follow setColor, which replaces the alpha with that of Color.GRAY; 180 of
        // 255 gives a fill about 70% opaque.
        mPaint.setAlpha(180);
        mPaint.setStyle(Paint.Style.FILL);
        mRectCanvas.drawRect(0.0f, 0.0f,
                WIDTH_DEFAULT_RECT_BITMAP, HEIGHT_DEFAULT_RECT_BITMAP, mPaint);
        mRectCanvas.restore();
        return mRectBitmap;
    }
}
