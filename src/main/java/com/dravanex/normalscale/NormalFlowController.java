/*
 * Turns notifications from a normal scale into decoded data and manager callbacks, and builds the
 * command frames written back. decode dispatches on byte 0: reply frames go to the profile
 * executor, measurement and storage frames go through the shared decoder, and two frames drive the
 * connect sequence. 0x12 triggers setScaleConfig (0x13, answered by 0x14), which posts
 * syncScaleTime after 500 ms (0x20, answered by 0x21), and 0x21 allows interaction, reads the SN
 * and posts readStorageData after 250 ms. Every frame is built by ConvertUtils.cmdWithCntCheckSum
 * and queued via addTask. passOperation must run first, since mOperation holds the weight unit.
 */
package com.dravanex.normalscale;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.ComposeTask;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.feature.request.ReadRequest;
import com.dravanex.blecenter.feature.request.WriteRequest;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.normalscale.constant.NormalScaleConstant;
import com.dravanex.normalscale.constant.NormalScaleDataType;
import com.dravanex.normalscale.constant.NormalScaleUUID;
import com.dravanex.normalscale.model.NormalScaleData;
import com.dravanex.normalscale.model.NormalScaleDevice;
import com.dravanex.normalscale.model.NormalScaleWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NormalFlowController extends NormalFlowControl {

    protected NormalFlowController(Context context, NormalScaleProfileExecutorImpl bleProfileExecutor, NormalScaleDevice device) {
        super(context, bleProfileExecutor, device);
    }

    /**
     * The SN characteristic is checked by UUID before the switch because its whole value goes to
     * decodeSn; every other value is dispatched on its first byte. Any exception from decoding or
     * a callback, such as an empty value failing at data[0] or mOperation still being null on an
     * 0x12 frame, is caught and only logged, so one bad frame does not stop later notifications.
     */
    @Override
    public void decode(BluetoothGattCharacteristic characteristic) {
        //判空操作
        if (null == characteristic) {
            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "Decoder " + "收到的特征值为 null");
            return;
        }

        UUID uuid = characteristic.getUuid();
        String shortUUID = ConvertUtils.uuidClip(characteristic.getUuid());
        byte[] data = characteristic.getValue();

        //判空操作
        if (null == characteristic.getValue()) {
            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "Decoder " + "收到的 data 为 null");
            return;
        }
        QNLogger.logI(NormalScaleConstant.NORMAL_TAG, shortUUID + "       收到: " + ConvertUtils.bytes2HexString(data));
        try {
            if (characteristic.getUuid().equals(NormalScaleUUID.READ_SN_CHARACTERISTIC_2A25.getUUID())) {
                mDecoder.decodeSn(data);
                return;
            }
            // First bytes not listed in this switch are dropped after the receive log line.
            switch (data[0]) {
                // These are the first bytes that the unit-setting and Wi-Fi requests in this class
                // wait for, so such frames are only passed to the executor together with their
                // UUID.
                case 0x14:
                case 0x61:
                case 0x63:
                case 0x65:
                case 0x67: {
                    mProfileExecutor.onResponseHead(data, uuid);
                }
                break;
                case 0x10: {
                    // decode0x10 may return null, and then nothing is reported; otherwise the data
                    // type selects exactly one branch, and a type matching none of them is
                    // dropped.
                    NormalScaleData weightData = mDecoder.decode0x10(data, mDevice);
                    if (null != weightData) {
                        // 处理称重数据
                        NormalScaleManager externalService = NormalScaleManager.getInstance(mContext);
                        if (weightData.getDataType() == NormalScaleDataType.REAL_TIME_WEIGHT) {
                            // 实时称重
                            if (null != externalService) {
                                externalService.onGetRealTimeData(weightData, mDevice);
                            }
                        } else if (weightData.getDataType() == NormalScaleDataType.MEASURING_FAT) {
                            // 测量中称重
                            if (null != externalService) {
                                externalService.onGetMeasuringFatData(weightData, mDevice);
                            }
                        } else if (weightData.getDataType() == NormalScaleDataType.MEASURING_HEART) {
                            // 测量中心率
                            if (null != externalService) {
                                externalService.onGetMeasuringHeartData(weightData, mDevice);
                            }
                        } else if (weightData.getDataType() == NormalScaleDataType.MEASURE_FAT_END) {
                            //称的是8电极
                            if (mDevice.isNormalEightScale()) {
                                // Eight-electrode scales get an acknowledgement carrying data[6]
                                // for every end frame, even incomplete ones, but the manager is
                                // told only about a complete set.
                                replyScaleReceivedFatData(data[6]);
                                //仅完整的八电极数据时才通知
                                if (weightData.isFullComposeEightData() && null != externalService) {
                                    externalService.onGetMeasureFatEndData(weightData, mDevice);
                                }
                            } else {
                                // replyReceivedFatData writes nothing for scales that support
                                // heart rate, so for those scales the only 0x1F acknowledgement
                                // comes from the MEASURE_HEART_END branch.
                                replyReceivedFatData(weightData);
                                // 测量结束
                                if (null != externalService) {
                                    externalService.onGetMeasureFatEndData(weightData, mDevice);
                                }
                            }
                        } else if (weightData.getDataType() == NormalScaleDataType.MEASURE_HEART_END) {
                            replyReceivedHeartData();
                            // 测量结束
                            if (null != externalService) {
                                externalService.onGetMeasureHeartEndData(weightData, mDevice);
                            }
                        }
                    }
                }
                break;
                case 0x12: {
                    // After the decoder updates the device from this frame, the unit already held
                    // in mOperation is sent again, which starts the unit and then time-sync chain
                    // in setScaleConfig.
                    mDecoder.decode0x12(data, mDevice);
                    setScaleConfig(mOperation.getWeightUnit());
                }
                break;
                case 0x21: {
                    mProfileExecutor.onResponseHead(data, uuid);
                    // An 0x21 frame is the reply that syncScaleTime waits for; here it also opens
                    // the device for interaction, then reads the SN and, 250 ms later on mHandler,
                    // asks for stored records.
                    noticeAllowInteract(TaskResponseCode.SUCCESS);
                    readSn();
                    //读取存储数据
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readStorageData();
                        }
                    }, 250);
                }
                break;
                case 0x23: {
                    // A null or empty record list is not reported.
                    List<NormalScaleData> storageDataList = mDecoder.decode0x23(data, mDevice);
                    if (null != storageDataList && !storageDataList.isEmpty()) {
                        NormalScaleManager externalService = NormalScaleManager.getInstance(mContext);
                        if (null != externalService) {
                            externalService.onGetStorageData(storageDataList, mDevice);
                        }
                    }
                }
                break;
                case 0x68: {
                    boolean pairNetResult = mDecoder.decode0x68(data);
                    QNLogger.logD(NormalScaleConstant.NORMAL_TAG, "配网结果: " + pairNetResult);
                    NormalScaleManager externalService = NormalScaleManager.getInstance(mContext);
                    if (null != externalService) {
                        // Both the 0x69 acknowledgement and the result callback are skipped when
                        // no manager instance is available.
                        replyReceivedPairNetResult();
                        if (pairNetResult) {
                            externalService.onPairNetSuccess(mDevice);
                        } else {
                            externalService.onPairNetFail(mDevice);
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "Decode error: " + e);
        }
    }

    /**
     * 读取存储数据
     */
    @Override
    public void readStorageData() {
        // Sends 0x22 with the device type on write2 and registers no response handler; stored
        // records arrive as 0x23 frames handled in decode.
        byte[] cmd = ConvertUtils.cmdWithCntCheckSum(
                0x22,
                mDevice.getNormalScaleInfo().getDeviceType()
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(
                cmd,
                "type_normal_write2",
                mProfileExecutor::writeCharacteristic
        );
        QNLogger.logInteriorD("读取存储数据");
        // 添加到任务
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void replyReceivedFatData(NormalScaleData scaleData) {
        // Scales that support heart rate get no acknowledgement here; replyReceivedHeartData sends
        // the same 0x1F frame at heart end instead.
        if (!mDevice.getNormalScaleInfo().isSupportHeart()) {
            byte[] cmd = ConvertUtils.cmdWithCntCheckSum(
                    0x1F,
                    mDevice.getNormalScaleInfo().getDeviceType(),
                    0x10
            );
            WriteRequest writeRequest = WriteRequest.buildWriteRequest(
                    cmd,
                    "type_normal_write1",
                    mProfileExecutor::writeCharacteristic
            );
            // 添加到任务
            mProfileExecutor.addTask(writeRequest);
        }
    }

    @Override
    public void replyScaleReceivedFatData(byte pack) {
        // Same 0x1F acknowledgement as replyReceivedFatData plus one byte, the packet value from
        // data[6] of an eight-electrode end frame, and it is sent regardless of heart support.
        byte[] cmd = ConvertUtils.cmdWithCntCheckSum(
                0x1F,
                mDevice.getNormalScaleInfo().getDeviceType(),
                0x10,
                pack
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(
                cmd,
                "type_normal_write1",
                mProfileExecutor::writeCharacteristic
        );
        // 添加到任务
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void replyReceivedHeartData() {
        byte[] cmd = ConvertUtils.cmdWithCntCheckSum(
                0x1F,
                mDevice.getNormalScaleInfo().getDeviceType(),
                0x10
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(
                cmd,
                "type_normal_write1",
                mProfileExecutor::writeCharacteristic
        );
        // 添加到任务
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void passOperation(Operation operation) {
        // The field refers to the caller's own object, so the setWeightUnit call in setScaleConfig
        // is visible to the caller as well.
        mOperation = operation;
        QNLogger.logD(NormalScaleConstant.NORMAL_TAG, "传入的操作符: " + mOperation);
    }

    @Override
    public void setScaleConfig(WeightUnitEnum targetWeightUnit) {
        // The unit is stored before the info check, so it is kept even when the device info is
        // still null and no command is sent.
        mOperation.setWeightUnit(targetWeightUnit);

        if (null == mDevice.getNormalScaleInfo()) {
            return;
        }

        int unitFlag;
        // Units the scale cannot show fall back to another flag: UNIT_ST_LB without st:lb support
        // gives 0x02 like UNIT_LB, UNIT_ST without st support also gives 0x02, and UNIT_JIN
        // without jin support gives 0x01 like UNIT_KG. Units not listed use 0x01.
        switch (mOperation.getWeightUnit()) {
            case UNIT_KG:
            default:
                unitFlag = 0x01;
                break;
            case UNIT_LB:
                unitFlag = 0x02;
                break;
            case UNIT_JIN:
                unitFlag = mDevice.getNormalScaleInfo().isSupportJin() ? 0x04 : 0x01;
                break;
            case UNIT_ST_LB:
                unitFlag = mDevice.getNormalScaleInfo().isSupportStLb() ? 0x08 : 0x02;
                break;
            case UNIT_ST:
                unitFlag = mDevice.getNormalScaleInfo().isSupportSt() ? 0x10 : 0x02;
                break;
        }

        byte[] cmd = ConvertUtils.cmdWithCntCheckSum(
                0x13,
                mDevice.getNormalScaleInfo().getDeviceType(),
                unitFlag,
                0x00 | 0x10, 0xAC, 0x20, 0x00
        );
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(
                cmd,
                "type_normal_write1",
                "type_normal_notification1",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x14)),
                mProfileExecutor::writeCharacteristic,
                (receiveData, singleTask) -> {
                    // Byte 5 of the 0x14 reply equal to 1 means success; any other value is
                    // reported to both the task and the manager as SET_UNIT_FAIL.
                    boolean success = receiveData[5] == 0x1;

                    TaskResponseCode responseCode = success ? TaskResponseCode.SUCCESS : TaskResponseCode.SET_UNIT_FAIL;
                    singleTask.acceptResponse(responseCode);
                    NormalScaleManager externalService = NormalScaleManager.getInstance(mContext);
                    if (null != externalService) {
                        externalService.onSetUnitResult(responseCode, mDevice);
                    }
                }
        );
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "设置单位");
        // 添加到任务
        mProfileExecutor.addTask(writeRequest);
        // The time sync is posted 500 ms after queuing, whether or not the unit reply has arrived
        // or succeeded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncScaleTime();
            }
        }, 500);

    }

    @Override
    public void syncScaleTime() {
        // The bytes after the device type are whatever ConvertUtils.diffSecondUtc2Bytes returns
        // for the current second count; the request completes on a frame starting with 0x21 on
        // notification2 and has no custom handler.
        byte[] cmd = ConvertUtils.cmdWithCntCheckSum(
                0x20,
                mDevice.getNormalScaleInfo().getDeviceType(),
                ConvertUtils.diffSecondUtc2Bytes(ConvertUtils.getCurrentSeconds())
        );
        WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(
                cmd,
                "type_normal_write2",
                "type_normal_notification2",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x21)),
                mProfileExecutor::writeCharacteristic
        );
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "同步秤端时间");
        // 添加到任务
        mProfileExecutor.addTask(writeRequest);
    }

    @Override
    public void readSn() {
        QNLogger.logInteriorD(NormalScaleConstant.NORMAL_TAG, "读取SN");
        // Queues a read of the characteristic keyed "type_normal_read_sn"; in decode, the
        // READ_SN_CHARACTERISTIC_2A25 branch is what calls decodeSn.
        ReadRequest readRequest = ReadRequest.buildReadRequest(
                "type_normal_read_sn",
                mProfileExecutor::readCharacteristic
        );
        // 添加到任务
        mProfileExecutor.addTask(readRequest);
    }

    @Override
    public void sendWifiInfo(NormalScaleWifiInfo normalScaleWifiInfo) {
        QNLogger.logD(NormalScaleConstant.NORMAL_TAG, "传入配网信息: " + normalScaleWifiInfo);
        //以16字节进行分包
        ArrayList<byte[]> ssidList = ConvertUtils.splitArray(normalScaleWifiInfo.getSsid().getBytes(StandardCharsets.UTF_8), 16, 16);

        byte[] wifiNameStartCmd = ConvertUtils.cmdWithCntCheckSum(
                0x60,
                ssidList.size()
        );
        // The start frame is the only one built with the repeat variant, given 400 ms and 3; its
        // reply must start with 0x61, and a byte 2 other than 1 fails the task with
        // PAIR_NET_FAIL_START_ERROR.
        WriteRequest wifiNameStartReq = WriteRequest.buildRepeatResponseWriteRequest(
                wifiNameStartCmd,
                "type_normal_write1",
                "type_normal_notification1",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x61)),
                400L,
                3,
                mProfileExecutor::writeCharacteristic,
                (receiveData, singleTask) -> {
                    boolean isSet = receiveData[2] == 0x01;
                    if (isSet) {
                        //进行下一步
                        singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                    } else {
                        //停止任务
                        singleTask.acceptResponse(TaskResponseCode.PAIR_NET_FAIL_START_ERROR);
                    }
                }
        );

        //设置wifi名称
        ConcurrentLinkedQueue<WriteRequest> setWifiNameWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setWifiNameWriteRequestQueue.offer(wifiNameStartReq);
        for (int i = 0; i < ssidList.size(); i++) {
            // Before the count and checksum are added, each frame is 0x62, a 1-based chunk index,
            // then the chunk bytes; with two chunks the frames carry indices 1 and 2.
            byte[] temp = new byte[ssidList.get(i).length + 2];
            temp[0] = 0x62;
            temp[1] = (byte) (i + 1);
            System.arraycopy(ssidList.get(i), 0, temp, 2, ssidList.get(i).length);
            byte[] data = ConvertUtils.cmdWithCntCheckSum(temp);
            WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_normal_write1",
                    "type_normal_notification1",
                    ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x63)),
                    mProfileExecutor::writeCharacteristic,
                    (receiveData, singleTask) -> {
                        // Each chunk waits for its own 0x63 reply, and a byte 2 other than 1 gives
                        // PAIR_NET_FAIL_CONNECT_ERROR.
                        boolean isSet = receiveData[2] == 0x01;
                        if (isSet) {
                            //进行下一步
                            singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                        } else {
                            //停止任务
                            singleTask.acceptResponse(TaskResponseCode.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
            );
            setWifiNameWriteRequestQueue.offer(writeRequest);
        }

        //以16字节进行分包
        String password = normalScaleWifiInfo.getPassword();
        // A null or empty password is replaced by a fixed default before it is split.
        if (TextUtils.isEmpty(password)) {
            //为空时
            password = "12345678";
        }

        ArrayList<byte[]> passwordList = ConvertUtils.splitArray(
                password.getBytes(StandardCharsets.UTF_8),
                16,
                16);

        //设置wifi密码起始帧
        byte[] wifiPasswordStartCmd = ConvertUtils.cmdWithCntCheckSum(
                0x64,
                passwordList.size(),
                0x03,
                0x04
        );

        // The 0x64 start frame carries the password chunk count followed by 0x03 and 0x04 and is
        // answered by 0x65; unlike the SSID start frame it uses the plain response request, not
        // the repeat variant.
        WriteRequest wifiPasswordStartReq = WriteRequest.buildResponseWriteRequest(
                wifiPasswordStartCmd,
                "type_normal_write1",
                "type_normal_notification1",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x65)),
                mProfileExecutor::writeCharacteristic,
                (receiveData, singleTask) -> {
                    boolean isSet = receiveData[2] == 0x01;
                    if (isSet) {
                        //进行下一步
                        singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                    } else {
                        //停止任务
                        singleTask.acceptResponse(TaskResponseCode.PAIR_NET_FAIL_CONNECT_ERROR);
                    }

                }
        );

        //设置wifi密码
        ConcurrentLinkedQueue<WriteRequest> setWifiPasswordWriteRequestQueue = new ConcurrentLinkedQueue<>();
        setWifiPasswordWriteRequestQueue.offer(wifiPasswordStartReq);
        for (int i = 0; i < passwordList.size(); i++) {
            // Password frames mirror the SSID frames, with 0x66 as the command, 0x67 as the
            // expected reply and indices again starting at 1.
            byte[] temp = new byte[passwordList.get(i).length + 2];
            temp[0] = 0x66;
            temp[1] = (byte) (i + 1);
            System.arraycopy(passwordList.get(i), 0, temp, 2, passwordList.get(i).length);
            byte[] data = ConvertUtils.cmdWithCntCheckSum(temp);
            WriteRequest writeRequest = WriteRequest.buildResponseWriteRequest(
                    data,
                    "type_normal_write1",
                    "type_normal_notification1",
                    ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x67)),
                    mProfileExecutor::writeCharacteristic,
                    (receiveData, singleTask) -> {
                        boolean isSet = receiveData[2] == 0x01;
                        if (isSet) {
                            //进行下一步
                            singleTask.acceptResponse(TaskResponseCode.SUCCESS);
                        } else {
                            //停止任务
                            singleTask.acceptResponse(TaskResponseCode.PAIR_NET_FAIL_CONNECT_ERROR);
                        }
                    }
            );
            setWifiPasswordWriteRequestQueue.offer(writeRequest);
        }
        // The composed order is SSID start, SSID chunks, password start, password chunks; draining
        // each queue with poll keeps insertion order.
        List<WriteRequest> writeRequests = new ArrayList<>();

        //将名称的队列加入前面
        while (!setWifiNameWriteRequestQueue.isEmpty()) {
            writeRequests.add(setWifiNameWriteRequestQueue.poll());
        }
        //将密码设置的加入最后
        while (!setWifiPasswordWriteRequestQueue.isEmpty()) {
            writeRequests.add(setWifiPasswordWriteRequestQueue.poll());
        }

        // All frames are queued as one ComposeTask instead of separate tasks.
        mProfileExecutor.addTask(new ComposeTask(writeRequests));

        // onStartPairNet fires as soon as the task is queued, before any frame is acknowledged;
        // the final outcome comes later as an 0x68 frame in decode.
        NormalScaleManager externalService = NormalScaleManager.getInstance(mContext);
        if (null != externalService) {
            externalService.onStartPairNet(mDevice);
        }
    }


    @Override
    public void replyReceivedPairNetResult() {
        // Acknowledges the 0x68 pair-net result with 0x69 and 0x01 on write1, with no reply
        // expected.
        byte[] cmd = ConvertUtils.cmdWithCntCheckSum(
                0x69,
                0x01
        );
        WriteRequest writeRequest = WriteRequest.buildWriteRequest(
                cmd,
                "type_normal_write1",
                mProfileExecutor::writeCharacteristic
        );
        // 添加到任务
        mProfileExecutor.addTask(writeRequest);
    }
}
