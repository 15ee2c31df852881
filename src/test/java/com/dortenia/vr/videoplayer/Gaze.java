package com.dortenia.vr.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * Turns the test's head through Robolectric's rotation-vector sensor.
 * <ul>
 * <li>{@code Gaze.install(context)}: adds the sensor. Call it before the activity resumes, since
 * the CardboardView registers its listener in onResume (without a sensor the head looks ahead).
 * <li>{@code Gaze.lookAt(context, target)}: turns the head so that the gaze, which starts from the
 * scene's origin, points at a world position or at an Object3D's world position, then lets 200 ms
 * of frames run so the renderer has taken the pose (its gaze checks run every few frames). It
 * assumes no head-tracker reset since the head looked ahead.
 * </ul>
 */
public final class Gaze {

    public static void install(Context context) {
        shadowOf(sensorManager(context)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
    }

    public static void lookAt(Context context, Object3D target) {
        lookAt(context, target.getWorldPosition());
    }

    public static void lookAt(Context context, Vector3 target) {
        // shortest turn from ahead (0, 0, -1) to d: axis ahead x d, half the angle
        Vector3 d = target.clone();
        d.normalize();
        double x = d.y, y = -d.x, z = 0, w = 1 - d.z;
        double n = Math.sqrt(x * x + y * y + w * w);
        SensorManager manager = sensorManager(context);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR))
                .setValues(new float[] {(float) (x / n), (float) (y / n), (float) (z / n), (float) (w / n)})
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static SensorManager sensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
}
