package com.dortenia.vr.videoplayer.renderer;

import android.app.Activity;
import android.opengl.GLES20;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.dortenia.vr.videoplayer.model.VideoInfo;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * The view's direct-render mode: both eyes in one onDrawFrame, side by side on the screen. It draws
 * through a CardboardRender, which it holds rather than extends: a class that is both a
 * StereoRenderer and a Renderer would make CardboardView.setRenderer ambiguous.
 */
public class DirectRender implements CardboardView.Renderer {
    private CardboardRender mRender;
    private int mWidth;
    private int mHeight;

    public DirectRender(Activity activity, CardboardView cardboardView, VideoInfo videoInfo) {
        mRender = new CardboardRender(activity, videoInfo);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        mRender.onSurfaceCreated(config);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        mRender.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye) {
        mRender.onNewFrame(headTransform);
        // the scissor keeps each eye's clear to its own half
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        drawEye(leftEye, 0);
        drawEye(rightEye, mWidth / 2);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    private void drawEye(Eye eye, int x) {
        GLES20.glViewport(x, 0, mWidth / 2, mHeight);
        GLES20.glScissor(x, 0, mWidth / 2, mHeight);
        mRender.onDrawEye(eye);
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
        mRender.onFinishFrame(viewport);
    }

    @Override
    public void onRendererShutdown() {
        mRender.onRendererShutdown();
    }

    public void onClick() {
        mRender.onClick();
    }

    public void pause() {
        mRender.pause();
    }

    public void screenOff() {
        mRender.screenOff();
    }

    public void screenOn() {
        mRender.screenOn();
    }
}
