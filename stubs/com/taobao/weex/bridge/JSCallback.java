/*
 * Stand-in for the Weex engine inside the uni-app runtime (the host program, served by no
 * registry): only what the plug-ins call.
 */
package com.taobao.weex.bridge;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The Weex name of a JS callback; one callback type serves both names.
 */
public interface JSCallback extends UniJSCallback {
}
