/*
 * Fills Robolectric's media provider with real video files and opens the list screen on them.
 * durationMs reads each file's duration from its MP4 or QuickTime metadata. Each file with a
 * duration is inserted as a MediaStore row and copied to the DATA path the provider assigns, and
 * that path is registered with ShadowMediaPlayer so the app can open it. The last URI inserted
 * feeds the single-file VIEW intent. After three seconds of looper time, the contents of
 * BaseApplication's list are printed.
 */
package com.dortenia.vr.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dortenia.vr.videoplayer.activity.VideoListActivity;
import com.dortenia.vr.videoplayer.app.BaseApplication;
import com.dortenia.vr.videoplayer.model.VideoInfo;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mp4.Mp4Directory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start example (left out of the normal test run): does the host's part and no more. It puts
 * the videos of -Dvideos=DIR (or the one file -Dvideo=FILE) on the phone through the media
 * provider, tells the MediaPlayer shadow each duration, launches the list screen (for one file,
 * with a VIEW intent, as another app would), lets frames run and prints the app's log and the
 * videos the list holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Sends every android.util.Log line to standard output as it is written.
        ShadowLog.stream = System.out;
        String one = System.getProperty("video");
        // A non-empty -Dvideo wins. Otherwise every regular file directly inside -Dvideos is used,
        // defaulting to the current directory. If the directory cannot be listed, listFiles
        // returns null and the sort below throws NullPointerException.
        File[] files = one != null && !one.isEmpty() ? new File[]{new File(one)}
                : new File(System.getProperty("videos", ".")).listFiles(File::isFile);
        // Sorting by path makes the insert order, and so which URI ends up in last, repeatable.
        Arrays.sort(files);
        Application app = RuntimeEnvironment.getApplication();
        Uri last = null;
        for (File file : files) {
            long duration = durationMs(file);
            // A zero duration means the metadata gave none; such files are neither inserted nor
            // registered.
            if (duration <= 0) {
                System.out.println("Start: no duration found, skipped: " + file);
                continue;
            }
            ContentValues values = new ContentValues();
            // Strips only the last extension: "clip.final.mp4" becomes the title "clip.final".
            values.put(MediaStore.Video.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.Media.DURATION, duration);
            last = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            String path;
            // The provider picks the file path and stores it in DATA. The copy below puts real
            // bytes there, so the path the app reads points at the file.
            try (Cursor cursor = app.getContentResolver().query(last,
                    new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                path = cursor.getString(0);
            }
            // The provider's folder may not exist yet, and Files.copy fails without a parent
            // directory.
            new File(path).getParentFile().mkdirs();
            Files.copy(file.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Zero preparation delay, so the player is ready at once. The int cast holds durations
            // up to about 24.8 days in ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                    new ShadowMediaPlayer.MediaInfo((int) duration, 0));
            System.out.println("Start: " + file + " (" + duration + " ms) -> " + path);
        }
        Intent intent = new Intent(app, VideoListActivity.class);
        if (one != null && !one.isEmpty() && last != null) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(last, "video/*")
                    .setClass(app, VideoListActivity.class);
        }
        Robolectric.buildActivity(VideoListActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Start: the list holds " + BaseApplication.getInstance().getVideoInfos().size() + " videos");
        for (VideoInfo info : BaseApplication.getInstance().getVideoInfos()) {
            System.out.println("Start:   " + info.getTitle() + " | " + info.getPath() + " | " + info.getDuration() + " ms");
        }
    }

    /**
     * readMetadata detects the format itself. The first Mp4 or QuickTime directory with a duration
     * in seconds wins, converted and rounded: 12.3456 s becomes 12346 ms. An unknown format or no
     * duration gives 0, while I/O errors propagate.
     */
    private static long durationMs(File file) throws Exception {
        Metadata metadata;
        try {
            metadata = ImageMetadataReader.readMetadata(file);
        } catch (ImageProcessingException e) {
            return 0; // a format metadata-extractor does not know: no duration
        }
        for (Directory dir : metadata.getDirectories()) {
            Rational seconds = dir instanceof Mp4Directory ? dir.getRational(Mp4Directory.TAG_DURATION_SECONDS)
                    : dir instanceof QuickTimeDirectory ? dir.getRational(QuickTimeDirectory.TAG_DURATION_SECONDS) : null;
            if (seconds != null) {
                return Math.round(seconds.doubleValue() * 1000);
            }
        }
        return 0;
    }
}
