package com.manager.device.media.monitor;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.manager.device.DeviceManager;
import com.manager.device.media.MediaManager;
import com.manager.device.media.attribute.PlayerAttribute;
import com.manager.device.media.talk.TalkManager;

/**
 * Stand-in for the device SDK's live-view player of one device: it puts a plain surface into the
 * view it is given (no video is decoded or drawn) and reports play states to its listener; starting
 * logs in as DeviceManager does, so a refused login is reported through onFailed. It keeps the
 * stream type (0 main, 1 sub, the default) and the talk state, and logs the voice state.
 */
public class MonitorManager extends MediaManager {
    private static final String TAG = "MonitorManager";
    private static final int MSG_START = 5;
    private final ViewGroup viewGroup;
    private final SurfaceView surface;
    private final String devId;
    private final PlayerAttribute<MonitorManager> attribute;
    private final TalkManager talkManager;
    private int streamType = 1;
    private boolean talking;
    private int talkType;

    public MonitorManager(ViewGroup viewGroup, String devId) {
        this.viewGroup = viewGroup;
        this.devId = devId;
        this.attribute = new PlayerAttribute<>(devId);
        this.talkManager = new TalkManager(devId);
        surface = new SurfaceView(viewGroup.getContext());
        viewGroup.addView(surface, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void startMonitor() {
        int error = DeviceManager.checkLogin(devId);
        Log.d(TAG, devId + " start, stream " + streamType + (error == 0 ? "" : ", error " + error));
        if (error == 0) {
            report(PLAY_STATE_PLAYING);
        } else {
            runOnMain(() -> {
                if (listener != null) {
                    listener.onFailed(attribute, MSG_START, error);
                }
            });
        }
    }

    public void pausePlay() {
        report(PLAY_STATE_PAUSED);
    }

    public void stopPlay() {
        report(PLAY_STATE_STOPPED);
    }

    public void destroyPlay() {
        stopPlay();
        viewGroup.removeView(surface);
    }

    private void report(int state) {
        attribute.setPlayState(state);
        runOnMain(() -> {
            if (listener != null) {
                listener.onMediaPlayState(attribute, state);
            }
        });
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
        Log.d(TAG, devId + " stream type " + streamType);
    }

    public void openVoiceBySound() {
        Log.d(TAG, devId + " voice on");
    }

    public void closeVoiceBySound() {
        Log.d(TAG, devId + " voice off");
    }

    public void setTalkType(int talkType) {
        this.talkType = talkType;
    }

    public void startTalkByDoubleDirection(Context context, boolean isOpenSound) {
        talking = true;
        talkManager.doubleDirectionSound(isOpenSound ? 1 : 0);
        Log.d(TAG, devId + " two-way talk on, type " + talkType);
    }

    public void destroyTalk() {
        if (talking) {
            talking = false;
            Log.d(TAG, devId + " two-way talk off");
        }
    }

    public boolean isTalking() {
        return talking;
    }

    public TalkManager getTalkManager() {
        return talkManager;
    }
}
