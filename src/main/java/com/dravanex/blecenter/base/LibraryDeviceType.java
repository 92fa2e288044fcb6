package com.dravanex.blecenter.base;

/**
 * Kind of device that a scan result was recognised as.
 */
public enum LibraryDeviceType {
    /**
     * Not one of this library's devices.
     */
    NOT_COMPANY,
    NORMAL_SCALE,
    /**
     * Two-electrode scale with Wi-Fi.
     */
    NORMAL_DOUBLE_SCALE,
    NORMAL_EIGHT_SCALE
}
