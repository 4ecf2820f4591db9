/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.bean;

public class ErrorInfo {
    public String msg;

    public ErrorInfo(String msg) {
        this.msg = msg;
    }
}
