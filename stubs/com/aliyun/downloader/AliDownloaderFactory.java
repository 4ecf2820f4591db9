/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.downloader;

import android.content.Context;

import java.io.File;

public class AliDownloaderFactory {

    public static AliMediaDownloader create(Context context) {
        return new AliMediaDownloader();
    }

    /**
     * Deletes the file a downloader saved under saveDir for that vid, quality and format.
     */
    public static void deleteFile(String saveDir, String vid, String quality, int format) {
        file(saveDir, vid, quality, format).delete();
    }

    static File file(String saveDir, String vid, String quality, int format) {
        return new File(saveDir, vid + "_" + quality + "_" + format);
    }
}
