/*
 * Stand-in for the Weex engine inside the uni-app runtime (the host program, served by no
 * registry): only what the plug-ins call.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the modules and components registered by name, for the host to create when JS asks.
 */
public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();

    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        sModules.put(moduleName, moduleClass);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        sComponents.put(type, clazz);
    }

    public static Class<? extends WXModule> getModule(String moduleName) {
        return sModules.get(moduleName);
    }

    public static Class<? extends WXComponent> getComponent(String type) {
        return sComponents.get(type);
    }
}
