/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.source;

/**
 * Temporary credentials of the cloud service, filled from the JS object. The sources that sign in
 * with them extend it.
 */
public class StsInfo {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String region;
}
