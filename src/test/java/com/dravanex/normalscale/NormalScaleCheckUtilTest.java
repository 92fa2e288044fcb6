/*
 * Feeds checkScaleType and decodeInternalModel ScanResults built from raw advertisement bytes by
 * advert, so each case varies only the service UUID and the manufacturer data.
 */
package com.dravanex.normalscale;

import static org.junit.Assert.assertEquals;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.dravanex.blecenter.base.LibraryDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scan rule: a scale's service, manufacturer data, and byte 11 of it for the kind.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalScaleCheckUtilTest {

    @Test
    public void eachServiceAndKindByteGivesItsKind() {
        // Byte 11 is the only set byte: FFF0 with 0x31 and FEB3 with 0xFF give scales, while FFE0
        // with 0x40 gives NOT_COMPANY.
        assertEquals(LibraryDeviceType.NORMAL_DOUBLE_SCALE, NormalScaleCheckUtil.checkScaleType(advert(0xFFF0, kindData(0x31))));
        assertEquals(LibraryDeviceType.NORMAL_SCALE, NormalScaleCheckUtil.checkScaleType(advert(0xFEB3, kindData(0xFF))));
        assertEquals(LibraryDeviceType.NOT_COMPANY, NormalScaleCheckUtil.checkScaleType(advert(0xFFE0, kindData(0x40))));
    }

    @Test
    public void shortDataIsAPlainScaleAndNoDataIsNoScale() {
        // Three data bytes, too short to hold byte 11, still give NORMAL_SCALE; the model is the
        // first two bytes in hex, 0A1B.
        ScanResult shortData = advert(0xFFE0, (byte) 0x0A, (byte) 0x1B, (byte) 0x00);
        assertEquals(LibraryDeviceType.NORMAL_SCALE, NormalScaleCheckUtil.checkScaleType(shortData));
        assertEquals("0A1B", NormalScaleCheckUtil.decodeInternalModel(shortData, LibraryDeviceType.NORMAL_SCALE));

        // A service list alone, with no manufacturer data at all.
        ScanResult noData = new ScanResult(null, ScanRecord.parseFromBytes(new byte[]{3, 0x03, (byte) 0xE0, (byte) 0xFF}), -60, 0);
        assertEquals(LibraryDeviceType.NOT_COMPANY, NormalScaleCheckUtil.checkScaleType(noData));
    }

    private static byte[] kindData(int kind) {
        byte[] data = new byte[12];
        data[11] = (byte) kind;
        return data;
    }

    /**
     * An advertisement of one 16-bit service and manufacturer data under company 0xFFFF.
     */
    private static ScanResult advert(int service, byte... data) {
        // Two AD structures: length 3 and type 0x03 with the 16-bit UUID low byte first, then type
        // 0xFF, whose length counts the type byte, two company bytes and the data.
        byte[] ad = new byte[8 + data.length];
        ad[0] = 3;
        ad[1] = 0x03;
        ad[2] = (byte) service;
        ad[3] = (byte) (service >> 8);
        ad[4] = (byte) (3 + data.length);
        ad[5] = (byte) 0xFF;
        ad[6] = (byte) 0xFF;
        ad[7] = (byte) 0xFF;
        System.arraycopy(data, 0, ad, 8, data.length);
        return new ScanResult(null, ScanRecord.parseFromBytes(ad), -60, 0);
    }
}
