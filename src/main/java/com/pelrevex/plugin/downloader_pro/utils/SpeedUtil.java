/*
 * Formats a bytes-per-second count as a readable rate. It picks GB, MB, KB or B by comparing the
 * count against powers of 1024.
 */
package com.pelrevex.plugin.downloader_pro.utils;

import java.text.DecimalFormat;

public class SpeedUtil {

    /**
     * 将字节转换成对应单位的速度描述
     */
    public static String parseSpeedDesc(long speed) {
        StringBuffer sb = new StringBuffer();
        // One fractional digit is always printed, so 1536 becomes 1.5 followed by KB/s, and
        // 1048576 becomes 1.0 followed by MB/s.
        DecimalFormat df = new DecimalFormat("###.0");
        if (speed >= (1 << 30)) {
            double gb = ((double) speed) / (1 << 30);
            sb.append(df.format(gb)).append("GB/s");
        } else if (speed >= (1 << 20)) {
            double mb = ((double) speed) / (1 << 20);
            sb.append(df.format(mb)).append("MB/s");
        } else if (speed >= (1 << 10)) {
            double kb = ((double) speed) / (1 << 10);
            sb.append(df.format(kb)).append("KB/s");
        } else if (speed < (1 << 10)) {
            // Zero and negative counts both print as 0B/s. Positive counts below 1024 are shown as
            // the raw integer with no decimals.
            if (speed <= 0) {
                sb.append("0B/s");
            } else {
                sb.append(speed).append("B/s");
            }
        }
        return sb.toString();
    }
}
