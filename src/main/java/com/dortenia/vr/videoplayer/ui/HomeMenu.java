/*
 * Builds a paged, gaze-driven video browser in a Rajawali scene. The device's video files become
 * HomeMenuItem objects laid out six to a page on a curved 2×3 grid, and only the current page is
 * kept as a container plane. addControlToScene adds a page label, a background bar and refresh,
 * delete, previous and next buttons; it must run before processTrigger or setVisible, which use
 * those planes. processLookingAt moves focus between items on the current page, and processTrigger
 * acts on whatever is gazed at. Page changes, refreshes and deletions rebuild the page plane while
 * busy flags make isReadyToRender report false, and thumbnails are parsed on a background handler
 * thread.
 */
package com.dortenia.vr.videoplayer.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dortenia.vr.videoplayer.R;
import com.dortenia.vr.videoplayer.activity.VideoPlayActivity;
import com.dortenia.vr.videoplayer.app.BaseApplication;
import com.dortenia.vr.videoplayer.model.PlaneInfo;
import com.dortenia.vr.videoplayer.model.VideoInfo;
import com.dortenia.vr.videoplayer.renderer.CheckManager;
import com.dortenia.vr.videoplayer.renderer.VideoListRenderer;
import com.dortenia.vr.videoplayer.utils.Constant;
import com.dortenia.vr.videoplayer.utils.DBUtils;
import com.dortenia.vr.videoplayer.utils.MediaUtils;
import com.dortenia.vr.videoplayer.utils.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.scene.Scene;

/**
 * 主菜单类，每页显示6个视频，并提供“翻页”,"刷新","删除"功能
 * 6个之外的视频用户可以通过“下一页”方式显示。支持“上一页”功能,支持“刷新”功能。
 */

public class HomeMenu {
    private static final String TAG = "HomeMenu";
    private Context mContext;
    private VideoListRenderer mVRRenderer;
    public static final int PAGE_ROW_ITEM_COUNT = 2; //Home Menu内每页显示2行
    public static final int PAGE_COL_ITEM_COUNT = 3; //Home Menu内每行显示3个视频
    public static final int PAGE_ITEM_COUNT = PAGE_COL_ITEM_COUNT*PAGE_ROW_ITEM_COUNT; //每页显示的menu
    public static final double ITEM_MAX_ANGLE = Math.PI / 6;  //两个item间的最大夹角，单位为弧度
    public static final float ITEM_RADIUS_X = 10f; //水平方向排列时的半径
    public static final float ITEM_RADIUS_Z = 8f;  //纵深方面排列时的半径
    public static final float ITEM_COORD_Y_SPACE = 3f/2 + 0.3f;  //垂直方向上两个item的距离
    private List<HomeMenuItem> mHomeMenuList; //视频菜单项列表
    /**
     * Computed once when the class loads; row 0 is the top row and column 1 the middle column.
     */
    public static final Vector3[][] ITEM_COORD_TABLE = calItemCoordTable(); //每个对应的坐标值表
    public int mCurPageNum = 0; // 从0开始
    /**
     * initMenu stores the first built page here, and prepareAllMenuPage appends one container per
     * page; the scene itself only ever holds mCurPagePlane.
     */
    private List<Plane> mMenuPages; //每页的主菜单的内容
    private Plane mCurPagePlane; //显示的主菜单内容
    private Plane mPrevPagePlane; //“上一页”按钮
    private Plane mNextPagePlane;  //"下一页"按钮
    private Plane mRefreshPlane;  //“刷新”按钮
    private Plane mDeletePlane;  //"删除"按钮
    private Plane mPageInfoPlane; //显示当前页面数平面
    private List<Texture> mTextures; //纹理图片列表
    private Map<Integer, PlaneInfo> mPlaneInfos; //平面按钮信息列表
    TextView mPageNumText;  //页面信息显示文本
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it null.
     */
    private CheckManager mChk;

    /**
     * Background thread named "thumb" whose looper serves mHandler; it is quit in onDestroy.
     */
    private HandlerThread mHandlerThread;
    /**
     * Handed to every HomeMenuItem so thumbnail jobs can be posted; every page swap, refresh and
     * deletion removes pending MSG_PARSE_THUMB messages from it.
     */
    private Handler mHandler;
    private Material planematerial1, planematerial2;//“下一页”和“上一页”按钮的材质
    private boolean mIsDeleteMode; //是否处于删除模式
    private Plane mNothingLookedAt = new Plane(); //占位对象，表示当前没有注视任何item
    private Plane mLastLooking=mNothingLookedAt; //保存上次注视的对象
    /**
     * These three flags are set only for the duration of a refresh or delete, a previous-page swap
     * and a next-page swap, and are read by isReadyToRender.
     */
    private boolean mIsRefreshing = false;
    private boolean mIsPreving = false;
    private boolean mIsNexting = false;
    /**
     * Returns a fresh [row][column] table of item centres. With delta = π/12 the columns sit at
     * angles -π/12, 0 and π/12, so x ≈ -2.588, 0 and 2.588; y is 2.4 for row 0 and 0.6 for row 1
     * (0.6 + 1.8 × rows below).
     */
    public static Vector3[][] calItemCoordTable() {
        int pageRowItemCount = PAGE_ROW_ITEM_COUNT; //每页显示2行
        int pageColItemCount = PAGE_COL_ITEM_COUNT; //每行显示3个
        Vector3[][] itemCoordTable = new Vector3[pageRowItemCount][pageColItemCount];
        double delta = ITEM_MAX_ANGLE / 2; //相邻两列间的夹角
        double y0 = 0.6;
        for(int i = 0; i < pageRowItemCount; i++) {
            for (int j = 0; j < pageColItemCount; j ++) {
                double alpha = -delta + delta * j;
                // Worked out: 8(1 - cos(π/12)) - 8cos(0) = -8cos(π/12) ≈ -7.727, the same z the
                // side columns get, so all three columns lie in one flat depth.
                double z = ITEM_RADIUS_Z * (1 - Math.cos(delta)) - ITEM_RADIUS_Z * Math.cos(alpha); //使中间一列与两侧处于同一深度
                itemCoordTable[i][j] = new Vector3(ITEM_RADIUS_X*Math.sin(alpha), y0 + ITEM_COORD_Y_SPACE *(pageRowItemCount-i - 1),  -ITEM_RADIUS_Z*Math.cos(alpha));
                if(j == 1) {
                    itemCoordTable[i][j] = new Vector3(itemCoordTable[i][j].x, itemCoordTable[i][j].y, z);
                }
            }
        }
        return itemCoordTable;
    }

    /**
     * Starts on page 0 and leaves mChk null; createHandle must come before initMenu because each
     * new item is given mHandler.
     */
    public HomeMenu(Context context, VideoListRenderer vrRenderer) {
        mContext = context;
        mVRRenderer = vrRenderer;
        mHomeMenuList = new ArrayList<HomeMenuItem>();
        mMenuPages = new ArrayList<Plane>();
        mTextures = new ArrayList<Texture>();
        mPlaneInfos = new HashMap<Integer, PlaneInfo>();
        createHandle();
        initMenu();

    }
    public HomeMenu(Context context, VideoListRenderer vrRenderer,CheckManager chk) {
        mContext = context;
        mVRRenderer = vrRenderer;
        mHomeMenuList = new ArrayList<HomeMenuItem>();
        mMenuPages = new ArrayList<Plane>();
        mChk=chk;
        mTextures = new ArrayList<Texture>();
        mPlaneInfos = new HashMap<Integer, PlaneInfo>();
        // Restores the page shown before; initMenu later clamps it to the real page count.
        mCurPageNum=BaseApplication.getInstance().getCurrentPosition();

        createHandle();
        initMenu();

    }

    /**
     * Creates the thread only once, but builds a new Handler on its looper each time it is called.
     */
    private void createHandle() {
        if (mHandlerThread  == null) {
            mHandlerThread = new HandlerThread("thumb");
            mHandlerThread.start();
        }
        // MSG_PARSE_THUMB parses one item's thumbnail on the "thumb" thread. The item is read from
        // the bundle key "item". Callers remove it whenever the item list or page is rebuilt.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constant.MSG_PARSE_THUMB:
                        // Start a loading task
                        HomeMenuItem item = msg.getData().getParcelable("item");
                        item.parseThumb();
                        break;
                }
            }
        };
    }

    /**
     * Scans the video files, publishes them to BaseApplication and wraps each in an item that
     * shares mHomeMenuList. The page plane it builds is not added to the scene here.
     */
    public void initMenu() {
        List<VideoInfo> videos = MediaUtils.getVideoFiles(mContext);
        BaseApplication.getInstance().setVideoInfos(videos);
        for (VideoInfo videoInfo : videos) {
            HomeMenuItem item = new HomeMenuItem(this, mHandler, videoInfo); 
            mHomeMenuList.add(item);
            item.setItemList(mHomeMenuList);
        }
        // A restored page index past the last page falls back to the last page (0 with no videos).
        mCurPageNum = Math.max(Math.min(mCurPageNum, getPageCount() - 1), 0);
        mCurPagePlane = getPage(mCurPageNum);
        mMenuPages.add(mCurPagePlane);
    }
    
    /**
     * Returns the slice of mHomeMenuList for one page; pageNum must be below getPageCount() when
     * the list is not empty, or the bounds go negative or past the end.
     */
    public List<HomeMenuItem> getMenuItemsOnPage(int pageNum) {
        List<HomeMenuItem> menuItems;
        if (mHomeMenuList != null && mHomeMenuList.size() > 0) {
            // Items left from this page on, capped at six. With 14 items, page 1 gets min(8, 6) =
            // 6, covering indices 6 to 11, and page 2 gets 14 - 12 = 2, covering 12 and 13.
            int size = mHomeMenuList.size() - pageNum * PAGE_ITEM_COUNT > PAGE_ITEM_COUNT ? PAGE_ITEM_COUNT : mHomeMenuList.size() - pageNum * PAGE_ITEM_COUNT;
            int curItemOnPage = pageNum*PAGE_ITEM_COUNT;
            int maxItemOnPage = curItemOnPage + size;
            // subList is a view backed by mHomeMenuList, so a later structural change to the list
            // makes it unusable; callers fetch a new one each time.
            menuItems = mHomeMenuList.subList(curItemOnPage, maxItemOnPage);
        } else {
            menuItems = new ArrayList<HomeMenuItem>();
        }
        return menuItems;
    }
    
    /**
     * Builds one container per page from the items' planes and delete planes, without calling
     * onMeasure or onDraw as getPage does, and appends them to mMenuPages.
     */
    public void prepareAllMenuPage() {
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            Plane page = new Plane();
            page.isContainer(true);
            List<HomeMenuItem> menuItems = getMenuItemsOnPage(i);
            for (HomeMenuItem item : menuItems) {
                page.addChild(item.getPlane());
                page.addChild(item.getDelPlane());
            }
            mMenuPages.add(page);
        }

    }
    
    /**
     * Returns null for a page past the end, including any page when there are no videos, and then
     * leaves the label untouched. Otherwise it calls onMeasure and onDraw on each item, then
     * collects its main plane and delete plane into a new container.
     */
    public Plane getPage(int pageNum) {
        if (pageNum >= getPageCount()) return null; 
        final Plane page = new Plane();
        page.isContainer(true);
        List<HomeMenuItem> menuItems = getMenuItemsOnPage(pageNum);
        for (HomeMenuItem item : menuItems) {
            item.onMeasure();
            item.onDraw();
            page.addChild(item.getPlane());
            page.addChild(item.getDelPlane());
        }
                mPageNumText = new TextView("page_text");
                mPageNumText.setTextConfig(Color.WHITE, 16f, 100, 100);
                // The label uses mCurPageNum, not pageNum, so callers set the index before
                // calling; with 14 items on page 1 it reads "2/3".
                mPageNumText.updateTextString((getPageCount() == 0 ? 0 : mCurPageNum + 1)+ "/" + getPageCount());
                mPageNumText.setColorInfluence(0f);
        // mPageInfoPlane exists only after addControlToScene, so pages built earlier, such as the
        // one from initMenu, update no label.
        if (mPageInfoPlane != null) {
            mPageInfoPlane.setMaterial(mPageNumText);
            mPageInfoPlane.setScale(1.8f, 1.8f, 1.8f);
        }

                return page;
    }
    /**
     * Always discards the held page plane and builds a fresh one; when mCurPageNum has no page,
     * the scene is left without one.
     */
    public void addCurPageToScene() {
        Scene scene = mVRRenderer.getCurrentScene();
        if (mCurPagePlane != null) {
            scene.removeChild(mCurPagePlane);
            mCurPagePlane = null;
        }
        if (mCurPageNum < getPageCount()) {
            mCurPagePlane = getPage(mCurPageNum);
            scene.addChild(mCurPagePlane);
        }
    }
    
    /**
     * Adds the non-paged controls and registers the four buttons in mPlaneInfos. Each button's
     * default texture goes on its material, and the bar, refresh, delete and next textures are
     * recorded in mTextures so onDestroy can recycle their bitmaps.
     */
    public void addControlToScene() {
        Scene scene = mVRRenderer.getCurrentScene();
        Vector3[][] vecs = calItemCoordTable();
        // Item z from the coordinate table (≈ -7.727), so every control sits at the same depth as
        // the grid.
        double cor = vecs[0][0].z;
        mPageInfoPlane = new Plane();
        mPageInfoPlane.setTransparent(true);
        mPageNumText = new TextView("page_text");
		mPageNumText.setTextConfig(Color.WHITE, 16f, 100, 100);
		mPageNumText.updateTextString((getPageCount() == 0 ? 0 : mCurPageNum + 1)+ "/" + getPageCount());
		mPageNumText.setColorInfluence(0f);
		mPageInfoPlane.setMaterial(mPageNumText);
        // Below the bottom item row (y 0.6); the buttons at y -1.5 sit under the label.
        mPageInfoPlane.setPosition(0.0, -0.8f, cor);
        mPageInfoPlane.setScale(1.8f, 1.8f, 1.8f);
        scene.addChild(mPageInfoPlane);
        //下面是添加背景横条
        Plane bar = new Plane();
        bar.setTransparent(true);
        bar.setPosition(0.0, 1.5f, cor);
        Material bar_mat = new Material();
        bar_mat.setColorInfluence(0f);
        Texture bar_tex = new Texture("texture", R.drawable.ic_bg);
        try {
            bar_mat.addTexture(bar_tex);
            mTextures.add(bar_tex);
        } catch (org.rajawali3d.materials.textures.ATexture.TextureException e) {
            e.printStackTrace();
        }
        // Zero z scale keeps the bar flat, and 12 × 6 centred at y 1.5 spans the grid, whose item
        // centres run from x -2.6 to 2.6 and y 0.6 to 2.4.
        bar.setScale(12.0, 6.0, 0.0);
        bar.setMaterial(bar_mat);
        scene.addChild(bar);

        //下面是添加refresh按钮
        mRefreshPlane = new Plane();
        mRefreshPlane.setTransparent(true);
        // Buttons are spread along x as refresh -1.5, previous -0.5, next 0.5, delete 1.5.
        mRefreshPlane.setPosition(-1.5,-1.5, cor);
        Material refresh_mat = new Material();
        refresh_mat.setColorInfluence(0f);
        Texture refresh_tex1 = new Texture("refresh_1", R.drawable.ic_scan_default);
        Texture refresh_tex2 = new Texture("refresh_2", R.drawable.ic_scan_focused);
        try {
            refresh_mat.addTexture(refresh_tex1);
            mTextures.add(refresh_tex1);
        } catch (org.rajawali3d.materials.textures.ATexture.TextureException e) {
            e.printStackTrace();
        }
        mRefreshPlane.setScale(0.5, 0.5, 0.5);
        mRefreshPlane.setMaterial(refresh_mat);
        scene.addChild(mRefreshPlane);
        // The default texture goes on the material; the focused texture is held by PlaneInfo. The
        // keys in mPlaneInfos are those of VideoListRenderer.Planes.
        PlaneInfo refresh = new PlaneInfo(mVRRenderer, mRefreshPlane, refresh_tex1, refresh_tex2);
        mPlaneInfos.put(VideoListRenderer.Planes.PLANE_REFRESH, refresh);

        //下面是添加delete按钮
        mDeletePlane = new Plane();
        mDeletePlane.setTransparent(true);
        mDeletePlane.setPosition(1.5, -1.5, cor);
        Material delete_mat = new Material();
        delete_mat.setColorInfluence(0f);
        Texture delete_tex1 = new Texture("delete_1", R.drawable.ic_delete_default);
        Texture delete_tex2 = new Texture("delete_2", R.drawable.ic_delete_focused);
        try {
            delete_mat.addTexture(delete_tex1);
            mTextures.add(delete_tex1);
        } catch (org.rajawali3d.materials.textures.ATexture.TextureException e) {
            e.printStackTrace();
        }
        mDeletePlane.setScale(0.5, 0.5, 0.5);
        mDeletePlane.setMaterial(delete_mat);
        scene.addChild(mDeletePlane);
        PlaneInfo delete = new PlaneInfo(mVRRenderer, mDeletePlane, delete_tex1, delete_tex2);
        mPlaneInfos.put(VideoListRenderer.Planes.PLANE_DELETE, delete);

        //下面是添加next页按钮
        mNextPagePlane = new Plane();
        mNextPagePlane.setTransparent(true);
        mNextPagePlane.setPosition(0.5, -1.5, cor);
        planematerial1 = new Material();
        Texture nextpage_tex1 = new Texture("next_1", R.drawable.ic_next_default);
        Texture nextpage_tex2 = new Texture("next_2", R.drawable.ic_next_focused);
        try {
            planematerial1.addTexture(nextpage_tex1);
            mTextures.add(nextpage_tex1);
        } catch (org.rajawali3d.materials.textures.ATexture.TextureException e) {
            e.printStackTrace();
        }
        mNextPagePlane.setScale(0.5, 0.5, 0.5);
        planematerial1.setColorInfluence(0f);
        mNextPagePlane.setMaterial(planematerial1);
        
        //下面是添加prev页按钮
        mPrevPagePlane = new Plane();
        mPrevPagePlane.setTransparent(true);
        mPrevPagePlane.setPosition(-0.5, -1.5, cor);

        scene.addChild(mNextPagePlane);
        PlaneInfo next = new PlaneInfo(mVRRenderer, mNextPagePlane, nextpage_tex1, nextpage_tex2);
        mPlaneInfos.put(VideoListRenderer.Planes.PLANE_NEXT, next);

        planematerial2 = new Material();
        Texture prevpage_tex1 = new Texture("prev_1", R.drawable.ic_previous_default);
        Texture prevpage_tex2 = new Texture("prev_2", R.drawable.ic_previous_focused);
        try {
            planematerial2.addTexture(prevpage_tex1);
        } catch (org.rajawali3d.materials.textures.ATexture.TextureException e) {
            e.printStackTrace();
        }
        planematerial2.setColorInfluence(0f);
        mPrevPagePlane.setScale(0.5, 0.5, 0.5);
        mPrevPagePlane.setMaterial(planematerial2);

        scene.addChild(mPrevPagePlane);
        PlaneInfo prev = new PlaneInfo(mVRRenderer, mPrevPagePlane, prevpage_tex1, prevpage_tex2);
        mPlaneInfos.put(VideoListRenderer.Planes.PLANE_PREV, prev);

    }
    /**
     * Two passes run. The first checks whether the item focused last time is still gazed at. If
     * so, it returns early; if not, or if in delete mode, it calls onNoLookingAt. The second pass
     * gives focus (onLookingAt) to the first newly gazed item. In delete mode no item gets focus.
     * mLastLooking == mNothingLookedAt means no item is focused. The method always returns true.
     */
    public boolean processLookingAt() {
        // The monitor held is the object mLastLooking points to on entry; assigning the field
        // inside the block does not change it.
        synchronized (mLastLooking) {
            List<HomeMenuItem> curPageMenuItems = getMenuItemsOnPage(mCurPageNum);
            for (HomeMenuItem item : curPageMenuItems) { //首先检查上一次注视的物体是否不再hit
                if (mLastLooking.equals(item.getPlane())) {
                    // Delete mode counts as looking away, so the focused item loses focus as soon
                    // as delete mode is on.
                    if (mIsDeleteMode || !mVRRenderer.isLookingAtObject(item.getPlane())) {
                        item.onNoLookingAt();
                        break;
                    } else {
                        return true;
                    }
                }
            }
             for (HomeMenuItem item : curPageMenuItems) { //再检查当前注视的物体是否hit
                // Example: item 2 was focused and gaze moves to item 4. The first loop calls
                // onNoLookingAt on item 2; here items 0 to 3 reset mLastLooking, then item 4
                // becomes focused and the loop stops.
                if(mIsDeleteMode || !mVRRenderer.isLookingAtObject(item.getPlane())) {
                    // Gazing at an item's delete plane keeps mLastLooking as it was.
                    if (!mVRRenderer.isLookingAtObject(item.getDelPlane())) {
                        mLastLooking = mNothingLookedAt;
                    }
                } else {
                    if (!mLastLooking.equals(item.getPlane())) {
                        mLastLooking = item.getPlane();
                        item.onLookingAt();
                        break;
                    }
                }
            }
        }
        return true;
    }
    /**
     * Returns true when a page button, an item or an item's delete plane was hit. Refresh and the
     * delete toggle fall through to the item scan, so they can still return false.
     */
    public boolean processTrigger() {
        if (mVRRenderer.isLookingAtObject(mNextPagePlane)) {
            nextPage();
            return true;
        } else if (mVRRenderer.isLookingAtObject(mPrevPagePlane)){
            prevPage();
            return true;
        } else if (mVRRenderer.isLookingAtObject(mRefreshPlane)) {
            // This sets the renderer's own field, which is separate from this class's
            // mIsRefreshing that refreshVideos sets.
            mVRRenderer.mIsRefreshing = true;
            refreshVideos();
        } else if (mVRRenderer.isLookingAtObject(mDeletePlane)) {
            mIsDeleteMode = !mIsDeleteMode;
            if (mIsDeleteMode) {
                mVRRenderer.setMode(Constant.MODE_DELETE_VIDEO);
            } else {
                mVRRenderer.setMode(Constant.MODE_VIDEO_LIST);
            }
            // Shows or hides the delete planes of every item in the list, not only those on the
            // current page.
            updateDeleteButton(mIsDeleteMode);
        }
        List<HomeMenuItem> curPageMenuItems = getMenuItemsOnPage(mCurPageNum);
        for (HomeMenuItem item : curPageMenuItems) {
            if (!mIsDeleteMode && mVRRenderer.isLookingAtObject(item.getPlane())) {
                // When the system property "sys.auto.identify.debug" is "true", a gazed item
                // starts VideoPlayActivity directly in 360 mode; otherwise the video is only
                // handed to the renderer.
                if(SystemProperties.get("sys.auto.identify.debug","").equals("true")){
                    // mIsStarting is set before launching, so repeated triggers start the activity
                    // once; it is not reset here.
                    if(!mVRRenderer.mIsStarting){
                        mVRRenderer.mIsStarting = true;
                        Intent intent = new Intent(BaseApplication.getInstance().getApplicationContext(), VideoPlayActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        item.getVideoInfo().setPlayMode(Constant.MODE_360);
                        intent.putExtra(Constant.VIDEO_FROMEXTERNAL, mVRRenderer.isFromExternal());
                        intent.putExtra(Constant.VIDEO_INFO, item.getVideoInfo());
                        BaseApplication.getInstance().addToDestroyMap(mVRRenderer.mActivity, mVRRenderer.mActivity.getClass().getName());
                        BaseApplication.getInstance().getApplicationContext().startActivity(intent);
                    }
                } else {
                    mVRRenderer.setCurrentVideoInfo(item.getVideoInfo());
                }
                return true;
            } else if (mIsDeleteMode && mVRRenderer.isLookingAtObject(item.getDelPlane())) {
                deleteItem(item);
                return true;
            }
        }
        return false;
    }

    /**
     * 设置是否处于删除模式
     * @param flag 是否处于删除模式
     */
    public void setDeleteMode(boolean flag) {
        // Changes only the flag; unlike the delete button in processTrigger it does not set the
        // renderer mode or delete-plane visibility.
        mIsDeleteMode = flag;
    }
    public boolean getDeleteMode() {
        return mIsDeleteMode;
    }


    /**
     * 切换到下一页
     */
    public int nextPage() {
        Plane tmppage = mCurPagePlane;
        int pageCount = getPageCount();
        // Pre-increment then clamp: with 3 pages on page 2 the index becomes 3 and falls back to 2
        // without touching the scene; with no videos it becomes 0.
        if (++mCurPageNum > pageCount - 1) { //如果当前页面已经是最后一页
            mCurPageNum = Math.max(pageCount - 1, 0);
        } else {
            // mIsNexting makes isReadyToRender() return false while the page plane is swapped.
            mIsNexting = true;
            // Pending jobs belong to the outgoing page, so they are dropped before the new page's
            // items are built.
            mHandler.removeMessages(Constant.MSG_PARSE_THUMB);
            mCurPagePlane = getPage(mCurPageNum);
            mVRRenderer.getCurrentScene().replaceChild(tmppage, mCurPagePlane);
            mIsNexting = false;
        }
        return mCurPageNum;
    }
    /**
     * Rescans the files and rebuilds every item and the current page, returning the page index
     * left shown afterwards.
     */
    public int refreshVideos() {
        // The whole rebuild holds the renderer lock. While it runs, mIsRefreshing makes
        // isReadyToRender() return false.
        synchronized (mVRRenderer.mRenderLock) { //锁住Renderer防止并发操作
            mIsRefreshing = true;
            mHandler.removeMessages(Constant.MSG_PARSE_THUMB);
            List<VideoInfo> infos = MediaUtils.getVideoFiles(mContext);

            List<VideoInfo> infosbk=BaseApplication.getInstance().getVideoInfos();

            // Merges the scan with the previous list by path: a match replaces the scanned entry
            // at the same index with the old VideoInfo object and removes that old entry so it
            // cannot match twice. Old [a, b, c] with scan [b, d] gives [old b, d], logs d as new,
            // and leaves a and c to be logged as deleted.
            for(int n=0;n<infos.size();n++){
				int sizebk=infosbk.size();
                for(int m=0;m<sizebk;m++){
                         if(infos.get(n).getPath().equals(infosbk.get(m).getPath())){
                              Log.d(TAG,"index "+n+" the same as before. path:"+infos.get(n).getPath());
                              infos.remove(n);
                              infos.add(n,infosbk.get(m));
                              infosbk.remove(m);
                              break;
                         }else{
                              // Reached only when the last old entry is compared without a match;
                              // with an empty old list nothing is logged for the scanned file.
                              if(m == sizebk-1)
                                   Log.d(TAG,"index "+n+" is a new file. path:"+infos.get(n).getPath());
                         }
                }
            }

            // Whatever is left was not found in the new scan.
            for(int z=0;z<infosbk.size();z++)
                       Log.d(TAG,"The file was deleted. path:"+infosbk.get(z).getPath());

            BaseApplication.getInstance().setVideoInfos(infos);
            //替换掉原来的homeMenu
            mHomeMenuList.clear();
            for (VideoInfo videoInfo : infos) { //使用新的list
                HomeMenuItem item = new HomeMenuItem(this, mHandler, videoInfo);
                mHomeMenuList.add(item);
                item.setItemList(mHomeMenuList);
            }
            // Pending thumbnail jobs belong to items that were just discarded, so they are dropped
            // before the page is rebuilt. With fewer pages than before, the last one is shown; the
            // old page goes from the scene and the new one, if any, is added (also when there was
            // none before).
            mHandler.removeMessages(Constant.MSG_PARSE_THUMB);
            mCurPageNum = Math.max(Math.min(mCurPageNum, getPageCount() - 1), 0);
            addCurPageToScene(); //新的page
            mIsRefreshing = false;
        }
        return mCurPageNum;
    }
    /**
     * Returns false while a refresh, deletion or page swap is replacing the page plane, and true
     * otherwise.
     */
    public boolean isReadyToRender() {
      if (mIsRefreshing) {
          Log.d(TAG, "it is refreshing now");
          return false;
      }
      if (mIsPreving) {
          Log.d(TAG, "it is starting prev page now");
          return false;
      }
      if (mIsNexting) {
          Log.d(TAG, "it is starting next page now");
          return false;
      }
      return true;
  }
  /**
   * Removes one video under the renderer lock: it drops the item from BaseApplication's list and
   * from mHomeMenuList, rebuilds or steps back a page, then deletes the database row by path.
   */
  public void deleteItem(HomeMenuItem item) {
      synchronized (mVRRenderer.mRenderLock) {
          mIsRefreshing = true;
          // Taken before removal so a page emptied by this deletion can be detected.
          int oldCount = getPageCount();
          BaseApplication.getInstance().getVideoInfos().remove(item.getVideoInfo());
          mHomeMenuList.remove(item);
          // With the last video gone getPage returns null and builds no replacement, so the old
          // page is removed here.
          if (mHomeMenuList.size() == 0) {
              mVRRenderer.getCurrentScene().removeChild(mCurPagePlane);
          }
          int count = getPageCount();
          mHandler.removeMessages(Constant.MSG_PARSE_THUMB);
          // Rebuilt in place when the page still exists, which also pulls items up from later
          // pages. Example: 7 items with the 7th deleted from page 1 gives count 1, oldCount 2,
          // index 1 not below 1, so prevPage shows page 0. Deleting the only video makes prevPage
          // stay at 0 with no scene change.
          if (oldCount == count || mCurPageNum < count) {
              Plane tmppage = mCurPagePlane;
              mCurPagePlane = getPage(mCurPageNum);
              mVRRenderer.getCurrentScene().replaceChild(tmppage, mCurPagePlane);
          } else { //刚好是该页删除最后一个
            prevPage();
          }
          DBUtils.deleteVideo(mContext, item.getVideoInfo().getPath());
          mIsRefreshing = false;
      }
  }
    /**
     * Mirrors nextPage: at page 0 the index stays 0 and the scene is left alone; otherwise pending
     * thumbnail jobs are dropped and the page is swapped.
     */
    public int prevPage() {
        Plane tmppage = mCurPagePlane;
        if (--mCurPageNum < 0) { //如果当前页面已经是第1页
            mCurPageNum = 0;
        }
        else {
            // mIsPreving makes isReadyToRender() return false while the page plane is swapped.
            mIsPreving = true;
                mHandler.removeMessages(Constant.MSG_PARSE_THUMB);
                mCurPagePlane = getPage(mCurPageNum);
                mVRRenderer.getCurrentScene().replaceChild(tmppage, mCurPagePlane);
            mIsPreving = false;
        }
        return mCurPageNum;
    }
    /**
     * Rounds up: 0 items give 0 pages, 6 give 1, 7 give 2.
     */
    public int getPageCount() {
        return (int)Math.ceil(mHomeMenuList.size() / (double) PAGE_ITEM_COUNT);
    }


    /**
     * Returns the live list, which this class clears and refills on refresh and shrinks on
     * deletion.
     */
    public List<HomeMenuItem> getHomeMenuList() {
        return mHomeMenuList;
    }

    /**
     * Null when there are no videos or getPage returned null.
     */
    public Plane getCurrent() {
        return mCurPagePlane;
    }

    /**
     * 设置是否可见
     * @param visible
     */
    public void setVisible(boolean visible) {
        // The prev and next buttons are hidden whatever the value of visible. With no videos there
        // is no page.
        if (mCurPagePlane != null)
            mCurPagePlane.setVisible(visible);
        mPrevPagePlane.setVisible(false);
        mNextPagePlane.setVisible(false);
    }
    public void updateDeleteButton(boolean isDeleteMode) {
        for (HomeMenuItem item : mHomeMenuList) {
            item.getDelPlane().setVisible(isDeleteMode);
        }
    }
    /**
     * Always six entries in fixed order; the page entry is null with no videos and the controls
     * are null before addControlToScene.
     */
    public List<Object3D> getObject3Ds() {
        List<Object3D> objs = new ArrayList<Object3D>();
        objs.add(mCurPagePlane); //只有1个page
        objs.add(mPrevPagePlane);
        objs.add(mNextPagePlane);
        objs.add(mRefreshPlane);
        objs.add(mDeletePlane);
        objs.add(mPageInfoPlane);
        return  objs;
    }
    public Map<Integer, PlaneInfo> getLookPlanes() {
        return mPlaneInfos;
    }
    /**
     * Releases the recorded texture bitmaps, then drops pending thumbnail jobs and stops the
     * "thumb" thread.
     */
    public void onDestroy() {
		Log.d(TAG, "mTextures's length is "+mTextures.size());
        for (Texture texture: mTextures) {
			// recycle frees the bitmap's pixel memory, and clearing the reference keeps the
			// texture from pointing at a recycled bitmap.
			texture.getBitmap().recycle();
			texture.setBitmap(null);
        }
        if(mHandler != null) {
            mHandler.removeMessages(Constant.MSG_PARSE_THUMB);
        }
        if (mHandlerThread != null) {
            // quit discards any messages still queued, so no thumbnail job runs after this.
            mHandlerThread.quit();
        }
    }
}
