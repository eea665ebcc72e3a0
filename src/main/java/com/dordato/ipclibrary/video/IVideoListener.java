/*
 * Callbacks for a video view: first frame as a bitmap, network speed text, open and close results
 * with error codes, and snapshot bytes.
 */
package com.dordato.ipclibrary.video;

import android.graphics.Bitmap;

public interface IVideoListener {
    void firstFrameDone(Bitmap bitmap);

    void netFlowSpeedRefresh(String netFlowSpeed);

    void openVideoSucc();

    void openVideoFail(int errorCode);

    void closeVideoSucc();

    void closeVideoFail(int errorCode);

    void snapFinished(byte[] bmap);
}
