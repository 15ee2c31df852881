/*
 * Turns a source image and a title into one composed bitmap, and loads drawable resources at a
 * given size. The constructor sets the shared sizes and makes this instance's canvas. getBitmap
 * then paints in three passes: the scaled source, a caption strip made by the inner Text class,
 * and an optional border. Text measures the title in bold sans-serif, shortens it to fit, and
 * draws it onto its own strip bitmap.
 */
package com.dortenia.vr.videoplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dortenia.vr.videoplayer.app.BaseApplication;

/**
 * Builds a 100x100 tile: the source image scaled to fill it, a translucent caption strip along the
 * bottom, and a white border when pressed. Sizes are static, and each constructor resets them;
 * each instance draws on its own bitmap.
 */
public class TBitmap {
	private static final String TAG = "TBitmap";
	/**
	 * These static sizes are shared by all instances and read by Text when it sizes its strip.
	 */
	private static int WIDTH_BITMAP_MAX;
	private static int HEIGHT_BITMAP_MAX;
	private Bitmap mTBitmap;
	private Canvas mTCanvas;
	private Paint mPaint;
	/**
	 * With zero padding the source fills the full 0..100 square, and the strip spans the full
	 * width.
	 */
	private static int BORDER_PADDING=0;
	private Context mContext;
	public class Text {
		private Paint paint;
		public Bitmap BG;
		public String TEXT;
		public int TEXT_COLOR;
		public int TEXT_SIZE;
		public float PADDING;
		private Canvas canvas;
		private Text(String text) {
			this.TEXT = text;
			this.TEXT_COLOR =Color.WHITE;
			this.TEXT_SIZE = 14;
			this.PADDING = 14;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			onDraw(text);
		}

		private void onDraw(String text) {
			paint.setTextSize(TEXT_SIZE);
			paint.setColor(Color.BLACK);
			// measured in the bold face the caption is drawn in
			paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			float textWidth = paint.measureText(text);
			// Ascent is negative, so this is the gap between the two: ascent -13 and descent 3
			// give 10. The strip is then (int)(10 + 14 * 2) = 38 pixels tall.
			float textHeight = Math.abs(paint.descent() + paint.ascent());

			paint.setStyle(Paint.Style.FILL);
			// A black fill at alpha 150 makes the strip translucent over the thumbnail.
			paint.setAlpha(150);
			BG = Bitmap.createBitmap(WIDTH_BITMAP_MAX-BORDER_PADDING*2,
					(int) (textHeight + PADDING * 2), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(BG);
			BG.eraseColor(Color.TRANSPARENT);
			canvas.save();
			
			canvas.drawRect(0, 0,  BG.getWidth()-BORDER_PADDING, BG.getHeight(), paint);
			paint.reset();

			paint.setTextSize(TEXT_SIZE);
			paint.setColor(TEXT_COLOR);
			paint.setAlpha(255);
			Typeface font = Typeface
					.create(Typeface.SANS_SERIF, Typeface.BOLD);
			paint.setTypeface(font);
			Paint.FontMetrics fm = paint.getFontMetrics();
			final float BASE_X = 0 ;
			// textHeight / 2 + PADDING is the strip's middle. The font-metrics term moves the
			// baseline so the glyph box centres on it.
			final float BASE_Y = textHeight / 2 + PADDING
					+ ((fm.bottom - fm.top) / 2 - fm.bottom);
			// shorten overlong titles and end them with an ellipsis
			if (textWidth >= WIDTH_BITMAP_MAX-BORDER_PADDING*2) {
				String hint = "...";
				// Drops four characters at first, then one more on each pass, until the text plus
				// "..." measures under 100. Titles shorter than four characters skip the loop. If
				// nothing fits, the text stays as it was.
				for (int i = text.length() - 4; i >= 0; i--) {
					String temp = text.substring(0, i) + hint;
					if (paint.measureText(temp) < WIDTH_BITMAP_MAX-BORDER_PADDING*2) {
						text = temp;
						break;
					}
				}
			}
			paint.setSubpixelText(true);
			paint.setLinearText(true);

			paint.setShadowLayer(0.05f, 0.0f, 0.0f, TEXT_COLOR);
			// SRC_ATOP paints the text only where the strip already has pixels.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			canvas.drawText(text, BASE_X, BASE_Y, paint);
			canvas.save();
			canvas.restore();
		}
	}


	public TBitmap(Context context) {
		this.mContext = context;
		WIDTH_BITMAP_MAX = 100;
		HEIGHT_BITMAP_MAX = 100;
		// The width is used for both sides; this works because both sizes are 100.
		mTBitmap = Bitmap.createBitmap(WIDTH_BITMAP_MAX, WIDTH_BITMAP_MAX,
				Bitmap.Config.ARGB_8888);
		mTCanvas = new Canvas(mTBitmap);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTBitmap.eraseColor(Color.TRANSPARENT);
		mTCanvas.save();
		mTCanvas.translate(0, 0);
	}
	
	public Bitmap getBitmap(Bitmap bitmap, String text) {
		return getBitmap(bitmap,text,false);
	}

	/**
	 * Draws over what is already on this instance's bitmap without clearing it, and returns that
	 * bitmap. The caption sits at 100 minus the strip height.
	 */
	public Bitmap getBitmap(Bitmap bitmap, String text,boolean isPress) {

		Rect rdst = new Rect();
		rdst.left = BORDER_PADDING;
		rdst.top = BORDER_PADDING;
		rdst.right = WIDTH_BITMAP_MAX-BORDER_PADDING*2;
		rdst.bottom = HEIGHT_BITMAP_MAX-BORDER_PADDING*2;
		
		// A null source rect scales the whole image into 100 x 100 without keeping its aspect
		// ratio.
		mTCanvas.drawBitmap(bitmap, null, rdst, null);
		Text txt = new Text(text);
		// Puts the strip flush with the bottom: a 38-pixel strip is drawn at y = 62.
		mTCanvas.drawBitmap(txt.BG, BORDER_PADDING, HEIGHT_BITMAP_MAX - txt.BG.getHeight()-BORDER_PADDING*2, mPaint);
		if(isPress)
			setBitmapBorder(mTCanvas);
		return mTBitmap;
	}

	private void setBitmapBorder(Canvas canvas) {
		// On this canvas the clip bounds are the whole bitmap, so the border traces the tile's
		// edges.
		Rect rect = canvas.getClipBounds();
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0F);
		canvas.drawRect(rect, paint);
	}

	@SuppressWarnings("unused")
	private void scale(int d, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;

		int width = opts.outWidth;
		int height = opts.outHeight;
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inSampleSize = 1;

		if (width != 0 && height != 0 && w != 0 && h != 0) {
			opts.inSampleSize = ((width / w) + (height / h)) / 2;
		}
		opts.inJustDecodeBounds = false;
	}

	public Bitmap decode(int d, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = true;

		Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication
				.getInstance().getResources(), d);
		Matrix matrix = new Matrix();

		// Scales each side to its own target: a 200 x 100 resource with w = h = 100 gets factors
		// 0.5 and 1.0.
		matrix.postScale((w * 1.0f / bitmap.getWidth()), h * 1.0f
				/ bitmap.getHeight());
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}
}
