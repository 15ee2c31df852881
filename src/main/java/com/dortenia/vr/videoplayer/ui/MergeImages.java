package com.dortenia.vr.videoplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a top bitmap over a bottom bitmap, each with its own alpha from 0 to 255.
 */
public class MergeImages {
	private static final String TAG = "MergeImages";
	private Context mContext;
	private Position mLTBottom, mRBBottom;
	private Position mLTTop, mRBTop;
	private Bitmap mBottom;
	private Bitmap mTop;
	private Bitmap mMerged;
	private Paint mPaint;
	private Canvas mCanvas;
	private int mAlphaTop;
	private int mAlphaBottom;

	public class Position {
		float X, Y;

		public Position() {
		}

		public Position(float x, float y) {
			this.X = x;
			this.Y = y;
		}
	}

	public MergeImages() {
	}

	/**
	 * Only the first row of each position array is read, as the top-left x and y. If a bitmap or
	 * array is null, or an array has no first row of two values, no field is set.
	 */
	public MergeImages(Bitmap bottom, float[][] bpos, int ba, Bitmap top,
			float[][] tpos, int ta) {
		if (bottom != null && top != null && bpos != null
				&& bpos.length >= 1 && bpos[0].length >= 2
				&& tpos != null
				&& tpos.length >= 1 && tpos[0].length >= 2) {
			mBottom = bottom;
			mLTBottom = new Position(bpos[0][0], bpos[0][1]);
			mAlphaBottom = ba;
			mTop = top;
			mLTTop = new Position(tpos[0][0], tpos[0][1]);
			mAlphaTop = ta;
			initCanvas();
		}
	}

	public MergeImages(Bitmap bottom, Position bps, int ba, Bitmap top,
			Position tps, int ta) {
		mBottom = bottom;
		mLTBottom = bps;
		mAlphaBottom = ba;
		mTop = top;
		mLTTop = tps;
		mAlphaTop = ta;
		initCanvas();
	}

	private void initCanvas() {
		mMerged = Bitmap.createBitmap(mBottom.getWidth(), mBottom.getHeight(),
				Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mMerged);
		mPaint = new Paint();
		mCanvas.save();
		mCanvas.translate(0, 0);
	}

	/**
	 * Draws both into a new bitmap of the bottom's size and returns it; the caller's bitmaps are
	 * not changed. The top image is placed at mLTTop.
	 */
	public Bitmap getBitmap() {
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.right = mBottom.getWidth();
		rect.bottom = mBottom.getHeight();

		int alpha = mPaint.getAlpha();
		mPaint.setAlpha(mAlphaBottom);
		mCanvas.drawBitmap(mBottom, null, rect, mPaint);
		mPaint.setAlpha(mAlphaTop);
		mCanvas.drawBitmap(mTop, mLTTop.X, mLTTop.Y, mPaint);
		return mMerged;
	}

}
