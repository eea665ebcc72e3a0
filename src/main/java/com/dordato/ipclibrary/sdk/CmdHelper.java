/*
 * Wraps the native IvyIoSdkJni command calls for one connection handle and turns each reply into
 * an SDKResponse that holds the native result code and a parsed JSONObject. The two sendCmd
 * overloads send JSON commands, adding a default channel of 255, and parse the reply as JSON.
 * sendCGICommand sends a CGI string and passes its XML reply to analyseResult, which flattens it
 * into key/value pairs. doCGI returns the raw reply text. A reply is parsed only when the native
 * call returns 0 and the text is non-empty; otherwise json stays null.
 */
package com.dordato.ipclibrary.sdk;

import android.text.TextUtils;
import android.util.Xml;

import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.Response;
import com.dordato.ipclibrary.common.Logs;

import java.io.StringReader;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CmdHelper {
    private static final String TAG = "CmdHelper";
    /**
     * Default wait passed to the native sendCommand and doCGI calls by every method here except
     * the four-argument sendCmd.
     */
    private static final int CGI_TIMEOUT = 30000;

    /**
     * 调用SDK发送指令
     *
     * @param iHandle 连接句柄
     * @param cmdId   指令编号
     * @param val     指令参数
     * @return SDKResponse
     */
    public static SDKResponse sendCmd(int iHandle, int cmdId, String val) {
        Response raw = new Response();
        JSONObject json = null;
        JSONObject jsonVal = null;
        try {
            // A null or empty val becomes an empty object, so the channel default below still
            // applies. If val is not valid JSON, the caught JSONException leaves jsonVal null and
            // an empty string is sent instead.
            if (TextUtils.isEmpty(val)) {
                jsonVal = new JSONObject();
            } else {
                jsonVal = new JSONObject(val);
            }

            //默认发送给主设备，主设备=255
            if (jsonVal.isNull("channel")) {
                jsonVal.put("channel", 0xFF);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logs.d("IvyIoSdkJni.sendCommand start. cmd= " + cmdId);
        // The native call fills raw.resp. re is its status, and only 0 is treated as success
        // below.
        int re = IvyIoSdkJni.sendCommand(iHandle, cmdId, jsonVal != null ? jsonVal.toString() : "", raw, CGI_TIMEOUT);
        Logs.d("IvyIoSdkJni.sendCommand end.  result=" + re
                + ",handler=" + iHandle
                + ",cmd=" + cmdId
                + ",cmdData=" + val
                + ",response=" + raw.resp);
        if (re == 0 && !TextUtils.isEmpty(raw.resp)) {
            try {
                // A malformed reply is only logged, so the result can be 0 while json is null;
                // callers cannot infer a non-null json from a zero result.
                json = new JSONObject(raw.resp);
            } catch (JSONException e) {
                e.printStackTrace();
                Logs.e("IvyIoSdkJni.sendCommand error, response format error.");
            }
        }
        SDKResponse response = new SDKResponse();
        response.result = re;
        response.json = json;
        return response;
    }

    /**
     * 调用SDK发送指令
     *
     * @param iHandle  连接句柄
     * @param cmdId    指令编号
     * @param val      指令参数
     * @param waitTime 超时时间
     * @return SDKResponse
     */
    public static SDKResponse sendCmd(int iHandle, int cmdId, String val, int waitTime) {
        // Same steps as the three-argument overload, except that the caller's waitTime replaces
        // CGI_TIMEOUT and the start log leaves out the command id.
        Response raw = new Response();
        JSONObject json = null;
        JSONObject jsonVal = null;
        try {
            if (TextUtils.isEmpty(val)) {
                jsonVal = new JSONObject();
            } else {
                jsonVal = new JSONObject(val);
            }
            if (jsonVal.isNull("channel")) {
                jsonVal.put("channel", 0xFF);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logs.d("IvyIoSdkJni.sendCommand start.");
        int re = IvyIoSdkJni.sendCommand(iHandle, cmdId, jsonVal != null ? jsonVal.toString() : "", raw, waitTime);
        Logs.d("IvyIoSdkJni.sendCommand end.  result=" + re
                + ",handler=" + iHandle
                + ",cmd=" + cmdId
                + ",cmdData=" + val
                + ",response=" + raw.resp);
        if (re == 0 && !TextUtils.isEmpty(raw.resp)) {
            try {
                json = new JSONObject(raw.resp);
            } catch (JSONException e) {
                e.printStackTrace();
                Logs.e("IvyIoSdkJni.sendCommand error, response format error.");
            }
        }
        SDKResponse response = new SDKResponse();
        response.result = re;
        response.json = json;
        return response;
    }
    /**
     * 调用SDK发送CGI指令
     *
     * @param iHandle 连接句柄
     * @param cgi     CGI指令
     * @return SDKResponse
     */
    public static SDKResponse sendCGICommand(int iHandle, String cgi) {
        Response raw = new Response();
        Logs.d("IvyIoSdkJni.doCGI start.");
        // The CGI string goes to the SDK unchanged; unlike sendCmd, no channel default is added.
        int re = IvyIoSdkJni.doCGI(iHandle, cgi, raw, CGI_TIMEOUT);
        Logs.d("IvyIoSdkJni.doCGI end.  result=" + re
                + ",handler=" + iHandle
                + ",cgi=" + cgi
                + ",response=" + raw.resp);
        JSONObject json = null;
        if (re == 0 && !TextUtils.isEmpty(raw.resp)) {
            // analyseResult never returns null, so a successful call whose XML cannot be parsed
            // yields an empty or partial JSONObject rather than null.
            json = analyseResult(raw.resp);
        }
        SDKResponse response = new SDKResponse();
        response.result = re;
        response.json = json;
        return response;
    }

    /**
     * 分析结果 封装成josn
     *
     * @param result XML格式
     */
    private static JSONObject analyseResult(final String result) {
        // Every start tag except CGI_Result becomes a key, and its URL-decoded text becomes the
        // value. For example,
        // <CGI_Result><result>0</result><devName>My+Cam%21</devName></CGI_Result> gives
        // {"result":"0","devName":"My Cam!"}.
        JSONObject jsonObj = new JSONObject();
        try {
            String key;
            String value;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(result));
            int event_type = parser.getEventType();
            while (event_type != XmlPullParser.END_DOCUMENT) {
                switch (event_type) {
                    case XmlPullParser.START_TAG:
                        // nextText only accepts an element that holds text alone, so a nested
                        // child element throws and the catch below keeps the pairs collected so
                        // far. A repeated tag name overwrites the earlier value, because put
                        // replaces it.
                        if (parser.getName() != null && !parser.getName().equals("CGI_Result")) {
                            key = parser.getName();
                            value = parser.nextText();
                            value = value.replace('+', ' ');

                            //decode
                            value = URLDecoder.decode(value, "UTF-8");

                            jsonObj.put(key, value);
                        }
                        break;
                    default:
                        break;
                }
                // After nextText the parser sits on the element's END_TAG, so next() moves on to
                // the following tag.
                event_type = parser.next();
            }
        } catch (Exception e) {
            // Any parse or decode failure lands here, and the object is returned as it stood at
            // that point.
            Logs.e("analyseResult exception,response=" + result);
            e.printStackTrace();
        }
        Logs.d("analyseResult.jsonObj=" + jsonObj);
        return jsonObj;
    }
    /**
     * 调用SDK发送CGI指令
     *
     * @param iHandle 连接句柄
     * @param cgi     CGI指令
     * @return 原始响应内容，失败时为null
     */
    public static String doCGI(int iHandle, String cgi) {
        Response raw = new Response();
        Logs.d("doCGI= " + cgi);
        int re = IvyIoSdkJni.doCGI(iHandle, cgi, raw, CGI_TIMEOUT);
        Logs.d("doCGI  re= " + re + "  raw.resp= " + raw.resp);
        // Returns null both for a nonzero result and for an empty reply, so callers cannot tell
        // the two apart.
        if (re == 0 && !TextUtils.isEmpty(raw.resp)) {
            return raw.resp;
        }
        return null;

    }
}
