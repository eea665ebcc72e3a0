package com.lib.sdk.struct;

/**
 * Stand-in for the device SDK's stored device record: the serial number (device id) and the login
 * the SDK uses with the camera. A password set here is what the next device request sends.
 */
public class SDBDeviceInfo {
    private final String sn;
    private final String loginName;
    private String loginPsw;

    public SDBDeviceInfo(String sn, String loginName, String loginPsw) {
        this.sn = sn;
        this.loginName = loginName;
        this.loginPsw = loginPsw;
    }

    public String getSN() {
        return sn;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPsw() {
        return loginPsw;
    }

    public void setLoginPsw(String loginPsw) {
        this.loginPsw = loginPsw;
    }
}
