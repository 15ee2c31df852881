/*
 * CardboardView calls onSurfaceCreated once on the GL thread, then for every frame onNewFrame
 * followed by onDrawEye for each eye. onClick, pause, screenOff and screenOn are called from
 * outside that thread. Two hand-offs cross threads under the object's lock: the SurfaceTexture's
 * frame flag and a pending progress bitmap. Both are consumed in onNewFrame, the only place either
 * texture receives new content. The MediaPlayer exists from construction but gets its surface and
 * source only in onSurfaceCreated, and is released in onRendererShutdown.
 */
package com.dortenia.vr.videoplayer.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.dortenia.vr.videoplayer.model.CheckPlane;
import com.dortenia.vr.videoplayer.model.Mode;
import com.dortenia.vr.videoplayer.model.Plane;
import com.dortenia.vr.videoplayer.model.Sphere;
import com.dortenia.vr.videoplayer.model.VideoInfo;
import com.dortenia.vr.videoplayer.ui.VRProgressBar;
import com.dortenia.vr.videoplayer.utils.Constant;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Plays one video through a MediaPlayer into an external OES texture and draws it per eye: on a
 * sphere around the viewer for 360, else on a plane in front of the viewer (3D: each eye its half
 * of a side-by-side frame). While paused by the trigger, a progress panel shows under the video.
 */
public class CardboardRender implements CardboardView.StereoRenderer {
    private static final String TAG = "CardboardRender";
    /**
     * Near and far clip distances passed to eye.getPerspective; anything drawn must lie between
     * them to be visible.
     */
    private static final float Z_NEAR = 0.1f;
    private static final float Z_FAR = 100.0f;

    private VideoInfo mVideoInfo;
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private VRProgressBar mProgressBar;
    // only the model of the play mode is made; the other stays null
    private Plane mPlane;
    private Sphere mSphere;
    private CheckPlane mProgressPlane;
    /**
     * Both texture names come from one glGenTextures call in onSurfaceCreated and are valid only
     * in that GL context.
     */
    private int mVideoTexture;
    private int mProgressTexture;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /**
     * Raised on the SurfaceTexture callback thread and cleared on the GL thread, so it is only
     * touched inside synchronized(this).
     */
    private boolean mFrameAvailable = false;
    // set by onClick on the UI thread, uploaded on the GL thread
    private Bitmap mProgressBitmap;
    private boolean mShowProgress = false;
    /**
     * Playback position in milliseconds saved by screenOff and sought to by screenOn.
     */
    private int mScreenOffPosition;

    // the video screen: 3.2 x 1.8 at 2 in front of the viewer; the panel just under it
    private float[] mPlaneModel = new float[16];
    private float[] mProgressModel = new float[16];
    private float[] mSphereModel = new float[16];
    private float[] mView = new float[16];
    private float[] mMVP = new float[16];

    public CardboardRender(Context context, VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
        mProgressBar = new VRProgressBar(context);
        Matrix.setIdentityM(mPlaneModel, 0);
        Matrix.translateM(mPlaneModel, 0, 0, 0, -1);
        // Translating first and scaling second keeps the translation unscaled; the 1.6 by 0.9
        // scale gives the plane a 16:9 shape.
        Matrix.scaleM(mPlaneModel, 0, 1.6f, 0.9f, 1);
        Matrix.setIdentityM(mProgressModel, 0);
        // The panel sits 1.3 units below the video's centre, at the same depth, and is scaled 0.5
        // by 0.4.
        Matrix.translateM(mProgressModel, 0, 0, -1.3f, -1);
        Matrix.scaleM(mProgressModel, 0, 0.5f, 0.4f, 1);
        // Left at identity, so the sphere stays centred on the viewer and only the eye view turns
        // it.
        Matrix.setIdentityM(mSphereModel, 0);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        Log.d(TAG, "CardboardRender::onSurfaceCreated()");
        // Only one video model is built, and onDrawEye picks the sphere or the plane by testing
        // mSphere for null.
        if (mVideoInfo.getPlayMode() == Constant.MODE_360) {
            mSphere = new Sphere();
            mSphere.init();
        } else {
            mPlane = new Plane();
            mPlane.init();
        }
        mProgressPlane = new CheckPlane();
        mProgressPlane.init();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // the panel bitmap is premultiplied and transparent around the bar
        GLES20.glEnable(GLES20.GL_BLEND);
        // The source factor is ONE because the colours are already multiplied by alpha; the result
        // is src + dst × (1 − srcAlpha).
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        mVideoTexture = textures[0];
        mProgressTexture = textures[1];
        // A SurfaceTexture must feed an external OES texture, which allows only LINEAR or NEAREST
        // filtering and CLAMP_TO_EDGE wrapping, with no mipmaps.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mVideoTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The panel texture is only configured here; its image is uploaded later in onNewFrame.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mProgressTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        mSurfaceTexture = new SurfaceTexture(mVideoTexture);
        // The listener only raises a flag, because updateTexImage must run on the thread that owns
        // the GL context.
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (CardboardRender.this) {
                    mFrameAvailable = true;
                }
            }
        });
        mSurface = new Surface(mSurfaceTexture);

        // The output surface is attached before the data source is set and preparation starts.
        mMediaPlayer.setSurface(mSurface);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "start playing. path:" + mVideoInfo.getPath() + "; playMode:" + mVideoInfo.getPlayMode());
                // Playback starts as soon as preparation finishes, with no user action.
                mp.start();
            }
        });
        try {
            mMediaPlayer.setDataSource(mVideoInfo.getPath());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "can't open " + mVideoInfo.getPath(), e);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.d(TAG, "CardboardRender::onSurfaceChanged(" + width + ", " + height + ")");
    }

    @Override
    public void onNewFrame(HeadTransform headTransform) {
        synchronized (this) {
            if (mFrameAvailable) {
                // Latches the newest decoded frame into the OES texture; several frames that
                // arrive between two GL frames collapse into one update.
                mSurfaceTexture.updateTexImage();
                mFrameAvailable = false;
            }
            // The bitmap set by onClick is uploaded here on the GL thread, then dropped so that it
            // is uploaded only once.
            if (mProgressBitmap != null) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mProgressTexture);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mProgressBitmap, 0);
                mProgressBitmap = null;
            }
        }
    }

    @Override
    public void onDrawEye(Eye eye) {
        // Each eye clears before it draws; under DirectRender the scissor confines this clear to
        // that eye's half.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        float[] perspective = eye.getPerspective(Z_NEAR, Z_FAR);
        if (mSphere != null) {
            mSphere.bindTexture(mVideoTexture);
            mSphere.setShaderType(Sphere.SHADER_OES_WORLD);
            mSphere.setDrawMode(Mode.SPHERE_NORMAL_MODE);
            mSphere.loadIdentityMat();
            mSphere.pushMat(getMVP(perspective, eye, mSphereModel));
            mSphere.draw(eye.getType());
        } else {
            mPlane.bindTexture(mVideoTexture);
            mPlane.setShaderType(Plane.SHADER_OES_PLANE);
            // In 3D mode each eye samples its own half of the side-by-side frame.
            mPlane.setDrawMode(mVideoInfo.getPlayMode() == Constant.MODE_3D
                    ? Mode.PLANE_LR_MODE : Mode.PLANE_NORMAL_MODE);
            mPlane.loadIdentityMat();
            mPlane.pushMat(getMVP(perspective, eye, mPlaneModel));
            mPlane.draw(eye.getType());
        }
        // The panel is drawn after the video so that blending puts it on top.
        if (mShowProgress) {
            mProgressPlane.bindTexture(mProgressTexture);
            mProgressPlane.setShaderType(CheckPlane.SHADER_NORMAL);
            mProgressPlane.setDrawMode(CheckPlane.NORMAL_MODE);
            // A fade of 1 draws the panel fully opaque.
            mProgressPlane.setFade(1);
            mProgressPlane.loadIdentityMat();
            mProgressPlane.pushMat(getMVP(perspective, eye, mProgressModel));
            mProgressPlane.draw(eye.getType());
        }
    }

    /**
     * perspective x view x model of one eye
     */
    private float[] getMVP(float[] perspective, Eye eye, float[] model) {
        // mView and mMVP are shared scratch arrays, so each result must be pushed to its model
        // before the next getMVP call overwrites it.
        Matrix.multiplyMM(mView, 0, eye.getEyeView(), 0, model, 0);
        Matrix.multiplyMM(mMVP, 0, perspective, 0, mView, 0);
        return mMVP;
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
    }

    @Override
    public void onRendererShutdown() {
        Log.d(TAG, "CardboardRender::onRendererShutdown()");
        // The player is released before the surface it renders into.
        mMediaPlayer.release();
        mSurface.release();
    }

    /**
     * Trigger: pause while playing and show the progress panel, play while paused.
     */
    public void onClick() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            // Position and duration are read after pausing, so the panel matches the frozen frame.
            int position = mMediaPlayer.getCurrentPosition();
            int duration = mMediaPlayer.getDuration();
            String played = formatTime(position);
            String total = formatTime(duration);
            Log.d(TAG, "pause at " + played + " / " + total);
            synchronized (this) {
                // The percentage uses integer arithmetic: a position of 90000 in a duration of
                // 360000 gives 9000000 / 360000 = 25.
                mProgressBitmap = mProgressBar.setProgress(position * 100 / duration, played, total);
            }
            // Set after the bitmap is queued; the panel is drawn from whatever the texture holds
            // at that moment.
            mShowProgress = true;
        } else {
            Log.d(TAG, "play on");
            mShowProgress = false;
            mMediaPlayer.start();
        }
    }

    private static String formatTime(int ms) {
        // Minutes do not wrap at 60, so 3725000 ms gives 62 minutes and 3725 % 60 = 5 seconds,
        // shown as "62:05".
        return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    public void pause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void screenOff() {
        pause();
        // Read after pausing, so the saved position is where playback actually stopped.
        mScreenOffPosition = mMediaPlayer.getCurrentPosition();
    }

    public void screenOn() {
        // Hides the panel, because playback resumes without a trigger press.
        mShowProgress = false;
        mMediaPlayer.seekTo(mScreenOffPosition);
        mMediaPlayer.start();
    }
}
