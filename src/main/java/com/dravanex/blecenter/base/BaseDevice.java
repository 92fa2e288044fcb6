package com.dravanex.blecenter.base;

import android.bluetooth.BluetoothAdapter;

/**
 * Fields that every device found by a scan carries; subclasses fill them in.
 */
public abstract class BaseDevice {

    protected String bluetoothName;
    protected String mac;
    protected int rssi;
    /**
     * Model code taken from the advertisement.
     */
    protected String internalModel;
    protected LibraryDeviceType libDeviceType;

    public String getMac() {
        return mac;
    }

    /**
     * A device can be talked to only with a well-formed mac and a known kind.
     */
    public boolean checkValid() {
        return BluetoothAdapter.checkBluetoothAddress(mac)
                && null != libDeviceType
                && libDeviceType != LibraryDeviceType.NOT_COMPANY;
    }
}
