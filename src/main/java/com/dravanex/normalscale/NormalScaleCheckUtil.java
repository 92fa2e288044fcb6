/*
 * Classifies a BLE scan result as one of the normal scale types and derives a short model code
 * from its advertising data. checkScaleType requires one of three advertised service UUIDs and a
 * passing company check, then reads byte 11 of the first manufacturer data entry.
 * decodeInternalModel reads bytes 0 and 1 of that same entry, and only for the three scale types
 * checkScaleType can return.
 */
package com.dravanex.normalscale;

import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.blecenter.utils.DeviceTypeCheckUtil;
import com.dravanex.normalscale.constant.NormalScaleConstant;
import com.dravanex.normalscale.constant.NormalScaleUUID;

import java.util.List;

/**
 * 识别设备类型的工具
 */

public final class NormalScaleCheckUtil {

    /**
     * 检测秤类型
     *
     * @param result ScanResult
     * @return LibraryDeviceType
     */
    public static LibraryDeviceType checkScaleType(ScanResult result) {
        // The result stays NOT_COMPANY for a null result, a null service list, none of the three
        // services, a failed company check, or an unlisted byte 11.
        LibraryDeviceType type = LibraryDeviceType.NOT_COMPANY;
        if (null != result) {
            List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
            if (null != serviceUuids) {
                ParcelUuid normalParcelFFE0 = new ParcelUuid(NormalScaleUUID.QN_SCALE_SERVICE_FFE0.getUUID());
                ParcelUuid normalParcelFFF0 = new ParcelUuid(NormalScaleUUID.QN_SCALE1_SERVICE_FFF0.getUUID());
                ParcelUuid normalParcelFEB3 = new ParcelUuid(NormalScaleUUID.ALI_SERVICE_FEB3.getUUID());

                boolean hasNormalService
                        = serviceUuids.contains(normalParcelFFE0)
                        || serviceUuids.contains(normalParcelFFF0)
                        || serviceUuids.contains(normalParcelFEB3);

                if (hasNormalService && DeviceTypeCheckUtil.isCompany(result, NormalScaleConstant.NORMAL_TAG)) {
                    //是秤
                    SparseArray<byte[]> datas = result.getScanRecord().getManufacturerSpecificData();
                    byte[] values = datas.valueAt(0);
                    // A null entry or one of 11 bytes or fewer falls back to NORMAL_SCALE, while a
                    // longer entry with an unlisted byte 11 keeps NOT_COMPANY.
                    if (values != null && values.length > 11) {
                        if (values[11] == 0x30 || values[11] == 0x31) {
                            type = LibraryDeviceType.NORMAL_DOUBLE_SCALE;
                        } else if (values[11] == 0x50) {
                            type = LibraryDeviceType.NORMAL_EIGHT_SCALE;
                        } else if (values[11] == 0x15 || values[11] == 0x20 || values[11] == 0x21 || values[11] == (byte) 0xFF) {
                            //秤
                            type = LibraryDeviceType.NORMAL_SCALE;
                        }
                    } else {
                        //默认是秤
                        type = LibraryDeviceType.NORMAL_SCALE;
                    }
                }
            }
        }
        return type;
    }

    public static String decodeInternalModel(ScanResult result, LibraryDeviceType type) {
        String internalModel = "";
        if (null != type) {
            if (type == LibraryDeviceType.NORMAL_SCALE
                    || type == LibraryDeviceType.NORMAL_DOUBLE_SCALE
                    || type == LibraryDeviceType.NORMAL_EIGHT_SCALE) {
                SparseArray<byte[]> datas = result.getScanRecord().getManufacturerSpecificData();
                if (datas != null && datas.size() > 0) {
                    byte[] values = datas.valueAt(0);
                    if (values != null && values.length > 1) {
                        // Two bytes become four uppercase hex digits, so 0x0A and 0x1B give
                        // "0A1B", and a negative byte such as (byte) 0xAB still prints as AB;
                        // other types or shorter data return the empty string.
                        internalModel = String.format("%02X%02X", values[0], values[1]);
                    }
                }
            }
        }
        return internalModel;
    }
}
