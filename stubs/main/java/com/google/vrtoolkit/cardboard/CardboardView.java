// Stand-in for the Cardboard SDK's CardboardView (the SDK is not served to this build). It drives
// its renderer the way the real view's GL thread does, but on the main looper so that Robolectric
// runs it as looper time passes: once resumed and attached to a window, onSurfaceCreated and
// onSurfaceChanged, then a frame about every 16 ms; onRendererShutdown when detached. The head pose
// comes from the rotation-vector sensor (none: the head looks straight ahead along -Z).
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardView extends View {

    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);
        void onDrawEye(Eye eye);
        void onFinishFrame(Viewport viewport);
        void onSurfaceChanged(int width, int height);
        void onSurfaceCreated(EGLConfig config);
        void onRendererShutdown();
    }

    public interface Renderer {
        void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye);
        void onFinishFrame(Viewport viewport);
        void onSurfaceChanged(int width, int height);
        void onSurfaceCreated(EGLConfig config);
        void onRendererShutdown();
    }

    private static final long FRAME_MS = 16;

    private StereoRenderer mStereoRenderer;
    private Renderer mRenderer;
    private boolean mRestoreGLStateEnabled = true;
    private boolean mDirectRenderEnabled;
    private boolean mResumed;
    private boolean mAttached;
    private boolean mSurfaceCreated;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HeadTransform mHeadTransform = new HeadTransform();
    private final Eye mLeftEye = new Eye(Eye.Type.LEFT);
    private final Eye mRightEye = new Eye(Eye.Type.RIGHT);
    private final Viewport mViewport = new Viewport();

    /**
     * Head pose convention: the sensor's quaternion (x, y, z, w) is taken as the head's rotation in
     * scene coordinates (x right, y up, z toward the viewer; the identity looks along -Z).
     * SensorManager.getRotationMatrixFromVector writes that rotation row-major; read column-major,
     * as android.opengl.Matrix does, it is the rotation's inverse, which is the head view.
     */
    private final float[] mSensorView = new float[16];
    /** The inverse of the sensor's head view at the last resetHeadTracker (identity before). */
    private final float[] mReset = new float[16];

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(mSensorView, event.values);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
            if (mResumed && mAttached) {
                mHandler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public CardboardView(Context context) {
        this(context, null);
    }

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Matrix.setIdentityM(mSensorView, 0);
        Matrix.setIdentityM(mReset, 0);
    }

    public void setRenderer(StereoRenderer renderer) {
        mStereoRenderer = renderer;
    }

    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    public void setRestoreGLStateEnabled(boolean enabled) {
        mRestoreGLStateEnabled = enabled;
    }

    public void setDirectRenderEnabled(boolean enabled) {
        mDirectRenderEnabled = enabled;
    }

    /** Makes the current head pose the new "ahead". */
    public void resetHeadTracker() {
        Matrix.transposeM(mReset, 0, mSensorView, 0);
    }

    public void onResume() {
        mResumed = true;
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        scheduleFrames();
    }

    public void onPause() {
        mResumed = false;
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorListener);
        scheduleFrames();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        scheduleFrames();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        scheduleFrames();
        if (mSurfaceCreated) {
            mSurfaceCreated = false;
            if (mStereoRenderer != null) {
                mStereoRenderer.onRendererShutdown();
            } else if (mRenderer != null) {
                mRenderer.onRendererShutdown();
            }
        }
        super.onDetachedFromWindow();
    }

    /** Frames run only while the view is both resumed and attached to a window. */
    private void scheduleFrames() {
        mHandler.removeCallbacks(mFrame);
        if (mResumed && mAttached) {
            mHandler.post(mFrame);
        }
    }

    private void drawFrame() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        if (!mSurfaceCreated) {
            mSurfaceCreated = true;
            if (mStereoRenderer != null) {
                mStereoRenderer.onSurfaceCreated(null);
                mStereoRenderer.onSurfaceChanged(width, height);
            } else if (mRenderer != null) {
                mRenderer.onSurfaceCreated(null);
                mRenderer.onSurfaceChanged(width, height);
            }
        }
        // head view = sensor's head view x inverse of the one at the last reset
        Matrix.multiplyMM(mHeadTransform.mHeadView, 0, mSensorView, 0, mReset, 0);
        // each eye gets half of the view
        float aspect = width / 2f / height;
        mLeftEye.update(mHeadTransform.mHeadView, aspect);
        mRightEye.update(mHeadTransform.mHeadView, aspect);
        mViewport.width = width;
        mViewport.height = height;
        if (mStereoRenderer != null) {
            mStereoRenderer.onNewFrame(mHeadTransform);
            mStereoRenderer.onDrawEye(mLeftEye);
            mStereoRenderer.onDrawEye(mRightEye);
            mStereoRenderer.onFinishFrame(mViewport);
        } else if (mRenderer != null) {
            mRenderer.onDrawFrame(mHeadTransform, mLeftEye, mRightEye);
            mRenderer.onFinishFrame(mViewport);
        }
    }
}
