/*
 * Holds the bytes of the entry line and of the six memories, and formats a slot as spaced hex or
 * decimal. Every write goes through set, which keeps MainActivity.slotLengths in step with the
 * slot's array.
 */
package com.ralvalor.usbserialmonitor;

// The bytes of slot 0 (the entry line) and of slots 1 to 6 (memories M1 to M6)
public class SlotStore {

    /**
     * Every slot starts as an empty array rather than null, so get and the length fields agree
     * from the start.
     */
    static byte[][] slots = new byte[7][0];

    public static byte[] get(int slot) {
        return slots[slot];
    }

    // MainActivity.slotLengths[slot] always holds the byte count of the slot
    public static void set(int slot, byte[] bytes) {
        slots[slot] = bytes;
        MainActivity.slotLengths[slot] = bytes.length;
    }

    // "41 0D"
    public static String formatHex(int slot) {
        String out = "";
        for (int i = 0; i < slots[slot].length; i++) {
            if (i > 0) out += " ";
            out += MonitorRenderer.toHexString(slots[slot][i]);
        }
        return out;
    }

    // "65 13"
    public static String formatDecimal(int slot) {
        String out = "";
        for (int i = 0; i < slots[slot].length; i++) {
            if (i > 0) out += " ";
            out += slots[slot][i] & 0xff;
        }
        return out;
    }
}
