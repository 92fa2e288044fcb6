package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.blecenter.feature.Task;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * The GATT client of one device. Subclasses open the link, name its characteristics by type and
 * report GATT completions; this class runs the device's tasks one at a time on the main thread.
 */
public abstract class BleProfileExecutor {

    public volatile boolean isConnected;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected BluetoothGatt mBluetoothGatt;

    /**
     * Characteristics by type, e.g. "type_normal_write1"; two types may name one characteristic.
     */
    private final Map<String, BluetoothGattCharacteristic> mCharacteristics = new HashMap<>();
    private final LinkedList<Task> mTasks = new LinkedList<>();
    private Task mRunningTask;

    public abstract void connect();

    public abstract void disconnect();

    /**
     * The device is ready for the app's commands.
     */
    public abstract void noticeAllowInteract(TaskResponseCode code);

    public void addTask(Task task) {
        mHandler.post(() -> {
            mTasks.add(task);
            runNextTask();
        });
    }

    private void runNextTask() {
        if (null != mRunningTask || mTasks.isEmpty()) {
            return;
        }
        Task task = mTasks.poll();
        mRunningTask = task;
        task.start(mHandler, code -> {
            if (task == mRunningTask) {
                QNLogger.logInteriorD("task ended: " + code);
                mRunningTask = null;
                mHandler.post(this::runNextTask);
            }
        });
    }

    /**
     * A reply notification: the running task takes it when it waits for it.
     */
    public void onResponseHead(byte[] data, UUID uuid) {
        if (null == mRunningTask) {
            return;
        }
        for (Map.Entry<String, BluetoothGattCharacteristic> entry : mCharacteristics.entrySet()) {
            if (entry.getValue().getUuid().equals(uuid) && mRunningTask.onNotify(entry.getKey(), data)) {
                return;
            }
        }
    }

    /**
     * GATT has finished the running task's write or read.
     */
    protected void onGattDone() {
        if (null != mRunningTask) {
            mRunningTask.onGattDone();
        }
    }

    protected void putCharacteristic(String type, BluetoothGattCharacteristic characteristic) {
        if (null != characteristic) {
            mCharacteristics.put(type, characteristic);
        }
    }

    /**
     * Drops the queued and the running tasks and forgets the characteristics, when the link ends.
     */
    protected void clearTasks() {
        mTasks.clear();
        if (null != mRunningTask) {
            mRunningTask.cancel();
            mRunningTask = null;
        }
        mCharacteristics.clear();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    public boolean writeCharacteristic(String type, byte[] data) {
        BluetoothGattCharacteristic characteristic = mCharacteristics.get(type);
        if (null == mBluetoothGatt || null == characteristic) {
            QNLogger.logE("BleCenter", "cannot write " + type);
            return false;
        }
        QNLogger.logI("BleCenter", ConvertUtils.uuidClip(characteristic.getUuid()) + "       写入: " + ConvertUtils.bytes2HexString(data));
        characteristic.setValue(data);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    @SuppressLint("MissingPermission")
    public boolean readCharacteristic(String type) {
        BluetoothGattCharacteristic characteristic = mCharacteristics.get(type);
        if (null == mBluetoothGatt || null == characteristic) {
            QNLogger.logE("BleCenter", "cannot read " + type);
            return false;
        }
        return mBluetoothGatt.readCharacteristic(characteristic);
    }
}
