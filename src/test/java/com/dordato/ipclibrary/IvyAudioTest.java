/*
 * Runs talk, live audio and playback audio against the simulated cameras, with Robolectric's audio
 * shadows standing in for the microphone and speaker. Every AudioTrack write adds its byte count
 * to played. The microphone source yields a fixed tone at real-time pace, so block sizes, decibel
 * levels, echo removal and playback completion can all be checked. The listener and the source are
 * static, so setUp installs them and tearDown removes them for each test.
 */
package com.dordato.ipclibrary;

import static com.dordato.ipclibrary.IvyTestSupport.PORCH;
import static com.dordato.ipclibrary.IvyTestSupport.YARD;
import static com.dordato.ipclibrary.IvyTestSupport.await;
import static com.dordato.ipclibrary.IvyTestSupport.call;
import static com.dordato.ipclibrary.IvyTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.video.AudioThread;
import com.dordato.ipclibrary.video.IPBAudioListener;
import com.dordato.ipclibrary.video.SDAudioBufferPlayPresent;
import com.dordato.ipclibrary.video.TalkThread;
import com.dordato.ipclibrary.video.WebRtcAec;
import com.ivyio.sdk.FrameData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import sim.SimulatedCameras;

@RunWith(RobolectricTestRunner.class)
public class IvyAudioTest {
    /**
     * Total bytes written to any AudioTrack in this test. It is updated from the playing threads
     * while the test thread reads it.
     */
    private final AtomicLong played = new AtomicLong();
    private final ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> played.addAndGet(data.length);

    @Before
    public void setUp() {
        SimulatedCameras.reset();
        ShadowAudioTrack.addAudioDataListener(counter);
        // The microphone: a 500 Hz tone of amplitude 1000, 60 ms a 960-byte read as a real one takes.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    // Sample n = i / 2 at 8000 Hz, and each sample is stored low byte first, as
                    // 16-bit little-endian PCM.
                    short v = (short) (1000 * Math.sin(2 * Math.PI * 500 * i / 2 / 8000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // 960 bytes are 480 samples, which at 8000 Hz last 60 ms.
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    // An interrupted read returns no data instead of throwing.
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        // These hooks are static: without removal they would count bytes and feed the microphone
        // in the next test.
        ShadowAudioTrack.removeAudioDataListener(counter);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void talkSendsBlocksOf960BytesAndReportsTheirLevel() {
        IvyCamera camera = login(YARD, "yard1234");
        assertEquals("ok:null", call(camera::openTalk));
        TalkThread talk = new TalkThread(camera, false);
        List<Integer> levels = new CopyOnWriteArrayList<>();
        talk.setListerTalkDecibel(levels::add);
        talk.startTalk();
        // Waits for at least two level reports and three blocks at the camera.
        await(() -> levels.size() >= 2 && talkBytes() >= 3 * 960 ? levels : null);
        talk.stopTalk();
        System.out.println("Talk: " + talkBytes() + " bytes at the camera, levels " + levels);
        // Only whole 960-byte blocks may reach the camera.
        assertEquals(0, talkBytes() % 960);
        // Mean square of a 1000 tone is 500000, over bytes (2 a sample) 250000: 10 log10 = 53.9.
        assertTrue(levels.get(1) == 53);

        // Not opened: the blocks go nowhere.
        SimulatedCameras.reset();
        // A fresh login after the reset, without openTalk, so the camera's received byte count
        // must stay 0.
        TalkThread closed = new TalkThread(login(YARD, "yard1234"), false);
        closed.startTalk();
        await(() -> null);
        closed.stopTalk();
        assertEquals(0, talkBytes());
    }

    @Test
    public void liveAudioIsPlayedAndIsTheEchoTakenOutOfTheTalk() {
        IvyCamera camera = login(YARD, "yard1234");
        AudioThread notOpened = new AudioThread(camera, false);
        notOpened.startAudio();
        // Before openAudio nothing may reach the speaker, so this wait is not expected to succeed.
        await(() -> played.get() > 0 ? played : null);
        notOpened.stopAudio();
        assertEquals(0, played.get());

        assertEquals("ok:null", call(camera::openAudio));
        AudioThread audio = new AudioThread(camera, false);
        audio.startAudio();
        await(() -> played.get() >= 3 * 960 ? played : null);
        // With audio playing, a silent microphone block is processed while the speaker reference
        // holds the tone.
        byte[] echoOnly = WebRtcAec.getInstance().aecProcess(new byte[960]);
        audio.stopAudio();
        // After the stop no reference remains, so the same silent block comes back all zero.
        byte[] afterStop = WebRtcAec.getInstance().aecProcess(new byte[960]);
        System.out.println("Live audio: " + played.get() + " bytes played");
        assertEquals(0, played.get() % 960);
        // A silent microphone gives the played tone, taken away: its samples come back negated.
        assertTrue(nonZero(echoOnly) > 400);
        assertEquals(0, nonZero(afterStop));
        assertEquals("ok:null", call(camera::closeAudio));
        // Closing the audio a second time fails with -5.
        assertEquals("error:-5", call(camera::closeAudio));
    }

    @Test
    public void playbackAudioIsPlayedAndCompletesOnTheEndFlag() {
        IvyCamera camera = login(PORCH, "456o5z4qhiza");
        List<FrameData> frames = new CopyOnWriteArrayList<>();
        AtomicBoolean complete = new AtomicBoolean();
        SDAudioBufferPlayPresent playback = new SDAudioBufferPlayPresent(camera.getHandle(), new IPBAudioListener() {
            @Override
            public void getAudioData(FrameData data) {
                frames.add(data);
            }

            @Override
            public void audioPlayComplete() {
                complete.set(true);
            }
        });
        // The playback steps run in this order: init, then getAudioData, then startAudioPlay, and
        // StopRun ends it.
        playback.init();
        playback.getAudioData();
        playback.startAudioPlay();
        // Waits for the end flag and for exactly 33 blocks of 960 bytes at the speaker.
        await(() -> complete.get() && played.get() == 33 * 960 ? complete : null);
        playback.StopRun();
        System.out.println("Playback: " + frames.size() + " frames, " + played.get() + " bytes, complete " + complete.get());
        // 2 s recorded, 60 ms a frame: 33 frames.
        assertEquals(33, frames.size());
        assertTrue(complete.get());
    }

    private static long talkBytes() {
        return SimulatedCameras.camera(YARD).getLongValue("talkBytesReceived");
    }

    /**
     * Counts the 16-bit samples with either byte non-zero. 960 bytes hold 480 samples, so more
     * than 400 means most of the block.
     */
    private static int nonZero(byte[] pcm) {
        int n = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            if (pcm[i] != 0 || pcm[i + 1] != 0) n++;
        }
        return n;
    }
}
