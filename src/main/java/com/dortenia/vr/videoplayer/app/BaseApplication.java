/*
 * Keeps process-wide player state in one Application object that other code reaches through
 * getInstance. That state is the video list, the index of the current video, a shared texture
 * list, and activities registered under names so that another screen can finish them. getInstance
 * returns null until onCreate has run, because onCreate is what assigns the instance.
 */
package com.dortenia.vr.videoplayer.app;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.dortenia.vr.videoplayer.model.VideoInfo;
import com.dortenia.vr.videoplayer.utils.SystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rajawali3d.materials.textures.Texture;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";
    private static BaseApplication mInstance;
    private Map<String, Activity> mDestroyMap;
    private List<VideoInfo> mVideoInfos;
    private int mCurrentPosition;
    private List<Texture> mCurrentTextures;
    private boolean mDirectRender = true;

    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "BaseApplication::onCreate()");
        // Publishes the app's version name as the system property vr.videoplayer.version before
        // any other state is set up.
        setVersionToProperty();
        mInstance = this;
        // Filled on the main thread and read by the thread that destroyActivity starts.
        mDestroyMap = Collections.synchronizedMap(new HashMap<String, Activity>());
        mVideoInfos = new ArrayList<>();
        mCurrentTextures = new ArrayList<>();
    }

    /**
     * Stores the caller's list reference as it is, so later changes the caller makes to that list
     * are seen here.
     */
    public void setVideoInfos(List<VideoInfo> videoInfos) {
        mVideoInfos = videoInfos;
    }

    public List<VideoInfo> getVideoInfos() {
        return mVideoInfos;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    public List<Texture> getCurrentTextures() {
        return mCurrentTextures;
    }

    private void setVersionToProperty() {
        String version = Version.getVersionName(this);
        SystemProperties.set("vr.videoplayer.version", version);
        Log.i(TAG, "BaseApplication::setVersionToProperty(). version:" + version);
    }

    /**
     * A second call with the same name replaces the activity that was registered earlier.
     */
    public void addToDestroyMap(Activity activity, String destroyName) {
        mDestroyMap.put(destroyName, activity);
    }

    /**
     * Does the lookup and finish on a new thread and returns at once; a name that was never
     * registered does nothing.
     */
    public void destroyActivity(final String activityName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Activity activity = mDestroyMap.get(activityName);
                if (activity != null)
                    activity.finish();
            }
        }).start();

    }

    public Map<String, Activity> getActivity() {
        return mDestroyMap;
    }

    /**
     * An unset or empty vr.video.direct property falls back to the field, which starts as true.
     * Any other value counts as true only when it is exactly "true", so "1" gives false.
     */
    public boolean isDirectRender() {
        String direct = SystemProperties.get("vr.video.direct", "");
        if (direct.equals(""))
            return mDirectRender;

        return direct.equals("true");
    }
}
