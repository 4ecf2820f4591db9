package com.velrotor.aliyunplayer.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class CallbackUtil {

    /**
     * Hands one event to a keep-alive JS callback as {"event": name, "data": data}, so one callback
     * can take every event. Without a callback nothing is sent.
     */
    public static void onKeepAliveCallback(String event, Object data, UniJSCallback callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("event", event);
            result.put("data", data);
            callback.invokeAndKeepAlive(result);
        }
    }
}
