/*
 * Holds the one listener that player subclasses report play states, failures, progress and
 * buffering to; setting it again replaces the earlier one.
 */
package com.manager.device.media;

import android.view.View;

import com.lib.MsgContent;
import com.manager.base.BaseManager;
import com.manager.device.media.attribute.PlayerAttribute;

/**
 * Stand-in for the device SDK's media player base: its listener and the play states it reports.
 */
public abstract class MediaManager extends BaseManager {
    public static final int PLAY_STATE_PLAYING = 0;
    public static final int PLAY_STATE_PAUSED = 1;
    public static final int PLAY_STATE_STOPPED = 2;

    protected OnMediaManagerListener listener;

    public interface OnMediaManagerListener {
        void onMediaPlayState(PlayerAttribute<?> attribute, int state);

        void onFailed(PlayerAttribute<?> attribute, int msgId, int errorId);

        void onShowRateAndTime(PlayerAttribute<?> attribute, boolean isShowTime, String time, long rate);

        void onVideoBufferEnd(PlayerAttribute<?> attribute, MsgContent ex);

        void onPlayStateClick(View view);
    }

    public void setOnMediaManagerListener(OnMediaManagerListener listener) {
        this.listener = listener;
    }
}
