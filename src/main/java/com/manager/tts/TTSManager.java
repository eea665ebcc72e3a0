/*
 * Converts text to speech audio by sending it to a remote TTS service through Retrofit and passing
 * the result to a listener. The constructor builds the Retrofit client once, taking its base URL
 * from the "tts.server.url" system property or a built-in default. textToAudio strips symbols with
 * removeSymbols, maps the voice enum to a string and enqueues the call asynchronously. Each
 * request that gets queued ends in one onTTSResult call, with state 0 for success or -1 for
 * failure.
 */
package com.manager.tts;

import android.text.TextUtils;

import com.manager.tts.serverinteraction.TTSManagerServerInteraction;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TTSManager {

    public enum VOICE_TYPE {Male, Female}

    /**
     * Created once in the constructor and shared by every textToAudio call.
     */
    private TTSManagerServerInteraction serverInteraction;
    private OnTTSManagerListener listener;

    public interface OnTTSManagerListener {
        /**
         * 回调TTS结果
         *
         * @param state           0-成功|-1-失败
         * @param audioByteValues 生成的音频chunk
         * @param chunkSize       audioByteValues有效内容的大小
         */
        void onTTSResult(int state, byte[] audioByteValues, int chunkSize);
    }

    public TTSManager(OnTTSManagerListener listener) {
        this.listener = listener;
        serverInteraction = new Retrofit.Builder().baseUrl(System.getProperty("tts.server.url", "https://tts.vendor.example/")).build().create(TTSManagerServerInteraction.class);
    }

    /**
     * Returns false for null or empty text, or if enqueueing throws. True only means the request
     * was queued; the audio arrives later through the listener.
     */
    public boolean textToAudio(String text, VOICE_TYPE voiceType) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        text = removeSymbols(text);
        // Anything other than Female, including null, is sent as "male".
        String voiceTypeStr = voiceType == VOICE_TYPE.Female ? "female" : "male";
        try {
            serverInteraction.textToAudio(text, voiceTypeStr).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response == null) {
                        listener.onTTSResult(-1, null, 0);
                        return;
                    }
                    // Any status other than 200 is reported as failure, including other 2xx codes.
                    if (response.code() != 200) {
                        listener.onTTSResult(-1, null, 0);
                        return;
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        listener.onTTSResult(-1, null, 0);
                        return;
                    }
                    byte[] bytes;
                    try {
                        // Reads the whole response body into memory, so the audio is delivered as
                        // a single chunk whose size is the full array length.
                        bytes = body.bytes();
                        int byteSize = 0;
                        if (bytes != null) {
                            byteSize = bytes.length;
                        }
                        listener.onTTSResult(0, bytes, byteSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onTTSResult(-1, null, 0);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    listener.onTTSResult(-1, null, 0);
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String removeSymbols(String text) {
        // 清除对TTS合成有影响的符号
        try {
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(text);
            // Matched symbols are deleted rather than replaced by spaces, and then surrounding
            // whitespace is trimmed. The result can be empty even when the input was not, and it
            // is still sent to the server.
            return m.replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if compiling or matching the pattern throws; the original text is then used
        // unchanged.
        return text;
    }
}
