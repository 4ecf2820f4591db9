/*
 * Stand-in for the video player SDK (a renderer over a cloud video service, served by no
 * registry): only what the plug-ins call.
 */
package com.aliyun.player.alivcplayerexpand.constants;

public class GlobalPlayerConfig {
    /**
     * The folder, under the app's files folder, that the encrypt assets are copied into.
     */
    public static final String ENCRYPT_DIR_PATH = "encrypt/";
}
