/*
 * Captures microphone audio at 8 kHz, mono, 16-bit and sends each 960-byte block to the camera
 * handle. startTalk builds the recorder in init, starts recording and the capture thread, and
 * starts a main-thread loop that estimates a decibel level every 100 ms. stopTalk stops and
 * releases the recorder, joins the thread and cancels that loop. With isEnableSMFullDuplex set,
 * each block passes through VqeWrapper. Otherwise it passes through the shared WebRtcAec instance,
 * which cancels echo using the audio currently playing. The capture thread and the decibel
 * runnable share buffer and read_size.
 */
package com.dordato.ipclibrary.video;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ivyio.sdk.IvyIoSdkJni;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.si.audio.media.javaimpl.VqeWrapper;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class TalkThread {
    private final int sampleRateInHz = 8000;
    /**
     * Samples per block for VqeWrapper. 480 samples × 2 bytes = 960 = BUFFER_SIZE, which is 60 ms
     * at 8000 Hz.
     */
    private int period = 480;
    private int read_size;
    private AudioRecord mAudioRecord;
    private Thread mTalkThread;
    private volatile boolean isRunTalk = false;
    /**
     * In the WebRtcAec path this array is replaced by each result of aecProcess. The decibel
     * runnable reads whichever array is current.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * 测量分贝值的刷新时间 单位 ms
     */
    private static final int GET_VOICE_DRATION = 100;

    private ListerTalkDecibel listerTalkDecibel;

    private int cameraHandle;
    private WebRtcAec mWebRtcAec;
    private boolean isEnableSMFullDuplex;

    public TalkThread(IvyCamera camera, boolean isEnableSMFullDuplex) {
        this.cameraHandle = camera.getHandle();
        this.isEnableSMFullDuplex = isEnableSMFullDuplex;
    }
    /**
     * 手机麦克风得到得语音数据为8000个采样点/秒   占用内存情况为 8000*2，单位byte
     */
    private static final int BUFFER_SIZE = 960;

    /**
     * vqeWrapper is set only on the full-duplex path, and the capture loop tests it to pick the
     * processing path. On the other path, clearing the talk-stop flag also resets the canceller's
     * delay statistics and its current playback frame. Both paths give the recorder 15 times the
     * minimum buffer.
     */
    private void init() {
        if(isEnableSMFullDuplex) {
            vqeWrapper = new VqeWrapper(sampleRateInHz);
            int tmpBufSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                    AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            // 2 × period bytes give each ShortBuffer room for exactly period (480) samples.
            sbMic = ByteBuffer.allocateDirect(2 * period)
                    .asShortBuffer();
            sbOut = ByteBuffer.allocateDirect(2 * period)
                    .asShortBuffer();
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    sampleRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 15 * tmpBufSize);
        }else{
            mWebRtcAec=WebRtcAec.getInstance();
            int tmpBufSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mWebRtcAec.setTalkSendStopRun(false);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRateInHz,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,15 * tmpBufSize);
        }
    }

    /**
     * Runs only when no capture thread exists, so a second call during talk does nothing.
     * isRunTalk is set before the thread starts so that the loop runs.
     */
    public void startTalk() {
        if (mTalkThread == null) {
            mTalkThread = new Thread(talkRunnable);
            init();
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.startRecording();
            }
            isRunTalk = true;
            mTalkThread.start();
            mainThread.post(obtainDecibeRunnable);
        }
    }

    /**
     * The canceller flag is set even when no talk is running. The recorder is stopped and released
     * before the join. The join is retried until it completes, ignoring interrupts. The decibel
     * loop is always removed.
     */
    public void stopTalk() {
        if(mWebRtcAec!=null){
            mWebRtcAec.setTalkSendStopRun(true);
        }
        if (mTalkThread != null) {
            isRunTalk = false;
            // Nulling the listener means updates already posted deliver nothing.
            listerTalkDecibel = null;
            if (mAudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            while (true) {
                try {
                    mTalkThread.join();
                } catch (InterruptedException e) {
                    continue;
                }
                break;
            }
            mTalkThread = null;
        }
        mainThread.removeCallbacks(obtainDecibeRunnable);
    }

    private Runnable talkRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRunTalk) {
                // read_size may be less than BUFFER_SIZE or a negative error code. Every later
                // step that needs data checks that it is positive.
                read_size = mAudioRecord.read(buffer, 0, BUFFER_SIZE);
                // On the VqeWrapper path, the block is copied into sbMic, processed into sbOut,
                // and written back over buffer in place, so the same array is sent.
                if(vqeWrapper != null) {
                    sbMic.position(0);
                    sbMic.put(ByteBuffer.wrap(buffer).asShortBuffer());
                    vqeWrapper.ProcessFrame(sbMic, null, sbOut, period, sampleRateInHz);
                    sbOut.position(0);
                    short[] voiceShortByte = new short[period];
                    sbOut.get(voiceShortByte);
                    ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                    byteBuffer.asShortBuffer().put(voiceShortByte);
                }else if(mWebRtcAec!=null){
                    if(read_size>0) {
                        // aecProcess returns a new array, and that array replaces buffer.
                        buffer = mWebRtcAec.aecProcess(buffer);
                    }
                }

                if (read_size > 0 && buffer != null) {
                    // A full BUFFER_SIZE bytes are sent whenever any data was read.
                    final int talkRet = IvyIoSdkJni.sendTalkData(cameraHandle,
                            buffer,
                            BUFFER_SIZE, 0);
                    Logs.d("sent data ret----------->>" + talkRet + ",," +
                            "handleNo----------->>" +
                            cameraHandle);
                }
                // The 1 ms pause comes between reads. The read itself waits for audio.
                SystemClock.sleep(1);
            }
        }
    };
    /**
     * 更新显示线程
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean _isSupportAEC=false;
    private VqeWrapper vqeWrapper;

    private ShortBuffer sbMic;
    private ShortBuffer sbOut;

    /**
     * Runs on the main thread and reschedules itself every GET_VOICE_DRATION ms until stopTalk
     * removes it. The clone takes a snapshot, because the capture thread may change buffer
     * meanwhile.
     */
    private Runnable obtainDecibeRunnable = new Runnable() {
        @Override
        public void run() {
            if (read_size > 0 && isRunTalk) {
                long v = 0;
                byte[] buff = buffer.clone();
                // Each byte pair is one little-endian sample. Values from 0x8000 up are negative
                // samples, and they are mapped to 0xffff minus the value. E.g. bytes FF FF (−1)
                // give 0, and bytes 00 80 (−32768) give 32767.
                for (int i = 0; i < buff.length; i += 2) {
                    int v1 = buff[i] & 0xFF;
                    int v2 = buff[i + 1] & 0xFF;
                    int temp = v1 + (v2 << 8); // 小端
                    if (temp >= 0x8000) {
                        temp = 0xffff - temp;
                    }
                    // temp is at most 32767, so its square, about 1.07e9, fits in an int. The sum
                    // is kept in a long.
                    v += temp * temp;

                }
                // The sum of squares is divided by read_size, which counts bytes, not samples.
                // E.g. 480 samples of 100 in 960 bytes: 4,800,000 / 960 = 5000, giving
                // 10·log10(5000) ≈ 36. A silent block counts as 1, giving 0.
                v = v / read_size;
                final int volume = (int) (10 * Math.log10(Math.max(v, 1)));
                Logs.d("分贝值:" + volume);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listerTalkDecibel != null)
                            listerTalkDecibel.onListerTalkDecibel(volume);
                    }
                });
            }
            // The rescheduling happens even when nothing was measured, so the loop keeps running
            // until stopTalk removes it.
            mainThread.postDelayed(this, GET_VOICE_DRATION);
        }
    };


    public void setListerTalkDecibel(ListerTalkDecibel listerTalkDecibel) {
        this.listerTalkDecibel = listerTalkDecibel;
    }

    public interface ListerTalkDecibel {
        void onListerTalkDecibel(int decibel);
    }
}
