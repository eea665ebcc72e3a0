/*
 * Wraps one camera session over the native SDK: loginDevice creates and logs in a handle, and the
 * later methods use that handle. All work is queued on Global.single_es, so calls run one at a
 * time in the order they are made, and results are posted to the main looper. request turns a
 * command's JSON reply into a model object through a parser, while call turns an SDK call's int
 * status into success or error. The handle and the stream type are volatile because the worker
 * thread writes them while other threads read them.
 */
package com.dordato.ipclibrary.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.sdk.SDKResponse;
import com.ivyio.sdk.IvyIoSdkJni;

import org.json.JSONObject;

import java.util.function.IntSupplier;

/**
 * One Ivy camera, reached by uid with its user name and password. Every call runs on the library's
 * worker thread and reports through its ISdkCallback on the main thread.
 */
public class IvyCamera {
    /** An empty uid: nothing to log in to. */
    public static final int ERR_EMPTY_UID = -100;
    /** The camera answered with nothing this library can read. */
    public static final int ERR_BAD_REPLY = -101;

    /**
     * Command codes sent through CmdHelper.sendCmd by the methods below.
     */
    static final int CMD_GET_DEV_INFO = 1001;
    static final int CMD_GET_DEV_ABILITY = 1002;
    static final int CMD_GET_STREAM_TYPE = 1003;
    static final int CMD_SET_STREAM_TYPE = 1004;
    static final int CMD_SET_DEFINITION = 1005;
    /**
     * Timeout handed to the SDK's login, openAudio and openTalk calls.
     */
    private static final int TIMEOUT = 10000;

    public String uid;
    public String usrName;
    public String password;

    /**
     * 0 until a login succeeds and again after destroy. Queued tasks read it when they run, not
     * when they are queued, so a call made right after loginDevice still gets the new handle
     * because the login task runs first.
     */
    private volatile int handle;
    /**
     * Read by VideoSurfaceView when it opens video; it comes from the camera's reply at login, or
     * is set locally by setStreamType.
     */
    private volatile int streamType;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public int getHandle() {
        return handle;
    }

    /** Logs in; a refusal (wrong user or password, camera offline or unknown) goes to onLoginError. */
    public void loginDevice(final ISdkCallback<Object> callback) {
        // A null or empty uid fails at once through onError, not onLoginError, without using the
        // worker. The result is still posted to the main thread like every other result.
        if (TextUtils.isEmpty(uid)) {
            mainThread.post(() -> callback.onError(ERR_EMPTY_UID));
            return;
        }
        Global.single_es.execute(() -> {
            // A fresh handle is made for each attempt. A refused login destroys it, so the field
            // keeps its old value.
            int h = IvyIoSdkJni.createHandle(uid, usrName, password);
            final int re = IvyIoSdkJni.login(h, TIMEOUT);
            Logs.d("login uid=" + uid + " result=" + re);
            if (re != 0) {
                IvyIoSdkJni.destroyHandle(h);
                mainThread.post(() -> callback.onLoginError(re));
                return;
            }
            // Stored only after the login succeeds. The stream-type query that follows uses the
            // local h.
            handle = h;
            SDKResponse r = CmdHelper.sendCmd(h, CMD_GET_STREAM_TYPE, null);
            // Without a readable reply the stream type stays as it was (0 on a new object), and
            // the login still reports success.
            if (r.json != null) {
                streamType = r.json.optInt("streamType");
            }
            mainThread.post(() -> callback.onSuccess(null));
        });
    }

    public void getDevInfo(ISdkCallback<DevInfo> callback) {
        request(CMD_GET_DEV_INFO, null, callback, DevInfo::parse);
    }

    public void getDevAbility(ISdkCallback<DevAbility> callback) {
        request(CMD_GET_DEV_ABILITY, null, callback, DevAbility::parse);
    }

    /** Sets the current stream's resolution to the one at this index of DevAbility.resolutions. */
    public void changeDefinition(int index, ISdkCallback<EDefinitionItem> callback) {
        // The index is sent as JSON. The reply's streamType and resolution name make up the new
        // definition, and a name the enum lacks turns the result into ERR_BAD_REPLY.
        request(CMD_SET_DEFINITION, "{\"index\":" + index + "}", callback, json -> {
            EDefinitionItem item = new EDefinitionItem();
            item.streamType = json.getInt("streamType");
            item.resolutionMode = EDefinitionItem.EResolutionMode.valueOf(json.getString("resolution"));
            return item;
        });
    }

    /** The stream the video opens: 0 main, 1 sub. */
    public int getStreamType() {
        return streamType;
    }

    /** Takes effect for the next video opened; the camera is told in the background. */
    public void setStreamType(final int type) {
        // Set before queuing, so getStreamType and a video opened right after see the new type
        // before the camera is told. A camera failure is only logged, and the local value is kept.
        streamType = type;
        Global.single_es.execute(() -> {
            SDKResponse r = CmdHelper.sendCmd(handle, CMD_SET_STREAM_TYPE, "{\"streamType\":" + type + "}");
            if (r.result != 0) {
                Logs.e("setStreamType " + type + " failed: " + r.result);
            }
        });
    }

    public void openAudio(ISdkCallback<Object> callback) {
        call(() -> IvyIoSdkJni.openAudio(handle, TIMEOUT), callback);
    }

    public void closeAudio(ISdkCallback<Object> callback) {
        call(() -> IvyIoSdkJni.closeAudio(handle), callback);
    }

    public void openTalk(ISdkCallback<Object> callback) {
        call(() -> IvyIoSdkJni.openTalk(handle, TIMEOUT), callback);
    }

    public void closeTalk(ISdkCallback<Object> callback) {
        call(() -> IvyIoSdkJni.closeTalk(handle), callback);
    }

    /** Logs out and frees the handle, after the calls already queued. */
    public void destroy() {
        // Cleared at once, so anything queued afterwards runs with handle 0, while the copy h
        // keeps the real handle for destroyHandle.
        final int h = handle;
        handle = 0;
        if (h != 0) {
            Global.single_es.execute(() -> IvyIoSdkJni.destroyHandle(h));
        }
    }

    private interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    /**
     * Runs a command on the worker and hands its JSON reply to parser. Success needs an SDK result
     * of 0, a reply, and a non-null value from the parser.
     */
    private <T> void request(final int cmd, final String args, final ISdkCallback<T> callback, final Parser<T> parser) {
        Global.single_es.execute(() -> {
            SDKResponse r = CmdHelper.sendCmd(handle, cmd, args);
            T value = null;
            // The error reported when no value results: the SDK's code if the command failed,
            // otherwise ERR_BAD_REPLY. For example, result 0 with json null gives -101.
            int error = r.result != 0 ? r.result : ERR_BAD_REPLY;
            if (r.result == 0 && r.json != null) {
                try {
                    value = parser.parse(r.json);
                } catch (Exception e) {
                    Logs.e("cmd " + cmd + " reply not understood: " + r.json);
                }
            }
            final T result = value;
            final int code = error;
            mainThread.post(() -> {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(code);
                }
            });
        });
    }

    /**
     * For SDK calls that return only a status: 0 means onSuccess with null, and any other value is
     * passed to onError unchanged.
     */
    private void call(final IntSupplier sdkCall, final ISdkCallback<Object> callback) {
        Global.single_es.execute(() -> {
            final int re = sdkCall.getAsInt();
            mainThread.post(() -> {
                if (re == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onError(re);
                }
            });
        });
    }
}
