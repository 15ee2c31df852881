/*
 * Carries one video's metadata between components as a Parcelable, with MediaUtils filling its
 * fields from MediaStore rows. It also lazily builds three bitmaps for the list view: a default
 * tile, a frame read from the file, and a captioned, scaled tile. The getBitmap overloads build on
 * one another, so the captioned tile depends on the frame, and the frame falls back to the default
 * tile.
 */
package com.dortenia.vr.videoplayer.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.dortenia.vr.videoplayer.R;
import com.dortenia.vr.videoplayer.app.BaseApplication;
import com.dortenia.vr.videoplayer.ui.TBitmap;

/**
 * One video of the list, passed to the player as the "video_info" extra. The bitmaps are a cache
 * made on demand and do not travel in the parcel.
 */
public class VideoInfo implements Parcelable {
    private int id;
    private String path;
    private String title;
    private String displayName;
    private long duration;
    private long size;
    /**
     * Width and height come from MediaStore and travel in the parcel, but this class offers no
     * getter for them.
     */
    private int width;
    private int height;
    private String mimeType;
    private String thumbPath;
    private int playMode;
    /**
     * Decoded from R.drawable.ic_bg on first quick request and kept, so the resource is decoded at
     * most once per object.
     */
    private Bitmap mDefaultBitmap;
    private Bitmap mBitmap;
    private Bitmap mBitmapWithName;

    public VideoInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one order
     * must be made in the other, or every later field is read from the wrong slot. The bitmap
     * caches start null here, so the receiver rebuilds them on demand.
     */
    private VideoInfo(Parcel in) {
        id = in.readInt();
        path = in.readString();
        title = in.readString();
        displayName = in.readString();
        duration = in.readLong();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        mimeType = in.readString();
        thumbPath = in.readString();
        playMode = in.readInt();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(mimeType);
        dest.writeString(thumbPath);
        dest.writeInt(playMode);
    }

    /**
     * With quick set, what is at hand without reading the file: the captioned thumbnail once
     * getBitmap(w, h, name) has made it, else the default tile. Never null.
     */
    public Bitmap getBitmap(boolean quick) {
        if (!quick)
            return getBitmap();
        // Once getBitmap(w, h, name) has stored a captioned tile, quick requests return that tile
        // instead of the default.
        if (mBitmapWithName != null)
            return mBitmapWithName;
        if (mDefaultBitmap == null)
            mDefaultBitmap = BitmapFactory.decodeResource(
                    BaseApplication.getInstance().getResources(), R.drawable.ic_bg);
        return mDefaultBitmap;
    }

    /**
     * A frame of the video, read once; the default tile when none can be had.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null) {
            // Decodes a frame from the file at path; this can return null, for example when the
            // file cannot be decoded.
            mBitmap = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            // The default tile is cached in mBitmap as well, so a file that yields no frame is not
            // read again on later calls.
            if (mBitmap == null)
                mBitmap = getBitmap(true);
        }
        return mBitmap;
    }

    /**
     * The thumbnail as a captioned tile (TBitmap) scaled to width by height. Kept, so
     * isBitmapWithNameSet() is true afterwards.
     */
    public Bitmap getBitmap(int width, int height, String name) {
        // Each call builds a new TBitmap and a new tile from the cached frame; the result is not
        // kept per size, so a second call with other dimensions replaces the first tile.
        Bitmap tile = new TBitmap(BaseApplication.getInstance()).getBitmap(getBitmap(), name);
        // The last argument enables filtering, which smooths the tile when it is scaled to the
        // requested size.
        mBitmapWithName = Bitmap.createScaledBitmap(tile, width, height, true);
        return mBitmapWithName;
    }

    /**
     * Callers can use this to tell whether getBitmap(true) will give the captioned tile or only
     * the default one.
     */
    public boolean isBitmapWithNameSet() {
        return mBitmapWithName != null;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }
}
