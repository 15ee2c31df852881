package com.dortenia.vr.videoplayer.model;

import com.dortenia.vr.videoplayer.renderer.VideoListRenderer;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Plane;

/**
 * A control plane with a normal and a focused texture. Its material starts with the normal one;
 * onLook swaps them. Material.addTexture registers the texture with the TextureManager itself.
 */
public class PlaneInfo {
    private Plane mPlane;
    private Texture mNormal;
    private Texture mFocused;
    private boolean mLooking = false;

    public PlaneInfo(VideoListRenderer renderer, Plane plane, Texture normal, Texture focused) {
        mPlane = plane;
        mNormal = normal;
        mFocused = focused;
    }

    public Plane getPlane() {
        return mPlane;
    }

    /**
     * The material is changed only when the state changes, so calling this every frame costs
     * nothing.
     */
    public void onLook(boolean looking) {
        if (looking == mLooking)
            return;
        mLooking = looking;
        Material material = mPlane.getMaterial();
        material.removeTexture(looking ? mNormal : mFocused);
        try {
            material.addTexture(looking ? mFocused : mNormal);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
    }
}
