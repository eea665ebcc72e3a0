package com.dordato.ipclibrary.model;

/** A camera found on the WLAN. mac holds the device id when the camera gives one; macId the MAC. */
public class DiscoveryDev {
    public String version;
    public int type;
    public String ip;
    public String mask;
    public String dns;
    public int port;
    public String mac;
    public String macId;
    public String uid;
    public String name;
    public int state;
}
