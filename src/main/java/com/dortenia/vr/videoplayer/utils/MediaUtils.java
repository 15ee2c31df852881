/*
 * Queries the external video MediaStore with the column list DBUtils.mCols and turns each row into
 * a VideoInfo through toVideoInfo. getVideoFiles returns every row that passes its filter, while
 * getVideoFile looks up a single row by file path. Both close their cursor and treat a null cursor
 * as no rows.
 */
package com.dortenia.vr.videoplayer.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dortenia.vr.videoplayer.model.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads videos from the external video MediaStore.
 */
public class MediaUtils {

    /**
     * Every video that is not audio and lasts longer than 0, the set DBUtils steps through.
     */
    public static List<VideoInfo> getVideoFiles(Context context) {
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        // The bound arguments exclude rows whose mime type starts with "audio" and rows whose
        // duration is not above 0.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DBUtils.mCols,
                "mime_type NOT LIKE ? AND duration > ?", new String[]{"audio%", "0"}, null);
        // A null cursor, returned when the provider cannot be queried, leaves the list empty
        // instead of failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(toVideoInfo(cursor));
            }
            cursor.close();
        }
        return videos;
    }

    /**
     * The MediaStore row of the file; for a file that has none, its path and file name only.
     */
    public static VideoInfo getVideoFile(Context context, String path) {
        VideoInfo video = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DBUtils.mCols,
                MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            // When several rows match, only the first is used.
            if (cursor.moveToFirst())
                video = toVideoInfo(cursor);
            cursor.close();
        }
        // Without a row, the file name is used for both title and display name, so
        // "/sdcard/a/clip.mp4" gives "clip.mp4"; numeric fields stay 0 and mimeType stays null.
        if (video == null) {
            video = new VideoInfo();
            video.setPath(path);
            video.setTitle(new File(path).getName());
            video.setDisplayName(new File(path).getName());
        }
        return video;
    }

    private static VideoInfo toVideoInfo(Cursor cursor) {
        VideoInfo video = new VideoInfo();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so
        // DBUtils.mCols must include all nine columns read here.
        video.setId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
        video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
        video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
        video.setDisplayName(cursor.getString(
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
        video.setDuration(cursor.getLong(
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
        video.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
        video.setMimeType(cursor.getString(
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
        video.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
        video.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));
        return video;
    }
}
