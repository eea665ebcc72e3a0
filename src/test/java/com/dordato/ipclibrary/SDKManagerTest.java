/*
 * Exercises the SDKManager singleton against the simulated Ivy cameras: logging, login with a
 * factory password, LAN discovery, QR and sound-wave pairing texts, and TS to MP4 conversion. One
 * SDKManager instance serves every test, so the After method restores the zone, playback and
 * camera state that tests change. Results that arrive through the main looper are awaited with
 * IvyTestSupport.await, which gives null when nothing has come after five seconds.
 */
package com.dordato.ipclibrary;

import static com.dordato.ipclibrary.IvyTestSupport.PORCH;
import static com.dordato.ipclibrary.IvyTestSupport.YARD;
import static com.dordato.ipclibrary.IvyTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordato.ipclibrary.model.DiscoveryDev;
import com.dordato.ipclibrary.model.EIvyAccountZone;
import com.dordato.ipclibrary.sdk.SDKManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import sim.SimulatedCameras;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private final SDKManager sdk = SDKManager.getInstance();

    /**
     * Undoes what tests change on the shared singleton: a sound wave still playing, a zone
     * switched to COM, and the simulated cameras' state.
     */
    @After
    public void restore() {
        sdk.stopSoundWavePlay();
        sdk.setAccountZone(EIvyAccountZone.CN);
        SimulatedCameras.reset();
    }

    @Test
    public void initLogsDiscoversAndGivesTheFactoryPasswordALoginAccepts() throws Exception {
        // The SDK log and the app log both go to one temp file, and both are set up before init
        // and login so that the login lines are written there; the asserts below look for one line
        // from each.
        File log = File.createTempFile("ivy", ".log");
        sdk.initIvySDKLog(log.getPath(), 3);
        sdk.initIvyAppLog(log.getPath(), true);
        sdk.init(RuntimeEnvironment.getApplication());
        // The login below uses this password, and the app log line with result=0 shows that the
        // camera accepted it.
        String password = sdk.getFactoryPassword(PORCH);
        IvyTestSupport.login(PORCH, password);
        String text = new String(Files.readAllBytes(log.toPath()));
        DiscoveryDev[] found = sdk.discoveryDeviceInWLAN();
        System.out.println("Ivy SDK " + sdk.getSdkVersion() + ", factory password " + password + ", found "
                + Arrays.stream(found).map(d -> d.uid + "@" + d.ip + " mac " + d.mac + "/" + d.macId).collect(Collectors.toList())
                + ", log:\n" + text);
        assertTrue(text.contains("[IvyIoSdk] login " + PORCH));
        assertTrue(text.contains("D/IvyLibrary: login uid=" + PORCH + " result=0"));
        // A full scan finds both simulated cameras, while the per-uid lookups below return YARD's
        // address and nothing for PORCH.
        assertEquals(2, found.length);
        DiscoveryDev porch = Arrays.stream(found).filter(d -> d.uid.equals(PORCH)).findFirst().get();
        assertEquals("IVYD0002", porch.mac);
        assertEquals("0062E4C09A02", porch.macId);
        assertEquals("127.0.0.1", sdk.discoveryDeviceInWLAN(YARD).ip);
        // An unconfigured camera (0.0.0.0) is no answer for its uid.
        assertNull(sdk.discoveryDeviceInWLAN(PORCH));
        assertEquals(password, sdk.getUnfeelingPassword(PORCH));
        // YARD's shorter uid and an empty uid both get an empty password, and changing one
        // character of PORCH's uid gives a different one.
        assertEquals("", sdk.getFactoryPassword(YARD));
        assertEquals("", sdk.getFactoryPassword(""));
        assertNotEquals(password, sdk.getFactoryPassword(PORCH.replace('Q', 'R')));
    }

    @Test
    public void qrTextsFollowTheUidAndTheZone() {
        assertEquals("<S>home</S><P>pw</P><T>255</T>", sdk.createQRInfo("home", "pw"));
        // The colon form starts with the zone (CN by default), doubles every colon inside a value
        // and leaves out an empty token.
        assertEquals("C:CNS:my::wifiP:p::w", sdk.createIvyQRInfo("", "my:wifi", "p:w", ""));
        sdk.setAccountZone(EIvyAccountZone.COM);
        // After the switch to COM the zone reads EN, and the token is appended as K; YARD's uid
        // instead gets the tag form, with the token in a K tag.
        assertEquals("C:ENS:my::wifiP:p::wK:tok", sdk.createIvyQRInfo(PORCH, "my:wifi", "p:w", "tok"));
        assertEquals("<S>my:wifi</S><P>p:w</P><K>tok</K>", sdk.createIvyQRInfo(YARD, "my:wifi", "p:w", "tok"));
    }

    @Test
    public void soundWavePlaysEachPacketUntilStopped() throws Exception {
        // The empty-uid start is replaced at once by PORCH's; await polls the VoicePlayer log
        // until a play shows, and after the stop exactly one entry must be there.
        sdk.startSoundWaveAdd("", "home", "pw", 1);
        sdk.startSoundWaveAdd(PORCH, "home", "pw", 1);
        List<String> played = await(() -> plays().size() >= 1 ? plays() : null);
        sdk.stopSoundWavePlay();
        // "C:CNS:homeP:pw" is one AES block, 32 hex digits, one packet "10" + 32 digits: 39 base-128 tones.
        assertEquals(1, played.size());
        assertTrue(played.get(0).startsWith("play 39 tones: "));
        sdk.startIvySoundWaveAdd(YARD, "home", "pw", "tok", 0);
        await(() -> plays().size() >= 2 ? plays() : null);
        sdk.stopSoundWavePlay();
        // The 1.5 s of real time gives a playback that is still running a chance to log another
        // entry, so a count of two shows that the stop took effect.
        Thread.sleep(1500);
        played = plays();
        System.out.println("Sound wave: " + played);
        // "[S:home][P:pw]" is 14 bytes with the header "102": 17 bytes, 20 tones; none after the stop.
        assertEquals(2, played.size());
        assertTrue(played.get(1).startsWith("play 20 tones: "));
        // Started again, it repeats its own packet after the pause, not the first start's.
        sdk.startIvySoundWaveAdd(YARD, "home", "pw", "tok", 0);
        // Entries 3 and 4 both come from this one start.
        played = await(() -> plays().size() >= 4 ? plays() : null);
        assertTrue(played.get(3).startsWith("play 20 tones: "));
    }

    @Test
    public void ts2mp4RepacksTheVideoPayloadAndIgnoresWhatIsNoTs() throws Exception {
        // The TS input is two 188-byte packets, each starting with the 0x47 sync byte; the first
        // also carries a PES header before its payload, and the rest of each packet is zeros.
        File ts = File.createTempFile("rec", ".ts"), mp4 = new File(ts.getPath() + ".mp4"), bad = new File(ts.getPath() + ".bad.mp4");
        ByteBuffer b = ByteBuffer.allocate(2 * 188);
        b.put(new byte[]{0x47, 0x41, 0x00, 0x10, 0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, 0, 0}).put("frame-one".getBytes());
        b.position(188);
        b.put(new byte[]{0x47, 0x01, 0x00, 0x11}).put("frame-two".getBytes());
        Files.write(ts.toPath(), b.array());
        AtomicReference<String> done = new AtomicReference<>(), badDone = new AtomicReference<>();
        SDKManager.TS2MP4(ts.getPath(), mp4.getPath(), IvyTestSupport.recorder(done));
        // The MP4 just written is fed back as input; it is no TS, so its callback still fires but
        // no file is made, which is why await waits for both callbacks.
        SDKManager.TS2MP4(mp4.getPath(), bad.getPath(), IvyTestSupport.recorder(badDone));
        await(() -> badDone.get() != null && done.get() != null ? done : null);
        byte[] out = Files.readAllBytes(mp4.toPath());
        System.out.println("TS2MP4: " + done.get() + ", " + out.length + " bytes from " + ts.length());
        assertEquals("ftyp", new String(out, 4, 4));
        assertEquals("mdat", new String(out, 28, 4));
        // Trace: the first packet loses the 13 header bytes written before frame-one and the
        // second the 4 bytes before frame-two, so 376 - 17 = 359 payload bytes follow the 32 bytes
        // that end with the mdat header, 391 bytes in all.
        assertEquals(32 + 2 * 188 - 13 - 4, out.length);
        assertTrue(new String(out).contains("frame-one"));
        assertFalse(bad.exists());
    }

    /**
     * Each message logged under the VoicePlayer tag in Robolectric's ShadowLog stands for one
     * playback, in order, as "play N tones: ...".
     */
    private static List<String> plays() {
        return ShadowLog.getLogsForTag("VoicePlayer").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
