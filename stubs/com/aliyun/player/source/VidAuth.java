/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.source;

/**
 * A cloud video by its vid, with the quality and format asked for, signed in with a play auth.
 */
public class VidAuth {
    public String vid;
    public String playAuth;
    public String region;
    public String quality;
    public int format;
}
