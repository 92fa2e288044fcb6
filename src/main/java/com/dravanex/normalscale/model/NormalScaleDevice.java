/*
 * Represents a scale seen in a BLE scan and built only through buildDevice. buildDevice takes a
 * ScanResult, asks NormalScaleCheckUtil for the scale type, and keeps the device only for the
 * three scale kinds handled here. Name, MAC address, signal strength, decoded internal model and
 * type fill the inherited BaseDevice fields, while normalScaleInfo stays null until a caller sets
 * it. The two is-methods and toString read those same fields.
 */
package com.dravanex.normalscale.model;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.normalscale.NormalScaleCheckUtil;

public class NormalScaleDevice extends BaseDevice {

    /**
     * 秤携带的信息
     */
    private NormalScaleInfo normalScaleInfo;

    /**
     * Private, so outside code cannot create a device without passing buildDevice's type check.
     */
    private NormalScaleDevice() {
        super();
    }

    /**
     * 构建设备对象
     *
     * @param scanResult 系统返回的广播结果
     * @return NormalScaleDevice
     */
    @SuppressLint("MissingPermission")
    public static NormalScaleDevice buildDevice(ScanResult scanResult) {
        // A null scan result yields null rather than an exception, so callers must check the
        // return value.
        if (null == scanResult) {
            return null;
        }

        LibraryDeviceType scaleType = NormalScaleCheckUtil.checkScaleType(scanResult);
        // Any other type from checkScaleType falls through to the null return at the end.
        if (scaleType == LibraryDeviceType.NORMAL_SCALE
                || scaleType == LibraryDeviceType.NORMAL_DOUBLE_SCALE
                || scaleType == LibraryDeviceType.NORMAL_EIGHT_SCALE) {
            NormalScaleDevice device = new NormalScaleDevice();
            device.bluetoothName = scanResult.getDevice().getName();
            device.mac = scanResult.getDevice().getAddress();
            device.rssi = scanResult.getRssi();
            // The decoder receives the type detected above, so the model is read according to that
            // scale kind.
            device.internalModel = NormalScaleCheckUtil.decodeInternalModel(scanResult, scaleType);
            device.libDeviceType = scaleType;
            return device;
        }
        return null;
    }

    /**
     * 是否双电极体脂秤
     */
    public boolean isNormalDoubleScale() {
        // For a NORMAL_SCALE device, both this and isNormalEightScale return false.
        return libDeviceType == LibraryDeviceType.NORMAL_DOUBLE_SCALE;
    }

    /**
     * 是否八电极体脂秤
     */
    public boolean isNormalEightScale() {
        return libDeviceType == LibraryDeviceType.NORMAL_EIGHT_SCALE;
    }

    public NormalScaleInfo getNormalScaleInfo() {
        return normalScaleInfo;
    }

    public void setNormalScaleInfo(NormalScaleInfo normalScaleInfo) {
        this.normalScaleInfo = normalScaleInfo;
    }

    @Override
    public String toString() {
        // normalScaleInfo is printed through its own toString, which NormalScaleInfo does not
        // override, so it shows the default class-and-hash text, or null when unset.
        return "{" +
                "\"NormalScaleDevice\": {" +
                "\"bluetoothName\": \"" + bluetoothName + '\"' +
                ", \"mac\": \"" + mac + '\"' +
                ", \"rssi\":" + rssi +
                ", \"internalModel\": \"" + internalModel + '\"' +
                ", \"libDeviceType\": \"" + libDeviceType + '\"' +
                ", \"normalScaleInfo\":" + normalScaleInfo +
                "}" +
                '}';
    }
}
