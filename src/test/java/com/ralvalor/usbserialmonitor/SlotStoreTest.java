/*
 * Fills two SlotStore slots, then checks their hex and decimal text and the lengths recorded in
 * MainActivity.slotLengths.
 */
package com.ralvalor.usbserialmonitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SlotStoreTest {

    @Test
    public void formatsBytesAndKeepsTheCounts() {
        SlotStore.set(0, new byte[] {0x41, 0x0D, (byte) 0xFF});
        SlotStore.set(6, new byte[0]);
        assertEquals("41 0D FF", SlotStore.formatHex(0));
        // 0xFF prints as 255 rather than -1, so the bytes are read unsigned.
        assertEquals("65 13 255", SlotStore.formatDecimal(0));
        assertEquals("", SlotStore.formatHex(6));
        assertEquals("", SlotStore.formatDecimal(6));
        assertEquals(3, MainActivity.slotLengths[0]);
        assertEquals(0, MainActivity.slotLengths[6]);
    }
}
