/*
 * Small working replacement for the download library the file downloader plug-in uses (served by
 * no registry): only what the plug-in calls.
 */
package com.gh.ghdownload.notify;

import com.gh.ghdownload.entity.DownloadEntry;

/**
 * Told of each change of a download, on the main thread.
 */
public interface DataWatcher {
    void onDataChanged(DownloadEntry data);
}
