package com.manager.device.media.talk;

import android.util.Log;

/**
 * Stand-in for the device SDK's two-way talk of a live view: the talk sound it is set to (1 on,
 * 0 off), logged. No microphone is recorded and nothing reaches a camera.
 */
public class TalkManager {
    private final String devId;

    public TalkManager(String devId) {
        this.devId = devId;
    }

    public void doubleDirectionSound(int sound) {
        Log.d("TalkManager", devId + " talk sound " + (sound == 0 ? "off" : "on"));
    }
}
