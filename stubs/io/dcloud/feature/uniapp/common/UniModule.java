/*
 * Stand-in for the uni-app runtime (the host program, served by no registry): only what the
 * plug-ins call.
 */
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.AbsSDKInstance;

/**
 * A native module under its uni-app name. The host sets both instance fields to the same page.
 */
public abstract class UniModule extends WXModule {

    public AbsSDKInstance mUniSDKInstance;
}
