package com.manager.device.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.manager.base.BaseManager;
import com.manager.device.DeviceManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.List;

import sim.SimulatedCameras;

/**
 * Stand-in for the device SDK's config manager of one device, over the simulated camera's
 * "configs" (copied from the file's "xmConfigs" on first use). A reply is {"Name": name, name:
 * config}; each listener gets what its type argument asks for: the reply's JSON text (String,
 * Object or no type argument), or the config parsed into that bean or list of beans. A config the
 * camera lacks gives -11400.
 */
public class DevConfigManager extends BaseManager {
    public static final int ERROR_NO_CONFIG = -11400;
    /** The command that reads a config by name. */
    public static final int CMD_CONFIG_GET = 1360;
    private static final int MSG_GET_CONFIG = 2;
    private static final int MSG_SET_CONFIG = 3;
    private static final int MSG_CMD = 4;
    private final String devId;

    public DevConfigManager(String devId) {
        this.devId = devId;
    }

    public void getDevConfig(DevConfigInfo info) {
        reply(info, MSG_GET_CONFIG, false);
    }

    public void setDevConfig(DevConfigInfo info) {
        reply(info, MSG_SET_CONFIG, true);
    }

    public void setDevCmd(DevConfigInfo info) {
        reply(info, info.getCmdId() == CMD_CONFIG_GET ? MSG_CMD : -1, false);
    }

    private void reply(DevConfigInfo info, int msgId, boolean write) {
        String name = info.getJsonName();
        int error = DeviceManager.checkLogin(devId);
        JSONObject reply = new JSONObject();
        if (error == 0) {
            JSONObject configs = configs();
            if (write && configs.containsKey(name)) {
                configs.put(name, JSON.parse(info.getJsonData()));
            } else if (msgId < 0 || !configs.containsKey(name)) {
                error = ERROR_NO_CONFIG;
            }
            reply.put("Name", name);
            if (!write) {
                reply.put(name, configs.get(name));
            }
        }
        int result = error;
        DeviceManager.OnDevManagerListener listener = info.getListener();
        runOnMain(() -> {
            if (result != 0) {
                listener.onFailed(devId, msgId, name, result);
            } else {
                listener.onSuccess(devId, msgId, convert(reply, name, resultType(listener)));
            }
        });
    }

    private JSONObject configs() {
        JSONObject camera = SimulatedCameras.camera(devId);
        synchronized (camera) {
            if (!camera.containsKey("configs")) {
                camera.put("configs", JSON.parseObject(SimulatedCameras.data().getJSONObject("xmConfigs").toJSONString()));
            }
            return camera.getJSONObject("configs");
        }
    }

    private static Type resultType(Object listener) {
        for (Type type : listener.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == DeviceManager.OnDevManagerListener.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }

    private static Object convert(JSONObject reply, String name, Type type) {
        if (type instanceof WildcardType) {
            type = ((WildcardType) type).getUpperBounds()[0];
        }
        if (type == String.class || type == Object.class || !reply.containsKey(name)) {
            return reply.toJSONString();
        }
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class) {
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (item instanceof WildcardType) {
                item = ((WildcardType) item).getUpperBounds()[0];
            }
            return reply.getJSONArray(name).toJavaList((Class<?>) item);
        }
        return reply.getJSONObject(name).toJavaObject(type);
    }
}
