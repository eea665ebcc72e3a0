/*
 * Callbacks for a video session: a success method and an error-code failure method for each of
 * open, close, pause, resume and seek, plus start, playing-timestamp, load-progress, completion
 * and failure events.
 */
package com.dordato.ipclibrary.video;

public interface INVRPBVideoListener {
    void openPBVideoSucc();

    void openPBVideoFail(int errorCode);

    void closePBVideoSucc();

    void closePBVideoFail(int errorCode);

    void pausePBVideoSucc();

    void pausePBVideoFail(int errorCode);

    void resumePBVideoSucc();

    void resumePBVideoFail(int errorCode);

    void seekPBVideoSucc();

    void seekPBVideoFail(int errorCode);

    void onPlayComplete();

    void onPlaying(int timestamp);

    void onPlayFail();

    void onPlayStart();

    void onPlayLoadProgress(int value);
}
