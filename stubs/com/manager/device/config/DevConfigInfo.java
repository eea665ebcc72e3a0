package com.manager.device.config;

import com.manager.device.DeviceManager;

/**
 * Stand-in for the device SDK's config request: the config's name, channel, command id, the JSON to
 * write, and the listener that gets the reply.
 */
public class DevConfigInfo {
    private final DeviceManager.OnDevManagerListener listener;
    private String jsonName;
    private int chnId;
    private int cmdId;
    private String jsonData;

    private DevConfigInfo(DeviceManager.OnDevManagerListener listener) {
        this.listener = listener;
    }

    public static DevConfigInfo create(DeviceManager.OnDevManagerListener listener) {
        return new DevConfigInfo(listener);
    }

    public DeviceManager.OnDevManagerListener getListener() {
        return listener;
    }

    public String getJsonName() {
        return jsonName;
    }

    public void setJsonName(String jsonName) {
        this.jsonName = jsonName;
    }

    public int getChnId() {
        return chnId;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }

    public int getCmdId() {
        return cmdId;
    }

    public void setCmdId(int cmdId) {
        this.cmdId = cmdId;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
