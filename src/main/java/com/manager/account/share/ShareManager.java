/*
 * Singleton client for the device-sharing HTTP API that signs each request with a fresh timestamp
 * and sends it through a Retrofit service created in init(). It offers two kinds of calls. The
 * first kind, userQuery through setDevSharePermission, calls init() lazily, sends apiVersion as an
 * argument and reports the outcome as a ShareInfo tagged with an OPERATING value, sent to every
 * registered OnShareManagerListener. The second kind, getSharedDeviceList onward, takes a
 * request-body map and a ResponseCallback.ICallback, never calls init(), and needs an earlier
 * successful init(). Credentials, the Retrofit instance and the listener map are shared state;
 * unInit() clears all of them.
 */
package com.manager.account.share;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.share.OtherShareDevUserBean;
import com.manager.XMFunSDKManager;
import com.manager.account.serverinteraction.ShareManagerServerInteraction;
import com.manager.base.BaseUrlManager;
import com.manager.base.http.ResponseCallback;
import com.manager.db.DevDataCenter;
import com.utils.LogUtils;
import com.utils.SignatureUtil;
import com.utils.TimeMillisUtil;
import com.utils.TimeUtils;

import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设备分享相关接口
 */
public class ShareManager extends BaseUrlManager {

    /**
     * Error kinds the response callback reports: NETWORK for an UnknownHostException,
     * CAN_NOT_ADD_DEV_FOR_YOURSELF for server code 4101, and DELETE_FROM_SHARED for code 4124.
     */
    public enum HTTP_ERROR {
        NETWORK, CAN_NOT_ADD_DEV_FOR_YOURSELF, DELETE_FROM_SHARED
    }

    /**
     * Tag copied into every ShareInfo so a listener can tell which request finished.
     * getMyShareDevList and getMyShareDevUserList both report GET_MY_SHARE_DEV_USER_LIST, so the
     * tag alone cannot tell those two apart.
     */
    public enum OPERATING {
        SEARCH_USER, SHARE_DEV, CANCEL_SHARE, GET_MY_SHARE_DEV_USER_LIST, GET_OTHER_SHARE_DEV_USER_LIST, ACCPET_SHARE, REJECT_SHARE, ADD_DEVICE_FROM_SHARED, SET_DEVICE_SHARE_PERMISSION
    }

    /**
     * JSON key under which shareDev and addDevFromShared wrap the string returned by
     * FunSDK.EncDevInfo before sending it as devInfo.
     */
    public static final String POWERS_DEV_INFO_KEY = "devInfo";
    public static String DEVICE_PERMISSION_PTZ = "DP_PTZ";
    public static String DEVICE_PERMISSION_LOCAL_STORAGE = "DP_LocalStorage";
    public static String DEVICE_PERMISSION_CLOUD_SERVER = "DP_CloudServer";
    public static String DEVICE_PERMISSION_ALARM_PUSH = "DP_AlarmPush";
    public static String DEVICE_PERMISSION_VIEW_CLOUD_VIDEO = "DP_ViewCloudVideo";
    public static String DEVICE_PERMISSION_DELETE_CLOUD_VIDEO = "DP_DeleteCloudVideo";
    public static String DEVICE_PERMISSION_MODIFY_CONFIG = "DP_ModifyConfig";
    public static String DEVICE_PERMISSION_MODIFY_PWD = "DP_ModifyPwd";
    public static String DEVICE_PERMISSION_INTERCOM = "DP_Intercom";
    public static String DEVICE_PERMISSION_DELETE_ALARM_INFO = "DP_DeleteAlarmInfo";

    /**
     * Makes init() idempotent. It is true only after initRetrofit() succeeds and goes back to
     * false in unInit().
     */
    private boolean initialized;
    /**
     * Keyed by listener.hashCode(), so two distinct listeners with equal hash codes replace each
     * other. Stays null until init() succeeds.
     */
    private Map<Integer, OnShareManagerListener> listeners;
    private ShareManagerServerInteraction serverInteraction;
    private static ShareManager instance;
    /**
     * Passed as the first argument to each legacy endpoint; the body-map endpoints do not take it.
     */
    private String apiVersion = "v1";
    /**
     * Read by every signing call in this class. Only the constructor assigns it, whereas init()
     * assigns the inherited appMovecard.
     */
    private int movecard;

    /**
     * Copies app credentials only when the session is logged in by account; otherwise movecard
     * keeps its default of 0 for the life of the singleton.
     */
    private ShareManager(Context context) {
        if (DevDataCenter.getInstance().isLoginByAccount()) {
            appUuid = XMFunSDKManager.getInstance().getAppUuid();
            appKey = XMFunSDKManager.getInstance().getAppKey();
            appSecret = XMFunSDKManager.getInstance().getAppSecret();
            movecard = XMFunSDKManager.getInstance().getAppMovecard();
        }
    }

    /**
     * Synchronized, so concurrent first calls build exactly one instance. The context argument
     * matters only on that first call.
     */
    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        }
        return instance;
    }

    @Override
    public boolean init() {

        if (initialized) {
            return true;
        }

        accessToken = DevDataCenter.getInstance().getAccessToken();
        appKey = XMFunSDKManager.getInstance().getAppKey();
        appUuid = XMFunSDKManager.getInstance().getAppUuid();
        appSecret = XMFunSDKManager.getInstance().getAppSecret();
        appMovecard = XMFunSDKManager.getInstance().getAppMovecard();

        // When initRetrofit() fails, initialized stays false and the next call retries the whole
        // setup.
        initialized = initRetrofit();

        if (initialized) {
            // 以下为只有初始化成功的时候才会执行
            serverInteraction = retrofit.create(ShareManagerServerInteraction.class);
            listeners = new HashMap<>();
            return true;
        }

        return false;
    }

    /**
     * 重置初始化状态并释放资源
     */
    @Override
    public void unInit() {
        // Discards the listener map, so registered listeners are lost. The next init() starts with
        // an empty map, and callers must register again.
        initialized = false;
        retrofit = null;
        serverInteraction = null;
        listeners = null;
    }

    /**
     * 查找用户
     *
     * @param account
     */
    public void userQuery(String account) {
        // If init() fails the request is silently skipped: no listener is notified, so callers
        // waiting on onShareResult get nothing.
        if (!init())
            return;
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            // Signature over the app credentials, this call's timestamp and movecard. The same
            // timestamp is sent with the request, so the two must come from one call.
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            serverInteraction.userQuery(apiVersion, timestamp, signStr, account).enqueue(createCallback(OPERATING.SEARCH_USER));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.SEARCH_USER));
        }
    }

    /**
     * 分享设备
     *
     * @param userId
     * @param sn
     * @param devPwd
     * @param devPort
     * @param isADevice
     * @param cleverName
     */
    public void shareDev(String userId, String sn, String devPwd, String devPort, int isADevice, String cleverName) {
        if (!init())
            return;
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            // The encrypted device info is sent wrapped in a JSON object under the "devInfo" key.
            // Same fields as addDevFromShared: serial, device user (the default "admin"), password.
            String encDevInfo = FunSDK.EncDevInfo(sn, "admin", devPwd, isADevice);
            JSONObject json = new JSONObject();
            json.put(POWERS_DEV_INFO_KEY, encDevInfo);
            String devInfo = json.toJSONString();
            // A null-like cleverName is sent as an empty string rather than omitted.
            serverInteraction.shareDev(apiVersion, timestamp, signStr, userId, sn, devInfo, StringUtils.isStringNULL(cleverName) ? "" : cleverName).enqueue(createCallback(OPERATING.SHARE_DEV));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.SHARE_DEV));
        }
    }

    /**
     * 取消分享设备
     *
     * @param shareId
     */
    public void cancelShare(String shareId) {
        if (!init())
            return;
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            // shareId identifies the share record whose sharing is to be cancelled.
            serverInteraction.cancelShare(apiVersion, timestamp, signStr, shareId).enqueue(createCallback(OPERATING.CANCEL_SHARE));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.CANCEL_SHARE));
        }
    }

    /**
     * 获取自己共享的设备列表
     */
    public void getMyShareDevList() {
        if (!init())
            return;
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            // Its result reports under the same OPERATING tag as the per-device user list below.
            serverInteraction.getMySharedDevList(apiVersion, timestamp, signStr).enqueue(createCallback(OPERATING.GET_MY_SHARE_DEV_USER_LIST));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.GET_MY_SHARE_DEV_USER_LIST));
        }
    }

    /**
     * 获取自己分享的设备的用户列表
     *
     * @param devId
     */
    public void getMyShareDevUserList(String devId) {
        if (!init())
            return;
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            serverInteraction.getMyShareUserList(apiVersion, timestamp, signStr, devId).enqueue(createCallback(OPERATING.GET_MY_SHARE_DEV_USER_LIST));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.GET_MY_SHARE_DEV_USER_LIST));
        }
    }

    /**
     * 接受分享
     *
     * @param shareDev
     */
    public void acceptShare(OtherShareDevUserBean shareDev) {
        // A null shareDev returns without notifying listeners, the same as a failed init().
        if (!init() || shareDev == null)
            return;
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            // Only the share id of the bean is sent to the server.
            serverInteraction.accpetShare(apiVersion, timestamp, signStr, shareDev.getShareId()).enqueue(createCallback(OPERATING.ACCPET_SHARE));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.ACCPET_SHARE));
        }
    }

    /**
     * 拒绝分享
     *
     * @param shareDev
     */
    public void rejectShare(OtherShareDevUserBean shareDev) {
        if (!init() || shareDev == null)
            return;
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            // Same request shape as acceptShare, differing only in endpoint and tag.
            serverInteraction.rejectShare(apiVersion, timestamp, signStr, shareDev.getShareId()).enqueue(createCallback(OPERATING.REJECT_SHARE));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.REJECT_SHARE));
        }
    }

    /**
     * 获取被共享的设备列表
     */
    public void getOtherShareDevList() {
        if (!init())
            return;
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            serverInteraction.getOtherShareDevList(apiVersion, timestamp, signStr).enqueue(createCallback(OPERATING.GET_OTHER_SHARE_DEV_USER_LIST));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.GET_OTHER_SHARE_DEV_USER_LIST));
        }
    }

    /**
     * 将其他账号分享设备添加到自己的账户中
     *
     * @param sn
     * @param cleverName
     * @param userName
     * @param devPwd
     * @param isAdevice
     * @param extra
     */
    public void addDevFromShared(String sn, String cleverName, String userName, String devPwd, int isAdevice, String extra) {
        if (!init()) {
            return;
        }
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            // Unlike shareDev, the device user name comes from the caller instead of being fixed.
            String encDevInfo = FunSDK.EncDevInfo(sn, userName, devPwd, isAdevice);
            JSONObject json = new JSONObject();
            json.put(POWERS_DEV_INFO_KEY, encDevInfo);
            String devInfo = json.toJSONString();
            // A null extra is sent as an empty string. cleverName is passed through as given, null
            // included.
            serverInteraction.addDevFromShared(apiVersion, timestamp, signStr, sn, cleverName, devInfo, extra == null ? "" : extra).enqueue(createCallback(OPERATING.ADD_DEVICE_FROM_SHARED));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.ADD_DEVICE_FROM_SHARED));
        }
    }

    /**
     * 设置共享设备权限
     *
     * @param devId
     * @param permission
     */
    public void setDevSharePermission(String devId, String permission) {
        if (!init())
            return;
        String timestamp = TimeMillisUtil.getTimMillis();
        try {
            String signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
            // The permission string is forwarded unchanged; this method does not validate or
            // format it.
            serverInteraction.setSharePermission(apiVersion, timestamp, signStr, devId, permission).enqueue(createCallback(OPERATING.SET_DEVICE_SHARE_PERMISSION));
        } catch (Exception e) {
            e.printStackTrace();
            ShareManager.this.notifyListeners(new ShareInfo(false, null, OPERATING.SET_DEVICE_SHARE_PERMISSION));
        }
    }

    /**
     * Called once per finished legacy request, with the same ShareInfo instance for all listeners.
     */
    public interface OnShareManagerListener {
        void onShareResult(ShareInfo shareInfo);
    }

    public void addShareManagerListener(OnShareManagerListener listener) {
        if (listener == null || listeners == null)
            return;
        // Ignored while listeners is null, that is, before init() or after unInit().
        listeners.put(listener.hashCode(), listener);
    }

    public void removeShareManagerListener(OnShareManagerListener listener) {
        if (listener == null || listeners == null)
            return;
        // Removal also matches by hashCode, so it removes whichever listener is stored under an
        // equal hash.
        listeners.remove(listener.hashCode());
    }

    /**
     * 获取共享的设备列表
     *
     * @param body
     * @param callback
     */
    public void getSharedDeviceList(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        // Requires an earlier successful init(), since serverInteraction is only assigned there
        // and this method does not call it.
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            // If signing throws, the failure is only logged and the request still goes out with an
            // empty sign string, leaving rejection to the server.
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // The outcome goes only to the given callback through ResponseCallback; registered
        // listeners are not notified.
        serverInteraction.getSharedDeviceList(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * 查询设备可分享权限集合
     *
     * @param body
     * @param callback
     */
    public void searchCanSharePrivileges(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // Same signing and dispatch pattern as getSharedDeviceList; the body map is sent as given.
        serverInteraction.searchCanSharePrivileges(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * 获取用户共享记录信息
     *
     * @param callback
     */
    public void getShareRecInfo(ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // Sends no body, only the timestamp and sign.
        serverInteraction.getShareRecInfo(timestamp, signStr).enqueue(new ResponseCallback(callback));
    }

    /**
     * 删除设备分享记录(被分享方调用)
     *
     * @param body
     * @param callback
     */
    public void delSharedRecByMember(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // For the member who received the share; delSharedRecByAdmin below covers the sharing
        // side.
        serverInteraction.delSharedRecByMember(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * 删除设备分享记录（分享方调用）
     *
     * @param body
     * @param callback
     */
    public void delSharedRecByAdmin(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // Same as delSharedRecByMember except for the endpoint.
        serverInteraction.delSharedRecByAdmin(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * 分享设备接受分享或拒绝分享操作接口
     *
     * @param body
     * @param callback
     */
    public void acceptOrRefuseShare(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // Whether the share is accepted or refused is decided by the contents of body, not by
        // separate methods.
        serverInteraction.acceptOrRefuseShare(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * 分享设备
     *
     * @param body
     * @param callback
     */
    public void shareDevice(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // Body-map counterpart to shareDev; no device info is encrypted here, so body must already
        // carry whatever the server needs.
        serverInteraction.shareDevice(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * 生成分享码
     *
     * @param body
     * @param callback
     */
    public void createDevShareCode(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // The generated code comes back through the callback and can later be passed to
        // decodeDevShareCode or acceptShareByCode.
        serverInteraction.createDevShareCode(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * 通过分享码获取分享的设备信息
     *
     * @param body
     * @param callback
     */
    public void decodeDevShareCode(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // Same precondition as the other body-map calls: init() must have succeeded earlier.
        serverInteraction.decodeDevShareCode(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * 通过分享码接受分享
     *
     * @param body
     * @param callback
     */
    public void acceptShareByCode(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // Body is forwarded unchanged; the share code is expected inside it.
        serverInteraction.acceptShareByCode(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * 查询设备分享列表
     *
     * @param body
     * @param callback
     */
    public void queryDevShareList(HashMap<String, Object> body, ResponseCallback.ICallback callback) {
        String timestamp = TimeMillisUtil.getTimMillis();
        String signStr = "";
        try {
            signStr = SignatureUtil.getEncryptStr(appUuid, appKey, appSecret, timestamp, movecard);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debugInfo("[APP_JVSS->]", "Failed to generate sign");
        }
        // Last of the body-map calls; all of them share the log tag used on failure to sign.
        serverInteraction.queryDevShareList(timestamp, signStr, body).enqueue(new ResponseCallback(callback));
    }

    /**
     * Iterates the live map, so a listener must not add or remove listeners inside onShareResult,
     * or HashMap iteration throws ConcurrentModificationException.
     */
    private void notifyListeners(ShareInfo shareInfo) {
        if (listeners != null) {
            for (Map.Entry<Integer, OnShareManagerListener> entry : listeners.entrySet()) {
                if (entry != null) {
                    OnShareManagerListener l = entry.getValue();
                    if (l != null) {
                        l.onShareResult(shareInfo);
                    }
                }
            }
        }
    }

    /**
     * Builds one Retrofit callback per request, capturing the operation tag so each result is
     * reported under the operation that sent it.
     */
    private Callback<ResponseBody> createCallback(OPERATING operating) {
        return new Callback<ResponseBody>() {

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Logs the request URL and failure message with a formatted current time before
                // mapping the error.
                FunSDK.Log("Http-request:[" + TimeUtils.showNormalFormat(System.currentTimeMillis()) + "]" + operating + "----->" + call.request().url());
                FunSDK.Log("Http-response:[" + TimeUtils.showNormalFormat(System.currentTimeMillis()) + "]" + operating + "----->onFailure:" + t.getMessage());
                ShareInfo shareInfo = null;
                // Only an unresolved host becomes HTTP_ERROR.NETWORK; timeouts and other I/O
                // failures become a plain failure with no error kind.
                if (t instanceof UnknownHostException) {
                    shareInfo = new ShareInfo(HTTP_ERROR.NETWORK, null, operating);
                } else {
                    shareInfo = new ShareInfo(false, null, operating);
                }
                ShareManager.this.notifyListeners(shareInfo);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Failure is the default. Only the recognized codes below replace it and return
                // early, so each response notifies listeners exactly once.
                ShareInfo shareInfo = new ShareInfo(false, null, operating);
                if (response != null) {
                    // For non-2xx HTTP statuses Retrofit gives a null body, so such responses fall
                    // through to the default failure at the end.
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            JSONObject json;
                            // ResponseBody.string() consumes the stream, so the body can be read
                            // only once here.
                            String bodyStr = body.string();
                            // The whole body is URL-decoded before JSON parsing: '%xx' sequences
                            // are decoded and any '+' becomes a space.
                            bodyStr = URLDecoder.decode(bodyStr, "UTF-8");
                            // Request body and URL are rebuilt only for the debug log and do not
                            // affect the result.
                            String requestBodyStr = parseParams(call.request().body());
                            String requestUrl = call.request().url().toString();
                            if (!StringUtils.isStringNULL(requestBodyStr)) {
                                requestUrl += "\nBody----->" + requestBodyStr;
                            }
                            LogUtils.debugInfo("APP_HTTP", "Http-request:" + requestUrl);
                            LogUtils.debugInfo("APP_HTTP", "Http-response:" + bodyStr);
                            // A body without a "code" key, or one that does not parse to an
                            // object, ends as the default failure.
                            if (bodyStr != null && (json = JSON.parseObject(bodyStr)) != null && json.containsKey("code")) {
                                int code = json.getIntValue("code");
                                switch (code) {
                                    case 2000:
                                        // data is passed on as raw text; for
                                        // {"code":2000,"data":{"a":1}} listeners get the string
                                        // {"a":1} to parse themselves. With no data, the break
                                        // leads to the default failure.
                                        String result = json.getString("data");
                                        if (result != null) {
                                            shareInfo = new ShareInfo(true, result, operating);
                                            ShareManager.this.notifyListeners(shareInfo);
                                            return;
                                        }
                                        break;
                                    // Code 4101 maps to CAN_NOT_ADD_DEV_FOR_YOURSELF with no
                                    // payload.
                                    case 4101:
                                        shareInfo = new ShareInfo(HTTP_ERROR.CAN_NOT_ADD_DEV_FOR_YOURSELF, null, operating);
                                        ShareManager.this.notifyListeners(shareInfo);
                                        return;
                                    // Code 4124 maps to DELETE_FROM_SHARED with no payload.
                                    case 4124:
                                        shareInfo = new ShareInfo(HTTP_ERROR.DELETE_FROM_SHARED, null, operating);
                                        ShareManager.this.notifyListeners(shareInfo);
                                        return;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            // Read, decode or parse errors are swallowed here; control continues
                            // to the default failure notification below.
                            e.printStackTrace();
                        }
                    }
                }
                // Reached for a null response or body, an unknown code, code 2000 without data,
                // and any caught exception; every one of these reports the default failure.
                ShareManager.this.notifyListeners(shareInfo);
            }
        };
    }

}
