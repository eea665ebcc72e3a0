package voice.encoder;

/** Stand-in for the sound-wave player's listener: a text's tones start, then end. */
public interface VoicePlayerListener {
    void onPlayStart();

    void onPlayEnd();
}
