/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.selrito.audioplayer;

import android.util.Log;

/**
 * 日志工具
 */
public class AppLogUtils {

    private static final String TAG = "AudioPlayer";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
