package com.manager.db;

import com.lib.sdk.struct.SDBDeviceInfo;

/**
 * Stand-in for the device SDK's record of one device: id, name, online state (1 online, 0 offline
 * or not yet known) and the stored device record with its login.
 */
public class XMDevInfo {
    private final String devId;
    private final String devName;
    private int devState;
    private final SDBDeviceInfo sdbDevInfo;

    public XMDevInfo(String devId, String devName, SDBDeviceInfo sdbDevInfo) {
        this.devId = devId;
        this.devName = devName;
        this.sdbDevInfo = sdbDevInfo;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevName() {
        return devName;
    }

    public int getDevState() {
        return devState;
    }

    public void setDevState(int devState) {
        this.devState = devState;
    }

    public SDBDeviceInfo getSdbDevInfo() {
        return sdbDevInfo;
    }
}
