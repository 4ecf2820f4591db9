/*
 * Stand-in for the Weex engine inside the uni-app runtime (the host program, served by no
 * registry): only what the plug-ins call.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * A native module. The host creates it, sets its page instance and calls its JS methods.
 */
public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    /**
     * Called by the host when the page's Activity is destroyed.
     */
    public void onActivityDestroy() {
    }
}
