/*
 * A Rajawali Material that shows a string by drawing it into a bitmap with
 * BitmapUtil.createTextView and using that bitmap as its only texture. Every change of text,
 * colour, size or box goes through updateTexture, which removes the old texture and adds a new
 * one. updateTextString rebuilds only once size, width and height are set. The other setters
 * rebuild at once, so setTextConfig is the usual first call. destroy takes the texture off the
 * material.
 */
package com.dortenia.vr.videoplayer.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortenia.vr.videoplayer.utils.BitmapUtil;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;

public class TextView extends Material {

	private Texture mTexture = null;
	private String mCurrentText = "";
	private boolean mTextNeedLeft;// TODO 需要记一下左对齐还是右对齐
	private Bitmap mDrawBitmap;
	private int mCurrentColor = Color.BLACK;
	/**
	 * -1 marks size, width and height as not yet configured.
	 */
	private float currentSize = -1;
	private int currentWidth = -1;
	private int currentHeight = -1;

	public TextView(boolean left) {
		super();
		// Zero colour influence lets the texture alone decide what is drawn.
		setColorInfluence(0);
		setAmbientColor(Color.TRANSPARENT);
		mTextNeedLeft = left;
	}

	public TextView() {
		super();
		setColorInfluence(0);
		setAmbientColor(Color.TRANSPARENT);
		mTextNeedLeft = false;
	}

	public TextView(String text) {
		super();
		setColorInfluence(0);
		setAmbientColor(Color.TRANSPARENT);
		// The one-string constructor leaves left alignment off.
		mCurrentText = text;
	}

	public void updateTextString(String text) {
		// Text must not be null; an unchanged string costs no rebuild.
		if (!text.equals(mCurrentText)) {
			mCurrentText = text;
			// Before configuration the text is only stored, and the first setTextConfig draws it.
			if (currentWidth >= 0 && currentHeight >= 0 && !(currentSize < 0))
				updateTexture();
		}
	}

	public void setTextConfig(int color, float size, int width, int height) {
		mCurrentColor = color;
		currentSize = size;
		currentWidth = width;
		currentHeight = height;
		updateTexture();
	}

	public void updateColor(int color) {
		if (color != mCurrentColor) {
			mCurrentColor = color;
			updateTexture();
		}
	}

	public void updateTextSize(float size) {
		currentSize = size;
		updateTexture();
	}

	public void updateWidth(int width, int height) {
		currentWidth = width;
		currentHeight = height;
		updateTexture();
	}

	private void updateTexture() {
		System.out.println("=======updateTexture========");
		if (mDrawBitmap != null) {
			// TODO 有重用空间时这里请回收bitmap
		}
		if (mTexture != null) {
			// Removing the old texture first keeps the material down to one texture.
			removeTexture(mTexture);
			mTexture = null;
		}
		mDrawBitmap = BitmapUtil
				.createTextView(mCurrentText, currentSize, currentWidth,
						currentHeight, mCurrentColor, mTextNeedLeft);
		mTexture = new Texture("TextView", mDrawBitmap);
		try {
			addTexture(mTexture);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
	}

	public void destroy() {
		System.out.println("==============destroy=============");
		if (mDrawBitmap != null && !mDrawBitmap.isRecycled()) {
		}
		if (mTexture != null) {
			removeTexture(mTexture);
		}
	}
}
