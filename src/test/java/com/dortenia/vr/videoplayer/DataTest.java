/*
 * Robolectric tests of the app's own video table through the DBManager singleton, and of DBUtils
 * path, URI and neighbour lookups against the media provider. Rows are inserted through the
 * content resolver, and the file path that the provider assigns is read back from the DATA column.
 * The expected row ids (1, then 2 and 3) and the "/2" URI depend on each test starting with empty
 * tables.
 */
package com.dortenia.vr.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dortenia.vr.videoplayer.db.DBManager;
import com.dortenia.vr.videoplayer.db.dao.Video;
import com.dortenia.vr.videoplayer.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** Jobs 11 and 12: the app's own video table and the MediaStore lookups of DBUtils. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved row whose title is derived from the path, so a later lookup can be matched
     * to the path it came from.
     */
    private static Video video(String path, int playMode) {
        Video video = new Video();
        video.setPath(path);
        video.setTitle("title " + path);
        video.setPlayMode(playMode);
        return video;
    }

    @Test
    public void storesVideosAndLooksThemUpByPath() {
        // The first row in an empty table gets row id 1, and a single insert returns that id.
        assertEquals(1, DBManager.getInstance(context).insert(video("/a.mp4", 2)));
        // the list insert adds up the new row ids: 2 + 3
        assertEquals(5, DBManager.getInstance(context).insert(
                Arrays.asList(video("/b.mp4", 0), video("/c.mp4", 3))));

        // A path lookup returns the stored row, and an unknown path returns null.
        assertEquals("title /c.mp4", DBManager.getInstance(context).query("/c.mp4").getTitle());
        assertNull(DBManager.getInstance(context).query("/none.mp4"));
        assertEquals(2, DBManager.getInstance(context).getPlayMode("/a.mp4"));
        // Play mode 0 was stored for "/b.mp4", yet it reads back as -1, the same value returned
        // for a path that does not exist.
        assertEquals(-1, DBManager.getInstance(context).getPlayMode("/b.mp4"));
        assertEquals(-1, DBManager.getInstance(context).getPlayMode("/none.mp4"));
    }

    /** Adds a video row to the media provider and returns the file path it picked. */
    private String addVideo(String name, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.Media.SIZE, 10);
        values.put(MediaStore.Video.Media.DURATION, 1000);
        // The provider chooses the file path itself, so callers must use the returned path and not
        // build one from the name.
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void mapsPathsToUrisAndBack() {
        // The first row only takes id 1, so the row for b gets id 2, which is the id the URI check
        // expects.
        addVideo("a.mp4", "video/mp4");
        String path = addVideo("b.mp4", "video/mp4");

        Uri uri = DBUtils.getUriByPath(context, path);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/2", uri.toString());
        assertEquals(path, DBUtils.getPathByUri(context, uri));
        assertEquals(path, DBUtils.getPathByUri(context, Uri.fromFile(new File(path))));
        assertNull(DBUtils.getUriByPath(context, "/none.mp4"));
    }

    @Test
    public void stepsToNeighboursWithWrapAround() {
        String a = addVideo("a.mp4", "video/mp4");
        String b = addVideo("b.mp4", "video/mp4");
        String c = addVideo("c.mp4", "video/mp4");

        // Stepping wraps around the three rows: the next of c is a, and the previous of a is c.
        assertEquals(b, DBUtils.getNextPath(context, a));
        assertEquals(a, DBUtils.getNextPath(context, c));
        assertEquals(c, DBUtils.getPrevPath(context, a));
        // The info variants return the neighbour's full record, so its display name and path can
        // be checked.
        assertEquals("c.mp4", DBUtils.getNextVideoInfo(context, b).getDisplayName());
        assertEquals(b, DBUtils.getPrevVideoInfo(context, c).getPath());
        // A path with no row has no neighbour.
        assertNull(DBUtils.getNextPath(context, "/none.mp4"));
    }

    @Test
    public void refusesWmvAndRmvbNeighbours() {
        String a = addVideo("a.mp4", "video/mp4");
        String wmv = addVideo("w.wmv", "video/x-ms-wmv");
        // the provider takes no video/rmvb on insert, so the type is set afterwards
        ContentValues rmvb = new ContentValues();
        rmvb.put(MediaStore.Video.Media.MIME_TYPE, "video/rmvb");
        context.getContentResolver().update(
                DBUtils.getUriByPath(context, addVideo("r.mp4", "video/mp4")), rmvb, null, null);

        // Each step here either lands on or starts from a wmv or rmvb row, and each returns null
        // rather than skipping that row.
        assertNull(DBUtils.getNextPath(context, a));
        assertNull(DBUtils.getNextUri(context, wmv));
        assertNull(DBUtils.getPrevVideoInfo(context, a));
    }

    @Test
    public void deletesFileAndRow() throws Exception {
        String path = addVideo("a.mp4", "video/mp4");
        File file = new File(path);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());

        // The delete has to remove both the file on disk and the provider row for it.
        assertTrue(DBUtils.deleteVideo(context, path));
        assertFalse(file.exists());
        assertNull(DBUtils.getUriByPath(context, path));
    }
}
