package com.lib.sdk.bean;

/**
 * Stand-in for the device SDK's bean of the camera's encode capability (config "EncodeCapability"):
 * resolution masks as hex texts, one bit per resolution.
 */
public class EncodeCapabilityBean {
    /** Main-stream resolution mask per channel. */
    public String[] ImageSizePerChannel;
    /** Per channel, the sub-stream mask for each main resolution index. */
    public String[][] ExImageSizePerChannelEx;
    public EncodeInfo[] EncodeInfo;
    public EncodeInfo[] CombEncodeInfo;

    public static class EncodeInfo {
        public String ResolutionMask;
    }
}
