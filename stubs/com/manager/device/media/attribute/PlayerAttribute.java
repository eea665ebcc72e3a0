package com.manager.device.media.attribute;

/**
 * Stand-in for the device SDK's player attributes, handed with each player report: the device that
 * plays and its play state (PLAY_STATE_*).
 */
public class PlayerAttribute<T> {
    private final String devId;
    private int playState = -1;

    public PlayerAttribute(String devId) {
        this.devId = devId;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
