/*
 * Stores and looks up per-video records, including the chosen play mode, in a SQLite table whose
 * name comes from the Video class. getInstance opens a writable database the first time it is
 * called. Every public method then closes that database and clears the singleton when it finishes,
 * so each call has to go through getInstance again to get a fresh, open manager.
 */
package com.dortenia.vr.videoplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dortenia.vr.videoplayer.db.dao.Video;
import com.dortenia.vr.videoplayer.utils.DBUtils;

import java.util.List;

public class DBManager {
    /**
     * Set back to null by close, so the next getInstance opens a new connection.
     */
    public static DBManager mInstance = null;
    /**
     * A class for open database helper.
     */
    private DBHelper mDBHelper;
    /**
     * A class for operater database.
     */
    private SQLiteDatabase mSqLiteDatabase;

    /**
     * constructor
     *
     * @param context
     */
    private DBManager(Context context) {
        mDBHelper = new DBHelper(context);
        // Opened here in the constructor; every later operation assumes it is still open.
        mSqLiteDatabase = mDBHelper.getWritableDatabase();
    }

    public final static DBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager(context);
        }
        return mInstance;
    }

    /**
     * Returns the new row id, or -1 if the insert failed, and then closes the database.
     */
    public long insert(Video video) {
        ContentValues values = getContentValues(video);
        long id = mSqLiteDatabase.insert(DBUtils.getTableName(Video.class), null, values);
        close();
        return id;
    }

    public long insert(List<Video> videos) {
        // Adds up the returned row ids, with -1 counted for each failed row; for example, ids 3
        // and 4 give 7.
        long idSum = 0;
        mSqLiteDatabase.beginTransaction();  //手动设置开始事务
        for (Video it : videos) {
            ContentValues values = getContentValues(it);
            idSum += mSqLiteDatabase.insert(DBUtils.getTableName(Video.class), null, values);
        }
        mSqLiteDatabase.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        mSqLiteDatabase.endTransaction();  //处理完成
        close();
        return idSum;
    }

    /**
     * Maps each Video field to its column; id is left out so the database assigns it.
     */
    private ContentValues getContentValues(Video video) {
        ContentValues values = new ContentValues();
        values.put("thumbPath", video.getThumbPath());
        values.put("path", video.getPath());
        values.put("title", video.getTitle());
        values.put("duration", video.getDuration());
        values.put("size", video.getSize());
        values.put("displayName", video.getDisplayName());
        values.put("mimeType", video.getMimeType());
        values.put("playMode", video.getPlayMode());
        return values;
    }

    /**
     * Search for play mode according to path.
     *
     * @param path video's path
     * @return play mode or -1 if not found
     */
    public int getPlayMode(String path) {
        // Stored modes of zero or below are reported as -1, the same as a missing row, so a row
        // saved with mode 0 reads back as -1.
        int playMode = -1;
        Video video = query(path);
        if (video != null) {
            playMode = video.getPlayMode();
            playMode = playMode > 0 ? playMode : -1;
        }
        return playMode;
    }

    /**
     * Search for video information according to path.
     *
     * @param path video's path
     * @return video information or null if not found
     */
    public Video query(String path) {
        Cursor cursor = mSqLiteDatabase.query(DBUtils.getTableName(Video.class),
                null, "path = ?", new String[]{path},
                null, null, null);
        Video video = null;
        // Only the first matching row is read if several rows share the path, and the path column
        // itself is not copied into the result.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            video = new Video();
            video.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            video.setThumbPath(cursor.getString(cursor.getColumnIndexOrThrow("thumbPath")));
            video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            video.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
            video.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
            video.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow("displayName")));
            video.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimeType")));
            video.setPlayMode(cursor.getInt(cursor.getColumnIndexOrThrow("playMode")));
        }
        cursor.close();
        close();
        return video;
    }

    /**
     * release the database and close resource.
     */
    private void close() {
        // Also drops the singleton, so this manager object must not be used again after any public
        // call.
        if (mSqLiteDatabase.isOpen()) {
            mSqLiteDatabase.close();
        }
        if (mDBHelper != null) {
            mDBHelper.close();
        }
        if (mInstance != null) {
            mInstance = null;
        }
    }
}
