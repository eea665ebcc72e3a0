package com.manager.device;

import android.util.Log;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.base.BaseManager;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;
import com.manager.device.config.DevConfigManager;
import com.manager.device.media.monitor.MonitorManager;

import sim.SimulatedCameras;

/**
 * Stand-in for the device SDK's device manager, over the simulated cameras of
 * stubs/sim-cameras.json (no network, no real camera). Every request logs in with the login stored
 * for the device in DevDataCenter ("admin" with no password when none is stored): a camera that is
 * unknown or offline gives -10005, a login the camera refuses -11301.
 */
public class DeviceManager extends BaseManager {
    public static final int ERROR_NO_REPLY = -10005;
    public static final int ERROR_PASSWORD = -11301;
    private static final int MSG_LOGIN = 1;
    private static final String TAG = "DeviceManager";
    private static final DeviceManager instance = new DeviceManager();

    public interface OnDevManagerListener<T> {
        void onSuccess(String devId, int operationType, T result);

        void onFailed(String devId, int msgId, String jsonName, int errorId);
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    /** Stores the login for the device, then logs in with it. */
    public void loginDev(String devId, String userName, String password, OnDevManagerListener listener) {
        XMDevInfo info = DevDataCenter.getInstance().getDevInfo(devId);
        JSONObject camera = SimulatedCameras.camera(devId);
        if (info == null || !info.getSdbDevInfo().getLoginName().equals(userName)) {
            String name = camera == null ? devId : camera.getString("name");
            info = new XMDevInfo(devId, name, new SDBDeviceInfo(devId, userName == null ? "" : userName, password));
            DevDataCenter.getInstance().addDev(info);
        } else {
            info.getSdbDevInfo().setLoginPsw(password);
        }
        int error = checkLogin(devId);
        runOnMain(() -> {
            if (error == 0) {
                listener.onSuccess(devId, MSG_LOGIN, null);
            } else {
                listener.onFailed(devId, MSG_LOGIN, null, error);
            }
        });
    }

    public void logoutDev(String devId) {
        Log.d(TAG, "logged out of " + devId);
    }

    /** The simulated camera that the stored login opens; 0 when it does, else the error id. */
    public static int checkLogin(String devId) {
        JSONObject camera = SimulatedCameras.camera(devId);
        if (camera == null || !camera.getBooleanValue("online")) {
            return ERROR_NO_REPLY;
        }
        XMDevInfo info = DevDataCenter.getInstance().getDevInfo(devId);
        String user = info == null ? "admin" : info.getSdbDevInfo().getLoginName();
        String password = info == null || info.getSdbDevInfo().getLoginPsw() == null ? "" : info.getSdbDevInfo().getLoginPsw();
        return camera.getString("user").equals(user) && camera.getString("password").equals(password) ? 0 : ERROR_PASSWORD;
    }

    public MonitorManager createMonitorPlayer(ViewGroup viewGroup, String devId) {
        return new MonitorManager(viewGroup, devId);
    }

    public DevConfigManager getDevConfigManager(String devId) {
        return new DevConfigManager(devId);
    }
}
