/*
 * Stand-in for the Weex engine inside the uni-app runtime (the host program, served by no
 * registry): only what the plug-ins call.
 */
package com.taobao.weex.common;

public class WXException extends Exception {

    public WXException(String message) {
        super(message);
    }
}
