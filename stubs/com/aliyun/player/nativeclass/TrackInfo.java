/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.nativeclass;

/**
 * One track of a video: its index, quality and format.
 */
public class TrackInfo {
    public int index;
    public String vodDefinition;
    public int vodFormat;
}
