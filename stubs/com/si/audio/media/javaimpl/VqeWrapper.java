package com.si.audio.media.javaimpl;

import java.nio.ShortBuffer;

/**
 * Stand-in for the native voice-quality engine used in full duplex: a noise gate. Samples of the
 * microphone frame quieter than 1/64 of full scale become silence; the reference frame is unused.
 */
public class VqeWrapper {
    public VqeWrapper(int sampleRate) {
    }

    public void ProcessFrame(ShortBuffer mic, ShortBuffer reference, ShortBuffer out, int samples, int sampleRate) {
        for (int i = 0; i < samples; i++) {
            short v = mic.get(i);
            out.put(i, Math.abs(v) < 512 ? 0 : v);
        }
    }
}
