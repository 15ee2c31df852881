/*
 * A plain holder whose nine fields mirror, name for name, the columns of the video table that
 * DBHelper creates. Each field has a setter, and every field except id also has a getter. A row
 * can be written into an instance field by field and read back the same way, with no logic in
 * between.
 */
package com.dortenia.vr.videoplayer.db.dao;

/**
 * One row of the video table that DBManager writes and reads.
 */
public class Video {
    private int id;
    private String thumbPath;
    private String path;
    private String title;
    /**
     * Both duration and size are long, and the table stores them as INTEGER, which in SQLite holds
     * 64-bit values. A byte count above 2 GB therefore fits in both places.
     */
    private long duration;
    private long size;
    private String displayName;
    private String mimeType;
    private int playMode;

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }
}
