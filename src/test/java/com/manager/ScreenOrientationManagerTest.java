/*
 * Checks ScreenOrientationManager's forced orientations and how the system auto-rotate setting
 * decides whether the sensor orientation comes back. The manager is a singleton, so each test ends
 * by releasing its activity.
 */
package com.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenOrientationManagerTest {

    /**
     * Writes the system auto-rotate flag (1 on, 0 off) through the set-up activity's resolver
     * before any manager call is made.
     */
    private Activity activity(int autoRotate) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autoRotate);
        return activity;
    }

    @Test
    public void landscapeThenSensorRestoredAfterTwoSecondsWhenAutoRotateIsOn() {
        Activity activity = activity(1);
        ScreenOrientationManager.getInstance().landscapeScreen(activity, true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The switch back to sensor is timed on the main looper: landscape still holds at 1.9 s,
        // and at 2.1 s the orientation is sensor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        ScreenOrientationManager.getInstance().release(activity);
    }

    @Test
    public void portraitStaysWithAutoRotateOffUntilRelease() {
        Activity activity = activity(0);
        ScreenOrientationManager manager = ScreenOrientationManager.getInstance();
        manager.portraitScreen(activity, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // With auto-rotate off, a request for the sensor orientation leaves portrait in place;
        // only release restores sensor.
        manager.sensorScreen(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        manager.release(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }
}
