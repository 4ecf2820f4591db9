/*
 * Stand-in for the uni-app runtime (the host program, served by no registry): only what the
 * plug-ins call.
 */
package io.dcloud.feature.uniapp.bridge;

/**
 * A JS function handed to a native method. invoke calls it once; invokeAndKeepAlive keeps it for
 * further calls.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
