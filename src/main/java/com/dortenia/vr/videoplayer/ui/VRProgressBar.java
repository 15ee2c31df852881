/*
 * Renders a video seek bar into one reusable off-screen bitmap: a start time label on the left, an
 * end time label on the right, a blue reached segment, a grey unreached segment and a marker image
 * between them. Each setProgress overload stores the percentage and both labels in fields and then
 * redraws through updateProgress, which reads only those fields. Every redraw erases and repaints
 * the same Bitmap instance and returns it, so a bitmap returned earlier changes on the next call.
 * The overload taking look places the marker by its own fraction while the bars still follow the
 * percentage.
 */
package com.dortenia.vr.videoplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;

import com.dortenia.vr.videoplayer.R;
import com.dortenia.vr.videoplayer.utils.DisplayUtils;

public class VRProgressBar {
    private final static String TAG = "VRProgressBar";
    private final int DEFAULT_TEXT_COLOR = 0xFFFC00D1;
    private final int DEFAULT_COLOR_UNREACHED_COLOR = 0xFFD3D6DA;
    private int DEFAULT_TEXT_SIZE;
    private int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR;
    private int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR;
    private int DEFAULT_SIZE_TEXT_OFFSET;
    /**
     * Gap in pixels on each side of the track, so the track width is PROGRESS_WIDTH minus both
     * label widths minus 2 * PADDING.
     */
    private static int PADDING = 6;
    private String mStartText = "00:00";
    private String mEndText = "00:00";
    private Paint mPaint;
    /**
     * Progress in percent, turned into a fraction by ratio = mProgressindex / 100, so 0 is the
     * track start and 100 its end.
     */
    private int mProgressindex = 0;
    private Bitmap mProgressBitmap;
    private Canvas mProgressCanvas;
    private int PROGRESS_WIDTH;
    private int PROGRESS_HEIGHT;
    private Context mContext;

    public VRProgressBar(Context context, MediaPlayer mediaPlayer) {
        this(context);
    }

    public VRProgressBar(Context context) {
        mContext = context;
        DEFAULT_TEXT_SIZE = 0;
        DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = DisplayUtils.sp2px(
                context, 4);
        DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = DisplayUtils.sp2px(
                context, 4);
        DEFAULT_SIZE_TEXT_OFFSET = 0;
        // Both dimensions go through sp2px; the bitmap and its canvas are created once here and
        // reused by every redraw.
        PROGRESS_WIDTH = DisplayUtils.sp2px(context, 100);
        PROGRESS_HEIGHT = DisplayUtils.sp2px(context, 80);

        mProgressBitmap = Bitmap
                .createBitmap(PROGRESS_WIDTH, PROGRESS_HEIGHT, Bitmap.Config.ARGB_8888);
        mProgressCanvas = new Canvas(mProgressBitmap);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private Bitmap updateProgress() {
        // The canvas keeps the previous frame's pixels, so without clearing, old markers and bars
        // would stay visible.
        mProgressBitmap.eraseColor(Color.TRANSPARENT);
        //calculate texts length
        mProgressCanvas.save();
        // Puts y = 0 at the vertical middle, where the track is drawn; the save above and the
        // restore at the end keep this translate from piling up across calls.
        mProgressCanvas.translate(0, PROGRESS_HEIGHT / 2);
        Bitmap point = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.time_point);
        Matrix matrix = new Matrix();
        // Narrows the marker image to a quarter of its width at full height; the resource is
        // decoded and scaled again on every redraw.
        matrix.postScale(0.25f, 1);
        point = Bitmap.createBitmap(point, 0, 0, point.getWidth(),
                point.getHeight(), matrix, true);

        mPaint.setTextSize(DisplayUtils.sp2px(mContext, 6));
        mPaint.setColor(DEFAULT_TEXT_COLOR);
        float start_progress_text_width = mPaint.measureText(mStartText);
        // ascent is negative and descent positive, so with ascent -14 and descent 4 the sum is -10
        // and the baseline lands at y = 5, centring the glyphs on the track.
        float start_progress_text_height = (mPaint.descent() + mPaint.ascent());
        mProgressCanvas.drawText(mStartText, 0,
                -start_progress_text_height / 2, mPaint);

        float end_progress_text_width = mPaint.measureText(mEndText);
        float end_progress_text_height = (mPaint.descent() + mPaint.ascent());
        mProgressCanvas.drawText(mEndText,
                PROGRESS_WIDTH - end_progress_text_width,
                -end_progress_text_height / 2, mPaint);

        boolean needColorUnReachedLine = false;
        float ratio = mProgressindex * 1.0f / 100;
        // Marker offset inside the track, truncated to whole pixels: a 300 px bitmap with two 40
        // px labels and PADDING 6 leaves 208 px, and progress 50 gives 104.
        float progress_x = (int) ((PROGRESS_WIDTH - start_progress_text_width
                - end_progress_text_width - PADDING * 2) * ratio);
        mPaint.setTextSize(DEFAULT_TEXT_SIZE);
        float point_width = point.getWidth();
        float point_height = point.getHeight();
        // Clamps when the marker would pass the track end: with a 12 px marker, progress 100 gives
        // 208 + 12 > 208, so progress_x becomes 196 and the unreached bar is skipped.
        if (progress_x + point_width + start_progress_text_width
                + PADDING > PROGRESS_WIDTH - end_progress_text_width
                - PADDING) {
            progress_x = PROGRESS_WIDTH - point_width - end_progress_text_width
                    - PADDING - start_progress_text_width - PADDING;
            needColorUnReachedLine = true;
        }
        // The track starts at start label width + PADDING, so the reached bar ends at the marker's
        // left edge.
        float end_x = progress_x - DEFAULT_SIZE_TEXT_OFFSET/2
                + start_progress_text_width + PADDING;
        //draw reached bar
        if (end_x > 0) {
            mPaint.setColor(Color.BLUE);
            mPaint.setStrokeWidth(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
            mProgressCanvas.drawLine(start_progress_text_width + PADDING, 0, end_x,
                    0, mPaint);
        }
        //draw point
        mProgressCanvas.drawBitmap(point, progress_x + start_progress_text_width + PADDING,
                -point_height / 2, mPaint);

        // draw unreached bar
        if (!needColorUnReachedLine) {
            // The grey bar runs from the marker's right edge to the padding before the end label.
            float start_x = DEFAULT_SIZE_TEXT_OFFSET/2
                    + progress_x + point_width
                    + start_progress_text_width + PADDING;
            mPaint.setColor(DEFAULT_COLOR_UNREACHED_COLOR);
            mPaint.setStrokeWidth(DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
            mProgressCanvas.drawLine(start_x, 0, PROGRESS_WIDTH - end_progress_text_width
                    - PADDING, 0, mPaint);
        }

        mProgressCanvas.restore();
        // The index is reset only after the full frame is drawn, so the returned bitmap still
        // shows 100%.
        if (mProgressindex == 100)
            mProgressindex = 0;
        return mProgressBitmap;
    }

    /**
     * Same layout as updateProgress(), but the marker's x is track width * look plus the track
     * start, so look 0 is the track start and 1 its end; the bars meet at half the marker width
     * instead of its edges.
     */
    private Bitmap updateProgress(float look) {
        mProgressBitmap.eraseColor(Color.TRANSPARENT);
        //calculate texts length
        mProgressCanvas.save();
        mProgressCanvas.translate(0, PROGRESS_HEIGHT / 2);
        Bitmap point = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.time_point);
        Matrix matrix = new Matrix();
        matrix.postScale(0.25f, 1);
        point = Bitmap.createBitmap(point, 0, 0, point.getWidth(),
                point.getHeight(), matrix, true);

        mPaint.setTextSize(DisplayUtils.sp2px(mContext, 6));
        mPaint.setColor(DEFAULT_TEXT_COLOR);
        float start_progress_text_width = mPaint.measureText(mStartText);
        float start_progress_text_height = (mPaint.descent() + mPaint.ascent());
        mProgressCanvas.drawText(mStartText, 0,
                -start_progress_text_height / 2, mPaint);

        float end_progress_text_width = mPaint.measureText(mEndText);
        float end_progress_text_height = (mPaint.descent() + mPaint.ascent());
        mProgressCanvas.drawText(mEndText,
                PROGRESS_WIDTH - end_progress_text_width,
                -end_progress_text_height / 2, mPaint);

        boolean needColorUnReachedLine = false;
        float ratio = mProgressindex * 1.0f / 100;
        float progress_x = (int) ((PROGRESS_WIDTH - start_progress_text_width
                - end_progress_text_width - PADDING * 2) * ratio);
        mPaint.setTextSize(DEFAULT_TEXT_SIZE);
        float point_width = point.getWidth();
        float point_height = point.getHeight();
        if (progress_x + point_width + start_progress_text_width
                + PADDING > PROGRESS_WIDTH - end_progress_text_width
                - PADDING) {
            // This clamp keeps half the marker width, not the full width, before the end label
            // padding.
            progress_x = PROGRESS_WIDTH - point_width/2 - end_progress_text_width
                    - PADDING - start_progress_text_width - PADDING;
            needColorUnReachedLine = true;
        }
        float end_x = progress_x - DEFAULT_SIZE_TEXT_OFFSET/2
                + start_progress_text_width + PADDING;
        //draw reached bar
        if (end_x > 0) {
            mPaint.setColor(Color.BLUE);
            mPaint.setStrokeWidth(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
            mProgressCanvas.drawLine(start_progress_text_width + PADDING, 0,
                    end_x + point_width/2, 0, mPaint);
        }
        //draw point
        mProgressCanvas.drawBitmap(point, (PROGRESS_WIDTH
                - (start_progress_text_width + end_progress_text_width + PADDING*2))*look
                + start_progress_text_width + PADDING, -point_height/2, mPaint);

        // draw unreached bar
        if (!needColorUnReachedLine) {
            float start_x = DEFAULT_SIZE_TEXT_OFFSET/2
                    + progress_x + point_width/2
                    + start_progress_text_width + PADDING;
            mPaint.setColor(DEFAULT_COLOR_UNREACHED_COLOR);
            mPaint.setStrokeWidth(DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
            mProgressCanvas.drawLine(start_x, 0, PROGRESS_WIDTH - end_progress_text_width
                    - PADDING, 0, mPaint);
        }

        mProgressCanvas.restore();
        if (mProgressindex == 100)
            mProgressindex = 0;
        return mProgressBitmap;
    }

    public Bitmap setProgress(int progress) {
        return setProgress(progress, "00:00", "00:00");
    }

    public Bitmap setProgress(int progress, String start, String end) {
        mProgressindex = progress;
        mStartText = start;
        mEndText = end;
        return updateProgress();
    }

    public Bitmap setProgress(int progress, String start, String end, float look) {
        mProgressindex = progress;
        mStartText = start;
        mEndText = end;
        return updateProgress(look);
    }
}
