/*
 * Pulls the first host-like run out of a URL string, keeping an optional scheme prefix and port.
 */
package com.pelrevex.plugin.downloader_pro.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtil {

    /**
     * 从访问地址中提取出域名
     */
    public static String getHost(String url) {
        String host = null;
        try {
            Matcher matcher = Pattern.compile("((http[s]?)?(://))?((\\w)+\\.)+\\w+(:\\d*)?").matcher(url);
            if (matcher.find()) {
                host = matcher.group();
            }
        } catch (Exception ignored) {
        }
        return host;
    }
}
