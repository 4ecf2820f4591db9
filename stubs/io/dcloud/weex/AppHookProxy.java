/*
 * Stand-in for the uni-app runtime (the host program, served by no registry): only what the
 * plug-ins call.
 */
package io.dcloud.weex;

import android.app.Application;

/**
 * A plug-in's hook, named as hooksClass in the plug-in config; the host calls it at app start.
 */
public interface AppHookProxy {
    void onCreate(Application application);
}
