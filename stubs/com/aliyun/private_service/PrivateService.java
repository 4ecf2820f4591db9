/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.private_service;

import android.content.Context;

/**
 * The private encryption service, started with the vendor's key file. A stand-in: it only keeps
 * the key file's path.
 */
public class PrivateService {
    private static String sKeyFile;

    public static void initService(Context context, String keyFile) {
        sKeyFile = keyFile;
    }
}
