package com.ivyio.sdk;

/** Stand-in for the Ivy native SDK's int holder, filled in by a call. */
public class IvyIoInteger {
    public int value;

    public IvyIoInteger(int value) {
        this.value = value;
    }
}
