package com.dordato.ipclibrary.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoSdkJni;

/**
 * Plays the camera's live audio (8 kHz mono 16-bit) on a thread of its own. Outside full duplex each
 * frame is also handed to the shared WebRtcAec as the far end for the talk's echo processing; in
 * full duplex the voice-call stream is used.
 */
public class AudioThread {
    private static final int SAMPLE_RATE = 8000;
    private final int cameraHandle;
    private final boolean isEnableSMFullDuplex;
    private AudioTrack mAudioTrack;
    private Thread mAudioThread;
    private volatile boolean isRunAudio;

    public AudioThread(IvyCamera camera, boolean isEnableSMFullDuplex) {
        this.cameraHandle = camera.getHandle();
        this.isEnableSMFullDuplex = isEnableSMFullDuplex;
    }

    /** Does nothing while playing. */
    public void startAudio() {
        if (mAudioThread != null) {
            return;
        }
        int minBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(isEnableSMFullDuplex ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC,
                SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufSize, 960) * 4,
                AudioTrack.MODE_STREAM);
        mAudioTrack.play();
        if (!isEnableSMFullDuplex) {
            WebRtcAec.getInstance().setAudioPlayStopRun(false);
        }
        isRunAudio = true;
        mAudioThread = new Thread(() -> {
            while (isRunAudio) {
                // A new frame each time: WebRtcAec keeps the one it is handed.
                FrameData frame = new FrameData();
                int re = IvyIoSdkJni.getAudioData(cameraHandle, frame);
                if (re != 0 || frame.dataLen <= 0) {
                    SystemClock.sleep(10);
                    continue;
                }
                if (!isEnableSMFullDuplex) {
                    WebRtcAec.getInstance().setCurrentPlayAudioData(frame);
                }
                mAudioTrack.write(frame.data, 0, frame.dataLen);
            }
        });
        mAudioThread.start();
        Logs.d("audio started, handle=" + cameraHandle);
    }

    public void stopAudio() {
        if (mAudioThread == null) {
            return;
        }
        isRunAudio = false;
        try {
            mAudioThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioThread = null;
        mAudioTrack.stop();
        mAudioTrack.release();
        mAudioTrack = null;
        if (!isEnableSMFullDuplex) {
            WebRtcAec.getInstance().setAudioPlayStopRun(true);
            WebRtcAec.getInstance().setCurrentPlayAudioData(null);
        }
        Logs.d("audio stopped, handle=" + cameraHandle);
    }
}
