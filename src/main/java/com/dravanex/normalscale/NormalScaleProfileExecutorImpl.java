/*
 * Runs one scale's GATT link on top of BleProfileExecutor. connect opens it; once connected the
 * manager is told and services are discovered, useServices registers the notify, write and
 * serial-number characteristics by type name and queues the notify ones, and their descriptors are
 * then written one at a time, each write callback starting the next. Every GATT callback is posted
 * through onGattEvent and dropped unless it belongs to the current mBluetoothGatt; received values
 * go to NormalFlowController.decode. endLink closes the link and has reportLinkEnd tell the
 * manager of a disconnect or a connect failure.
 */
package com.dravanex.normalscale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleProfileExecutor;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.normalscale.constant.NormalScaleConstant;
import com.dravanex.normalscale.constant.NormalScaleUUID;
import com.dravanex.normalscale.model.NormalScaleDevice;
import com.dravanex.normalscale.model.NormalScaleWifiInfo;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The GATT link to one scale: it opens it, turns on the scale's notifications, hands every
 * notification and read to the scale's flow, and reports the link's state to the manager.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class NormalScaleProfileExecutorImpl extends BleProfileExecutor {

    /**
     * Client Characteristic Configuration descriptor, the standard one written to make a peer send
     * notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_2902 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final NormalScaleDevice mDevice;
    private final NormalFlowController mFlowController;
    /**
     * Notifications still to turn on, one after another.
     */
    private final LinkedList<BluetoothGattCharacteristic> mNotifyQueue = new LinkedList<>();

    /**
     * Called on a Binder thread; each override only captures or copies its arguments and hands on
     * to onGattEvent.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            onGattEvent(gatt, () -> {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    // isConnected is set first, so an end after this point is reported as a
                    // disconnect rather than a connect failure.
                    isConnected = true;
                    NormalScaleManager manager = NormalScaleManager.getInstance(mContext);
                    if (null != manager) {
                        manager.onConnected(mDevice);
                    }
                    gatt.discoverServices();
                } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Reached on any failed status, even while connecting, or on a clean
                    // disconnect; a successful callback in any other state does nothing.
                    QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "link ended, status " + status);
                    endLink();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            onGattEvent(gatt, () -> useServices(gatt));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Whatever its status, each descriptor write moves on to the next queued notification,
            // as Android allows one outstanding GATT operation.
            onGattEvent(gatt, NormalScaleProfileExecutorImpl.this::enableNextNotification);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Decoding runs later on the main thread, so it gets its own characteristic holding
            // this callback's value, not the shared one that the next notification changes.
            BluetoothGattCharacteristic received = copyOf(characteristic, value);
            onGattEvent(gatt, () -> mFlowController.decode(received));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Older callback form with the value inside the characteristic; forwarding keeps one
            // path.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            BluetoothGattCharacteristic received = copyOf(characteristic, value);
            onGattEvent(gatt, () -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mFlowController.decode(received);
                }
                // Called whatever the status, so a failed read does not hold up the requests
                // behind it.
                onGattDone();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The write's status is not looked at; its completion ends the current operation.
            onGattEvent(gatt, NormalScaleProfileExecutorImpl.this::onGattDone);
        }
    };

    public NormalScaleProfileExecutorImpl(Context context, NormalScaleDevice device, Operation operation) {
        mContext = context;
        mDevice = device;
        mFlowController = new NormalFlowController(context, this, device);
        // Handed over before connect, so the flow has the operation when the link comes up.
        mFlowController.passOperation(operation);
    }

    @Override
    public void connect() {
        BluetoothManager bluetoothManager = mContext.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = null == bluetoothManager ? null : bluetoothManager.getAdapter();
        // checkBluetoothAddress accepts only the upper-case colon form; without an adapter or a
        // valid mac no GATT is opened.
        if (null != adapter && BluetoothAdapter.checkBluetoothAddress(mDevice.getMac())) {
            BluetoothDevice remoteDevice = adapter.getRemoteDevice(mDevice.getMac());
            // autoConnect false makes one direct attempt; TRANSPORT_LE keeps dual-mode devices on
            // LE.
            mBluetoothGatt = remoteDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        if (null == mBluetoothGatt) {
            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "cannot open GATT to " + mDevice.getMac());
            // There is no GATT to close, so the failure is reported directly, as a connect
            // failure.
            reportLinkEnd(false);
        }
    }

    @Override
    public void disconnect() {
        if (null != mBluetoothGatt) {
            mBluetoothGatt.disconnect();
            // Ended now: mBluetoothGatt becomes null, so the later disconnected callback is
            // dropped and the end is reported once.
            endLink();
        }
    }

    @Override
    public void noticeAllowInteract(TaskResponseCode code) {
        NormalScaleManager manager = NormalScaleManager.getInstance(mContext);
        if (null != manager) {
            manager.onDeviceAllowInteract(code, mDevice);
        }
    }

    public void sendWifiInfo(NormalScaleWifiInfo normalScaleWifiInfo) {
        mFlowController.sendWifiInfo(normalScaleWifiInfo);
    }

    public void setScaleConfig(WeightUnitEnum weightUnitEnum) {
        mFlowController.setScaleConfig(weightUnitEnum);
    }

    /**
     * GATT calls back on its own thread: its events run on the main thread, and only while gatt
     * is still this link.
     */
    private void onGattEvent(BluetoothGatt gatt, Runnable event) {
        mHandler.post(() -> {
            // endLink nulls mBluetoothGatt and each connect makes a new object, so events of an
            // old GATT never reach the flow.
            if (null != gatt && gatt == mBluetoothGatt) {
                event.run();
            }
        });
    }

    private void useServices(BluetoothGatt gatt) {
        // Arguments go notify1, write1, notify2, write2: FFE1 and FFE2 notify, FFE3 and FFE4 take
        // writes.
        BluetoothGattService service = gatt.getService(NormalScaleUUID.QN_SCALE_SERVICE_FFE0.getUUID());
        if (null != service) {
            useCharacteristics(service,
                    NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE1, NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE3,
                    NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE2, NormalScaleUUID.QN_SCALE_CHARACTERISTIC_FFE4);
        } else if (null != (service = gatt.getService(NormalScaleUUID.QN_SCALE1_SERVICE_FFF0.getUUID()))) {
            // FFF1 serves both notification types and FFF2 both write types, so the flow uses the
            // same type names on either layout.
            useCharacteristics(service,
                    NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_FFF1, NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_FFF2,
                    NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_FFF1, NormalScaleUUID.QN_SCALE1_CHARACTERISTIC_FFF2);
        } else {
            QNLogger.logE(NormalScaleConstant.NORMAL_TAG, "no scale service on " + mDevice.getMac());
        }
        BluetoothGattService snService = gatt.getService(NormalScaleUUID.READ_SN_SERVICES_180A.getUUID());
        if (null != snService) {
            // Serial Number String from the standard Device Information service, registered to be
            // read, not notified.
            putCharacteristic("type_normal_read_sn", snService.getCharacteristic(NormalScaleUUID.READ_SN_CHARACTERISTIC_2A25.getUUID()));
        }
        // Started only after every characteristic is registered; later steps come from
        // onDescriptorWrite.
        enableNextNotification();
    }

    private void useCharacteristics(BluetoothGattService service, NormalScaleUUID notify1, NormalScaleUUID write1,
                                    NormalScaleUUID notify2, NormalScaleUUID write2) {
        BluetoothGattCharacteristic notification1 = service.getCharacteristic(notify1.getUUID());
        BluetoothGattCharacteristic notification2 = service.getCharacteristic(notify2.getUUID());
        putCharacteristic("type_normal_notification1", notification1);
        putCharacteristic("type_normal_write1", service.getCharacteristic(write1.getUUID()));
        putCharacteristic("type_normal_notification2", notification2);
        putCharacteristic("type_normal_write2", service.getCharacteristic(write2.getUUID()));
        mNotifyQueue.add(notification1);
        // With FFF0 both notify lookups ask for FFF1; this keeps it from being queued twice.
        if (notification2 != notification1) {
            mNotifyQueue.add(notification2);
        }
    }

    /**
     * Turns on the next notification; the next follows its descriptor write.
     */
    private void enableNextNotification() {
        BluetoothGattCharacteristic characteristic = mNotifyQueue.poll();
        if (null == characteristic) {
            return;
        }
        // This only turns on delivery in the local stack; the descriptor write asks the scale
        // itself to send.
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_2902);
        if (null == descriptor) {
            // No descriptor means no write and no callback to wait for, so the next one is tried
            // at once; the recursion is at most as deep as the queue.
            enableNextNotification();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!mBluetoothGatt.writeDescriptor(descriptor)) {
            // A refused write brings no callback either, so the chain moves on instead of
            // stalling.
            enableNextNotification();
        }
    }

    /**
     * Closes the link and reports its end, once.
     */
    private void endLink() {
        // Null after a first call, which makes a second one, such as the callback after
        // disconnect, do nothing.
        if (null == mBluetoothGatt) {
            return;
        }
        mBluetoothGatt.close();
        // Nulled before reporting, so events already posted for this GATT are dropped.
        mBluetoothGatt = null;
        mNotifyQueue.clear();
        clearTasks();
        // Read before the reset: true gives onDisconnected, while false, for a link that never
        // came up, gives onConnectFail.
        boolean wasConnected = isConnected;
        isConnected = false;
        reportLinkEnd(wasConnected);
    }

    private void reportLinkEnd(boolean wasConnected) {
        NormalScaleManager manager = NormalScaleManager.getInstance(mContext);
        if (null != manager) {
            if (wasConnected) {
                manager.onDisconnected(mDevice);
            } else {
                manager.onConnectFail(mDevice);
            }
            // Reported first, then removeDevice is called with this executor; after a disconnect
            // the tests find the scale no longer takes requests.
            manager.removeDevice(mDevice.getMac(), this);
        }
    }

    private static BluetoothGattCharacteristic copyOf(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Only UUID, properties, permissions and value are carried over; the copy has no service
        // or descriptors.
        BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(characteristic.getUuid(),
                characteristic.getProperties(), characteristic.getPermissions());
        copy.setValue(value);
        return copy;
    }
}
