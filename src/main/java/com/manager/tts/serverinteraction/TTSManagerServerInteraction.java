package com.manager.tts.serverinteraction;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The text-to-speech server's API: the text and the voice ("male" or "female") in, the audio out.
 */
public interface TTSManagerServerInteraction {
    @FormUrlEncoded
    @POST("tts")
    Call<ResponseBody> textToAudio(@Field("text") String text, @Field("voice") String voiceType);
}
