package voice.encoder;

import android.util.Log;

/**
 * Stand-in for the sound-wave player: each character of a text becomes a tone of 25 ms
 * (1 kHz + 20 Hz a code unit) in 16-bit PCM at the given rate, "played" on a thread of its own by
 * waiting its length; the listener hears the start and the end, and stop() cuts a text short (no
 * end then). Logs each text under the tag "VoicePlayer".
 */
public class VoicePlayer {
    private final int sampleRate;
    private VoicePlayerListener listener;
    private volatile Thread playing;

    public VoicePlayer(int sampleRate, int baseRate) {
        this.sampleRate = sampleRate;
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    public void play(final String text) {
        Thread t = new Thread(() -> {
            int n = sampleRate / 40;
            short[] pcm = new short[text.length() * n];
            for (int c = 0; c < text.length(); c++) {
                double hz = 1000 + 20 * text.charAt(c);
                for (int i = 0; i < n; i++) pcm[c * n + i] = (short) (12000 * Math.sin(2 * Math.PI * hz * i / sampleRate));
            }
            Log.d("VoicePlayer", "play " + text.length() + " tones: " + text);
            if (listener != null) listener.onPlayStart();
            try {
                Thread.sleep(pcm.length * 1000L / sampleRate);
            } catch (InterruptedException e) {
                return;
            }
            if (playing == Thread.currentThread() && listener != null) listener.onPlayEnd();
        });
        playing = t;
        t.start();
    }

    public void stop() {
        Thread t = playing;
        playing = null;
        if (t != null) t.interrupt();
    }
}
