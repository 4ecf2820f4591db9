/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.svideo.common.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    /**
     * The app's own files folder, ending in a separator.
     */
    public static String getDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
