/*
 * Runs the video player screen under Robolectric and checks what it plays and how it reacts to
 * keys, lifecycle and screen-off. Each test builds VideoPlayActivity from an intent or from system
 * properties, then advances the main looper with idle so that posted frames and player callbacks
 * actually run. Private state is read by reflection through a chain of helpers: render finds the
 * render object, player takes its MediaPlayer, and state asks that player's shadow. setUp
 * registers media info for PATH before every test. The missing-file test uses a path with no such
 * info to make opening fail.
 */
package com.dortenia.vr.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.dortenia.vr.videoplayer.activity.VideoListActivity;
import com.dortenia.vr.videoplayer.activity.VideoPlayActivity;
import com.dortenia.vr.videoplayer.model.Mode;
import com.dortenia.vr.videoplayer.model.Plane;
import com.dortenia.vr.videoplayer.model.Sphere;
import com.dortenia.vr.videoplayer.model.VideoInfo;
import com.dortenia.vr.videoplayer.utils.SystemProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.time.Duration;

import gpu.ShadowGpuGLES20;

/** The player (jobs 9 and 10), driven through VideoPlayActivity as the list screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The one path with registered media info, so the only one the player can open; the log lines
     * checked below embed this exact string.
     */
    private static final String PATH = "/sdcard/Movies/clip.mp4";

    /**
     * MediaInfo(65000, 0) gives a duration of 65 000 ms, which the pause log later shows as 01:05.
     */
    @Before
    public void setUp() {
        // a 65 s video, ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(65000, 0));
    }

    /**
     * Builds the intent the list screen sends: a VideoInfo carrying path and play mode under the
     * extra "video_info". The tests use modes 1 to 3.
     */
    private static Intent listIntent(String path, int mode) {
        VideoInfo info = new VideoInfo();
        info.setPath(path);
        info.setPlayMode(mode);
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("video_info", info);
    }

    /**
     * Moves the main looper's clock forward by ms and runs everything that falls due, including
     * frames the view posts on that looper. Without it no frame and no delayed player step would
     * run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, so a field
     * declared in a parent throws NoSuchFieldException here.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The CardboardRender doing the work; a DirectRender draws through one. */
    private static Object render(VideoPlayActivity a) throws Exception {
        // The activity uses one of two paths: a directRender that wraps the working render in
        // mRender, or a cbRender used directly. Whichever is non-null decides which field is read.
        Object direct = field(a, "directRender");
        return direct != null ? field(direct, "mRender") : field(a, "cbRender");
    }

    private static MediaPlayer player(VideoPlayActivity a) throws Exception {
        return (MediaPlayer) field(render(a), "mMediaPlayer");
    }

    /**
     * The shadow's state is read instead of isPlaying so that PAUSED can be told apart from the
     * other non-playing states.
     */
    private static ShadowMediaPlayer.State state(VideoPlayActivity a) throws Exception {
        return shadowOf(player(a)).getState();
    }

    /**
     * Matches priority and the whole message against every entry logged under tag
     * "CardboardRender" so far in this test. An earlier step's line therefore also counts.
     */
    private static boolean logged(int type, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CardboardRender"))
            if (item.type == type && item.msg.equals(msg))
                return true;
        return false;
    }

    @Test
    public void playsTheChosenVideoWithTheModelOfItsMode() throws Exception {
        // Mode 1 expects a plane in normal mode, mode 2 a plane in left-right mode, and mode 3 a
        // sphere with no plane. Activities from earlier rounds are not torn down, but each round's
        // log line contains its mode, so each round finds only its own line.
        for (int mode = 1; mode <= 3; mode++) {
            VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, listIntent(PATH, mode)).setup().get();
            // 500 ms lets the surface be created, frames run and the player prepare and start
            // before anything is checked.
            idle(500);
            assertNotNull("direct render by default", field(a, "directRender"));
            assertEquals(STARTED, state(a));
            assertTrue(logged(Log.DEBUG, "start playing. path:" + PATH + "; playMode:" + mode));
            Object r = render(a);
            if (mode == 3) {
                assertNull(field(r, "mPlane"));
                assertNotNull(field(r, "mSphere"));
            } else {
                assertNull(field(r, "mSphere"));
                // 3D: the plane is drawn side by side, each eye its half
                assertEquals(mode == 2 ? Mode.PLANE_LR_MODE : Mode.PLANE_NORMAL_MODE, field(field(r, "mPlane"), "drawMode"));
            }
        }
    }

    @Test
    public void aVideoUriAloneIsPlayedInItsMode() throws Exception {
        // With no VideoInfo, the path comes from "video_uri" and the mode from "video_mode"; the
        // log line must show mode 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("video_uri", PATH).putExtra("video_mode", 2);
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        idle(500);
        assertEquals(STARTED, state(a));
        assertTrue(logged(Log.DEBUG, "start playing. path:" + PATH + "; playMode:2"));
    }

    /** Counts the attribute pointers that a draw sets. */
    @Implements(GLES20.class)
    public static class PointerCountingGLES20 extends ShadowGpuGLES20 {
        /**
         * Static, so it is shared across draws; the test sets it to 0 before each eye so that each
         * count covers a single draw.
         */
        static int pointers;

        /**
         * Only the overload taking an int offset is replaced and counted. Every other GLES20 call
         * goes to ShadowGpuGLES20.
         */
        @Implementation
        protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
            pointers++;
        }
    }

    @Test
    @Config(shadows = PointerCountingGLES20.class)
    public void theSphereSetsBothPointersForEachEyeInLeftRight180() {
        // A sphere set to the left-right 180 shader and draw mode must set exactly two attribute
        // pointers for eye 1 and again for eye 2.
        Sphere sphere = new Sphere();
        sphere.init();
        sphere.setShaderType(Sphere.SHADER_MAP_WORLD_LR_180);
        sphere.setDrawMode(Mode.SPHERE_LR3D_180_MODE);
        for (int eye = 1; eye <= 2; eye++) {
            PointerCountingGLES20.pointers = 0;
            sphere.draw(eye);
            assertEquals(2, PointerCountingGLES20.pointers);
        }
    }

    @Test
    public void everyPlaneModeShowsTheFrameTheSameWayRoundAndTheLeftEyeItsLeftHalf() throws Exception {
        // The Plane's texture-coordinate buffers are read directly by field name. Every buffer in
        // the array must hold a larger u at index 0 than at index 8.
        Plane plane = new Plane();
        plane.init();
        // vertex 0 is at x = +1 and vertex 2 at x = -1: u grows to the right in every set
        for (String set : new String[] {"Plane_tBuffer_2d", "Plane_tBuffer_3d_left", "Plane_tBuffer_3d_right",
                "Plane_tBuffer_3d_up", "Plane_tBuffer_3d_down"}) {
            FloatBuffer uv = (FloatBuffer) field(plane, set);
            assertTrue(set, uv.get(0) > uv.get(8));
        }
        // eye 1, the left eye, draws with the left set
        FloatBuffer left = (FloatBuffer) field(plane, "Plane_tBuffer_3d_left");
        // The left set runs from u 0.5 down to 0, so the left eye samples u in [0, 0.5], the left
        // half of a side-by-side frame.
        assertEquals(0.5f, left.get(0), 0);
        assertEquals(0f, left.get(8), 0);
    }

    @Test
    public void withoutExtrasPlaysTheDebugVideoThroughCardboardRender() throws Exception {
        // With no extras, the activity takes the path and mode from these properties;
        // "vr.video.direct" set to "false" makes it build cbRender instead of directRender.
        SystemProperties.set("debug.video.path", PATH);
        SystemProperties.set("debug.video.mode", "1");
        SystemProperties.set("vr.video.direct", "false");
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        idle(500);
        assertNull(field(a, "directRender"));
        assertNotNull(field(a, "cbRender"));
        assertEquals(STARTED, state(a));
        assertNotNull(field(render(a), "mPlane"));
    }

    @Test
    public void aFileThatCannotBeOpenedIsLogged() throws Exception {
        // No media info is registered for this path, so opening it fails. The failure must be
        // logged at ERROR while the activity stays open and nothing plays.
        String missing = "/sdcard/Movies/missing.mp4";
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, listIntent(missing, 1)).setup().get();
        idle(500);
        assertTrue(logged(Log.ERROR, "can't open " + missing));
        assertFalse(a.isFinishing());
        assertFalse(player(a).isPlaying());
    }

    @Test
    public void triggerLeavingAndScreenOffPauseAndPlayOn() throws Exception {
        // Mode 2 here; the controller is kept so that pause and resume can be driven later.
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, listIntent(PATH, 2)).setup();
        VideoPlayActivity a = c.get();
        // 10 300 ms of playback puts the position past 10 s, so the pause log reads 00:10 against
        // the 01:05 total.
        idle(10300);
        // trigger: pause, with the panel of time played and total
        a.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(100);
        assertEquals(PAUSED, state(a));
        assertTrue(logged(Log.DEBUG, "pause at 00:10 / 01:05"));
        assertEquals(true, field(render(a), "mShowProgress"));
        assertNull("panel uploaded on the next frame", field(render(a), "mProgressBitmap"));
        // trigger again: play on, panel gone
        a.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(STARTED, state(a));
        assertEquals(false, field(render(a), "mShowProgress"));
        // leaving pauses; coming back does not play on its own
        c.pause();
        assertEquals(PAUSED, state(a));
        c.resume();
        idle(100);
        assertEquals(PAUSED, state(a));
        // Only the trigger starts playback again; it then runs for 2000 ms before the screen goes
        // off.
        a.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(2000);
        // screen off pauses; the next resume plays on from there
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertEquals(PAUSED, state(a));
        // The position at the screen-off pause is the baseline for the resume check.
        int position = player(a).getCurrentPosition();
        // Leave for 3000 ms, come back, then play for 1000 ms. The position must advance by 900 to
        // 1100 ms, about the 1000 ms after resume, so the 3000 ms away added nothing and playback
        // went on from the screen-off position.
        c.pause();
        idle(3000);
        c.resume();
        idle(1000);
        assertEquals(STARTED, state(a));
        int now = player(a).getCurrentPosition();
        assertTrue(position + " -> " + now, now >= position + 900 && now <= position + 1100);
    }

    @Test
    public void backReturnsToTheListWhichClosesThePlayer() throws Exception {
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, listIntent(PATH, 1)).setup().get();
        idle(500);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts VideoListActivity rather than finishing, so the player is still open
        // afterwards.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(a.isFinishing());
        // Building the list screen with that intent starts its own frames, and those are what
        // close the player.
        Robolectric.buildActivity(VideoListActivity.class, next).setup();
        // the list's fifth frame finishes the player from another thread
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            idle(50);
            Thread.sleep(10);
        }
        assertTrue(a.isFinishing());
    }
}
