/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.source;

/**
 * A video by its url or local path.
 */
public class UrlSource {
    public String uri;
    public String title;
}
