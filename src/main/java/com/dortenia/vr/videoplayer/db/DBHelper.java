package com.dortenia.vr.videoplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortenia.vr.videoplayer.db.dao.Video;
import com.dortenia.vr.videoplayer.utils.DBUtils;

/**
 * Opens the app's database and creates the video table on first use.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "videoplayer.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DBUtils.getTableName(Video.class)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, thumbPath TEXT, path TEXT, title TEXT,"
                + " duration INTEGER, size INTEGER, displayName TEXT, mimeType TEXT,"
                + " playMode INTEGER)");
    }

    /**
     * Version 1 is the only one, so there is nothing to upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
