package com.sinowave.ddp.audio.aec;

/**
 * Stand-in for the native audio processing module (echo cancelling for mobiles). It keeps the last
 * 160-sample block of far-end audio; on a near-end block it takes that block away (when AECM is on),
 * then runs a noise gate (NS) and a limiter at the target level (AGC). The other settings are kept
 * and change nothing.
 */
public class Apm {
    public enum AECM_RoutingMode { QuietEarpieceOrHeadset, Earpiece, LoudEarpiece, Speakerphone, LoudSpeakerphone }

    public enum NS_Level { Low, Moderate, High, VeryHigh }

    public enum AGC_Mode { AdaptiveAnalog, AdaptiveDigital, FixedDigital }

    private static final int BLOCK = 160;
    private final short[] farEnd = new short[BLOCK];
    private boolean aecm, ns, agc, limiter;
    private int targetDbfs = 3;

    public Apm(boolean aecExtendFilter, boolean speechIntelligibilityEnhance, boolean delayAgnostic, boolean beamforming,
               boolean nextGenerationAec, boolean experimentalNs, boolean experimentalAgc) throws Exception {
    }

    public void HighPassFilter(boolean enable) {
    }

    public void AECMSetSuppressionLevel(AECM_RoutingMode mode) {
    }

    public void AECM(boolean enable) {
        aecm = enable;
    }

    public void NSSetLevel(NS_Level level) {
    }

    public void NS(boolean enable) {
        ns = enable;
    }

    public void AGCSetMode(AGC_Mode mode) {
    }

    public void AGCEnableLimiter(boolean enable) {
        limiter = enable;
    }

    public void AGCSetTargetLevelDbfs(int dbfs) {
        targetDbfs = dbfs;
    }

    public void AGCSetcompressionGainDb(int db) {
    }

    public void AGC(boolean enable) {
        agc = enable;
    }

    public void VAD(boolean enable) {
    }

    public void SetStreamDelay(int ms) {
    }

    public void ProcessRenderStream(short[] audio, int offset) {
        for (int i = 0; i < BLOCK; i++) farEnd[i] = offset + i < audio.length ? audio[offset + i] : 0;
    }

    public void ProcessCaptureStream(short[] audio, int offset) {
        int max = (int) (Short.MAX_VALUE * Math.pow(10, -targetDbfs / 20.0));
        for (int i = offset; i < Math.min(offset + BLOCK, audio.length); i++) {
            int v = audio[i] - (aecm ? farEnd[i - offset] : 0);
            if (ns && Math.abs(v) < 64) v = 0;
            if (agc && limiter) v = Math.max(-max, Math.min(max, v));
            audio[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
    }

    public void close() {
    }
}
