/*
 * Forces an activity into landscape or portrait, or back to sensor-driven rotation, through one
 * shared instance. Each lock call records the activity's hashCode in a map. release removes that
 * entry, and only once the map is empty does it cancel any pending restore and hand rotation back
 * to the sensor. A lock with restoreSensor set also posts one delayed task that returns the
 * activity to sensor rotation, but only when the system auto-rotate setting reads 1. Scheduling
 * again replaces the earlier task.
 */
package com.manager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.provider.Settings;

import java.util.HashMap;

/**
 * ClassName: ScreenOrientationManager
 * Description: 1. 控制设备横屏、竖屏
 *              2.  restoreSensor：true 时2s 后自动恢复重力感应
 */
public class ScreenOrientationManager {

    private static ScreenOrientationManager instance;

    /**
     * Keys are activity hashCodes and every value is TRUE, so only the key set matters. All access
     * synchronizes on the map itself.
     */
    private HashMap<Integer,Boolean> lockedActivities;

    /**
     * Holds at most one pending restore, shared across all activities. It is paired with handler,
     * which posted it.
     */
    private Runnable restoreRunnable;

    private Handler handler;

    private ScreenOrientationManager() {
        lockedActivities = new HashMap<Integer, Boolean>();
    }

    public synchronized static ScreenOrientationManager getInstance() {
        if (null == instance) {
            instance = new ScreenOrientationManager();
        }

        return instance;
    }

    /**
     * Returns the system auto-rotate flag, where 1 means on. A null activity or a missing setting
     * yields 0, which every caller treats as off.
     */
    public static int getSystemSettingAccelerometer(Activity activity) {

        if (activity == null) {
            return 0;
        }

        try {
            return Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void landscapeScreen(final Activity activity , boolean restoreSensor) {
        try {
            synchronized (lockedActivities) {
                // The activity is recorded before the orientation changes so that a later release
                // counts it as locked.
                lockedActivities.put(activity.hashCode(), Boolean.TRUE);
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (restoreSensor) {
                scheduleSensorRestore(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void portraitScreen(final Activity activity , boolean restoreSensor) {
        try {
            synchronized (lockedActivities) {
                lockedActivities.put(activity.hashCode(), Boolean.TRUE);
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (restoreSensor) {
                scheduleSensorRestore(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release(final Activity activity) {
        try {
            synchronized (lockedActivities) {
                if (lockedActivities.containsKey(activity.hashCode())) {
                    lockedActivities.remove(activity.hashCode());
                }

                // With two activities locked, releasing one leaves the map non-empty and the
                // orientation unchanged. Only the last release restores sensor mode, and it does
                // so on the activity passed in.
                if (lockedActivities.isEmpty()) {
                    if(restoreRunnable!=null&&handler!=null){
                        handler.removeCallbacks(restoreRunnable);
                        restoreRunnable = null;
                        handler = null;
                    }
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sensorScreen(final Activity activity){
        try {
            synchronized (lockedActivities) {
                lockedActivities.put(activity.hashCode(), Boolean.TRUE);
            }
            // Unlike the other lock methods, nothing is requested when auto-rotate is off, yet the
            // activity still counts as locked.
            if (getSystemSettingAccelerometer(activity) == 1) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleSensorRestore(final Activity activity) {
        try {
            // When auto-rotate is off, no restore is scheduled and the forced orientation stays
            // until release.
            if (getSystemSettingAccelerometer(activity) == 1) {
                // Cancelling the earlier task means only the most recently scheduled activity gets
                // restored.
                if(restoreRunnable!=null&&handler != null){
                    handler.removeCallbacks(restoreRunnable);
                }
                restoreRunnable = new Runnable() {
                    @Override
                    public void run() {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        // Clearing both fields lets a later release skip cancellation.
                        handler.removeCallbacks(restoreRunnable);
                        // Done: neither is kept, so the activity can be freed.
                        restoreRunnable = null;
                        handler = null;
                    }
                };

                // new Handler() binds to the calling thread's Looper, so the restore later runs on
                // that thread.
                handler = new Handler();
                handler.postDelayed(restoreRunnable , 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
