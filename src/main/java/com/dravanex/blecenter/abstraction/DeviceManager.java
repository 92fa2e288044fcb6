package com.dravanex.blecenter.abstraction;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleProfileExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds one kind of device in the scan results and keeps an executor for each connected one.
 */
public abstract class DeviceManager<E extends BleProfileExecutor, V extends BaseDevice> {

    protected Context mContext;
    protected Handler mHandler;
    /**
     * Executors by the device's mac.
     */
    protected final Map<String, E> mDeviceMap = new ConcurrentHashMap<>();

    public abstract void connect(V device, Operation operation);

    /**
     * A scan result, from {@link com.dravanex.blecenter.opera.BleOperator}.
     */
    public abstract void onDeviceAppear(int callbackType, ScanResult result);

    public abstract void onStartScan();

    public abstract void onStopScan();
}
