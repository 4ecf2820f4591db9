/*
 * Small working replacement for the download library the file downloader plug-in uses (served by
 * no registry): only what the plug-in calls.
 */
package com.gh.ghdownload.entity;

/**
 * One download, known by its url and saved under its name in the download folder.
 */
public class DownloadEntry {

    public String url;
    public String name;
    public DownloadStatus status = DownloadStatus.waiting;
    public long currentLength;
    public long totalLength;
    public int percent;
    // bytes a second
    public long speed;

    public DownloadEntry(String url) {
        this.url = url;
    }

    public enum DownloadStatus {
        waiting, connecting, downloading, pause, resume, cancel, done, error
    }
}
