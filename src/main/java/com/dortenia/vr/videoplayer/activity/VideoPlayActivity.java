/*
 * Plays a single video in VR using one of two renderers, picked once by the application's
 * direct-render setting: DirectRender when it is on, CardboardRender otherwise. onCreate builds a
 * VideoInfo from debug system properties, lets intent extras replace it, and hands it to the
 * chosen renderer inside the CardboardView. Triggers and the enter and D-pad center keys call the
 * renderer's onClick. onPause pauses the renderer, screen-off calls screenOff, and the next
 * onResume calls screenOn. Back reopens the list unless the video was launched from outside, and
 * records this activity in the application's destroy map.
 */
package com.dortenia.vr.videoplayer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.dortenia.vr.videoplayer.R;
import com.dortenia.vr.videoplayer.app.BaseApplication;
import com.dortenia.vr.videoplayer.model.VideoInfo;
import com.dortenia.vr.videoplayer.renderer.CardboardRender;
import com.dortenia.vr.videoplayer.renderer.DirectRender;
import com.dortenia.vr.videoplayer.utils.Constant;
import com.dortenia.vr.videoplayer.utils.SystemProperties;

import org.rajawali3d.vr.VRActivity;

public class VideoPlayActivity extends VRActivity {

    private static final String TAG = "VideoPlayActivity";
    private CardboardView cardboardView;
    /**
     * Read once when the activity is constructed. Only the renderer matching this flag is ever
     * created, so every later branch has to test the same flag to stay off the field that was
     * never set.
     */
    private boolean DIRECT_RENDER =  BaseApplication.getInstance().isDirectRender();
    private CardboardRender cbRender;
    private DirectRender directRender;
    /**
     * Set by screen-off and cleared by the next onResume, so screenOn runs once per screen-off and
     * not on ordinary resumes.
     */
    private boolean mScreenEvent = false;
    /**
     * True only when the launching intent carries the from-external extra as true; it stops back
     * from reopening the list.
     */
    private boolean mFromExternal;
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Screen event. " + action + "; DIRECT_RENDER:" + DIRECT_RENDER);
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                mScreenEvent = true;
                if (DIRECT_RENDER) {
                    directRender.screenOff();
                } else {
                    cbRender.screenOff();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "VideoPlayActivity::onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);

        Intent intent = getIntent();
        // This fallback video is used when the intent has no video extras. A mode property that is
        // not an integer makes parseInt throw, and onCreate fails.
        String videoUri = SystemProperties.get("debug.video.path", "/storage/F207-8109/CBGSC.mp4");
        int playMode = Integer.parseInt(SystemProperties.get("debug.video.mode", "3"));
        VideoInfo video = new VideoInfo();
        video.setPath(videoUri);
        video.setPlayMode(playMode);
        // When the launching intent carries extras, the video_uri path and video_mode replace the
        // fallback video, and a video_info parcel replaces both.
        if (intent != null &&
                (intent.getStringExtra(Constant.VIDEO_URI) != null ||
                        intent.getParcelableExtra(Constant.VIDEO_INFO) != null)) {
        // If only the parcel is present, the path is briefly null here and the mode 0, until the
        // parcel replaces the whole object. With only video_uri set, the mode defaults to 0.
        video.setPath(intent.getStringExtra(Constant.VIDEO_URI));
        video.setPlayMode(intent.getIntExtra(Constant.VIDEO_MODE, 0));
        if (intent.getParcelableExtra(Constant.VIDEO_INFO) != null)
            video = intent.getParcelableExtra(Constant.VIDEO_INFO);
        mFromExternal = intent.getBooleanExtra(Constant.VIDEO_FROMEXTERNAL, false);
        Log.d(TAG, "videoUri:" + video.getPath() +"; playMode:" + video.getPlayMode());
        }

        cardboardView = findViewById(R.id.cardboard_view);
        cardboardView.setRestoreGLStateEnabled(false);
        // The view's direct-render setting follows the same flag that picks the renderer below, so
        // the view and the renderer agree.
        cardboardView.setDirectRenderEnabled(DIRECT_RENDER);
        if (DIRECT_RENDER) {
            directRender = new DirectRender(this, cardboardView, video);
            cardboardView.setRenderer(directRender);
            // Hands the view to the VR base activity, which returns it from getCardboardView for
            // the head-tracker reset in onKeyDown.
            setCardboardView(cardboardView);
        } else {
            cbRender = new CardboardRender(this, video);
            cardboardView.setRenderer(cbRender);
            setCardboardView(cardboardView);
        }
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenReceiver, screenFilter);
    }

    @Override
    public void onCardboardTrigger() {
        // The base activity's handling runs first, and then the active renderer gets the click.
        super.onCardboardTrigger();
        Log.d(TAG, "VideoPlayActivity::onCardboardTrigger()");
        if (DIRECT_RENDER) {
            directRender.onClick();
        } else {
            cbRender.onClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "VideoPlayActivity::onKeyDown(" + keyCode + ", KeyEvent)");
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (DIRECT_RENDER) {
                    directRender.onClick();
                } else {
                    cbRender.onClick();
                }
                return true; // We have handled this event.
            case KeyEvent.KEYCODE_MOVE_HOME: // Reset head tracker
                getCardboardView().resetHeadTracker();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if(!mFromExternal) {
                    // CLEAR_TOP with SINGLE_TOP brings an existing list activity to the front and
                    // finishes the activities above it, rather than stacking a new instance.
                    Intent intent = new Intent(this, VideoListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                BaseApplication.getInstance().addToDestroyMap(this ,VideoPlayActivity.class.getName());
                // Break rather than return, so back still reaches the default handling in
                // super.onKeyDown.
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "VideoPlayActivity::onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "VideoPlayActivity::onResume()");
        // Keeps the display awake during playback; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mScreenEvent) {
            mScreenEvent = false;
            if (DIRECT_RENDER) {
                directRender.screenOn();
            } else {
                cbRender.screenOn();
            }
        }
    }

    /**
     * Pauses the active renderer and stops keeping the screen on.
     * The reverse process happens in onResume().
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "VideoPlayActivity::onPause()");
        if (DIRECT_RENDER) {
            directRender.pause();
        } else {
            cbRender.pause();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "VideoPlayActivity::onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "VideoPlayActivity::onDestroy()");
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        // Empties the texture collection held by the application singleton, as the list activity
        // does on destroy.
        BaseApplication.getInstance().getCurrentTextures().clear();
    }

}
