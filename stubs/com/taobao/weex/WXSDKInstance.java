/*
 * Stand-in for the Weex engine inside the uni-app runtime (the host program, served by no
 * registry): only what the plug-ins call.
 */
package com.taobao.weex;

import android.content.Context;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class WXSDKInstance extends AbsSDKInstance {

    public WXSDKInstance(Context context) {
        super(context);
    }
}
