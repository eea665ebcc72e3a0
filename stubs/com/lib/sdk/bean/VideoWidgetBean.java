package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Stand-in for the device SDK's bean of a channel's video overlays (config "AVEnc.VideoWidget"):
 * whether the time and the channel title are blended into the encoded picture.
 */
public class VideoWidgetBean {
    private Attribute timeTitleAttribute;
    private Attribute channelTitleAttribute;

    @JSONField(name = "TimeTitleAttribute")
    public Attribute getTimeTitleAttribute() {
        return timeTitleAttribute;
    }

    @JSONField(name = "TimeTitleAttribute")
    public void setTimeTitleAttribute(Attribute attribute) {
        timeTitleAttribute = attribute;
    }

    @JSONField(name = "ChannelTitleAttribute")
    public Attribute getChannelTitleAttribute() {
        return channelTitleAttribute;
    }

    @JSONField(name = "ChannelTitleAttribute")
    public void setChannelTitleAttribute(Attribute attribute) {
        channelTitleAttribute = attribute;
    }

    public static class Attribute {
        private boolean encodeBlend;

        @JSONField(name = "EncodeBlend")
        public boolean isEncodeBlend() {
            return encodeBlend;
        }

        @JSONField(name = "EncodeBlend")
        public void setEncodeBlend(boolean encodeBlend) {
            this.encodeBlend = encodeBlend;
        }
    }
}
