/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.aliyunplayerbase.util;

public enum AliyunScreenMode {
    Small, Full
}
