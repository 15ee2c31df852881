/*
 * Robolectric tests that drive VideoListActivity as a user would. Each test fills the media
 * provider, starts the activity with start(), and then acts only through gaze and key events;
 * press looks at an object and sends Enter. Results are read from private fields by reflection,
 * from the renderer's log lines, and from the intent the activity starts. installHeadSensor runs
 * before each test, so the sensor exists before start(), and finish destroys any activity a test
 * left alive.
 */
package com.dortenia.vr.videoplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.dortenia.vr.videoplayer.activity.VideoListActivity;
import com.dortenia.vr.videoplayer.activity.VideoPlayActivity;
import com.dortenia.vr.videoplayer.app.BaseApplication;
import com.dortenia.vr.videoplayer.model.VideoInfo;
import com.dortenia.vr.videoplayer.renderer.VideoListRenderer;
import com.dortenia.vr.videoplayer.ui.HomeMenu;
import com.dortenia.vr.videoplayer.ui.HomeMenuItem;
import com.dortenia.vr.videoplayer.utils.SystemProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list screen (jobs 1, 2 and 4 to 8) through VideoListActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<VideoListActivity> controller;
    private VideoListActivity activity;
    private VideoListRenderer renderer;
    private HomeMenu menu;

    @Test
    public void startPublishesTheVersionAndBuildsTheScene() throws Exception {
        // The property is read before any activity starts, so it has to be set by the time the
        // application object exists.
        assertEquals("1.0", SystemProperties.get("vr.videoplayer.version"));
        start(null);
        List<Object3D> scene = renderer.getCurrentScene().getChildrenCopy();
        // Both sky spheres are in the scene, but only the list sky is visible on the list screen.
        Object3D listSky = field(renderer, "mSkySphere1"), modeSky = field(renderer, "mSkySphere2");
        assertTrue(scene.containsAll(Arrays.asList(listSky, modeSky)));
        assertTrue(listSky.isVisible());
        assertFalse(modeSky.isVisible());
        for (String control : new String[] {"mRefreshPlane", "mDeletePlane", "mPrevPagePlane", "mNextPagePlane"}) {
            Object3D plane = field(menu, control);
            assertTrue(control, scene.contains(plane) && plane.isVisible());
        }
        // With no videos there are no pages, and the indicator reads "0/0".
        assertEquals("0/0", pageText());
    }

    @Test
    public void listsNonAudioVideosWithADurationSixTilesAPage() throws Exception {
        // Seven clips with a duration, one video with duration 0 and one audio row are inserted;
        // only the seven clips may appear as tiles.
        for (int i = 0; i < 7; i++) addVideo("clip" + i, 5000);
        addVideo("still", 0);
        ContentValues audio = values("song", "audio/mpeg", 5000);
        audio.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio);
        start(null);
        List<String> titles = new ArrayList<>();
        for (HomeMenuItem item : menu.getHomeMenuList()) titles.add(item.getVideoInfo().getTitle());
        // Sorted so the check does not depend on the order in which the list is built.
        titles.sort(null);
        assertEquals(Arrays.asList("clip0", "clip1", "clip2", "clip3", "clip4", "clip5", "clip6"), titles);
        assertEquals(12, menu.getCurrent().getNumChildren()); // six tiles and their delete icons
        assertTrue(renderer.getCurrentScene().getChildrenCopy().contains(menu.getCurrent()));
        // Seven videos at six tiles a page make two pages, and the first is shown.
        assertEquals("1/2", pageText());
    }

    @Test
    public void nextAndPreviousTurnThePageClampedAtBothEnds() throws Exception {
        for (int i = 0; i < 7; i++) addVideo("clip" + i, 5000);
        start(null);
        // The second page holds only the seventh video, so its first child is the plane of item 6.
        press(field(menu, "mNextPagePlane"));
        assertEquals("2/2", pageText());
        assertEquals(menu.getHomeMenuList().get(6).getPlane(), menu.getCurrent().getChildAt(0));
        // The gaze still rests on the next-page control, so this trigger would turn past the last
        // page, and the indicator stays at "2/2".
        activity.onCardboardTrigger();
        assertEquals("2/2", pageText());
        press(field(menu, "mPrevPagePlane"));
        assertEquals("1/2", pageText());
        // Likewise, a trigger on the previous-page control while on the first page keeps "1/2".
        activity.onCardboardTrigger();
        assertEquals("1/2", pageText());
        assertEquals(12, menu.getCurrent().getNumChildren());
    }

    @Test
    public void refreshRescansOnTriggerMediaStoreChangeScreenOnAndScan() throws Exception {
        addVideo("first", 5000);
        start(null);
        addVideo("second", 5000);
        // The refresh shows the new row at once: two items, and two tiles plus their two delete
        // icons.
        press(field(menu, "mRefreshPlane"));
        assertTrue(renderer.mIsRefreshing);
        assertEquals(2, menu.getHomeMenuList().size());
        assertEquals(4, menu.getCurrent().getNumChildren());
        // The refreshing flag stays set until this 1500 ms wait has passed.
        idle(1500);
        assertFalse(renderer.mIsRefreshing);

        for (int i = 0; i < 5; i++) addVideo("more" + i, 5000);
        controller.pause().resume(); // as under a dialog: still one observer
        // Counts the update log lines so the test can check that one change notification causes
        // exactly one update after the pause and resume.
        long updates = updates();
        app.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        idle(100);
        assertEquals(updates + 1, updates());
        assertEquals(7, menu.getHomeMenuList().size());
        // Seven videos again give two pages.
        assertEquals("1/2", pageText());

        addVideo("screen", 5000);
        // A screen-on broadcast triggers a rescan, picking up the eighth video.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(100);
        assertEquals(8, menu.getHomeMenuList().size());
        addVideo("scanned", 5000);
        // A media-scanner-finished broadcast also triggers a rescan, picking up the ninth video.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        idle(100);
        assertEquals(9, menu.getHomeMenuList().size());
    }

    @Test
    public void aRefreshShowsTheVideosFoundAfterAnEmptyStart() throws Exception {
        start(null);
        menu.setVisible(true); // with no page yet
        addVideo("new", 5000);
        press(field(menu, "mRefreshPlane"));
        idle(100);
        assertTrue(renderer.getCurrentScene().getChildrenCopy().contains(menu.getCurrent()));
        // The single new video makes one page, and that page is added to the scene.
        assertEquals("1/1", pageText());
    }

    @Test
    public void aPageThatNoLongerExistsFallsBackToTheLastPage() throws Exception {
        BaseApplication.getInstance().setCurrentPosition(5); // kept from a visit with more videos
        List<Uri> rows = new ArrayList<>();
        for (int i = 0; i < 7; i++)
            rows.add(app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values("clip" + i, "video/mp4", 5000)));
        start(null);
        // The saved position puts the first view on page 2 of 2.
        assertEquals("2/2", pageText());
        idle(500); // gaze checks on the page shown
        // two videos removed outside the app
        for (Uri row : rows.subList(0, 2)) app.getContentResolver().delete(row, null, null);
        press(field(menu, "mRefreshPlane"));
        idle(1500);
        // Five videos are left, which fit on one page, so the refresh moves to page "1/1" and puts
        // that page in the scene.
        assertEquals("1/1", pageText());
        assertTrue(renderer.getCurrentScene().getChildrenCopy().contains(menu.getCurrent()));
    }

    @Test
    public void deleteModeDeletesTheFileRowAndTileAndBackLeavesIt() throws Exception {
        String kept = addVideo("kept", 5000), gone = addVideo("gone", 5000);
        for (String path : new String[] {kept, gone}) {
            // Real files are written so the test can check that the delete removes one file and
            // leaves the other.
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), new byte[] {1, 2, 3, 4});
        }
        start(null);
        Object3D delete = field(menu, "mDeletePlane");
        // The delete control toggles the delete icons on and off; the third press switches them on
        // again for the delete below.
        press(delete);
        assertDeleteIcons(true);
        press(delete);
        assertDeleteIcons(false);
        press(delete);
        HomeMenuItem victim = menu.getHomeMenuList().get(0);
        // The list order is not fixed, so the victim is the tile whose path is the one to delete.
        if (!victim.getVideoInfo().getPath().equals(gone)) victim = menu.getHomeMenuList().get(1);
        press(victim.getDelPlane());
        assertFalse(new File(gone).exists());
        assertTrue(new File(kept).exists());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        // One tile is left on the page, so the page holds its plane and its delete icon.
        assertEquals(1, menu.getHomeMenuList().size());
        assertEquals(kept, menu.getHomeMenuList().get(0).getVideoInfo().getPath());
        assertEquals(2, menu.getCurrent().getNumChildren());
        // Delete mode stays on after a delete; Back then leaves it, handles the key, and does not
        // finish the activity.
        assertDeleteIcons(true);
        assertTrue(back());
        assertDeleteIcons(false);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTileOpensTheModeScreenWhoseModesStartThePlayer() throws Exception {
        String path = addVideo("clip", 5000);
        start(null);
        HomeMenuItem tile = menu.getHomeMenuList().get(0);
        Object3D plane2D = field(renderer, "m2DPlane");
        // Loop value m presses modes[m - 1]; for example, m = 2 presses m3DPlane and expects play
        // mode 2.
        String[] modes = {"m2DPlane", "m3DPlane", "m360Plane"};
        for (int mode = 1; mode <= 3; mode++) {
            press(tile.getPlane());
            assertTrue(plane2D.isVisible());
            assertFalse(tile.getPlane().isVisible());
            press(field(renderer, modes[mode - 1]));
            assertPlayerStarted(path, mode, false);
            controller.pause().resume(); // back from the player
            // The back plane returns from the mode screen to the tiles.
            press(field(renderer, "mBackPlane"));
            assertTrue(tile.getPlane().isVisible());
            assertFalse(plane2D.isVisible());
        }
        press(tile.getPlane());
        // The Back key also leaves the mode screen, and the key counts as handled.
        assertTrue(back());
        assertTrue(tile.getPlane().isVisible());
        assertFalse(plane2D.isVisible());

        // With this property set to "true", pressing a tile starts the player with mode 3
        // directly, and the mode screen stays hidden.
        SystemProperties.set("sys.auto.identify.debug", "true");
        press(tile.getPlane());
        assertPlayerStarted(path, 3, false);
        assertFalse(plane2D.isVisible());
    }

    @Test
    public void theModeScreenChosenForAPathStartsThePlayerForIt() throws Exception {
        String path = addVideo("clip", 5000);
        start(null);
        // Opens the mode screen for a given path without pressing a tile.
        renderer.chooseMode(path);
        press(field(renderer, "m3DPlane"));
        assertPlayerStarted(path, 2, false);
    }

    @Test
    public void aViewIntentOpensTheModeScreenForItsFileAndBackCloses() throws Exception {
        String path = addVideo("outside", 5000);
        Uri content;
        // Builds the content URI from the only row's id so the view intent can also be tried in
        // content form.
        try (Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media._ID}, null, null, null)) {
            row.moveToFirst();
            content = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getString(0));
        }
        // A file URI and a content URI for the same row must both open the mode screen for that
        // file.
        for (Uri uri : new Uri[] {Uri.fromFile(new File(path)), content}) {
            start(new Intent(Intent.ACTION_VIEW, uri));
            Object3D plane2D = field(renderer, "m2DPlane");
            assertTrue(uri.toString(), plane2D.isVisible());
            press(plane2D);
            // The player intent is marked as coming from outside the app.
            assertPlayerStarted(path, 1, true);
            assertTrue(back());
            // Back from a mode screen that a view intent opened finishes the activity.
            assertTrue(activity.isFinishing());
            // Each round starts a fresh activity, so this one is torn down first.
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void installHeadSensor() {
        Gaze.install(app);
    }

    /** Destroying the activity also stops the menu's thumbnail thread. */
    @After
    public void finish() {
        // Skips an activity that the test has already destroyed, as in the view-intent test.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(VideoListActivity.class, intent).setup();
        activity = controller.get();
        idle(100);
        renderer = field(activity, "mRenderer");
        menu = field(renderer, "mHomeMenu");
    }

    /** Looks at the object and presses Enter. */
    private void press(Object3D target) {
        Gaze.lookAt(activity, target);
        // The key must be handled; otherwise a press that nothing reacted to would go unnoticed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The text the page indicator plane shows. */
    private String pageText() throws Exception {
        Object3D pageInfo = field(menu, "mPageInfoPlane");
        // Reads the text last set on the indicator's material, not pixels from the screen.
        return field(pageInfo.getMaterial(), "mCurrentText");
    }

    private static long updates() {
        // Depends on the exact log message text; a changed message makes this count zero.
        return ShadowLog.getLogsForTag("VideoListRenderer").stream()
                .filter(log -> log.msg.equals("VideoListRender::updateVideos()")).count();
    }

    private void assertDeleteIcons(boolean shown) {
        for (HomeMenuItem item : menu.getHomeMenuList()) assertEquals(shown, item.getDelPlane().isVisible());
    }

    private void assertPlayerStarted(String path, int mode, boolean fromExternal) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        VideoInfo info = started.getParcelableExtra("video_info");
        assertEquals(path, info.getPath());
        assertEquals(mode, info.getPlayMode());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(fromExternal, started.getBooleanExtra("video_fromexternal", !fromExternal));
    }

    private ContentValues values(String title, String mime, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);
        values.put(MediaStore.Video.Media.SIZE, 4);
        values.put(MediaStore.Video.Media.DURATION, duration);
        return values;
    }

    /** Adds a video to the media provider and answers the file path it picked. */
    private String addVideo(String title, long duration) {
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values(title, "video/mp4", duration));
        try (Cursor row = app.getContentResolver().query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
