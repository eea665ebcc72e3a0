package com.manager;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the device SDK's set-up manager: it keeps the cloud platform's app identity that it
 * is given (the stand-in cloud asks for none) and logs what is set up.
 */
public class XMFunSDKManager {
    private static final String TAG = "XMFunSDKManager";
    public static final XMFunSDKManager instance = new XMFunSDKManager();
    private String appUuid;
    private int movedCard;

    public static XMFunSDKManager getInstance() {
        return instance;
    }

    public void initXMCloudPlatform(Context context, String appUuid, String appKey, String appSecret,
                                    int movedCard, boolean isDebug) {
        this.appUuid = appUuid;
        this.movedCard = movedCard;
        Log.d(TAG, "cloud platform set up for app " + appUuid + ", moved card " + movedCard);
    }

    public void initLog() {
        Log.d(TAG, "SDK log on, app " + appUuid);
    }

    /** Whether screens draw their own status bar; this SDK set-up leaves the system's. */
    public boolean isXMStatusBar() {
        return false;
    }
}
