/*
 * Stand-in for the Weex engine inside the uni-app runtime (the host program, served by no
 * registry): only what the plug-ins call.
 */
package com.taobao.weex.ui.action;

/**
 * What the page says of one component element; the plug-ins only hand it on.
 */
public class BasicComponentData {
}
