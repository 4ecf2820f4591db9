/*
 * Stand-in for the uni-app runtime (the host program, served by no registry): only what the
 * plug-ins call.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/**
 * One page of the app: its Android context, and the way native code fires events to its JS.
 */
public abstract class AbsSDKInstance {

    private final Context mContext;

    protected AbsSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Hands a global event to the page's JS. Without a JS engine nothing receives it; the host
     * overrides this to deliver it.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }
}
