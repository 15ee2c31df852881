/*
 * Renders a Cardboard VR video browser with Rajawali in two scene states, chosen by the
 * mRenderMode string. One state is a video list built by HomeMenu over one sky sphere; the other
 * is a play-mode chooser with 2D, 3D, 360 and back icons over a second sphere. initScene builds
 * both object groups once, and updateScene switches between them by toggling visibility, so
 * changing mode adds nothing to the scene and removes nothing from it. Each frame, onRender keeps
 * a gaze cursor in front of the head and spins or settles the refresh icon; on every tenth frame
 * it runs onLookingAt, which highlights the plane being looked at through its PlaneInfo.
 * onCardboardTrigger then acts on that plane: in list mode it forwards to HomeMenu, and in the
 * chooser a mode icon starts VideoPlayActivity with the current VideoInfo. responseBack steps back
 * out of the chooser or delete mode, onDestroy frees the textures registered in BaseApplication,
 * and release frees chk.
 */
package com.dortenia.vr.videoplayer.renderer;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.google.vrtoolkit.cardboard.HeadTransform;
import com.dortenia.vr.videoplayer.R;
import com.dortenia.vr.videoplayer.activity.VideoListActivity;
import com.dortenia.vr.videoplayer.activity.VideoPlayActivity;
import com.dortenia.vr.videoplayer.app.BaseApplication;
import com.dortenia.vr.videoplayer.model.PlaneInfo;
import com.dortenia.vr.videoplayer.model.VideoInfo;
import com.dortenia.vr.videoplayer.ui.HomeMenu;
import com.dortenia.vr.videoplayer.ui.HomeMenuItem;
import com.dortenia.vr.videoplayer.ui.TextView;
import com.dortenia.vr.videoplayer.utils.Constant;
import com.dortenia.vr.videoplayer.utils.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.vr.renderer.VRRenderer;

public class VideoListRenderer extends VRRenderer {
    private static final String TAG = "VideoListRenderer";
    /**
     * Degrees the refresh icon turns about Z on each spinning frame. It is also the largest step
     * used while the icon finishes its turn.
     */
    private static final int REFRESH_ANGLE = 5;

    /**
     * Video handed to VideoPlayActivity. setPath fills it by looking up the path through
     * MediaUtils, and setCurrentVideoInfo sets it directly.
     */
    private VideoInfo mCurrentVideoInfo;

    /**
     * Set by updateVideos when a refresh is asked for outside list mode. updateScene consumes it
     * on the next switch to list mode and runs the refresh then.
     */
    private boolean mWaitRefresh;

    // used to show background
    private Sphere mSkySphere1;
    /**
     * Sphere 1 is in mVideoListPlanes and sphere 2 is in mModeChoicePlanes, so switching mode also
     * switches which background shows.
     */
    private Sphere mSkySphere2;

    // used to choose mode
    private Plane m2DPlane;
    /**
     * Each icon plane without the _on suffix has a PlaneInfo that holds its normal and _on
     * textures and is highlighted by gaze. The _on planes carry the text labels below the icons
     * and have no PlaneInfo, so gaze never highlights them.
     */
    private Plane m2DPlane_on;
    private Plane m3DPlane;
    private Plane m3DPlane_on;
    private Plane m360Plane;
    private Plane m360Plane_on;
    private Plane mBackPlane;
    private Plane mBackPlane_on;

    private HomeMenu mHomeMenu;

    // path of the video chosen for playback
    private String mVideoPath;

    /**
     * One of Constant.MODE_VIDEO_LIST, MODE_PLAYMODE_CHOOSE or MODE_DELETE_VIDEO, compared with
     * equals.
     */
    private String mRenderMode = Constant.MODE_VIDEO_LIST;

    /**
     * Sentinel that is never added to the scene. Keeping mLastLooking non-null lets onLookingAt
     * call equals on it without null checks, and the sentinel equals none of the planes.
     */
    private static Object3D mNothingLookedAt = new Object3D();
    /**
     * Sent to VideoPlayActivity as the VIDEO_FROMEXTERNAL extra. When true, responseBack finishes
     * the activity instead of returning to the list.
     */
    private boolean mFromExternal = false;

    /**
     * Set to true by the first play-mode start in onCardboardTrigger, which blocks further starts
     * from repeated triggers. This class only ever sets it to true; it is public, so other code
     * can reset it.
     */
    public boolean mIsStarting = false;

    public final int MSG_FINISH_ACTIVITY = 1;
    /**
     * When true, it swallows the next MSG_FINISH_ACTIVITY delivery and is cleared by that
     * delivery. It is read and written under mHandlerLock by both the handler and removeMsg.
     */
    private boolean mMsgRemoved = false;
    Object mHandlerLock = new Object();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * renderer, so handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH_ACTIVITY: {
                    synchronized (mHandlerLock) {
                        // Covers a message that removeMessages could not catch because it was
                        // already being dispatched. If removeMessages did remove it, the flag
                        // stays set until the next delivery.
                        if (mMsgRemoved) {
                            mMsgRemoved = false;
                            return;
                        }

                        // mActivity is null when the one-argument constructor was used and the
                        // field was not assigned afterwards; the finish is then skipped.
                        if (mActivity != null) {
                            Log.d(TAG, "finish VideoListActivity now");
                            mActivity.finish();
                        }
                        break;
                    }
                }

                default:
                    break;
            }
        }
    };

    /**
     * Leaves mActivity null. onCardboardTrigger and responseBack dereference it, so the owner must
     * set the public field before those run.
     */
    public VideoListRenderer(Context context) {
        super(context);
    }

    public VideoListRenderer(Context context, VideoListActivity activity) {
        super(context);
        this.mActivity = activity;
    }

    /**
     * Builds everything once, in this order: the two sky spheres, HomeMenu and its look planes,
     * the cursor, the mode-choice icons and labels. It then calls updateScene to hide the group
     * that does not belong to the current mode.
     */
    @Override
    public void initScene() {
        // The spheres have radius 500 around the origin and the camera sits at z 8, so the
        // farthest point of a sphere is about 508 away, inside the far plane of 1000.
        getCurrentCamera().setFarPlane(1000);
        getCurrentScene().setBackgroundColor(0xDDDDDD);

        // initialize the sky sphere
        try {
            mSkySphere1 = new Sphere(500, 20, 20);
            Material sphereMaterial = new Material();
            try {
                // Adding a texture to BaseApplication's current list puts its bitmap in the set
                // that onDestroy recycles.
                Texture mTexturePanorama = new Texture("skySphere", R.drawable.icon_rk1);
                BaseApplication.getInstance().getCurrentTextures().add(mTexturePanorama);
                mTexturePanorama.setMipmap(false);
                sphereMaterial.addTexture(mTexturePanorama);
                sphereMaterial.setColorInfluence(0);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            mSkySphere1.setMaterial(sphereMaterial);
            // The camera is inside the sphere, so its inner faces must be drawn.
            mSkySphere1.setDoubleSided(true);
            mSkySphere1.setRotY(-180);
            getCurrentCamera().setZ(8);

            getCurrentScene().addChild(mSkySphere1);
            mVideoListPlanes.add(mSkySphere1);

            mSkySphere2 = new Sphere(500, 20, 20);
            Material sphereMaterial2 = new Material();

            try {
                Texture skySphere = new Texture("skySphere", R.drawable.moon_grey);
                sphereMaterial2.addTexture(skySphere);
                BaseApplication.getInstance().getCurrentTextures().add(skySphere);
                sphereMaterial2.setColorInfluence(0);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            mSkySphere2.setMaterial(sphereMaterial2);
            mSkySphere2.setDoubleSided(true);
            mSkySphere2.setRotY(90);
            getCurrentCamera().setZ(8);

            getCurrentScene().addChild(mSkySphere2);
            mModeChoicePlanes.add(mSkySphere2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // chk is created only on the first initScene for this renderer. GL depth testing is
        // enabled while CheckManager.getInstance runs and disabled again after it.
        if(null==chk){
            GLES20.glEnable(GLES20.GL_DEPTH_TEST); //Enables depth testing
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            chk = CheckManager.getInstance(mContext);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST); //Disables depth testing
        }

        // HomeMenu receives this renderer and chk. Its objects join the list-mode group, and its
        // look planes, keys 1 to 4, must be in mPlaneInfos before onLookingAt reads them.
        mHomeMenu = new HomeMenu(mContext, this, chk);
        mHomeMenu.addCurPageToScene();
        mHomeMenu.addControlToScene();
        mVideoListPlanes.addAll(mHomeMenu.getObject3Ds());
        // HashMap.putAll and the later put calls replace any entry with the same key, so the puts
        // for keys 5 to 8 below win on a shared key.
        mPlaneInfos.putAll(mHomeMenu.getLookPlanes());

        // The cursor is in neither group, so it stays visible in both modes; centerObject
        // repositions it every frame, and the position set below only holds until the first frame.
        mSphereCursor = new Sphere(0.06f, 12, 12);
        Material sphereMaterial = new Material();
        sphereMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        sphereMaterial.enableLighting(true);
        sphereMaterial.setColor(0xffffffff);
        mSphereCursor.setTransparent(true);
        mSphereCursor.setMaterial(sphereMaterial);
        mSphereCursor.setColor(0xffffffff);
        mSphereCursor.setPosition(0, 0, -10);

        //plane for 2D
        m2DPlane = new Plane();
        m2DPlane.setTransparent(true);
        // The icons sit on the plane z = -8 at x -2, 0 and 2 with y 1, each label goes one unit
        // below its icon at y 0, and the back icon sits at (0, -2).
        m2DPlane.setPosition(-2, 1, -8);
        Material planematerial1 = new Material();
        Texture t2d_1 = new Texture("plane_2d_1", R.drawable.ic_mode_2d);
        Texture t2d_2 = new Texture("plane_2d_2", R.drawable.ic_mode_2d_on);
        BaseApplication.getInstance().getCurrentTextures().add(t2d_1);
        try {
            planematerial1.addTexture(t2d_1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        planematerial1.setColorInfluence(0f);
        m2DPlane.setMaterial(planematerial1);
        getCurrentScene().addChild(m2DPlane);
        mModeChoicePlanes.add(m2DPlane);
        // Only the first texture goes on the material; the _on texture is kept by PlaneInfo for
        // use when onLook changes state.
        PlaneInfo plane2DInfo = new PlaneInfo(this, m2DPlane, t2d_1, t2d_2);
        mPlaneInfos.put(Planes.PLANE_2D, plane2DInfo);

        m2DPlane_on = new Plane();
        m2DPlane_on.setTransparent(true);
        m2DPlane_on.setPosition(-2, 0, -8);
        // This is the project's own ui.TextView, used as a material (it is passed to setMaterial)
        // that draws the given string.
        TextView text2D = new TextView();
        text2D.setTextConfig(0xffffffff, 28f, 100, 100);
        text2D.updateTextString("2D");
        text2D.setColorInfluence(0f);
        m2DPlane_on.setMaterial(text2D);
        getCurrentScene().addChild(m2DPlane_on);
        mModeChoicePlanes.add(m2DPlane_on);

        //plane for 3D
        m3DPlane = new Plane();
        m3DPlane.setTransparent(true);
        m3DPlane.setPosition(0, 1, -8);
        Material planematerial2 = new Material();
        Texture t3d_1 = new Texture("plane_3d_1", R.drawable.ic_mode_3d);
        Texture t3d_2 = new Texture("plane_3d_2", R.drawable.ic_mode_3d_on);
        BaseApplication.getInstance().getCurrentTextures().add(t3d_1);
        try {
            planematerial2.addTexture(t3d_1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        planematerial2.setColorInfluence(0f);
        m3DPlane.setMaterial(planematerial2);
        getCurrentScene().addChild(m3DPlane);
        mModeChoicePlanes.add(m3DPlane);
        PlaneInfo plane3DInfo = new PlaneInfo(this, m3DPlane, t3d_1, t3d_2);
        mPlaneInfos.put(Planes.PLANE_3D, plane3DInfo);

        m3DPlane_on = new Plane();
        m3DPlane_on.setTransparent(true);
        m3DPlane_on.setPosition(0, 0, -8);
        TextView text3D = new TextView();
        text3D.setTextConfig(0xffffffff, 28f, 100, 100);
        text3D.updateTextString("3D");
        text3D.setColorInfluence(0f);
        m3DPlane_on.setMaterial(text3D);
        getCurrentScene().addChild(m3DPlane_on);
        mModeChoicePlanes.add(m3DPlane_on);

        //plane for 360
        m360Plane = new Plane();
        m360Plane.setTransparent(true);
        m360Plane.setPosition(2, 1, -8);
        Material planematerial3 = new Material();
        Texture t360_1 = new Texture("plane_360_1", R.drawable.ic_mode_360);
        Texture t360_2 = new Texture("plane_360_2", R.drawable.ic_mode_360_on);
        BaseApplication.getInstance().getCurrentTextures().add(t360_1);
        try {
            planematerial3.addTexture(t360_1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        planematerial3.setColorInfluence(0f);
        m360Plane.setMaterial(planematerial3);
        getCurrentScene().addChild(m360Plane);
        mModeChoicePlanes.add(m360Plane);
        PlaneInfo plane360Info = new PlaneInfo(this, m360Plane, t360_1, t360_2);
        mPlaneInfos.put(Planes.PLANE_360, plane360Info);

        m360Plane_on = new Plane();
        m360Plane_on.setTransparent(true);
        m360Plane_on.setPosition(2, 0, -8);
        TextView text360 = new TextView();
        text360.setTextConfig(0xffffffff, 28f, 100, 100);
        text360.updateTextString("360");
        text360.setColorInfluence(0f);
        m360Plane_on.setMaterial(text360);
        getCurrentScene().addChild(m360Plane_on);
        mModeChoicePlanes.add(m360Plane_on);

        //plane for back
        mBackPlane = new Plane();
        mBackPlane.setTransparent(true);
        mBackPlane.setPosition(0, -2, -8);
        Material planematerial4 = new Material();
        Texture tback_1 = new Texture("plane_back_1", R.drawable.ic_back);
        Texture tback_2 = new Texture("plane_back_2", R.drawable.ic_back_on);
        BaseApplication.getInstance().getCurrentTextures().add(tback_1);
        try {
            planematerial4.addTexture(tback_1);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        planematerial4.setColorInfluence(0f);
        mBackPlane.setMaterial(planematerial4);
        getCurrentScene().addChild(mBackPlane);
        mModeChoicePlanes.add(mBackPlane);
        PlaneInfo planeBackInfo = new PlaneInfo(this, mBackPlane, tback_1, tback_2);
        mPlaneInfos.put(Planes.PLANE_BACK, planeBackInfo);

        // The cursor is added after the icons. The default mode is MODE_VIDEO_LIST, so the closing
        // updateScene hides the mode-choice group.
        getCurrentScene().addChild(mSphereCursor);
        updateScene();
    }

    public void updateScene() {
        // Only MODE_VIDEO_LIST and MODE_PLAYMODE_CHOOSE change visibility. In MODE_DELETE_VIDEO
        // this method does nothing.
        if (mRenderMode.equals(Constant.MODE_VIDEO_LIST)) {
            // Runs a refresh that updateVideos postponed while another mode was active.
            if (mWaitRefresh) {
                mWaitRefresh = false;
                updateVideos();
            }

            if (mModeChoicePlanes != null) {
                for (Object3D obj : mModeChoicePlanes) {
                    if (obj != null) {
                        obj.setVisible(false);
                    }
                }
            }

            if (mVideoListPlanes != null) {
                for (Object3D obj : mVideoListPlanes) {
                    if (obj != null) {
                        obj.setVisible(true);
                    }
                }

                // HomeMenu's item planes are shown one by one from its current list, in addition
                // to what getObject3Ds added to mVideoListPlanes.
                if (mHomeMenu != null) {
                    List<HomeMenuItem> videoList = mHomeMenu.getHomeMenuList();
                    for (HomeMenuItem item : videoList) {
                        item.getPlane().setVisible(true);
                    }
                }
            }
        } else if (mRenderMode.equals(Constant.MODE_PLAYMODE_CHOOSE)) {
            // Clears any highlight left from a previous visit to the chooser. This needs initScene
            // to have put keys 5 to 8; otherwise get returns null and the onLook call throws.
            mLastLooking = mNothingLookedAt;
            mPlaneInfos.get(Planes.PLANE_2D).onLook(false);
            mPlaneInfos.get(Planes.PLANE_3D).onLook(false);
            mPlaneInfos.get(Planes.PLANE_360).onLook(false);
            mPlaneInfos.get(Planes.PLANE_BACK).onLook(false);

            if (mModeChoicePlanes != null) {
                for (Object3D obj : mModeChoicePlanes) {
                    if (obj != null) {
                        obj.setVisible(true);
                    }
                }
            }

            if (mVideoListPlanes != null) {
                for (Object3D obj : mVideoListPlanes) {
                    if (obj != null) {
                        obj.setVisible(false);
                    }
                }
            }

            if (mHomeMenu != null) {
                List<HomeMenuItem> videoList = mHomeMenu.getHomeMenuList();
                for (HomeMenuItem item : videoList) {
                    item.getPlane().setVisible(false);
                }
            }
        }

    }

    /**
     * Removes queued MSG_FINISH_ACTIVITY messages whatever the argument is. It also sets the flag,
     * so one message already being dispatched is ignored.
     */
    public void removeMsg(int msg) {
        synchronized (mHandlerLock) {
            mMsgRemoved = true;
            mHandler.removeMessages(MSG_FINISH_ACTIVITY);
        }
    }

    /**
     * setPath runs before updateScene, so the chooser opens with mCurrentVideoInfo already looked
     * up from the path.
     */
    public void chooseMode(String path) {
        mRenderMode = Constant.MODE_PLAYMODE_CHOOSE;
        setPath(path);
        updateScene();
    }

    /**
     * Leaves mVideoPath as it was; the trigger guard in onCardboardTrigger accepts either field.
     */
    public void setCurrentVideoInfo(VideoInfo info) {
        mRenderMode = Constant.MODE_PLAYMODE_CHOOSE;
        mCurrentVideoInfo = info;
        updateScene();
    }

    /**
     * Does not call updateScene, so visibility and highlights stay as they were until updateScene
     * runs.
     */
    public void setMode(String mode) {
        mRenderMode = mode;
    }

    /**
     * The lookup through MediaUtils replaces any VideoInfo that setCurrentVideoInfo stored
     * earlier.
     */
    public void setPath(String path) {
        mVideoPath = path;
        mCurrentVideoInfo = MediaUtils.getVideoFile(mContext, path);
    }

    public void setFromExternal(boolean fromExternal) {
        mFromExternal = fromExternal;
    }

    public boolean isFromExternal() {
        return mFromExternal;
    }

    /**
     * These two fields are static, so every instance shares the refresh animation state;
     * mIsRefreshed starts false, which makes the first doRefresh call run one finishing frame.
     */
    private static boolean mIsRefreshed = false;
    private static int count = 0;
    /**
     * Set from outside to start the spin; doRefresh clears it after 61 spinning frames. While it
     * is true, gaze checks are skipped.
     */
    public boolean mIsRefreshing = false;

    /**
     * onRender holds this lock for the whole scene draw, cursor move, refresh step and gaze check.
     * Another thread holding it keeps a frame from running in the meantime.
     */
    public Object mRenderLock = new Object();

    /**
     * Counts rendered frames. It is reset to 0 only at a gaze check, so while refreshing it keeps
     * growing until the next multiple of 10 after the refresh ends.
     */
    private long mRenderTimes = 0;
    @Override
    public void onRender(long elapsedTime, double deltaTime) {
        // Returns before clearing, so nothing is drawn until HomeMenu reports it is ready.
        if(mHomeMenu != null && !mHomeMenu.isReadyToRender())
            return;
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        synchronized(mRenderLock){
            super.onRender(elapsedTime, deltaTime);
            centerObject(mSphereCursor);
            mRenderTimes++;

            // Runs once per renderer, on the fifth frame. It asks BaseApplication to destroy the
            // activity registered under VideoPlayActivity's class name, on a new thread rather
            // than the render thread.
            if (isFirst && mRenderTimes == 5) {
                isFirst = false;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        BaseApplication.getInstance().destroyActivity(VideoPlayActivity.class.getName());
                    }

                }).start();
            }

            doRefresh();

            // Gaze runs on every tenth frame. Example: frames 10, 20 and so on call onLookingAt,
            // and each call restarts the count at 0.
            if(!mIsRefreshing){
                if(mRenderTimes%10 == 0){
                    mRenderTimes = 0;
                    onLookingAt();
                }
            }
        }
    }

    private  boolean isFirst = true;
    @Override
    public void onNewFrame(HeadTransform headTransform) {
        super.onNewFrame(headTransform);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                 float yOffsetStep, int xPixelOffset, int yPixelOffset) {

    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    /**
     * Every gaze test in this class goes through this method, which passes the fixed value 3 to
     * the base class's two-argument overload.
     */
    @Override
    public boolean isLookingAtObject(Object3D target) {
        return super.isLookingAtObject(target, 3);

    }

    /**
     * Set once in initScene and released by release(), not by onDestroy.
     */
    CheckManager chk = null;

    /**
     * Has three states: spinning while mIsRefreshing is true, finishing the turn while
     * mIsRefreshed is false, and idle once mIsRefreshed is true. count counts frames in the first
     * two states.
     */
    private void doRefresh() {
        if (mIsRefreshing) {
            mIsRefreshed = false;
            count++;
            if(count > 60){
                mIsRefreshing = false;
            }
            // count is checked before the rotation, so the frame that ends spinning still turns:
            // counts 1 to 61 give 61 steps, or 305 degrees.
            mPlaneInfos.get(Planes.PLANE_REFRESH).getPlane().rotate(Vector3.Axis.Z, REFRESH_ANGLE);
        } else if (!mIsRefreshed) {
            // finish the current turn so the refresh icon comes to rest at a full circle
            count++;

            // Finishes the current turn after spinning stops. angle is the number of 5-degree
            // steps already taken, and the last step is cut to whatever remains to the next
            // multiple of 360: 0 once the steps taken make full turns, as on the very first frame.
            int refresh = REFRESH_ANGLE;
            int angle = count - 1;
            // Multiplication and % have equal precedence and bind left to right, so this is
            // (angle*refresh) % 360. Example: at count 72, angle 71 gives 355, leaving 5, which is
            // not above 5, so the step stays 5.
            if((360 - angle*refresh %360) % 360 <= refresh){
                refresh = (360 - angle*refresh %360) % 360;
            }

            // rotate adds to the plane's current orientation, so these steps add up with the
            // spinning ones.
            mPlaneInfos.get(Planes.PLANE_REFRESH).getPlane().rotate(Vector3.Axis.Z, refresh);

            // The turn ends and count resets on the frame that turns by 0, after count - 1 steps
            // add up to a multiple of 360. Example: spinning stops at count 61 (305 degrees),
            // finishing frames reach 360 at count 72, and count 73 turns by 0 and ends the turn.
            if(refresh != REFRESH_ANGLE || (refresh == REFRESH_ANGLE && angle*refresh % 360 == 0)){
                count = 0;
                mIsRefreshed = true;
            }
        }
    }


    /**
     * Last plane highlighted by gaze, or mNothingLookedAt when none is.
     */
    private Object3D mLastLooking = mNothingLookedAt;

    /**
     * Works in two passes: it first removes the highlight from the plane remembered in
     * mLastLooking, then highlights the first hit in a fixed order. At most one of these planes is
     * highlighted at a time, and in MODE_DELETE_VIDEO nothing happens. In list mode, a null from
     * mPlaneInfos.get propagates out of onRender.
     */
    private void onLookingAt()throws NullPointerException {
        if (mRenderMode.equals(Constant.MODE_VIDEO_LIST)) {
            // A plane that is still looked at is unhighlighted here and highlighted again in the
            // second pass on the same call.
            if(mLastLooking.equals(mPlaneInfos.get(Planes.PLANE_REFRESH).getPlane())){
                mPlaneInfos.get(Planes.PLANE_REFRESH).onLook(false);
            }else if (mLastLooking.equals(mPlaneInfos.get(Planes.PLANE_PREV).getPlane())) {
                mPlaneInfos.get(Planes.PLANE_PREV).onLook(false);
            } else if (mLastLooking.equals(mPlaneInfos.get(Planes.PLANE_NEXT).getPlane())) {
                mPlaneInfos.get(Planes.PLANE_NEXT).onLook(false);
            } else if (mLastLooking.equals(mPlaneInfos.get(Planes.PLANE_DELETE).getPlane())) {
                mPlaneInfos.get(Planes.PLANE_DELETE).onLook(false);
            }

            if(isLookingAtObject(mPlaneInfos.get(Planes.PLANE_REFRESH).getPlane())){
                mPlaneInfos.get(Planes.PLANE_REFRESH).onLook(true);
                mLastLooking = mPlaneInfos.get(Planes.PLANE_REFRESH).getPlane();
            }else if (isLookingAtObject(mPlaneInfos.get(Planes.PLANE_PREV).getPlane())) {
                mPlaneInfos.get(Planes.PLANE_PREV).onLook(true);
                mLastLooking = mPlaneInfos.get(Planes.PLANE_PREV).getPlane();
            } else if (isLookingAtObject(mPlaneInfos.get(Planes.PLANE_NEXT).getPlane())) {
                mPlaneInfos.get(Planes.PLANE_NEXT).onLook(true);
                mLastLooking = mPlaneInfos.get(Planes.PLANE_NEXT).getPlane();
            } else if (isLookingAtObject(mPlaneInfos.get(Planes.PLANE_DELETE).getPlane())) {
                mPlaneInfos.get(Planes.PLANE_DELETE).onLook(true);
                mLastLooking = mPlaneInfos.get(Planes.PLANE_DELETE).getPlane();
            } else {
                // When none of the control planes is hit, HomeMenu handles gaze over its own item
                // planes, and mLastLooking goes back to the sentinel.
                mHomeMenu.processLookingAt();
                mLastLooking = mNothingLookedAt;
            }
        } else if (mRenderMode.equals(Constant.MODE_PLAYMODE_CHOOSE)) {
            // Here an exception is only printed. The highlight state stays as far as the pass had
            // got.
            try {
                if (mLastLooking.equals(mPlaneInfos.get(Planes.PLANE_2D).getPlane())) {
                    mPlaneInfos.get(Planes.PLANE_2D).onLook(false);
                } else if (mLastLooking.equals(mPlaneInfos.get(Planes.PLANE_3D).getPlane())) {
                    mPlaneInfos.get(Planes.PLANE_3D).onLook(false);
                } else if (mLastLooking.equals(mPlaneInfos.get(Planes.PLANE_360).getPlane())) {
                    mPlaneInfos.get(Planes.PLANE_360).onLook(false);
                } else if (mLastLooking.equals(mPlaneInfos.get(Planes.PLANE_BACK).getPlane())) {
                    mPlaneInfos.get(Planes.PLANE_BACK).onLook(false);
                }

                if (isLookingAtObject(mPlaneInfos.get(Planes.PLANE_2D).getPlane())) {
                    mPlaneInfos.get(Planes.PLANE_2D).onLook(true);
                    mLastLooking = mPlaneInfos.get(Planes.PLANE_2D).getPlane();
                } else if (isLookingAtObject(mPlaneInfos.get(Planes.PLANE_3D).getPlane())) {
                    mPlaneInfos.get(Planes.PLANE_3D).onLook(true);
                    mLastLooking = mPlaneInfos.get(Planes.PLANE_3D).getPlane();
                } else if (isLookingAtObject(mPlaneInfos.get(Planes.PLANE_360).getPlane())) {
                    mPlaneInfos.get(Planes.PLANE_360).onLook(true);
                    mLastLooking = mPlaneInfos.get(Planes.PLANE_360).getPlane();
                } else if (isLookingAtObject(mPlaneInfos.get(Planes.PLANE_BACK).getPlane())) {
                    mPlaneInfos.get(Planes.PLANE_BACK).onLook(true);
                    mLastLooking = mPlaneInfos.get(Planes.PLANE_BACK).getPlane();
                } else {
                    mLastLooking = mNothingLookedAt;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each registered texture must still hold its bitmap, since recycle is called on it directly.
     * Bitmaps are freed before HomeMenu and the scene are torn down.
     */
    public void onDestroy(){

        List<Texture> textures = BaseApplication.getInstance().getCurrentTextures();
        Log.d(TAG, "VideoListRenderer::onDestroy() " + textures.size());
        for (Texture texture : textures) {
            texture.getBitmap().recycle();
            texture.setBitmap(null);
        }

        if (mHomeMenu != null) {
            mHomeMenu.onDestroy();
        }

        getCurrentScene().destroyScene();
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        super.onRenderSurfaceDestroyed(surfaceTexture);
        Log.d(TAG, "VideoListRenderer::onRenderSurfaceDestroyed");
    }

    /**
     * An exception from the base class's resize is swallowed, so rendering goes on with the
     * previous setup.
     */
    @Override
    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        try{
            super.onRenderSurfaceSizeChanged(gl, width, height);
        }catch(Exception e){

        }
    }

    /**
     * In list or delete mode the trigger goes to HomeMenu. In the chooser, the 2D, 3D and 360
     * planes are tested in that order and the first hit starts playback; the back plane is tested
     * last. It still works after mIsStarting is set, because its branch does not check the flag.
     */
    public void onCardboardTrigger() throws NullPointerException{
        if (mRenderMode.equals(Constant.MODE_VIDEO_LIST) || mRenderMode.equals(Constant.MODE_DELETE_VIDEO)) {
            if (mHomeMenu != null)
                mHomeMenu.processTrigger();
        } else if (mRenderMode.equals(Constant.MODE_PLAYMODE_CHOOSE)
                && (mVideoPath != null || mCurrentVideoInfo != null)) {

            // This runs before any plane test, so HomeMenu's page number is stored in
            // BaseApplication even when the trigger hits nothing.
            BaseApplication.getInstance().setCurrentPosition(mHomeMenu.mCurPageNum);

            // All three start branches do the same steps and differ only in the play mode they
            // set.
            if (!mIsStarting && isLookingAtObject(m2DPlane)) {
                mIsStarting = true;
                Intent intent = new Intent(BaseApplication.getInstance()
                        .getApplicationContext(),
                        VideoPlayActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Sets the play mode on the shared mCurrentVideoInfo object itself before it is
                // put in the intent.
                mCurrentVideoInfo.setPlayMode(Constant.MODE_2D);
                intent.putExtra(Constant.VIDEO_FROMEXTERNAL, mFromExternal);
                intent.putExtra(Constant.VIDEO_INFO, mCurrentVideoInfo);

                mMsgRemoved = false;

                // Registers this list activity in BaseApplication under its own class name before
                // VideoPlayActivity starts.
                BaseApplication.getInstance().addToDestroyMap(mActivity, mActivity.getClass().getName());
                BaseApplication.getInstance().getApplicationContext().startActivity(intent);
            } else if (!mIsStarting && isLookingAtObject(m3DPlane)) {
                mIsStarting = true;
                Intent intent = new Intent(BaseApplication.getInstance()
                        .getApplicationContext(),
                        VideoPlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mCurrentVideoInfo.setPlayMode(Constant.MODE_3D);
                intent.putExtra(Constant.VIDEO_INFO, mCurrentVideoInfo);
                intent.putExtra(Constant.VIDEO_FROMEXTERNAL, mFromExternal);

                mMsgRemoved = false;

                BaseApplication.getInstance().addToDestroyMap(mActivity, mActivity.getClass().getName());
                BaseApplication.getInstance().getApplicationContext().startActivity(intent);
            } else if (!mIsStarting && isLookingAtObject(m360Plane)) {
                mIsStarting = true;
                Intent intent = new Intent(BaseApplication.getInstance()
                        .getApplicationContext(),
                        VideoPlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mCurrentVideoInfo.setPlayMode(Constant.MODE_360);
                intent.putExtra(Constant.VIDEO_INFO, mCurrentVideoInfo);
                intent.putExtra(Constant.VIDEO_FROMEXTERNAL, mFromExternal);

                mMsgRemoved = false;

                BaseApplication.getInstance().addToDestroyMap(mActivity, mActivity.getClass().getName());
                BaseApplication.getInstance().getApplicationContext().startActivity(intent);
            } else if (isLookingAtObject(mBackPlane)) {
                mRenderMode = Constant.MODE_VIDEO_LIST;
                updateScene();
            }
        }
    }

    /**
     * Returns true when it handled back itself, and false to let the caller apply its default. In
     * list mode, back is taken only to leave HomeMenu's delete mode.
     */
    public boolean responseBack() {
        boolean result = false;

        if (mRenderMode.equals(Constant.MODE_VIDEO_LIST)) {
            if (mHomeMenu.getDeleteMode()) {
                result = true;
                mHomeMenu.setDeleteMode(false);
                mHomeMenu.updateDeleteButton(false);
            }
        } else if (mRenderMode.equals(Constant.MODE_PLAYMODE_CHOOSE)
                || mRenderMode.equals(Constant.MODE_DELETE_VIDEO)) {
            result = true;
            // For an externally opened video, back from the chooser or delete mode closes the
            // activity instead of showing the list.
            if (mFromExternal) {
                mActivity.finish();
            } else {
                mRenderMode = Constant.MODE_VIDEO_LIST;
                if (mHomeMenu.getDeleteMode()) {
                    mHomeMenu.setDeleteMode(false);
                    mHomeMenu.updateDeleteButton(false);
                }
                updateScene();
            }
        }

        return result;
    }

    /**
     * Places obj 6 units ahead along -Z in head space and turns it to face the camera; called each
     * frame for the cursor. w is 1, so a translation in the inverse head view counts once.
     */
    public void centerObject(Object3D obj) {
        float[] newPosition4 = new float[4];
        float[] posVec4 = { 0, 0, -6.0f, 1.0f };
        float[] headViewMatrix_inv = new float[16];
        Matrix4 headViewMatrix4 = new Matrix4();
        // Copies the base class's mHeadViewMatrix into a Matrix4 so it can be inverted. The
        // inverse maps a point in head space into the world.
        headViewMatrix4.setAll(mHeadViewMatrix);
        headViewMatrix4.inverse().toFloatArray(headViewMatrix_inv);
        // android.opengl.Matrix works with column-major arrays. Example: with an identity head
        // view the result is (0, 0, -6, 1), so the cursor lands at (0, 0, -6).
        Matrix.multiplyMV(newPosition4, 0, headViewMatrix_inv, 0, posVec4, 0);
        obj.setPosition(newPosition4[0], newPosition4[1], newPosition4[2]);
        // Turning the cursor toward the camera's position keeps its front facing the viewer.
        obj.setLookAt(getCurrentCamera().getPosition());
    }

    /**
     * Does nothing if initScene never created chk.
     */
    public void release() {
        if(null!=chk)chk.release();
    }

    /**
     * Refreshes at once in list mode. In any other mode it only sets mWaitRefresh, and the refresh
     * runs when updateScene next enters list mode.
     */
    public void updateVideos() {
        Log.d(TAG, "VideoListRender::updateVideos()");
        if (mRenderMode.equals(Constant.MODE_VIDEO_LIST)) {
            if (mHomeMenu != null) {
                mHomeMenu.refreshVideos();
            }
        } else {
            mWaitRefresh = true;
        }
    }

    /**
     * Keys of mPlaneInfos. Keys 1 to 4 are read in onLookingAt but not put in this class, so they
     * come from mHomeMenu.getLookPlanes(). Keys 5 to 8 are put by initScene.
     */
    public interface Planes {
        int PLANE_REFRESH   = 1;
        int PLANE_PREV      = 2;
        int PLANE_NEXT      = 3;
        int PLANE_DELETE    = 4;
        int PLANE_DELETE1    = 9;

        int PLANE_2D        = 5;
        int PLANE_3D        = 6;
        int PLANE_360       = 7;
        int PLANE_BACK      = 8;

        int PLANE_2D_TEXT   = 16;
        int PLANE_3D_TEXT   = 17;
        int PLANE_360_TEXT  = 18;
    }

    /**
     * Objects in these two lists stay in the scene; updateScene only flips their visibility.
     */
    private List<Object3D> mVideoListPlanes = new ArrayList<Object3D>();
    private List<Object3D> mModeChoicePlanes = new ArrayList<Object3D>();
    /**
     * Keyed by the Planes constants. Entries for keys 1 to 4 come from HomeMenu, and initScene
     * puts keys 5 to 8.
     */
    private Map<Integer, PlaneInfo> mPlaneInfos = new HashMap<Integer, PlaneInfo>();
    Sphere mSphereCursor;
    /**
     * Set by the two-argument constructor. onCardboardTrigger and responseBack call it directly.
     */
    public VideoListActivity mActivity;
}
