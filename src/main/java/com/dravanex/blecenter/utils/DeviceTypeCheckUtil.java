package com.dravanex.blecenter.utils;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

/**
 * Checks on a scan result that come before a device kind is looked at.
 */
public final class DeviceTypeCheckUtil {

    private DeviceTypeCheckUtil() {
    }

    /**
     * The library's devices always advertise manufacturer-specific data.
     */
    public static boolean isCompany(ScanResult result, String tag) {
        ScanRecord record = null == result ? null : result.getScanRecord();
        SparseArray<byte[]> data = null == record ? null : record.getManufacturerSpecificData();
        boolean company = null != data && data.size() > 0;
        if (!company) {
            QNLogger.logInteriorD(tag, "no manufacturer data in the advertisement");
        }
        return company;
    }
}
