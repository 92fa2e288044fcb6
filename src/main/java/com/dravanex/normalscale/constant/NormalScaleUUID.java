/*
 * Names the GATT services and characteristics as UUIDs: the FFE0 service with four
 * characteristics, the FFF0 service with two, the 180A service with characteristic 2A25, and a
 * lone FEB3 service. Each value is a 16-bit short number placed on the standard Bluetooth base
 * UUID, and getUUID returns the parsed java.util.UUID.
 */
package com.dravanex.normalscale.constant;

import java.util.UUID;

public enum NormalScaleUUID {
    QN_SCALE_SERVICE_FFE0(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")),
    QN_SCALE_CHARACTERISTIC_FFE1(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")),
    QN_SCALE_CHARACTERISTIC_FFE3(UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb")),
    QN_SCALE_CHARACTERISTIC_FFE2(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")),
    QN_SCALE_CHARACTERISTIC_FFE4(UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb")),

    QN_SCALE1_SERVICE_FFF0(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")),
    QN_SCALE1_CHARACTERISTIC_FFF1(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")),
    QN_SCALE1_CHARACTERISTIC_FFF2(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")),

    /**
     * In the Bluetooth SIG assigned numbers, 180A is the Device Information service and 2A25 is
     * the Serial Number String characteristic.
     */
    READ_SN_SERVICES_180A(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")),
    READ_SN_CHARACTERISTIC_2A25(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")),

    ALI_SERVICE_FEB3(UUID.fromString("0000feb3-0000-1000-8000-00805f9b34fb"));

    private final UUID uuid;

    NormalScaleUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return this.uuid;
    }
}
