/*
 * Turns raw scale notification packets into model objects: ASCII serial numbers, device info, live
 * weight and measurement states, stored history records, and a one-byte flag. decode0x12 must run
 * before decode0x10 and decode0x23, because it stores the NormalScaleInfo whose weight and
 * resistance ratios they scale with. Eight-electrode devices split each measurement or stored
 * record across two packets. The decoder buffers the first packet in a queue and combines both
 * once the second arrives. Stored records build up in a shared list, and the list is handed back
 * only when the current record number reaches the total.
 */
package com.dravanex.normalscale;

import com.dravanex.blecenter.abstraction.Decoder;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.normalscale.constant.NormalScaleConstant;
import com.dravanex.normalscale.constant.NormalScaleDataType;
import com.dravanex.normalscale.model.NormalScaleData;
import com.dravanex.normalscale.model.NormalScaleDevice;
import com.dravanex.normalscale.model.NormalScaleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>
 * Description：普通秤解析器
 */
public class NormalScaleDecoder implements Decoder {

    /**
     * 8 电极秤测量数据缓存队列
     */
    private final ConcurrentLinkedQueue<byte[]> mEightMeasureComposeQueue = new ConcurrentLinkedQueue<>();
    /**
     * 8 电极秤存储数据缓存队列
     */
    private final ConcurrentLinkedQueue<byte[]> mEightStorageComposeQueue = new ConcurrentLinkedQueue<>();
    /**
     * 用于组合存储数据
     */
    private final List<NormalScaleData> mStorageDataList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only code in this package or in subclasses can create a decoder.
     */
    protected NormalScaleDecoder() {
    }

    /**
     * The whole array is read as ASCII. No header bytes are stripped, so the caller must pass only
     * the serial-number bytes.
     */
    String decodeSn(byte[] data) {
        String sn = ConvertUtils.ascii2Str(data);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "读取到SN: " + sn);
        return sn;
    }

    /**
     * Byte 5 picks the state: 0x00 live weight, 0x01 impedance done, 0x02 heart rate done, 0x11
     * impedance measuring, 0x12 heart rate measuring. Any other value returns null. Weight always
     * comes from bytes 3–4, scaled by the device weight ratio. Returns null if decode0x12 has not
     * yet stored device info.
     */
    NormalScaleData decode0x10(byte[] data, NormalScaleDevice normalScaleDevice) {

        NormalScaleData scaleData = new NormalScaleData();

        NormalScaleInfo scaleInfo = normalScaleDevice.getNormalScaleInfo();
        if (null == scaleInfo) {
            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "scaleInfo 为空");
            return null;
        }

        double weight = ConvertUtils.twoByte2Double(data[3], data[4], scaleInfo.getWeightRatio());
        scaleData.setWeight(weight);
        scaleData.setMeasureTime(ConvertUtils.getCurrentSeconds());
        // Left-side weight is read only on devices that are not eight-electrode and only when the
        // packet has bytes 11–12. Eight-electrode packets use byte 11 onward for impedance.
        if (data.length >= 14 && !normalScaleDevice.isNormalEightScale()) {
            double leftWeight = ConvertUtils.twoByte2Double(data[11], data[12], scaleInfo.getWeightRatio());
            scaleData.setLeftWeight(leftWeight);
        }
        if (data[5] == 0x00) {
            scaleData.setDataType(NormalScaleDataType.REAL_TIME_WEIGHT);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到实时重量数据: " + scaleData);
            return scaleData;
        }

        // 测量完成阻抗
        else if (data[5] == 0x01) {
            scaleData.setDataType(NormalScaleDataType.MEASURE_FAT_END);
            if (normalScaleDevice.isNormalEightScale()) {

                // Byte 6 holds two nibbles: the high one is the total packet count and the low one
                // is this packet's index. For example, 0x21 gives total 2 and index 1, and 0x22
                // gives index 2. Only the low nibble controls the flow below; the total is only
                // logged.
                int packH = ConvertUtils.byteHighFourBit2Int(data[6]);
                int packL = ConvertUtils.byteLowFourBit2Int(data[6]);
                QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "八电极测量数据当前包数: " + packL);
                QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "八电极测量数据总包数: " + packH);

                // On the first packet the caller gets a MEASURE_FAT_END object with weight only
                // and no impedances. The full record comes back only after the second packet.
                if (packL == 0x01) {
                    // 包一
                    mEightMeasureComposeQueue.clear();
                    mEightMeasureComposeQueue.offer(data);
                    return scaleData;
                }

                // 包二
                mEightMeasureComposeQueue.offer(data);
                // Exactly two queued packets mean a complete pair. If a second packet arrives
                // without a first, the queue holds one entry, null is returned, and that packet
                // stays queued until the next first packet clears it.
                if (mEightMeasureComposeQueue.size() == 2) {
                    // 包完整
                    byte[] firstData = mEightMeasureComposeQueue.poll();
                    byte[] secondData = mEightMeasureComposeQueue.poll();
                    // composeEightMeasureData reads up to index 16 of each packet, so both must be
                    // exactly 18 bytes. Once polled, a wrong-length pair is gone and no partial
                    // record is kept.
                    if (null == firstData || null == secondData || firstData.length != 18 || secondData.length != 18) {
                        QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "八电极秤测量数据包长度异常");
                        return null;
                    }

                    // 加工数据
                    scaleData = composeEightMeasureData(firstData, secondData, scaleInfo);

                    QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗测量完成数据: " + scaleData);
                    return scaleData;
                } else {
                    QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "八电极秤测量数据包数量异常");
                    return null;
                }
            } else {
                // On two-electrode devices the two impedances sit in bytes 6–7 and 8–9. Each is
                // passed through fixResistance before it is stored.
                int resistance50 = ConvertUtils.twoByte2Int(data[6], data[7]);
                int resistance500 = ConvertUtils.twoByte2Int(data[8], data[9]);

                resistance50 = ConvertUtils.fixResistance(resistance50);
                resistance500 = ConvertUtils.fixResistance(resistance500);

                scaleData.setResistance50(resistance50);
                scaleData.setResistance500(resistance500);

                QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到阻抗测量完成数据: " + scaleData);
                return scaleData;
            }
        }

        // 测量完成心率
        else if (data[5] == 0x02) {
            scaleData.setDataType(NormalScaleDataType.MEASURE_HEART_END);
            // Uses the same impedance layout as the impedance-done branch, plus an unsigned heart
            // rate in byte 10.
            int resistance50 = ConvertUtils.twoByte2Int(data[6], data[7]);
            int resistance500 = ConvertUtils.twoByte2Int(data[8], data[9]);

            resistance50 = ConvertUtils.fixResistance(resistance50);
            resistance500 = ConvertUtils.fixResistance(resistance500);

            scaleData.setResistance50(resistance50);
            scaleData.setResistance500(resistance500);

            int heartRate = ConvertUtils.byte2Int(data[10]);
            scaleData.setHeartRate(heartRate);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到心率测量完成数据: " + scaleData);
            return scaleData;
        }

        // 阻抗测量中
        else if (data[5] == 0x11) {
            scaleData.setDataType(NormalScaleDataType.MEASURING_FAT);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到阻抗测量中数据: " + scaleData);
            return scaleData;
        }

        // 心率测量中
        else if (data[5] == 0x12) {
            scaleData.setDataType(NormalScaleDataType.MEASURING_HEART);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到心率测量中数据: " + scaleData);
            return scaleData;
        }

        return null;
    }

    /**
     * 组合八电极测量完成数据
     *
     * @param firstData  第一包
     * @param secondData 第二包
     * @param scaleInfo  scaleInfo
     * @return NormalScaleData
     */
    private NormalScaleData composeEightMeasureData(byte[] firstData, byte[] secondData, NormalScaleInfo scaleInfo) {
        // Builds a new object and does not reuse the one from decode0x10. Weight comes only from
        // the first packet, and the time is the decode time, not a device timestamp.
        NormalScaleData scaleData = new NormalScaleData();

        double weight = ConvertUtils.twoByte2Double(firstData[3], firstData[4], scaleInfo.getWeightRatio());
        scaleData.setWeight(weight);
        scaleData.setMeasureTime(ConvertUtils.getCurrentSeconds());

        scaleData.setDataType(NormalScaleDataType.MEASURE_FAT_END);

        // Each impedance is two bytes scaled by the eight-electrode ratio. The first packet's
        // bytes 7–16 hold left hand 20/100, right hand 20/100 and left foot 20, in that order. The
        // second packet's bytes 7–16 hold left foot 100, right foot 20/100 and trunk 20/100.
        double leftHand20 = ConvertUtils.twoByte2Double(firstData[7], firstData[8], scaleInfo.getEightResistanceRatio());
        double leftHand100 = ConvertUtils.twoByte2Double(firstData[9], firstData[10], scaleInfo.getEightResistanceRatio());

        double rightHand20 = ConvertUtils.twoByte2Double(firstData[11], firstData[12], scaleInfo.getEightResistanceRatio());
        double rightHand100 = ConvertUtils.twoByte2Double(firstData[13], firstData[14], scaleInfo.getEightResistanceRatio());

        double leftFoot20 = ConvertUtils.twoByte2Double(firstData[15], firstData[16], scaleInfo.getEightResistanceRatio());
        double leftFoot100 = ConvertUtils.twoByte2Double(secondData[7], secondData[8], scaleInfo.getEightResistanceRatio());

        double rightFoot20 = ConvertUtils.twoByte2Double(secondData[9], secondData[10], scaleInfo.getEightResistanceRatio());
        double rightFoot100 = ConvertUtils.twoByte2Double(secondData[11], secondData[12], scaleInfo.getEightResistanceRatio());

        double trunk20 = ConvertUtils.twoByte2Double(secondData[13], secondData[14], scaleInfo.getEightResistanceRatio());
        double trunk100 = ConvertUtils.twoByte2Double(secondData[15], secondData[16], scaleInfo.getEightResistanceRatio());

        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 leftFoot100:   " + leftFoot100);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 rightFoot20:   " + rightFoot20);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 rightFoot100:  " + rightFoot100);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 trunk20:       " + trunk20);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 trunk100:      " + trunk100);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 leftHand20:    " + leftHand20);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 leftHand100:   " + leftHand100);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 rightHand20:   " + rightHand20);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 rightHand100:  " + rightHand100);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极秤阻抗 leftFoot20:    " + leftFoot20);

        scaleData.setLeftFoot100(leftFoot100);
        scaleData.setRightFoot20(rightFoot20);
        scaleData.setRightFoot100(rightFoot100);
        scaleData.setTrunk20(trunk20);
        scaleData.setTrunk100(trunk100);
        scaleData.setLeftHand20(leftHand20);
        scaleData.setLeftHand100(leftHand100);
        scaleData.setRightHand20(rightHand20);
        scaleData.setRightHand100(rightHand100);
        scaleData.setLeftFoot20(leftFoot20);

        // Marks the record as holding all ten segment impedances. This tells it apart from the
        // weight-only MEASURE_FAT_END object returned for the first packet.
        scaleData.setFullComposeEightData(true);
        return scaleData;
    }

    /**
     * Packets shorter than 15 bytes are ignored, so any info already on the device stays in use.
     * Otherwise a new NormalScaleInfo replaces it. It takes device type from byte 2, scale version
     * from byte 9, division from byte 10 and Bluetooth version from byte 11.
     */
    void decode0x12(byte[] data, NormalScaleDevice normalScaleDevice) {
        if (data.length >= 15) {
            NormalScaleInfo scaleInfo = new NormalScaleInfo();

            scaleInfo.setDeviceType(ConvertUtils.byte2Int(data[2]));
            scaleInfo.setScaleVer(ConvertUtils.byte2Int(data[9]));
            scaleInfo.setScaleDivision(ConvertUtils.byte2Int(data[10]));
            scaleInfo.setBleVer(ConvertUtils.byte2Int(data[11]));

            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG,
                    "Mac: " + ConvertUtils.byte2Mac(ConvertUtils.objectArrayConvertToByteArray(data[8], data[7], data[6], data[5], data[4], data[3])));
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "DeviceType Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getDeviceType(), 1, false)));
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "ScaleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getScaleVer(), 1, false)));
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "BleVer Hex: " + ConvertUtils.bytes2HexString(ConvertUtils.int2Bytes(scaleInfo.getBleVer(), 1, false)));

            // These values are not set above. They come from NormalScaleInfo's own getters after
            // the four setters run.
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "重量分辨度: " + scaleInfo.getWeightRatio());
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "是否支持斤: " + scaleInfo.isSupportJin());
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "是否支持st+lb: " + scaleInfo.isSupportStLb());
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "是否支持st: " + scaleInfo.isSupportSt());
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "是否支持充电: " + scaleInfo.isSupportCharge());
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "是否支持心率: " + scaleInfo.isSupportHeart());

            // From here on, decode0x10 and decode0x23 read their ratios from this object.
            normalScaleDevice.setNormalScaleInfo(scaleInfo);
        }
    }

    /**
     * Returns the collected list only when the current record number equals the total, and null
     * otherwise. A device reporting zero records gets an emptied list. On eight-electrode devices
     * byte 3 packs total (high nibble) and current record (low nibble), so counts run 0–15.
     * Otherwise bytes 3 and 4 are full unsigned bytes.
     */
    List<NormalScaleData> decode0x23(byte[] data, NormalScaleDevice normalScaleDevice) {

        if (normalScaleDevice.isNormalEightScale()) {

            // 8电极
            int totalCnt = ConvertUtils.byteHighFourBit2Int(data[3]);
            int curCnt = ConvertUtils.byteLowFourBit2Int(data[3]);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "八电极秤存储数据当前笔数: " + curCnt);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "八电极秤存储数据总笔数: " + totalCnt);

            // Even with no records the code falls through to the count check below. Zero equals
            // zero, so the emptied list is returned.
            if (totalCnt > 0) {
                // 有数据

                int packH = ConvertUtils.byteHighFourBit2Int(data[4]);
                int packL = ConvertUtils.byteLowFourBit2Int(data[4]);

                // A low nibble of 1 in byte 4 marks the first packet of a record. It resets the
                // queue so that leftovers from an unfinished record are discarded, and record 1
                // starts a new batch, so records from any earlier sync are dropped.
                if (packL == 0x01) {
                    // 包一
                    if (curCnt == 1) {
                        mStorageDataList.clear();
                    }
                    mEightStorageComposeQueue.clear();
                    mEightStorageComposeQueue.offer(data);
                    // Returning here skips the count check. Even for the last record, the list is
                    // returned only after its second packet. For example, with total 2 and record
                    // 2's first packet, this returns null, and record 2's second packet returns
                    // the list.
                    return null;
                } else {
                    // 包二
                    mEightStorageComposeQueue.offer(data);
                    if (mEightStorageComposeQueue.size() == 2) {
                        // 包完整
                        byte[] firstData = mEightStorageComposeQueue.poll();
                        byte[] secondData = mEightStorageComposeQueue.poll();
                        // Stored eight-electrode packets are 19 bytes because
                        // composeStorageMeasureData reads index 17. A bad pair is logged and
                        // dropped, and the count check below still runs.
                        if (null == firstData || null == secondData || firstData.length != 19 || secondData.length != 19) {
                            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "八电极秤测量数据包长度异常");
                        } else {
                            // 加工数据
                            NormalScaleData fullEightStorageData = composeStorageMeasureData(firstData, secondData, normalScaleDevice.getNormalScaleInfo());
                            // A null here means the record's timestamp failed the range check. The
                            // record is skipped, but the batch can still finish when the last
                            // record arrives.
                            if (null != fullEightStorageData) {
                                QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到八电极存储数据: " + fullEightStorageData);
                                mStorageDataList.add(fullEightStorageData);
                            }
                        }
                    } else {
                        QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "八电极秤测量数据包数量异常");
                    }
                }
            }

            // The count is taken from whichever packet is being handled. With total 3, the list
            // comes back while handling record 3, even if record 2 was dropped, so it may hold
            // fewer than total entries.
            if (totalCnt == curCnt) {
                if (totalCnt == 0) {
                    mStorageDataList.clear();
                }
                return mStorageDataList;
            } else {
                return null;
            }
        }

        int totalCnt = ConvertUtils.byte2Int(data[3]);
        int curCnt = ConvertUtils.byte2Int(data[4]);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据当前笔数: " + curCnt);
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据总笔数: " + totalCnt);

        if (totalCnt > 0) {
            // 有数据
            if (curCnt == 1) {
                // Record 1 starts a new batch, so records from any earlier sync are dropped here.
                mStorageDataList.clear();
            }

            // Bytes 5–8 hold the measure time, which ConvertUtils converts to UTC seconds. The
            // range check then rejects future times and times over 31536000 seconds old.
            long measureTimeStamp = ConvertUtils.diffSecondBytes2Utc(data[5], data[6], data[7], data[8]);
            long now = ConvertUtils.getCurrentSeconds();
            if (now >= measureTimeStamp && now - measureTimeStamp <= 31536000) {
                // 时间小于现在，且时差小于一年

                NormalScaleData storageData = new NormalScaleData();
                storageData.setDataType(NormalScaleDataType.STORAGE);
                storageData.setMeasureTime(measureTimeStamp);
                // getNormalScaleInfo is used without a null check on this path, so decode0x12 must
                // have stored info first.
                double weight = ConvertUtils.twoByte2Double(data[9], data[10], normalScaleDevice.getNormalScaleInfo().getWeightRatio());
                storageData.setWeight(weight);

                // Impedances in bytes 11–14 and the optional byte-15 heart rate use the same rules
                // as live packets. Heart rate is read only when the device info says it is
                // supported.
                int resistance50 = ConvertUtils.twoByte2Int(data[11], data[12]);
                int resistance500 = ConvertUtils.twoByte2Int(data[13], data[14]);

                resistance50 = ConvertUtils.fixResistance(resistance50);
                resistance500 = ConvertUtils.fixResistance(resistance500);

                storageData.setResistance50(resistance50);
                storageData.setResistance500(resistance500);

                if (normalScaleDevice.getNormalScaleInfo().isSupportHeart()) {
                    int heartRate = ConvertUtils.byte2Int(data[15]);
                    storageData.setHeartRate(heartRate);
                }

                // Left-side weight is read only from long packets, 19 bytes or more, which carry
                // it in bytes 16–17.
                if (data.length >= 19) {
                    // 长包带左侧重量
                    double leftWeight = ConvertUtils.twoByte2Double(data[16], data[17], normalScaleDevice.getNormalScaleInfo().getWeightRatio());
                    storageData.setLeftWeight(leftWeight);
                }

                QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "收到存储数据: " + storageData);
                mStorageDataList.add(storageData);
            } else {
                // The dropped record still counts toward the total, so the batch can complete
                // without it.
                QNLogger.logInteriorE(NormalScaleConstant.NORMAL_TAG, "测量时间不正确，丢弃此条数据");
            }
        }

        // Gives back the shared list itself. A later batch starting at record 1, or a report of
        // zero records, clears the same object the caller received.
        if (totalCnt == curCnt) {
            if (totalCnt == 0) {
                mStorageDataList.clear();
            }
            return mStorageDataList;
        } else {
            return null;
        }
    }

    /**
     * 组合八电极存储数据
     *
     * @param firstData  第一包
     * @param secondData 第二包
     * @param scaleInfo  scaleInfo
     * @return NormalScaleData
     */
    private NormalScaleData composeStorageMeasureData(byte[] firstData, byte[] secondData, NormalScaleInfo scaleInfo) {
        // The data type is set before the time check, but on failure the whole object is thrown
        // away and null is returned.
        NormalScaleData storageData = new NormalScaleData();
        storageData.setDataType(NormalScaleDataType.STORAGE);

        // The timestamp comes only from the first packet's bytes 5–8. The second packet's header
        // bytes before index 5 are not read.
        long measureTimeStamp = ConvertUtils.diffSecondBytes2Utc(firstData[5], firstData[6], firstData[7], firstData[8]);
        long now = ConvertUtils.getCurrentSeconds();
        if (now >= measureTimeStamp && now - measureTimeStamp <= 31536000) {
            // 时间小于现在，且时差小于一年

            storageData.setMeasureTime(measureTimeStamp);

            // Weight comes from the first packet's bytes 9–10, and impedances start at byte 11.
            // The layout is shifted four bytes from live eight-electrode packets because of the
            // timestamp.
            double weight = ConvertUtils.twoByte2Double(firstData[9], firstData[10], scaleInfo.getWeightRatio());
            storageData.setWeight(weight);

            double leftHand20 = ConvertUtils.twoByte2Double(firstData[11], firstData[12], scaleInfo.getEightResistanceRatio());
            double leftHand100 = ConvertUtils.twoByte2Double(firstData[13], firstData[14], scaleInfo.getEightResistanceRatio());

            double rightHand20 = ConvertUtils.twoByte2Double(firstData[15], firstData[16], scaleInfo.getEightResistanceRatio());
            // Right hand 100 spans both packets: its first byte is the last payload byte of the
            // first packet, and its second byte is the second packet's byte 5. The remaining
            // impedances continue from byte 6 of the second packet through byte 17.
            double rightHand100 = ConvertUtils.twoByte2Double(firstData[17], secondData[5], scaleInfo.getEightResistanceRatio());

            double leftFoot20 = ConvertUtils.twoByte2Double(secondData[6], secondData[7], scaleInfo.getEightResistanceRatio());
            double leftFoot100 = ConvertUtils.twoByte2Double(secondData[8], secondData[9], scaleInfo.getEightResistanceRatio());

            double rightFoot20 = ConvertUtils.twoByte2Double(secondData[10], secondData[11], scaleInfo.getEightResistanceRatio());
            double rightFoot100 = ConvertUtils.twoByte2Double(secondData[12], secondData[13], scaleInfo.getEightResistanceRatio());

            double trunk20 = ConvertUtils.twoByte2Double(secondData[14], secondData[15], scaleInfo.getEightResistanceRatio());
            double trunk100 = ConvertUtils.twoByte2Double(secondData[16], secondData[17], scaleInfo.getEightResistanceRatio());

            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 leftFoot100:   " + leftFoot100);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 rightFoot20:   " + rightFoot20);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 rightFoot100:  " + rightFoot100);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 trunk20:       " + trunk20);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 trunk100:      " + trunk100);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 leftHand20:    " + leftHand20);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 leftHand100:   " + leftHand100);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 rightHand20:   " + rightHand20);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 rightHand100:  " + rightHand100);
            QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "存储数据八电极秤阻抗 leftFoot20:    " + leftFoot20);

            storageData.setLeftFoot100(leftFoot100);
            storageData.setRightFoot20(rightFoot20);
            storageData.setRightFoot100(rightFoot100);
            storageData.setTrunk20(trunk20);
            storageData.setTrunk100(trunk100);
            storageData.setLeftHand20(leftHand20);
            storageData.setLeftHand100(leftHand100);
            storageData.setRightHand20(rightHand20);
            storageData.setRightHand100(rightHand100);
            storageData.setLeftFoot20(leftFoot20);

            // Marks the stored record as a full ten-impedance set, the same as live composed
            // records.
            storageData.setFullComposeEightData(true);
            return storageData;
        } else {
            QNLogger.logInteriorE(NormalScaleConstant.NORMAL_TAG, "测量时间不正确，丢弃此条数据");
            return null;
        }
    }

    /**
     * True only when the unsigned value of byte 2 is exactly 1. Any other value, including 0,
     * gives false.
     */
    boolean decode0x68(byte[] data) {
        return ConvertUtils.byte2Int(data[2]) == 1;
    }
}
