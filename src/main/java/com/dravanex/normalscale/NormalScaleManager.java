/*
 * Acts as the single hub between the BLE layer and app code for these scales. It keeps the
 * inherited mDeviceMap from MAC string to one NormalScaleProfileExecutorImpl per device. connect
 * creates and stores an executor, and the command methods look one up and forward to it only while
 * it reports isConnected. The class implements the status, data and event listener interfaces
 * itself and relays each callback to the matching app-registered listener, posted onto the main
 * looper. Call init first, since only then does the scan layer hold this manager and deliver
 * results to onDeviceAppear.
 */
package com.dravanex.normalscale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravanex.blecenter.abstraction.DeviceManager;
import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.blecenter.opera.BleProfileExecutor;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.normalscale.abstraction.listener.NormalScaleDataListener;
import com.dravanex.normalscale.abstraction.listener.NormalScaleEventListener;
import com.dravanex.normalscale.abstraction.listener.NormalScaleScanListener;
import com.dravanex.normalscale.abstraction.listener.NormalScaleStatusListener;
import com.dravanex.normalscale.constant.NormalScaleConstant;
import com.dravanex.normalscale.model.NormalScaleData;
import com.dravanex.normalscale.model.NormalScaleDevice;
import com.dravanex.normalscale.model.NormalScaleWifiInfo;

import java.util.List;

/**
 * 体脂秤核心管理类
 */
@SuppressLint("StaticFieldLeak")
public class NormalScaleManager extends DeviceManager<NormalScaleProfileExecutorImpl, NormalScaleDevice> implements NormalScaleStatusListener, NormalScaleDataListener, NormalScaleEventListener {
    /**
     * 扫描设备的监听器
     */
    private NormalScaleScanListener normalScaleScanListener;
    /**
     * 设备状态的监听器
     */
    private NormalScaleStatusListener normalScaleStatusListener;
    /**
     * 测量数据的监听器
     */
    private NormalScaleDataListener normalScaleDataListener;
    /**
     * 相关事件的监听器
     */
    private NormalScaleEventListener normalScaleEventListener;
    /**
     * Holds the singleton. It is volatile so the double-checked locking in getInstance never lets
     * another thread see a partly built manager.
     */
    private static volatile NormalScaleManager instance = null;

    private NormalScaleManager(Context context) {
        mContext = context;
        // Binds to the main looper, so every listener callback below runs on the UI thread
        // whichever thread reported the event.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化功能
     */
    public static void init(Context context) {
        // getInstance returns null when no context can be resolved. In that case nothing is
        // registered and scan results never reach onDeviceAppear.
        NormalScaleManager normalScaleManager = getInstance(context);
        if (null != normalScaleManager) {
            // Registers this manager with the shared scanner. Calling init twice passes the same
            // singleton to BleOperator.addScanListener twice.
            BleOperator.addScanListener(normalScaleManager);
        }
    }

    /**
     * 获取实例对象
     */
    public static NormalScaleManager getInstance(Context context) {
        // The context actually stored is the one BleOperator.getApplicationCtx returns, not the
        // caller's. Only the first successful call's context is kept, and later calls reuse the
        // existing instance.
        context = BleOperator.getApplicationCtx(context);
        if (null != context) {
            if (null == instance) {
                // The lock is BleProfileExecutor.class rather than this class. Any other code
                // locking that class object contends with first-time creation here.
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) {
                        instance = new NormalScaleManager(context);
                    }
                }
            }

            return instance;
        }
        return null;
    }

    /**
     * 连接体脂秤设备
     */
    @Override
    public void connect(NormalScaleDevice targetDevice, Operation operation) {
        // Both the operation and its weight unit are required. A null unit aborts before any map
        // lookup, so no executor is created or disconnected.
        if (null == operation || null == operation.getWeightUnit()) {
            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "操作符无效");
            return;
        }
        // targetDevice itself must be non-null because getMac is called on it. An empty MAC makes
        // the call a silent no-op.
        if (!TextUtils.isEmpty(targetDevice.getMac())) {
            // 尝试从map表中根据mac取出值来
            NormalScaleProfileExecutorImpl executorImpl = mDeviceMap.get(targetDevice.getMac());
            if (null != executorImpl) {
                // 如果此时map表中有该设备, 重新连接时先做断开操作;
                executorImpl.disconnect();
                // The old executor is only disconnected here, and the put below overwrites its
                // entry. Any later removeDevice call carrying the old executor no longer matches
                // and leaves the new entry alone.
                QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "重复连接，先执行断开操作");
            }

            // 先执行创建, 再执行连接;
            executorImpl = new NormalScaleProfileExecutorImpl(mContext, targetDevice, operation);
            // The executor is stored before connect is called, so callbacks raised during
            // connection can already find it by MAC.
            mDeviceMap.put(targetDevice.getMac(), executorImpl);

            executorImpl.connect();
        }
    }

    /**
     * 断开指定设备的连接
     *
     * @param mac 要断开设备mac地址
     */
    public void disconnect(String mac) {
        // Only disconnects and leaves the map entry in place. The executor stays registered until
        // removeDevice is called with that same instance.
        if (!TextUtils.isEmpty(mac)) {
            // 尝试从map表中根据mac取出值来
            NormalScaleProfileExecutorImpl executorImpl = mDeviceMap.get(mac);
            if (null != executorImpl) {
                executorImpl.disconnect();
            }
        }
    }

    /**
     * 移除指定 mac 的设备
     * <p>
     * 注意, 只有同时满足两个条件时才会移除:
     * <p>
     * 1) mac 地址在 map 表中, 即 mDeviceMap.get(mac) != null
     * <p>
     * 2) mDeviceMap.get(mac) 对象与要移除的 applyRemoveImpl 相等.
     * <p>
     * 单纯地根据 mac 地址移除, 可能会出现异步问题:
     * <p>
     * 比如在事件发生后去移除设备时, 此时原来的 normalScaleProfileExecutor 可能已被销毁, 重新创建了一个新的;
     * 如果此时再根据 mac 去删除相关信息的话会出现问题.
     *
     * @param mac              要移除设备mac
     * @param applyRemoveImpl  要移除的 normalScaleProfileExecutor 实例对象.
     */
    protected synchronized void removeDevice(String mac, NormalScaleProfileExecutorImpl applyRemoveImpl) {
        // This is synchronized on the manager, so two removals cannot interleave. connect's put is
        // not covered by this lock.
        if (!TextUtils.isEmpty(mac)) {
            NormalScaleProfileExecutorImpl executorImpl = mDeviceMap.get(mac);
            // For example, if executor A is replaced by B under the same MAC, removeDevice(mac, A)
            // finds B, the equality check fails, and B stays mapped.
            if (null != executorImpl && executorImpl.equals(applyRemoveImpl)) {
                mDeviceMap.remove(mac);
                QNLogger.logD(NormalScaleConstant.NORMAL_TAG, "Now Normal DeviceMap Size: " + mDeviceMap.size());
            }
        }
    }

    ////////////////////////////////////////// 设置监听器的方法 ///////////////////////////////////////

    /**
     * 设置扫描设备监听器
     */
    public void setNormalScaleScanListener(NormalScaleScanListener normalScaleScanListener) {
        // The setter takes plain assignment with no locking. The callbacks below read this field
        // once into a local so that a concurrent change cannot slip in between the null check and
        // the post.
        this.normalScaleScanListener = normalScaleScanListener;
    }

    /**
     * 设置设备状态监听器
     */
    public void setNormalScaleStatusListener(NormalScaleStatusListener normalScaleStatusListener) {
        this.normalScaleStatusListener = normalScaleStatusListener;
    }

    /**
     * 设置测量数据监听器
     */
    public void setNormalScaleDataListener(NormalScaleDataListener normalScaleDataListener) {
        this.normalScaleDataListener = normalScaleDataListener;
    }

    /**
     * 设置相关事件监听器
     */
    public void setNormalScaleEventListener(NormalScaleEventListener normalScaleEventListener) {
        this.normalScaleEventListener = normalScaleEventListener;
    }

    /////////////////////////////////////////// 提供的一系列功能 //////////////////////////////////////

    /**
     * 发送 wifi 信息给体脂秤设备
     * <p>
     * 注意, 设备必须已连接到 app, 否则不会发送.
     *
     * @param normalScaleWifiInfo 要发送的 WiFi 信息, 必须有效
     * @param normalScaleDevice   要发送到目标设备
     */
    public boolean sendWifiInfo(NormalScaleWifiInfo normalScaleWifiInfo, NormalScaleDevice normalScaleDevice) {
        // The checks run in a fixed order: null arguments, WiFi validity, device validity, WiFi
        // capability, then connection state. The first failing check logs and returns false.
        if (null != normalScaleWifiInfo && null != normalScaleDevice) {
            // 检查 wifi 信息是否有效
            if (!normalScaleWifiInfo.checkValid()) {
                QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "无效的WiFi配置: " + normalScaleWifiInfo);
                return false;
            }

            if (!normalScaleDevice.checkValid()) {
                QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "无效的设备: " + normalScaleDevice);
                return false;
            }

            // Only devices reporting isNormalDoubleScale accept WiFi configuration. Others are
            // rejected before the map is consulted.
            if (!normalScaleDevice.isNormalDoubleScale()) {
                QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "此设备不支持配置wifi");
                return false;
            }

            NormalScaleProfileExecutorImpl normalScaleProfileExecutorImpl = mDeviceMap.get(normalScaleDevice.getMac());

            // The entry must exist and be connected. A device that was disconnected but not yet
            // removed stays in the map with isConnected false, so it is refused here.
            if (null != normalScaleProfileExecutorImpl && normalScaleProfileExecutorImpl.isConnected) {
                normalScaleProfileExecutorImpl.sendWifiInfo(normalScaleWifiInfo);
                // true only means the request was handed to the executor, not that the scale
                // accepted it. The outcome arrives through the event callbacks.
                return true;
            } else {
                QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "尚未连接到此设备");
                return false;
            }
        } else {
            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "传入的 normalScaleWifiInfo 或 normalScaleDevice 为null!");
            return false;
        }
    }

    /**
     * 配置体脂秤的公英制单位等信息
     * <p>
     * 注意, 设备必须已连接到 app, 否则不会发送.
     */
    public boolean setScaleConfig(WeightUnitEnum weightUnitEnum, NormalScaleDevice normalScaleDevice) {
        // Unlike sendWifiInfo there is no capability check, so any valid device that is connected
        // is sent the unit configuration.
        if (null != weightUnitEnum && null != normalScaleDevice) {
            if (!normalScaleDevice.checkValid()) {
                QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "无效的设备: " + normalScaleDevice);
                return false;
            }

            NormalScaleProfileExecutorImpl normalScaleProfileExecutorImpl = mDeviceMap.get(normalScaleDevice.getMac());

            if (null != normalScaleProfileExecutorImpl && normalScaleProfileExecutorImpl.isConnected) {
                // The result is reported asynchronously through onSetUnitResult. The boolean
                // returned here only reflects whether the command was forwarded.
                normalScaleProfileExecutorImpl.setScaleConfig(weightUnitEnum);
                return true;
            } else {
                QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "尚未连接到此设备");
                return false;
            }
        } else {
            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "传入的 weightUnitEnum 或 normalScaleDevice 为null!");
            return false;
        }
    }

    //////////////////////////////////// 扫描相关回调 //////////////////////////////

    /**
     * 接收到扫描结果
     *
     * @param callbackType 扫描回调类型
     * @param result       {@link android.bluetooth.le.ScanResult}
     */
    public void onDeviceAppear(int callbackType, ScanResult result) {
        // buildDevice returns null for scan results it does not treat as this scale type. Those
        // are ignored without logging.
        NormalScaleDevice device = NormalScaleDevice.buildDevice(result);
        if (null != device) {
            QNLogger.logD(NormalScaleConstant.NORMAL_TAG, "发现公版蓝牙秤: " + device);
            // Copying the field into a local means the posted lambda uses the listener present at
            // scan time, even if it is replaced or cleared before the main thread runs it.
            NormalScaleScanListener listener = normalScaleScanListener;
            if (null != listener) {
                mHandler.post(() -> listener.onDeviceAppear(device));
            }
        }
    }

    /**
     * Only logs; scan start is not forwarded to any app listener.
     */
    public void onStartScan() {
        QNLogger.logD(NormalScaleConstant.NORMAL_TAG, "onStartScan: ");
    }

    /**
     * Only logs; scan stop is not forwarded either.
     */
    public void onStopScan() {
        QNLogger.logD(NormalScaleConstant.NORMAL_TAG, "onStopScan: ");
    }

    /////////////////////////////////// 实现设备状态监听的相关方法 ////////////////////////////////////

    /**
     * 设备已连接
     */
    @Override
    public void onConnected(NormalScaleDevice normalScaleDevice) {
        // The same pattern holds for every relay below: snapshot the listener, drop the event if
        // it or the device is null, and post to the main thread so callbacks keep their arrival
        // order.
        NormalScaleStatusListener listener = normalScaleStatusListener;
        if (null != listener && null != normalScaleDevice) {
            mHandler.post(() -> listener.onConnected(normalScaleDevice));
        }
    }

    /**
     * 连接断开
     */
    @Override
    public void onDisconnected(NormalScaleDevice normalScaleDevice) {
        NormalScaleStatusListener listener = normalScaleStatusListener;
        if (null != listener && null != normalScaleDevice) {
            mHandler.post(() -> listener.onDisconnected(normalScaleDevice));
        }
    }

    /**
     * 连接失败
     */
    @Override
    public void onConnectFail(NormalScaleDevice normalScaleDevice) {
        NormalScaleStatusListener listener = normalScaleStatusListener;
        if (null != listener && null != normalScaleDevice) {
            mHandler.post(() -> listener.onConnectFail(normalScaleDevice));
        }
    }

    /**
     * 通信已建立，可以操作设备
     */
    @Override
    public void onDeviceAllowInteract(TaskResponseCode code, NormalScaleDevice normalScaleDevice) {
        // code is not null-checked and is passed through as received.
        NormalScaleStatusListener listener = normalScaleStatusListener;
        if (null != listener && null != normalScaleDevice) {
            mHandler.post(() -> listener.onDeviceAllowInteract(code, normalScaleDevice));
        }
    }

    /////////////////////////////// 实现测量数据监听的相关方法 /////////////////////////////////////

    /**
     * 实时数据
     */
    @Override
    public void onGetRealTimeData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        NormalScaleDataListener listener = normalScaleDataListener;
        // Data events need both data and device to be non-null. Otherwise they are dropped without
        // any log.
        if (null != listener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> listener.onGetRealTimeData(normalScaleData, normalScaleDevice));
        }
    }

    /**
     * 正在测量阻抗
     */
    @Override
    public void onGetMeasuringFatData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        NormalScaleDataListener listener = normalScaleDataListener;
        if (null != listener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> listener.onGetMeasuringFatData(normalScaleData, normalScaleDevice));
        }
    }

    /**
     * 正在测量心率
     */
    @Override
    public void onGetMeasuringHeartData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        NormalScaleDataListener listener = normalScaleDataListener;
        if (null != listener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> listener.onGetMeasuringHeartData(normalScaleData, normalScaleDevice));
        }
    }

    /**
     * 最终实时阻抗
     */
    @Override
    public void onGetMeasureFatEndData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        NormalScaleDataListener listener = normalScaleDataListener;
        if (null != listener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> listener.onGetMeasureFatEndData(normalScaleData, normalScaleDevice));
        }
    }

    /**
     * 最终实时心率
     */
    @Override
    public void onGetMeasureHeartEndData(NormalScaleData normalScaleData, NormalScaleDevice normalScaleDevice) {
        NormalScaleDataListener listener = normalScaleDataListener;
        if (null != listener && null != normalScaleData && null != normalScaleDevice) {
            mHandler.post(() -> listener.onGetMeasureHeartEndData(normalScaleData, normalScaleDevice));
        }
    }

    /**
     * 存储数据
     */
    @Override
    public void onGetStorageData(List<NormalScaleData> storageList, NormalScaleDevice normalScaleDevice) {
        NormalScaleDataListener listener = normalScaleDataListener;
        // An empty storage list is dropped as well, so the listener only ever receives at least
        // one stored record.
        if (null != listener && null != storageList && !storageList.isEmpty() && null != normalScaleDevice) {
            mHandler.post(() -> listener.onGetStorageData(storageList, normalScaleDevice));
        }
    }

    //////////////////////////////// 实现相关事件的监听相关方法 //////////////////////////////////////

    /**
     * 开始配网
     */
    @Override
    public void onStartPairNet(NormalScaleDevice normalScaleDevice) {
        NormalScaleEventListener listener = normalScaleEventListener;
        if (null != listener && null != normalScaleDevice) {
            mHandler.post(() -> listener.onStartPairNet(normalScaleDevice));
        }
    }

    /**
     * 配网成功
     */
    @Override
    public void onPairNetSuccess(NormalScaleDevice normalScaleDevice) {
        NormalScaleEventListener listener = normalScaleEventListener;
        if (null != listener && null != normalScaleDevice) {
            mHandler.post(() -> listener.onPairNetSuccess(normalScaleDevice));
        }
    }

    /**
     * 配网失败
     */
    @Override
    public void onPairNetFail(NormalScaleDevice normalScaleDevice) {
        NormalScaleEventListener listener = normalScaleEventListener;
        if (null != listener && null != normalScaleDevice) {
            mHandler.post(() -> listener.onPairNetFail(normalScaleDevice));
        }
    }

    /**
     * 单位设置结果
     */
    @Override
    public void onSetUnitResult(TaskResponseCode code, NormalScaleDevice normalScaleDevice) {
        NormalScaleEventListener listener = normalScaleEventListener;
        if (null != listener && null != normalScaleDevice) {
            // As with onDeviceAllowInteract, a null code is still forwarded. Only the listener and
            // device are checked.
            mHandler.post(() -> listener.onSetUnitResult(code, normalScaleDevice));
        }
    }

}
