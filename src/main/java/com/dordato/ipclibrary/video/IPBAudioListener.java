/*
 * Receives each audio frame before it is played, and a completion signal.
 */
package com.dordato.ipclibrary.video;

import com.ivyio.sdk.FrameData;

public interface IPBAudioListener {
    void getAudioData(FrameData data);

    void audioPlayComplete();
}
