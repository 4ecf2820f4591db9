/*
 * Small working replacement for the download library the file downloader plug-in uses (served by
 * no registry): only what the plug-in calls.
 */
package com.gh.ghdownload;

import android.os.Environment;

import java.io.File;

/**
 * Where files are saved and how many downloads run at once.
 */
public class DownloadConfig {

    public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "download" + File.separator;

    private static final DownloadConfig instance = new DownloadConfig();

    int max_download_tasks = 3;

    public static DownloadConfig getInstance() {
        return instance;
    }

    public void setMax_download_tasks(int max) {
        max_download_tasks = max;
    }
}
