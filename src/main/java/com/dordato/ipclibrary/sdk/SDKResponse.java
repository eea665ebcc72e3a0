package com.dordato.ipclibrary.sdk;

import org.json.JSONObject;

/** A command's outcome: the SDK's result (0 = done) and the reply as JSON (null when none or unreadable). */
public class SDKResponse {
    public int result;
    public JSONObject json;
}
