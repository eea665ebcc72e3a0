package com.lib.sdk.bean;

/**
 * Stand-in for the device SDK's bean of the camera's abilities (config "SystemFunction"): each
 * public field is a category whose public boolean fields are the abilities.
 */
public class SystemFunctionBean {
    public AlarmFunction AlarmFunction;
    public EncodeFunction EncodeFunction;
    public OtherFunction OtherFunction;

    public static class AlarmFunction {
        public boolean MotionDetect;
        public boolean VideoBlind;
    }

    public static class EncodeFunction {
        public boolean DoubleStream;
        public boolean SmartEncode;
    }

    public static class OtherFunction {
        public boolean SupportPTZ;
        public boolean SupportTalk;
    }
}
