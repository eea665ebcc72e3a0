package com.lib;

/**
 * Stand-in for the device SDK's raw message content, handed with SDK results; the app reads none of
 * its members.
 */
public class MsgContent {
}
