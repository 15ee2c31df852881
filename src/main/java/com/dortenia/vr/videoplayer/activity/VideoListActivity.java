/*
 * Hosts the VR video browser: a VideoListRenderer draws the scene, and this activity feeds it
 * input and refresh signals. The renderer's updateVideos runs when the media scanner finishes,
 * when the screen turns on, and when the external video MediaStore table changes; the last of
 * these goes through mHandler as MSG_UPDATE_VIDEOS. Triggers and the enter or D-pad center keys go
 * to the renderer's onCardboardTrigger. onResume either loads the path from the intent's data uri
 * into play-mode choosing or rebuilds the scene, and registers the scanner receiver and the
 * content observer; onStop removes both and then releases the renderer.
 */
package com.dortenia.vr.videoplayer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dortenia.vr.videoplayer.app.BaseApplication;
import com.dortenia.vr.videoplayer.renderer.VideoListRenderer;
import com.dortenia.vr.videoplayer.utils.Constant;
import com.dortenia.vr.videoplayer.utils.DBUtils;
import com.dortenia.vr.videoplayer.utils.SystemProperties;

import org.rajawali3d.vr.VRActivity;

public class VideoListActivity extends VRActivity{
    private VideoListRenderer mRenderer;
    private static final  String TAG = "VideoListActivity";
    private VideoContentObserver mVideoContentObserver;
    private static final int MSG_UPDATE_VIDEOS = 1;
    /**
     * Listens only while resumed, between its registration in onResume and its removal in onStop.
     */
    private BroadcastReceiver mMediaScanner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                mRenderer.updateVideos();
            }
        }
    };
    /**
     * Bound to the looper of the thread that constructs the activity. The content observer's
     * onChange and its MSG_UPDATE_VIDEOS message are both dispatched here, and any other message
     * code is ignored.
     */
    private Handler mHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case  MSG_UPDATE_VIDEOS: {
                    mRenderer.updateVideos();
                    break;
                }
            }
        }
    };
    /**
     * Registered in onCreate and removed in onDestroy, so it keeps listening through pause and
     * stop. Turning the screen on refreshes the video list, while screen-off is only logged.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Screen event. " + action);
            if(action.equals(Intent.ACTION_SCREEN_OFF))
            {

            }
            else if(action.equals(Intent.ACTION_SCREEN_ON))
            {
                mRenderer.updateVideos();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState){
        Log.d(TAG, "VideoListActivity::onCreate");
        // Window features have to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mRenderer = new VideoListRenderer(this,this);
        setRenderer(mRenderer);
        // Convert screen taps into trigger events
        setConvertTapIntoTrigger(true);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenReceiver, screenFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "VideoListActivity::onStart()");
    }

    @Override
    public void onCardboardTrigger(){
        Log.d(TAG, "VideoListActivity.onCardboardTrigger()");
        mRenderer.onCardboardTrigger();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Undoes the flags onResume adds, so the screen may sleep and the system bars may return
        // while the list is not in front.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d(TAG, "VideoListActivity::onPause()");
    }

    @Override
    public void onResume(){
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These VR properties are read only for the log line below.
        String inter = SystemProperties.get("sys.vr.params.inter");
        String vert = SystemProperties.get("sys.vr.params.vert");
        String screen = SystemProperties.get("sys.vr.params.screen");
        Log.d(TAG, "inter:" + inter + "; vert:" + vert + "; screen:" + screen);
        mRenderer.mIsStarting = false;
        String path = null;
        // The data uri comes from the intent the activity holds. While that intent carries one,
        // every resume sets play-mode choosing for that path and marks the renderer as launched
        // from outside; otherwise the scene is rebuilt.
        Uri uri = getIntent().getData();
        if(uri != null) {
            path = DBUtils.getPathByUri(this, uri);
            Log.d(TAG, "VideoListActivity::onStart() path:" + path);
            mRenderer.setMode(Constant.MODE_PLAYMODE_CHOOSE);
            mRenderer.setPath(path);
            mRenderer.setFromExternal(true);
        } else {
            mRenderer.updateScene();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Scanner-finished broadcasts carry a file uri, and an intent with data matches a filter
        // only if the filter names its scheme.
        intentFilter.addDataScheme( "file" );
        registerReceiver(mMediaScanner, intentFilter);
        registerContentObserver();
        Log.d(TAG, "VideoListActivity::onResume()");
    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.d(TAG, "VideoListActivity::onStop()");
        // Removes what onResume registered; the next onResume registers them again.
        unregisterReceiver(mMediaScanner);
        unRegisterContentObserver();
        mRenderer.release();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.d(TAG, "VideoListActivity::onDestroy()");
        mRenderer.onDestroy();
        if(mScreenReceiver != null){
            unregisterReceiver(mScreenReceiver);
        }
        // Empties the texture collection held by the application singleton.
        BaseApplication.getInstance().getCurrentTextures().clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        Log.d(TAG,"VideoListActivity.onKeyDown. keyCode:"+ keyCode);
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mRenderer.onCardboardTrigger();
                return true; // We have handled this event.
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed when the renderer reports that it handled it; otherwise the key
                // falls through to the default activity handling below.
                if(mRenderer.responseBack())
                    return  true;
                break;
            case KeyEvent.KEYCODE_MOVE_HOME: // Reset head tracker
                getCardboardView().resetHeadTracker();
                return true; // We have handled this event.
        }

        return super.onKeyDown(keyCode, event); // We did not handle this event, pass it along.
    }

    /**
     * Turns MediaStore change notifications into MSG_UPDATE_VIDEOS messages. Because it is built
     * with the activity's handler, onChange is delivered on that handler's thread.
     */
    private class VideoContentObserver extends ContentObserver {

        private Context mContext;
        private Handler mHandler;

        public VideoContentObserver(Context context, Handler handler) {
            super(handler);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "MediaStore.Video has changed!");
            mHandler.sendEmptyMessage(MSG_UPDATE_VIDEOS);
        }
    }

    private void registerContentObserver() {
        // After a pause without a stop the previous observer is still registered: it is replaced,
        // not joined by a second one.
        if (mVideoContentObserver != null) {
            unRegisterContentObserver();
        }
        // notifyForDescendants is false, so only notifications sent for the collection uri itself
        // reach the observer, not those for single-item uris beneath it.
        mVideoContentObserver = new VideoContentObserver(this, mHandler);
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().registerContentObserver(uri, false,
                mVideoContentObserver);
    }

    private void unRegisterContentObserver() {
        getContentResolver().unregisterContentObserver(mVideoContentObserver);
    }

    /**
     * Sets list mode first, so updateScene rebuilds the scene in that mode.
     */
    public  void update() {
        mRenderer.setMode(Constant.MODE_VIDEO_LIST);
        mRenderer.updateScene();
    }
}
