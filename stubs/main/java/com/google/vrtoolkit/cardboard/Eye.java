// Stand-in for the Cardboard SDK's Eye (the SDK is not served to this build): one eye's view and
// projection for the frame, filled in by CardboardView from the head pose.
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class Eye {
    public static abstract class Type {
        public static final int MONOCULAR = 0, LEFT = 1, RIGHT = 2;
    }

    /** Half the distance between the eyes, in scene units. */
    private static final float HALF_EYE_DISTANCE = 0.03f;
    /** Vertical field of view of one eye, in degrees. */
    private static final float FIELD_OF_VIEW = 80f;

    private final int mType;
    private final float[] mEyeView = new float[16];
    private float mAspect = 1f;

    Eye(int type) {
        mType = type;
    }

    /**
     * The eye view is the head view moved sideways: the left eye sits left of the head's centre, so
     * the scene it sees is shifted right (+x), and the right eye the other way.
     */
    void update(float[] headView, float aspect) {
        System.arraycopy(headView, 0, mEyeView, 0, 16);
        mEyeView[12] += mType == Type.LEFT ? HALF_EYE_DISTANCE : mType == Type.RIGHT ? -HALF_EYE_DISTANCE : 0;
        mAspect = aspect;
    }

    public int getType() {
        return mType;
    }

    public float[] getEyeView() {
        return mEyeView;
    }

    public float[] getPerspective(float zNear, float zFar) {
        float[] perspective = new float[16];
        Matrix.perspectiveM(perspective, 0, FIELD_OF_VIEW, mAspect, zNear, zFar);
        return perspective;
    }
}
