/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.source;

/**
 * A live stream by its url, signed in with credentials.
 */
public class LiveSts extends StsInfo {
    public String url;
    public String domain;
    public String app;
    public String stream;
}
