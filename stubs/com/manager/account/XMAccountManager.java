package com.manager.account;

import com.alibaba.fastjson.JSONObject;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;

import java.util.ArrayList;
import java.util.List;

import sim.SimulatedCameras;

/**
 * Stand-in for the device SDK's cloud account service, over the simulated accounts of
 * stubs/sim-cameras.json: login checks the account's password and fills DevDataCenter with its
 * cameras (name, the camera's user, no password: the cloud keeps none); the states come from the
 * cameras' "online" flag when refreshed. An unknown account fails with -10100, a wrong password with
 * -10101.
 */
public class XMAccountManager extends BaseAccountManager {
    public static final int ERROR_NO_ACCOUNT = -10100;
    public static final int ERROR_PASSWORD = -10101;
    private static final int MSG_LOGIN = 1;
    private static final XMAccountManager instance = new XMAccountManager();
    private final List<String> devList = new ArrayList<>();

    public static XMAccountManager getInstance() {
        return instance;
    }

    public void login(String userName, String password, int loginType, OnAccountManagerListener listener) {
        JSONObject account = SimulatedCameras.account(userName);
        int error = account == null ? ERROR_NO_ACCOUNT
                : account.getString("password").equals(password) ? 0 : ERROR_PASSWORD;
        if (error == 0) {
            synchronized (devList) {
                devList.clear();
                for (Object id : account.getJSONArray("devices")) {
                    String devId = (String) id;
                    devList.add(devId);
                    JSONObject camera = SimulatedCameras.camera(devId);
                    String name = camera == null ? devId : camera.getString("name");
                    String user = camera == null ? "admin" : camera.getString("user");
                    DevDataCenter.getInstance().addDev(new XMDevInfo(devId, name, new SDBDeviceInfo(devId, user, "")));
                }
            }
        }
        runOnMain(() -> {
            if (error == 0) {
                listener.onSuccess(MSG_LOGIN);
            } else {
                listener.onFailed(MSG_LOGIN, error);
            }
        });
    }

    /** The ids of the logged-in account's cameras; empty before a login. */
    public List<String> getDevList() {
        synchronized (devList) {
            return new ArrayList<>(devList);
        }
    }

    public void updateAllDevStateFromServer(List<String> devIds, OnDevStateListener listener) {
        runOnMain(() -> {
            for (String devId : devIds) {
                XMDevInfo info = DevDataCenter.getInstance().getDevInfo(devId);
                JSONObject camera = SimulatedCameras.camera(devId);
                if (info != null) {
                    info.setDevState(camera != null && camera.getBooleanValue("online") ? 1 : 0);
                }
                listener.onUpdateDevState(devId);
            }
            listener.onUpdateCompleted();
        });
    }
}
