/*
 * Checks that MonitorRenderer's hex helpers print the low four bits of an int as one uppercase
 * digit, and a byte as two unsigned uppercase digits.
 */
package com.ralvalor.usbserialmonitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MonitorRendererTest {

    @Test
    public void hexHelpersKeepTheLowNibbleAndDropTheSign() {
        assertEquals("C", MonitorRenderer.toHexDigit(0x3C));
        // -1 has every low bit set, so its digit is F, and 16 is 0x10, whose low nibble is 0.
        assertEquals("F", MonitorRenderer.toHexDigit(-1));
        assertEquals("0", MonitorRenderer.toHexDigit(16));
        assertEquals("4F", MonitorRenderer.toHexString((byte) 0x4F));
        assertEquals("0A", MonitorRenderer.toHexString((byte) 10));
        assertEquals("FF", MonitorRenderer.toHexString((byte) -1));
        // As a byte, 0x80 is -128, and the expected "80" shows the sign is dropped.
        assertEquals("80", MonitorRenderer.toHexString((byte) 0x80));
    }
}
