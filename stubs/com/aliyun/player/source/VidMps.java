/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.source;

/**
 * A cloud media by its media id, signed in with credentials.
 */
public class VidMps extends StsInfo {
    public String mediaId;
    public String playDomain;
}
