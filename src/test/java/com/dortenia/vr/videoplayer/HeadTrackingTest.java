/*
 * Robolectric tests, run with native graphics, of how gaze drives selection on the list screen.
 * setUp inserts seven videos, installs the rotation sensor before the activity starts, lets the
 * scene build, and then reads the renderer and HomeMenu out of private fields by reflection. Each
 * test turns the head with Gaze.lookAt and checks the result: what isLookingAtObject reports, how
 * a looked-at tile is scaled and textured, the page number after a tap, and the pose after Home.
 */
package com.dortenia.vr.videoplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dortenia.vr.videoplayer.activity.VideoListActivity;
import com.dortenia.vr.videoplayer.renderer.VideoListRenderer;
import com.dortenia.vr.videoplayer.ui.HomeMenu;
import com.dortenia.vr.videoplayer.ui.HomeMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Plane;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Head tracking on the list screen: gaze, tap trigger and Home, with seven videos (two pages). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadTrackingTest {
    private ActivityController<VideoListActivity> controller;
    private VideoListActivity activity;
    private VideoListRenderer renderer;
    private HomeMenu menu;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seven videos fill the six tiles of page one and leave one tile for page two.
        for (int i = 0; i < 7; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, "clip" + i);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, "clip" + i + ".mp4");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.SIZE, 1000);
            values.put(MediaStore.Video.Media.DURATION, 5000);
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Must come before setup, because the CardboardView registers its sensor listener when the
        // activity resumes.
        Gaze.install(context);
        controller = Robolectric.buildActivity(VideoListActivity.class).setup();
        activity = controller.get();
        // Lets 100 ms of main-looper work run so the scene is built before the private fields are
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reflection by name, so these strings must match the private field names exactly.
        renderer = field(activity, "mRenderer");
        menu = field(renderer, "mHomeMenu");
    }

    /** Destroying the activity stops the menu's thumbnail thread before the next test. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void gazeHitsTheTileButtonOrModePlaneLookedAtAndNotItsNeighbours() throws Exception {
        List<HomeMenuItem> tiles = menu.getHomeMenuList();
        // Tile 4 sits on page one, so it is in the scene when the gaze arrives.
        Plane tile = tiles.get(4).getPlane();
        // the thumbnail thread has put the captioned tile on the material before the look
        shadowOf(((HandlerThread) field(menu, "mHandlerThread")).getLooper()).idle();
        // Kept so the test can tell whether the material's texture object was replaced once the
        // tile is looked at.
        ATexture plain = tile.getMaterial().getTextureList().get(0);
        Gaze.lookAt(activity, tile);
        // Looking at the tile replaces its single texture with a different object.
        assertNotSame(plain, tile.getMaterial().getTextureList().get(0));
        assertEquals(Color.WHITE, shownPixelAtLeftEdge(tile));
        assertTrue(renderer.isLookingAtObject(tile));
        // Only the tile looked at counts as hit; tile 3 and tile 1 on the same page do not.
        assertFalse(renderer.isLookingAtObject(tiles.get(3).getPlane()));
        assertFalse(renderer.isLookingAtObject(tiles.get(1).getPlane()));
        // The looked-at tile is scaled to 2.6, while a tile that is not looked at stays at 2.0.
        assertEquals(2.6, tile.getScaleX(), 1e-6);
        assertEquals(2.0, tiles.get(3).getPlane().getScaleX(), 1e-6);
        Gaze.lookAt(activity, tiles.get(3).getPlane());
        // Once the gaze moves to tile 3, the left edge of the first tile is no longer white, so
        // the frame goes with the gaze.
        assertNotEquals(Color.WHITE, shownPixelAtLeftEdge(tile));

        Object3D next = menu.getLookPlanes().get(3).getPlane();
        Gaze.lookAt(activity, next);
        assertTrue(renderer.isLookingAtObject(next));
        assertFalse(renderer.isLookingAtObject(menu.getLookPlanes().get(2).getPlane()));
        assertFalse(renderer.isLookingAtObject(menu.getLookPlanes().get(4).getPlane()));

        // On the mode screen, the 3D plane counts as hit while the 2D, 360 and back planes around
        // it do not.
        Object3D plane3D = field(renderer, "m3DPlane");
        Gaze.lookAt(activity, plane3D);
        assertTrue(renderer.isLookingAtObject(plane3D));
        for (String neighbour : new String[] {"m2DPlane", "m360Plane", "mBackPlane"}) {
            assertFalse(neighbour, renderer.isLookingAtObject((Object3D) field(renderer, neighbour)));
        }
    }

    @Test
    public void tapOnTheViewTriggersWhatIsLookedAt() {
        Gaze.lookAt(activity, menu.getLookPlanes().get(3).getPlane());
        // A down at time 0 and an up at 50 ms on the same point form a tap, which acts as a
        // trigger on whatever is looked at.
        activity.getCardboardView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.getCardboardView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The tap lands on look plane 3, and the page number field then reads 1.
        assertEquals(1, menu.mCurPageNum);
    }

    @Test
    public void homeMakesTheCurrentPoseAhead() {
        Object3D next = menu.getLookPlanes().get(3).getPlane();
        Gaze.lookAt(activity, next);
        // Home takes the current pose as the new straight-ahead direction.
        activity.onKeyDown(KeyEvent.KEYCODE_MOVE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_HOME));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        // After Home, the plane the head turned to no longer counts as hit, and a point 8 units
        // straight down -z does, so the earlier turn became "ahead".
        assertFalse(renderer.isLookingAtObject(next));
        Object3D ahead = new Object3D();
        ahead.setPosition(0, 0, -8);
        assertTrue(renderer.isLookingAtObject(ahead));
    }

    /** The pixel at (0, 50) of the one texture that the tile's material draws: white on the frame. */
    private static int shownPixelAtLeftEdge(Plane tile) {
        // Exactly one texture is required, so index 0 is the texture that is actually drawn.
        assertEquals(1, tile.getMaterial().getTextureList().size());
        return ((Texture) tile.getMaterial().getTextureList().get(0)).getBitmap().getPixel(0, 50);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass is
        // not found here.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
