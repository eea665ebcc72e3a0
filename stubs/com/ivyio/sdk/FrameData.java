package com.ivyio.sdk;

/**
 * Stand-in for the Ivy native SDK's frame: decoded video (ARGB, 4 bytes a pixel, width x height)
 * or 8 kHz mono 16-bit PCM audio, with its time stamp and tag.
 */
public class FrameData {
    public byte[] data;
    public int dataLen;
    public int frameTag;
    public long pts;
    public int width;
    public int height;
}
