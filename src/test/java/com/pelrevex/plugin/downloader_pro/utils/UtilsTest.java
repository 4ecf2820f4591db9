/*
 * Plain JUnit checks of SpeedUtil.parseSpeedDesc and URLUtil.getHost that need no Android runtime.
 */
package com.pelrevex.plugin.downloader_pro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void speedTakesBinaryUnitsWithOneDecimal() {
        assertEquals("512B/s", SpeedUtil.parseSpeedDesc(512));
        // 1536 / 1024 = 1.5, so the value moves up to KB with one decimal; below 1024 the bytes
        // are shown without a decimal.
        assertEquals("1.5KB/s", SpeedUtil.parseSpeedDesc(1536));
        // Exactly one MB still shows one decimal, as "1.0".
        assertEquals("1.0MB/s", SpeedUtil.parseSpeedDesc(1 << 20));
        assertEquals("2.0GB/s", SpeedUtil.parseSpeedDesc(2L << 30));
    }

    @Test
    public void zeroAndNegativeSpeedsReadZero() {
        assertEquals("0B/s", SpeedUtil.parseSpeedDesc(0));
        assertEquals("0B/s", SpeedUtil.parseSpeedDesc(-10));
    }

    @Test
    public void hostKeepsSchemeAndPortWhenGiven() {
        assertEquals("https://www.example.com:8080", URLUtil.getHost("https://www.example.com:8080/a/b?c=1"));
        // Without a scheme, only the host is returned, with no path.
        assertEquals("cdn.example.org", URLUtil.getHost("cdn.example.org/file.zip"));
    }

    @Test
    public void nullUrlGivesNoHost() {
        assertNull(URLUtil.getHost(null));
    }
}
