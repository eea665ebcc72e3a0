/*
 * Sends text through TTSManager to a local TTS HTTP server and checks the state and audio that its
 * callback reports. The server URL comes from a system property that is set before the manager is
 * made.
 */
package com.manager.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tts.TTSServer;

@RunWith(RobolectricTestRunner.class)
public class TTSManagerTest {

    /**
     * 1 means no answer yet; the callback overwrites it, with 0 on success and -1 on failure as
     * the tests assert. JUnit makes a new instance for each test, so each test starts at 1.
     */
    private final int[] state = {1};
    private final byte[][] audio = new byte[1][];

    private void speak(String url, String text) throws InterruptedException {
        System.setProperty("tts.server.url", url);
        TTSManager manager = new TTSManager((s, bytes, size) -> {
            state[0] = s;
            audio[0] = bytes;
        });
        assertTrue(manager.textToAudio(text, TTSManager.VOICE_TYPE.Female));
        // Polls up to 150 times at 100 ms, about 15 s, idling the main looper each round so that a
        // result posted there reaches the callback.
        for (int i = 0; i < 150 && state[0] == 1; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reachableServerReturnsTheSpokenAudio() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = TTSServer.start(0);
        try {
            speak("http://127.0.0.1:" + server.getAddress().getPort() + "/", "Hello, camera!");
        } finally {
            server.stop(0);
        }
        assertEquals(0, state[0]);
        assertEquals("RIFF", new String(audio[0], 0, 4, StandardCharsets.US_ASCII));
        assertTrue(audio[0].length > 1000);
    }

    @Test
    public void emptyTextAndUnreachableServer() throws Exception {
        // Empty text is turned down at once: textToAudio returns false and makes no request.
        assertFalse(new TTSManager((s, bytes, size) -> { }).textToAudio("", TTSManager.VOICE_TYPE.Male));
        // Starting and at once stopping a server gives a port with nothing listening, so the
        // request fails and the callback reports -1.
        HttpServer server = TTSServer.start(0);
        int port = server.getAddress().getPort();
        server.stop(0);
        speak("http://127.0.0.1:" + port + "/", "hello");
        assertEquals(-1, state[0]);
    }
}
