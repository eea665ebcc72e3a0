/*
 * Wraps an Apm processor for echo cancellation of talk audio. setCurrentPlayAudioData records the
 * frame now playing and stamps it with the current time. aecProcess is called for each captured
 * block. It feeds that frame to the processor as the render stream. It estimates the delay from
 * the frame's age, capped at 30 ms and averaged over calls. It then runs the captured block
 * through the capture stream in 160-sample chunks and returns the result as bytes. One shared
 * instance is built at class load and returned by getInstance. The talk side resets its state
 * through setTalkSendStopRun.
 */
package com.dordato.ipclibrary.video;

import android.util.Log;

import com.ivyio.sdk.FrameData;
import com.dordato.ipclibrary.common.Logs;
import com.sinowave.ddp.audio.aec.Apm;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * webRtc AEC 回声消除处理类
 */

public class WebRtcAec {

    private final String TAG = "WebRtcAec";
    /**
     * Built only while null. destroy closes it but leaves the field set.
     */
    private Apm mApm;

    public WebRtcAec(){
        initAPM();
    }

    private static WebRtcAec instance=new WebRtcAec();

    public static WebRtcAec getInstance(){
        return instance;
    }

    /**
     * The processor is set up with a high-pass filter, mobile echo control tuned for loudspeaker
     * routing, very high noise suppression, adaptive digital gain control with a limiter (target 3
     * dBFS, 9 dB compression gain), and voice detection off.
     */
    public void initAPM() {
        if (mApm == null) {
            try {
                mApm = new Apm(true, true, true, false,
                        true, true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mApm.HighPassFilter(true);
            mApm.AECMSetSuppressionLevel(Apm.AECM_RoutingMode.LoudSpeakerphone);
            mApm.AECM(true);
            mApm.NSSetLevel(Apm.NS_Level.VeryHigh);
            mApm.NS(true);
            mApm.AGCSetMode(Apm.AGC_Mode.AdaptiveDigital);
            mApm.AGCEnableLimiter(true);
            mApm.AGCSetTargetLevelDbfs(3);
            mApm.AGCSetcompressionGainDb(9);
            mApm.AGC(true);
            mApm.VAD(false);
        }
    }

    public void destroy() {
        mDelayTimeCollection=0;
        mDelayTimeCounter=0;
        if(mApm!=null) {
            mApm.close();
        }
    }

    /**
     * Both flags start true. This class only stores and returns isAudioPlayStopRun.
     */
    private boolean isAudioPlayStopRun=true;
    private boolean isTalkSendStopRun=true;

    public boolean isAudioPlayStopRun() {
        return isAudioPlayStopRun;
    }

    public void setAudioPlayStopRun(boolean audioPlayStopRun) {
        isAudioPlayStopRun = audioPlayStopRun;
        mDelayTimeCollection=0;
        mDelayTimeCounter=0;
    }

    public boolean isTalkSendStopRun() {
        return isTalkSendStopRun;
    }

    /**
     * Also drops the current playback frame and zeroes the delay statistics. The next talk session
     * therefore starts from the 100 ms default delay.
     */
    public void setTalkSendStopRun(boolean talkSendStopRun) {
        isTalkSendStopRun = talkSendStopRun;
        curr_audio_data=null;
        mDelayTimeCollection=0;
        mDelayTimeCounter=0;
    }

    private final boolean isLOG=true;

    /**
     * Appends data to the file at src. DataOutputStream does not buffer, so closing the underlying
     * stream loses nothing.
     */
    public void WriteAudioToLocal(String src,byte[] data) throws IOException {
        FileOutputStream out=new FileOutputStream(src,true);
        DataOutputStream outputStream = new DataOutputStream(out);
        outputStream.write(data);
        out.close();
    }


    private  FrameData curr_audio_data=null;
    /**
     * 当前播放的音频数据
     * @param data
     */
    public void setCurrentPlayAudioData(FrameData data) {
        this.curr_audio_data=data;
        // pts is overwritten with local milliseconds on the caller's own frame. The delay estimate
        // measures from this moment.
        if(curr_audio_data!=null){curr_audio_data.pts=System.currentTimeMillis();}

    }

    /**
     * 对录制的音频原始数据进行处理
     * @param data
     */
    public  byte[] aecProcess(byte[] data){
        // Read once: the audio thread may clear the field while this runs.
        FrameData curr_audio_data = this.curr_audio_data;
        if(curr_audio_data!=null && curr_audio_data.data!=null){
            int pos=0;
            long get_audio_data_pos=System.currentTimeMillis();
            // E.g. a frame stamped 45 ms ago gives 30, and one stamped 12 ms ago gives 12. The
            // frame is not cleared after use, so each capture block feeds it again until it is
            // replaced.
            long diffTime=get_audio_data_pos-curr_audio_data.pts;
            long retTime=diffTime>30?30:diffTime;
            Log.v("webrtc","audio get="+get_audio_data_pos+" put="+curr_audio_data.pts+" time="+retTime);
            mDelayTimeCollection+=retTime;
            mDelayTimeCounter+=1;
            Logs.e("播放音频数据对讲："+"IVY_SDK "+curr_audio_data.pts);
            short[] audioSrc = bytesToShort(curr_audio_data.data);
            // The whole sample array and an offset are passed on each call. A 960-byte frame is
            // 480 samples, giving offsets 0, 160 and 320.
            while (pos<curr_audio_data.data.length/2) {
                   mApm.ProcessRenderStream(audioSrc, pos);
                pos+=160;
            }

        }

        // Both are read once, as stopping talk may zero them meanwhile. All-zero samples or no
        // samples fall back to 100. E.g. samples 30, 30, 24 average to 28.
        int delayTimeCollection=mDelayTimeCollection, delayTimeCounter=mDelayTimeCounter;
        if(delayTimeCollection==0 || delayTimeCounter==0){
            mDelaytime=100;
        }else {
            mDelaytime=delayTimeCollection/delayTimeCounter;
        }
        // The capture block is processed in place in audioData, 160 samples per call, with the
        // same delay set before each chunk. It is then converted back to little-endian bytes.
        short[] audioData=bytesToShort(data);
        int i = 0;
        int data_size=(data.length/2);
        while (i<data_size) {
            Log.v("webrtc","delay time="+mDelaytime+" i="+i);
            mApm.SetStreamDelay(mDelaytime);
            mApm.ProcessCaptureStream(audioData, i);
            i+=160;
        }
        return shortToBytes(audioData);
    }
    /**
     * Little-endian. An odd trailing byte is dropped, because the length is halved with integer
     * division.
     */
    private static short[] bytesToShort(byte[] buf) {
        if(buf==null) return null;
        short[] result = new short[buf.length / 2];
        ByteBuffer byteBuf = ByteBuffer.wrap(buf);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result);
        return result;
    }

    // int16 to 2 bytes
    private static byte[] shortToBytes(short[] buf) {
        if(buf==null) return null;
        byte[] result = new byte[buf.length * 2];
        ByteBuffer byteBuf = ByteBuffer.wrap(result);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buf);
        return result;
    }

    private byte[] mAudioBuffer;
    int mAudioBufferLength;
    int mOffset;
    // 需要处理的delay
    private int mDelaytime = 100;
    /**
     * The sum of capped delays and the number of them since the last reset. Their quotient is the
     * average delay.
     */
    int mDelayTimeCollection=0;
    int mDelayTimeCounter=0;
}
