/*
 * Checks that SNUtil converts a 12-character serial to 12 bytes and from 24-digit hex text back to
 * the serial, and how each direction handles input that is too short.
 */
package com.obvania.location.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SNUtilTest {

    @Test
    public void serialsRoundTripThroughTheirBytes() {
        assertEquals("TZ1234567890", SNUtil.GetSN("545A01020304050607080900"));
        byte[] bytes = SNUtil.GetSNBytes("TZ1234567890");
        assertArrayEquals(new byte[]{0x54, 0x5A, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0}, bytes);
        // Too-short input fails differently in each direction: hex text gives an empty string, and
        // a serial gives null.
        assertEquals("", SNUtil.GetSN("545A0102"));
        assertNull(SNUtil.GetSNBytes("TZ12"));
    }
}
