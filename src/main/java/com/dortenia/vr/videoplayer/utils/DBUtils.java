/*
 * Looks up videos in the external MediaStore video table: it converts between file paths and
 * content URIs, finds the video before or after a given path, builds VideoInfo objects and deletes
 * videos. A neighbour lookup runs from path to getUriByPath to getCurrentCursor, which scans a
 * filtered table (non-audio MIME type, duration above zero) for the row whose id URI matches.
 * getPrevCursor or getNextCursor then steps one row with wraparound. The public getters read that
 * positioned cursor and close it, while the private helpers hand an open cursor to their caller,
 * which must close it.
 */
package com.dortenia.vr.videoplayer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dortenia.vr.videoplayer.model.VideoInfo;

import java.io.File;

public class DBUtils {
    /**
     * Projection for the filtered queries; the VideoInfo builders read columns by name with
     * getColumnIndexOrThrow, so removing one here makes those reads throw
     * IllegalArgumentException.
     */
    public static String[] mCols = new String[] {
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BOOKMARK,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT
    };

    /**
     * Name of the app's database table for a row class: its simple name.
     */
    public static String getTableName(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static Uri getUriByPath(Context context, String path) {
        if (context == null || path == null)
            return null;
        Uri videoMediaUri = Uri.parse("content://media/external/video/media");
        Uri uri = null;
        // Unfiltered query of every external video sorted by title, scanned row by row for an
        // exact DATA match; no match, an empty table or a null cursor gives null.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Video.Media.TITLE);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String rowPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA));
                if (path.equals(rowPath)) {
                    int videoId = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Video.Media._ID));
                    // Only the first matching row is used.
                    uri = Uri.withAppendedPath(videoMediaUri, "" + videoId);
                    break;
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Try to return the absolute file path from the given Uri
     *
     * @return the file path or null
     */
    public static String getPathByUri(final Context context,
            final Uri uri) {
        String filePath = null;
        // A null Uri, or a scheme other than file or content, returns null.
        if (uri != null) {
            final String scheme = uri.getScheme();
            // With no scheme the Uri's path is taken as is, as with file URIs.
            if (scheme == null) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // Content URIs are resolved by asking the provider for the DATA column of the
                // first row; a missing row or column leaves the result null.
                final Cursor cursor = context.getContentResolver().query(
                        uri, new String[] {
                            MediaStore.Images.ImageColumns.DATA
                        }, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        final int columnIndex = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (columnIndex > -1) {
                            filePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    private static Cursor getCurrentCursor(Context context, Uri currenturi) {
        Uri uri = MediaStore.Video.Media.getContentUri("external");

        // Skips rows whose MIME type starts with "audio" and rows with zero duration, so
        // neighbours come only from the remaining rows and a path whose row is filtered out is not
        // found.
        Cursor cur = getResolver(context).query(uri, mCols, "mime_type NOT LIKE ? AND duration > ?",
                new String[] {
                        "audio%", "0"
                }, null);
        if (cur != null && cur.moveToFirst()) {
            while (!cur.isAfterLast()) {
                // On a match the cursor is returned open and left on that row, and the caller must
                // close it.
                if (ContentUris.withAppendedId(uri,
                        cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID)))
                        .equals(currenturi))
                    return cur;
                cur.moveToNext();
            }
        }
        // Closed here only when no row matched.
        if (cur != null)
            cur.close();
        return null;
    }

    private static Cursor getCurrentCursor(Context context, int position) {
        Uri moviesUri = MediaStore.Video.Media.getContentUri("external");
        Cursor cur = getResolver(context)
                .query(moviesUri, mCols, "mime_type NOT LIKE ? AND duration > ?", new String[]{"audio%","0"}, null);
        if (cur != null && cur.moveToFirst()) {
            while (!cur.isAfterLast())
                cur.moveToPosition(position + 1);
        }
        return cur;
    }

    private static Cursor getPrevCursor(Context context, Uri currenturi) {
        // A null currenturi, as getUriByPath gives for an unknown path, matches no row, so null
        // comes back.
        Cursor cur = getCurrentCursor(context, currenturi);
        if (cur != null) {
            // From the first row it wraps to the last, so the previous video of the first is the
            // last in query order.
            if (cur.isFirst())
                cur.moveToLast();
            else
                cur.moveToPrevious();
        }
        return cur;
    }

    public static Cursor getPrevCursor(Context context, String path) {
        Uri currentUri = getUriByPath(context, path);
        return getPrevCursor(context, currentUri);
    }

    public static Uri getPrevUri(Context context, String path) {
        Uri temp = null;
        Cursor cur = getPrevCursor(context, path);
        // Returns null when there is no neighbour row or isSupported rejects its MIME type; the
        // cursor is closed on both paths.
        if (cur == null || !isSupported(cur)) {
            if (cur != null)
                cur.close();
        } else {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            // Rebuilds a content URI from the neighbour's _ID text appended to the external video
            // URI.
            temp = Uri.withAppendedPath(uri, cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
            Log.d("DBUtil", "Next uri is " + temp.toString());
            cur.close();
        }
        return temp;
    }

    public static String getPrevPath(Context context, String path) {
        String temp = null;
        Cursor cur = getPrevCursor(context, path);
        if (cur == null || !isSupported(cur)) {
            if (cur != null)
                cur.close();
        } else {
            temp = cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            cur.close();
        }
        return temp;
    }

    /**
     * Copies id, path, title, display name, duration, size, width and height from the previous
     * row; MIME type and bookmark are not copied.
     */
    public static VideoInfo getPrevVideoInfo(Context context, String path) {
        VideoInfo temp = null;
        Cursor cur = getPrevCursor(context, path);
        if (cur == null || !isSupported(cur)) {
            if (cur != null)
                cur.close();
        } else {
            temp = new VideoInfo();
            int id = cur.getInt(cur.getColumnIndex(MediaStore.Video.Media._ID));
            temp.setId(id);

            temp.setPath(cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            temp.setTitle(cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
            temp.setDisplayName(cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
            temp.setDuration(cur.getLong(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
            temp.setSize(cur.getLong(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
            temp.setWidth(cur.getInt(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
            temp.setHeight(cur.getInt(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));

            cur.close();
        }
        return temp;
    }

    private static Cursor getNextCursor(Context context, Uri currenturi) {
        Cursor cur = getCurrentCursor(context, currenturi);
        if (cur != null) {
            // From the last row it wraps to the first, so the next video after the last is the
            // first in query order.
            if (cur.isLast())
                cur.moveToFirst();
            else
                cur.moveToNext();
        }
        return cur;
    }

    private static Cursor getNextCursor(Context context, String path) {
        Uri currentUri = getUriByPath(context, path);
        return getNextCursor(context, currentUri);
    }

    public static Uri getNextUri(Context context, String path) {
        Uri temp = null;
        Cursor cur = getNextCursor(context, path);
        if (cur == null || !isSupported(cur)) {
            if (cur != null)
                cur.close();
        } else {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            temp = Uri.withAppendedPath(uri, cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
            Log.d("DBUtil", "Next uri is " + temp.toString());
            cur.close();
        }
        return temp;
    }

    public static String getNextPath(Context context, String path) {
        String temp = null;
        Cursor cur = getNextCursor(context, path);
        if (cur == null || !isSupported(cur)) {
            if (cur != null)
                cur.close();
        } else {
            temp = cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            cur.close();
        }
        return temp;
    }

    /**
     * Copies the same fields as getPrevVideoInfo, but from the following row.
     */
    public static VideoInfo getNextVideoInfo(Context context, String path) {
        VideoInfo temp = null;
        Cursor cur = getNextCursor(context, path);
        if (cur == null || !isSupported(cur)) {
            if (cur != null)
                cur.close();
        } else {
            temp = new VideoInfo();
            int id = cur.getInt(cur.getColumnIndex(MediaStore.Video.Media._ID));
            temp.setId(id);

            temp.setPath(cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            temp.setTitle(cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
            temp.setDisplayName(cur.getString(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
            temp.setDuration(cur.getLong(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
            temp.setSize(cur.getLong(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
            temp.setWidth(cur.getInt(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
            temp.setHeight(cur.getInt(cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));

            cur.close();
        }
        return temp;
    }

    private static Uri getTrueUri(Context context, Uri uri) {

        if (uri == null || uri.getPath() == null)
            return uri;
        Uri temp = uri;
        Cursor cur = null;

        if (uri.toString().startsWith("file://")) {
            Uri tempUri = MediaStore.Video.Media.getContentUri("external");
            cur = getResolver(context).query(tempUri, mCols,
                    "mime_type NOT LIKE ? AND duration > ?", new String[] {
                            "audio%", "0"
                    }, null);
            String path = uri.getPath();
            if (cur == null) {
                return temp;
            }
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    if (cur.getString(cur
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).equals(path)) {
                        temp = ContentUris.withAppendedId(tempUri,
                                cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                        cur.close();
                        return temp;
                    }
                    cur.moveToNext();
                }
            }
        }
        if (cur != null)
            cur.close();
        return temp;
    }

    private static ContentResolver getResolver(Context context) {
        return context.getContentResolver();
    }

    /**
     * Rejects rows whose MIME type contains "wmv" or "rmvb"; any other type passes.
     */
    private static boolean isSupported(Cursor cur) {
        if (cur == null) {
            return false;
        }
        if (cur.getString(cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)).contains(
                "wmv")
                || cur.getString(
                        cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)).contains(
                        "rmvb")) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the file when it exists as a regular file, then removes its MediaStore row; this
     * order works because getUriByPath matches the row's DATA column, which stays after the file
     * is gone. Any exception, such as a null path reaching the File constructor, gives false.
     */
    public static boolean deleteVideo(Context context, String path) {
        try {
            File f = new File(path);
            if (f != null && f.exists() && f.isFile()) {
                f.delete();
            }
            getResolver(context).delete(DBUtils.getUriByPath(context, path), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
