package com.dravanex.blecenter.abstraction;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.opera.BleProfileExecutor;

/**
 * A device's protocol: it decodes what the device sends and queues the commands on its executor.
 */
public abstract class FlowControl<E extends BleProfileExecutor, D extends Decoder, V extends BaseDevice> {

    protected Context mContext;
    protected E mProfileExecutor;
    protected D mDecoder;
    protected V mDevice;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Handles a notification or a read value.
     */
    public abstract void decode(BluetoothGattCharacteristic characteristic);

    protected void noticeAllowInteract(TaskResponseCode code) {
        mProfileExecutor.noticeAllowInteract(code);
    }
}
