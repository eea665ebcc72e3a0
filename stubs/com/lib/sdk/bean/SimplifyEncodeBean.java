package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Stand-in for the device SDK's bean of one channel's encode settings (config "Simplify.Encode"):
 * the main and the extra (sub) stream's video resolution.
 */
public class SimplifyEncodeBean {
    @JSONField(name = "MainFormat")
    public Format MainFormat;
    @JSONField(name = "ExtraFormat")
    public Format ExtraFormat;

    public static class Format {
        @JSONField(name = "Video")
        public Video Video;
    }

    public static class Video {
        @JSONField(name = "Resolution")
        public String Resolution;
    }
}
