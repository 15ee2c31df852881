package com.dortenia.vr.videoplayer.renderer;

import android.content.Context;

import com.dortenia.vr.videoplayer.model.CheckPlane;

/**
 * Holds the check plane of the current GL context. getInstance must first be called on the GL
 * thread, since it builds the plane's buffers and shaders; after release the next getInstance
 * builds them anew for the next context.
 */
public class CheckManager {
    private static CheckManager mInstance;
    private CheckPlane mCheckPlane;

    private CheckManager() {
        mCheckPlane = new CheckPlane();
        mCheckPlane.init();
    }

    public static CheckManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CheckManager();
        }
        return mInstance;
    }

    public void release() {
        mInstance = null;
    }
}
