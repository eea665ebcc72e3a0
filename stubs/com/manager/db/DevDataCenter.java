package com.manager.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device SDK's in-memory store of the devices it knows (those of the logged-in
 * account and those logged in to directly).
 */
public class DevDataCenter {
    private static final DevDataCenter instance = new DevDataCenter();
    private final Map<String, XMDevInfo> devices = new HashMap<>();

    public static DevDataCenter getInstance() {
        return instance;
    }

    public synchronized XMDevInfo getDevInfo(String devId) {
        return devices.get(devId);
    }

    public synchronized void addDev(XMDevInfo devInfo) {
        devices.put(devInfo.getDevId(), devInfo);
    }
}
