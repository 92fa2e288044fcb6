/*
 * Checks ConvertUtils against fixed bytes: frames with their length and checksum, time bytes both
 * ways, the resistance range, and unsigned two-byte values.
 */
package com.dravanex.blecenter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The byte rules that the scale's frames are built and read with.
 */
public class ConvertUtilsTest {

    /**
     * 2000-01-01 00:00 UTC, where the scale's clock starts.
     */
    private static final long SECONDS_2000 = 946684800L;

    @Test
    public void framesCarryTheirLengthAndTheLowByteOfTheirSum() {
        // Length 5 counts every byte, checksum included; 0x13+0x05+0x30+0x01 = 0x49. In the second
        // frame the sum is 0x1E8, of which the low byte 0xE8 is kept.
        assertArrayEquals(new byte[]{0x13, 0x05, 0x30, 0x01, 0x49}, ConvertUtils.cmdWithCntCheckSum(0x13, 0x30, 0x01));
        assertArrayEquals(new byte[]{0x62, 0x06, 0x01, (byte) 0xFF, (byte) 0x80, (byte) 0xE8},
                ConvertUtils.cmdWithCntCheckSum(0x62, new byte[]{0x01, (byte) 0xFF}, (byte) 0x80));
    }

    @Test
    public void timeBytesAreSecondsSince2000LowByteFirstBothWays() {
        // 0x01020304 seconds past SECONDS_2000 go out low byte first; read back, 0x80 as the top
        // byte must stay positive, giving 0x80FF0000 rather than a negative count.
        assertArrayEquals(new byte[]{0x04, 0x03, 0x02, 0x01}, ConvertUtils.diffSecondUtc2Bytes(SECONDS_2000 + 0x01020304));
        assertEquals(SECONDS_2000 + 0x01020304, ConvertUtils.diffSecondBytes2Utc((byte) 0x04, (byte) 0x03, (byte) 0x02, (byte) 0x01));
        assertEquals("bytes are unsigned", SECONDS_2000 + 0x80FF0000L,
                ConvertUtils.diffSecondBytes2Utc((byte) 0x00, (byte) 0x00, (byte) 0xFF, (byte) 0x80));
    }

    @Test
    public void resistancesOutsideABodysRangeAreNone() {
        assertEquals(0, ConvertUtils.fixResistance(99));
        // Values from 100 to 3000 inclusive are kept; any other becomes 0.
        assertEquals(100, ConvertUtils.fixResistance(100));
        assertEquals(3000, ConvertUtils.fixResistance(3000));
        assertEquals(0, ConvertUtils.fixResistance(3001));
    }

    @Test
    public void twoBytesAreUnsignedBigEndianAndScaledWithoutBinaryError() {
        // 0x198F is 6543, times 0.01 gives 65.43, and delta 0 asks for exactly that double.
        assertEquals(65.43, ConvertUtils.twoByte2Double((byte) 0x19, (byte) 0x8F, 0.01), 0);
        assertEquals(65535, ConvertUtils.twoByte2Int((byte) 0xFF, (byte) 0xFF));
    }
}
