package com.manager.device.config;

/**
 * Stand-in for the device SDK's password-error handling: the listener called to send a request
 * again once a new device password is stored (SDBDeviceInfo.setLoginPsw).
 */
public class PwdErrorManager {

    public interface OnRepeatSendMsgListener {
        void onSendMsg(int msgId);
    }
}
