// Stand-in for the Cardboard SDK's HeadTransform (the SDK is not served to this build): it hands
// the renderer the head pose that CardboardView worked out for the current frame.
package com.google.vrtoolkit.cardboard;

public class HeadTransform {
    /** 4x4 column-major view matrix of the head (android.opengl.Matrix); identity looks along -Z. */
    final float[] mHeadView = new float[16];

    public void getHeadView(float[] headView, int offset) {
        System.arraycopy(mHeadView, 0, headView, offset, 16);
    }
}
