/*
 * Wraps one video as two transparent Rajawali planes, a thumbnail tile and a small delete badge,
 * and drives how they look. The constructors chain, each adding one more dependency: menu,
 * handler, context or position. onMeasure places the tile from the item's index in the shared list
 * given to setItemList. onDraw then builds both materials, copies the tile's position to the
 * badge, and posts a MSG_PARSE_THUMB message carrying this item 100 ms later, so parseThumb can
 * swap in a captioned thumbnail. Gaze calls redraw the tile through TBitmap and rescale it.
 */
package com.dortenia.vr.videoplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dortenia.vr.videoplayer.R;
import com.dortenia.vr.videoplayer.app.BaseApplication;
import com.dortenia.vr.videoplayer.db.dao.Video;
import com.dortenia.vr.videoplayer.model.VideoInfo;
import com.dortenia.vr.videoplayer.utils.Constant;

import java.util.List;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class HomeMenuItem implements Parcelable {
	private static final String TAG = "HomeMenuItem";
	/**
	 * Guards the gaze handlers so the texture rebuild and rescale run once per change of gaze, not
	 * on every repeated call.
	 */
	private boolean isLooking = false;
	public Texture mDelTexture;
	public Texture mDelTexture_on;
	private int mIndex = -1;
	private VideoInfo mVideoInfo;
	private Plane mPlane;
	private Plane mDelPlane;
	private HomeMenu mHomeMenu;
	private Context mContext;
	private Handler mHandler;
	private boolean mAdjusted = false;
	private List<HomeMenuItem> mHomeMenuItemList;
	private int mPosition;
	/**
	 * The texture now on the tile, kept so pressLookingAt can release it from the TextureManager
	 * before it is replaced.
	 */
	private Texture mDefault;
	private Vector3 mCoordPos;

	public HomeMenuItem(VideoInfo videoInfo) {
		mVideoInfo = videoInfo;
		mPlane = new Plane();
		mPlane.setTransparent(true);
		mDelPlane = new Plane();
		mDelPlane.setTransparent(true);
	}

	public HomeMenuItem(HomeMenu homeMenu, VideoInfo videoInfo) {
		this(videoInfo);
		mHomeMenu = homeMenu;
	}

	public HomeMenuItem(HomeMenu homeMenu, Handler handler, VideoInfo videoInfo) {
		this(homeMenu, videoInfo);
		mHandler = handler;
	}

	public HomeMenuItem(HomeMenu homeMenu, Handler handler,
			VideoInfo videoInfo, Context context) {
		this(homeMenu, handler, videoInfo);
		mContext = context;
	}

	public HomeMenuItem(HomeMenu homeMenu, Handler handler,
			VideoInfo videoInfo, int position) {
		this(homeMenu, handler, videoInfo);
		mPosition = position;
	}

	public Plane getPlane() {
		return mPlane;
	}

	public Plane getDelPlane() {
		return mDelPlane;
	}

	public VideoInfo getVideoInfo() {
		return mVideoInfo;
	}

	public void setItemList(List<HomeMenuItem> list) {
		mHomeMenuItemList = list;
	}

	public void onTrigger() {
		Log.e("TEST", "----HomeMenuItem.onTrigger----");
	}

	public void onLookingAt() {
		if (!isLooking) {
			pressLookingAt(true);
			// Enlarges the tile to 2.6 x 1.95, keeping the 4:3 shape of the resting 2 x 1.5 size.
			mPlane.setScale(2.6, 2.6 * 3 / 4, 0);
			isLooking = true;
		}
	}

	public void onNoLookingAt() {
		if (isLooking) {
			pressLookingAt(false);
			// 2 * 10 / 10.0d is 2.0 and 2 * 3 / 4.0d is 1.5: the same resting size that onMeasure
			// sets.
			mPlane.setScale(2 * 10 / 10.0d, 2 * 3 / 4.0d, 0);
			isLooking = false;
		}
	}

	private void pressLookingAt(boolean isPress) {
		Bitmap bitmap = mVideoInfo.getBitmap();
		TBitmap drawTxt = new TBitmap(
				BaseApplication.getInstance().getApplicationContext());
		// Only the pressed form gets the white border; both get the caption strip with the display
		// name.
		if (isPress)
			bitmap = drawTxt.getBitmap(bitmap, mVideoInfo.getDisplayName(),
					true);
		else
			bitmap = drawTxt.getBitmap(bitmap, mVideoInfo.getDisplayName());

		Texture texture = new Texture("plane_thumbnai", bitmap);
		if (null != mPlane) {
			// The previous mDefault is let go from the TextureManager, and the new texture takes the
			// place of the tile's texture on its material, which registers it with the manager.
			TextureManager.getInstance().removeTexture(mDefault);
			mDefault = texture;
			mPlane.getMaterial().getTextureList().clear();
			try {
				mPlane.getMaterial().addTexture(mDefault);
			} catch (ATexture.TextureException e) {
				e.printStackTrace();
			}
		}
	}

	public void onMeasure() {
		if (null != mHomeMenuItemList) {
			// The item must already be in the list. As the existing comment states, there are six
			// per page and three per row, so index 7 gives pageIdx 1, then x 1 and y 0: later
			// pages reuse the same slots.
			int index = mHomeMenuItemList.indexOf(this);
			// six items per page, laid out as two rows of three
			int pageIdx = index % HomeMenu.PAGE_ITEM_COUNT;
			int x = pageIdx % HomeMenu.PAGE_COL_ITEM_COUNT;
			int y = pageIdx / HomeMenu.PAGE_COL_ITEM_COUNT;

			mPlane.setScale(2 * 10 / 10.0d, 2 * 3 / 4.0d, 0);
			// The coordinate table is indexed by row, then by column.
			mPlane.setPosition(HomeMenu.ITEM_COORD_TABLE[y][x]);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public void onDraw() {
		if (null != mVideoInfo) {
			Material planematerial = new Material();
			Bitmap bitmap = mVideoInfo.getBitmap(true);
			// With no bitmap nothing is set up and no message is posted, so the tile keeps
			// whatever material it had.
			if (null != bitmap) {
				mDefault = new Texture("plane_thumbnai", bitmap);
				try {
					planematerial.addTexture(mDefault);
				} catch (ATexture.TextureException e) {
					e.printStackTrace();
				}

				planematerial.setColorInfluence(0);
				mPlane.setMaterial(planematerial);
				mPlane.setTransparent(true);
				Material delmaterial = new Material();
				delmaterial.setColorInfluence(0);

				// Both badge textures are built, but only the focused one goes on the material;
				// the default one is left in the public field.
				mDelTexture = new Texture("delete1_1",
						R.drawable.ic_delete1_default);
				mDelTexture_on = new Texture("delete1_2",
						R.drawable.ic_delete1_focused);
				try {
					delmaterial.addTexture(mDelTexture_on);
				} catch (ATexture.TextureException e) {
					e.printStackTrace();
				}

				mDelPlane.setMaterial(delmaterial);
				delmaterial.setColor(0);
				mDelPlane.setScale(0.4, 0.4, 0.4);
				mDelPlane.setTransparent(true);

				// The badge starts at the tile's current position, so onMeasure must run first. It
				// is then shifted by +0.8 x and +0.6 y, near a corner of the 2 x 1.5 tile.
				mDelPlane.setPosition(mPlane.getPosition());
				// Needs mHomeMenu; the badge shows only while the menu is in delete mode.
				mDelPlane.setVisible(mHomeMenu.getDeleteMode());
				mDelPlane.setPosition(mDelPlane.getPosition().add(0.8f, 0.6f,
						0.0f));

				Message msg = new Message();
				msg.what = Constant.MSG_PARSE_THUMB;
				Bundle bundle = new Bundle();
				// The item itself goes in the bundle under "item" so the receiver can get this
				// tile back.
				bundle.putParcelable("item", this);
				msg.setData(bundle);
				// Needs mHandler, which only the constructors taking a handler set.
				mHandler.sendMessageDelayed(msg, 100);
			}
		}
	}

	public void parseThumb() {
		Texture texture;
		Bitmap bitmap = null;
		// Runs only when the VideoInfo reports that its name-bearing bitmap is not yet set; it
		// asks for a 100 x 100 image with the display name.
		if (!mVideoInfo.isBitmapWithNameSet()) {
			try {
				bitmap = mVideoInfo.getBitmap(100, 100,
						mVideoInfo.getDisplayName());
				texture = new Texture("plane_thumbnai", bitmap);
				if (null != mPlane) {
					// Clearing first leaves the material with this single texture instead of
					// stacking it on the old one.
					mPlane.getMaterial().getTextureList().clear();
					mPlane.getMaterial().addTexture(texture);
				}
			} catch (ATexture.TextureException e) {
				e.printStackTrace();
			}
		}
	}

	private Video infoToVideo(VideoInfo videoInfo) {
		Video video = null;
		if (videoInfo == null)
			return null;
		else {
			video = new Video();
			video.setPath(videoInfo.getPath());
			video.setDisplayName(videoInfo.getDisplayName());
			video.setMimeType(videoInfo.getMimeType());
			video.setDuration(videoInfo.getDuration());
			video.setSize(videoInfo.getSize());
			video.setThumbPath(videoInfo.getThumbPath());
			video.setTitle(videoInfo.getPath());
			return video;
		}
	}
}
