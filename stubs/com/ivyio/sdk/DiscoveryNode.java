package com.ivyio.sdk;

/** Stand-in for the Ivy native SDK's WLAN discovery entry: one camera that answered. */
public class DiscoveryNode {
    public String version;
    public int type;
    public String ip;
    public String mask;
    public String dns;
    public int port;
    public String mac;
    public String uid;
    public String name;
    public int state;
    public String devId;
}
