package com.lib.sdk.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the device SDK's config reply parser: a reply is {"Name": name, name: config}; the
 * config is parsed into the given bean class (a list of them when it is an array).
 */
public class HandleConfigData<T> {
    private T obj;

    @SuppressWarnings("unchecked")
    public boolean getDataObj(String json, Class<?> cls) {
        try {
            JSONObject reply = JSON.parseObject(json);
            Object config = reply.get(reply.getString("Name"));
            if (config instanceof JSONArray) {
                obj = (T) ((JSONArray) config).toJavaList(cls);
            } else if (config instanceof JSONObject) {
                obj = (T) ((JSONObject) config).toJavaObject(cls);
            } else {
                obj = null;
            }
        } catch (RuntimeException e) {
            obj = null;
        }
        return obj != null;
    }

    public T getObj() {
        return obj;
    }
}
