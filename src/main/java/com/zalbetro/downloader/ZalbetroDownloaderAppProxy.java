/*
 * Implements the host's application hook with an empty onCreate, so app start-up runs no code from
 * this plugin.
 */
package com.zalbetro.downloader;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

public class ZalbetroDownloaderAppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {

    }
}
