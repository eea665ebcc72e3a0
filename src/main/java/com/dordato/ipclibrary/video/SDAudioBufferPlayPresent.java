/*
 * Plays audio for a camera handle through two threads. A fetch thread pulls raw frames from the
 * SDK, copies each one and adds it to an unbounded queue. A play thread polls that queue, passes
 * each frame to the listener and writes it to a mono 16-bit 8 kHz AudioTrack. When a frame carries
 * the end tag, the play thread posts audioPlayComplete to the main thread. init must run before
 * getAudioData or startAudioPlay, since it creates the track and the queue that both threads use.
 * StopRun clears the two volatile loop flags, joins both threads, then releases the track and
 * drops the queue.
 */
package com.dordato.ipclibrary.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.dordato.ipclibrary.common.Logs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SDAudioBufferPlayPresent {
    private AudioTrack mAudioTrack;

    public volatile boolean isPlayAudio = false;
    private volatile boolean isGettingData = false;
    private AudioPlayThread audioPlayThread;
    private GetAudioDataThread getAudioDataThread;

    final int sampleRateInHz = 8000;
    /**
     * Buffer size in bytes, used when getMinBufferSize reports ERROR or 0.
     */
    final int defalutBufSize = 960;
    /**
     * Static, so it mutes every instance at once. While it is set, the play thread does not poll,
     * so fetched frames stay in the queue.
     */
    public static boolean isMute;
    private BlockingQueue<FrameData> audioQueue;
    private int cameraHandlerNo = 0;
    private IPBAudioListener audioListener;
    /**
     * A frame whose frameTag equals this value triggers audioPlayComplete. That frame is still
     * written to the track.
     */
    private static final int PLAYBACK_END_FLAG = 1178944080;
    /**
     * Bound to the main looper, so the completion callback runs on the UI thread rather than on
     * the play thread.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    public SDAudioBufferPlayPresent(int cameraHandlerNo, IPBAudioListener audioListener) {
        this.cameraHandlerNo = cameraHandlerNo;
        this.audioListener = audioListener;
    }

    public void init() {
        int minBufSize = AudioTrack.getMinBufferSize(sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufSize == AudioTrack.ERROR || minBufSize == 0) {
            minBufSize = defalutBufSize;
        }
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize,
                AudioTrack.MODE_STREAM);
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            // The device can't make this track: it is released, and the play thread skips a null track.
            mAudioTrack.release();
            mAudioTrack = null;
        } else {
            // The track starts at once in stream mode, so data written later by the play thread is
            // output as soon as it arrives.
            mAudioTrack.play();
        }
        // Both threads use this queue without a null check, so this line must run before either
        // thread starts.
        audioQueue = new LinkedBlockingQueue<FrameData>();
    }

    /**
     * A paused track also idles the play thread, which skips polling while PLAYSTATE_PAUSED holds.
     * The fetch thread keeps filling the queue meanwhile.
     */
    public void PausePlay() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.pause();
            }
        }
    }

    public void ResumePlay() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.play();
            }
        }
    }

    /**
     * The flags are cleared first so that both loops exit at their next check. The threads are
     * joined before the track is released, so no write can reach a released track. If a join is
     * interrupted, the interruption is ignored and the thread reference is dropped anyway.
     */
    public void StopRun() {
        isPlayAudio = false;
        isGettingData = false;
        if (getAudioDataThread != null) {
            try {
                getAudioDataThread.join();
            } catch (InterruptedException e) {
            }
            getAudioDataThread = null;
        }
        if (audioPlayThread != null) {
            try {
                audioPlayThread.join();
            } catch (InterruptedException e) {
            }
            audioPlayThread = null;
        }
        if (mAudioTrack != null) {
            try {
                if (mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                    if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        mAudioTrack.stop();
                    }
                }
                mAudioTrack.release();
            } catch (Exception e) {
            }
        }
        mAudioTrack = null;
        audioQueue = null;
    }

    /**
     * Creates the fetch thread only if none exists; a repeated call only sets the flag again.
     * After StopRun the reference is null, so the next call starts a fresh thread.
     */
    public void getAudioData() {
        isGettingData = true;
        if (getAudioDataThread == null) {
            getAudioDataThread = new GetAudioDataThread();
            getAudioDataThread.start();
        }
    }

    /**
     * Discards frames that are queued but not yet played. The null check is needed because StopRun
     * sets the queue to null.
     */
    public void clearAudioData() {
        if (audioQueue != null) {
            audioQueue.clear();
        }
    }

    /**
     * Like getAudioData, this creates the play thread only when none is running.
     */
    public void startAudioPlay() {
        isPlayAudio = true;
        if (audioPlayThread == null) {
            audioPlayThread = new AudioPlayThread();
            audioPlayThread.start();
        }
    }

    class GetAudioDataThread extends Thread {
        @Override
        public void run() {
            // The same FrameData receives every read, so each frame is copied into its own object
            // before it is queued. Later reads therefore cannot change queued frames.
            FrameData audioData = new FrameData();
            IvyIoInteger frameIndex = new IvyIoInteger(-1);
            int ret = -1;
            while (isGettingData) {
                ret = IvyIoSdkJni.getPlaybackRawStreamData(cameraHandlerNo, 1,
                        audioData, frameIndex, 0);
                // A frame counts only when the call returns 0 and the length is positive. Any
                // other result waits 20 ms before the next try, which keeps the loop from
                // spinning.
                if (ret == 0 && audioData.dataLen > 0) {
                    if (audioData.data != null) {
                        FrameData fd = new FrameData();
                        fd.data = new byte[audioData.dataLen];
                        // Only dataLen bytes are copied, so the play thread, which writes
                        // f.data.length bytes, outputs exactly that frame.
                        System.arraycopy(audioData.data, 0,
                                fd.data, 0, audioData.dataLen);
                        fd.dataLen = audioData.dataLen;
                        fd.frameTag = audioData.frameTag;
                        fd.pts = audioData.pts;
                        audioQueue.offer(fd);
                    }
                } else {
                    SystemClock.sleep(20);
                }
            }
        }
    }

    class AudioPlayThread extends Thread {
        @Override
        public void run() {
            while (isPlayAudio) {
                if (mAudioTrack != null && mAudioTrack.getPlayState() !=
                        AudioTrack.PLAYSTATE_PAUSED) {

                    if (mAudioTrack != null && !isMute) {
                        long tempTime = System.currentTimeMillis();
                        // poll does not block. An empty queue makes the loop go round again at
                        // once.
                        FrameData f = audioQueue.poll();
                        if (f != null) {
                            if (audioListener != null) {
                                // The listener gets the frame on the play thread, before the frame
                                // is written to the track.
                                audioListener.getAudioData(f);
                            }
                            int pollTime = (int) (System.currentTimeMillis() - tempTime);
                            if(PLAYBACK_END_FLAG==f.frameTag){
                                mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (audioListener != null) {
                                        audioListener.audioPlayComplete();
                                    }
                                }
                                });
                            }
                            // In stream mode, a blocking write waits for room in the track's
                            // buffer, which holds the loop to the playback rate.
                            mAudioTrack.write(f.data, 0, f.data.length);
                            Logs.e("音视频同步 音频开始播放: " + pollTime);
                        }
                    }
                }
            }
        }
    }
}
