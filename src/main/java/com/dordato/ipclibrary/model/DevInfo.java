/*
 * Builds a DevInfo from the camera's device-info JSON reply, with a toString for logging.
 */
package com.dordato.ipclibrary.model;

import org.json.JSONObject;

/** The camera's identity as its device-info reply gives it. */
public class DevInfo {
    public String devName;
    public String productName;
    public String firmwareVer;
    public String hardwareVer;
    public String mac;

    /**
     * optString yields an empty string for any key the reply lacks, so every field is non-null
     * after parsing and a missing key never throws.
     */
    static DevInfo parse(JSONObject json) {
        DevInfo info = new DevInfo();
        info.devName = json.optString("devName");
        info.productName = json.optString("productName");
        info.firmwareVer = json.optString("firmwareVer");
        info.hardwareVer = json.optString("hardwareVer");
        info.mac = json.optString("mac");
        return info;
    }

    @Override
    public String toString() {
        return "DevInfo{devName=" + devName + ", productName=" + productName + ", firmwareVer=" + firmwareVer
                + ", hardwareVer=" + hardwareVer + ", mac=" + mac + "}";
    }
}
