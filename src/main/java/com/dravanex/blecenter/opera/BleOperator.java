/*
 * Holds one static scanner and a list of device managers. startScan finds the adapter through the
 * application context and starts a single scan, and the callback hands every result to each
 * manager. stopScan, or a scan failure, clears the scanner and tells each manager the scan
 * stopped. A non-null sScanner marks a running scan, so a second startScan returns true without
 * starting another.
 */
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.dravanex.blecenter.abstraction.DeviceManager;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one BLE scan of the app: it hands every scan result to each registered device manager.
 */
@SuppressLint("MissingPermission")
public final class BleOperator {

    /**
     * Copy-on-write, so the callback loops can iterate while a manager is being added;
     * addScanListener skips duplicates, so each manager gets each result once.
     */
    private static final List<DeviceManager<?, ?>> sScanListeners = new CopyOnWriteArrayList<>();
    private static BluetoothLeScanner sScanner;

    private static final ScanCallback sScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            for (DeviceManager<?, ?> manager : sScanListeners) {
                manager.onDeviceAppear(callbackType, result);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results are replayed one at a time as CALLBACK_TYPE_ALL_MATCHES, so managers
            // see only the single-result path.
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            QNLogger.logE("BleCenter", "scan failed: " + errorCode);
            // Clearing the state here lets the next startScan try again instead of returning true
            // for a dead scan.
            stopped();
        }
    };

    private BleOperator() {
    }

    public static void addScanListener(DeviceManager<?, ?> manager) {
        if (!sScanListeners.contains(manager)) {
            sScanListeners.add(manager);
        }
    }

    /**
     * The application context of context, so that nothing holds an Activity; null for null.
     */
    public static Context getApplicationCtx(Context context) {
        if (null == context) {
            return null;
        }
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        return null != applicationContext ? applicationContext : context;
    }

    /**
     * Starts scanning; false when Bluetooth is off or missing.
     */
    public static synchronized boolean startScan(Context context) {
        if (null != sScanner) {
            return true;
        }
        Context applicationContext = getApplicationCtx(context);
        BluetoothManager bluetoothManager = null == applicationContext ? null : applicationContext.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = null == bluetoothManager ? null : bluetoothManager.getAdapter();
        // Each lookup step short-circuits on null, and a disabled adapter counts as off.
        BluetoothLeScanner scanner = null == adapter || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (null == scanner) {
            QNLogger.logE("BleCenter", "Bluetooth is off");
            return false;
        }
        // sScanner is set, and each manager gets onStartScan, before the scan itself starts.
        sScanner = scanner;
        for (DeviceManager<?, ?> manager : sScanListeners) {
            manager.onStartScan();
        }
        scanner.startScan(sScanCallback);
        return true;
    }

    public static synchronized void stopScan() {
        // Stopping when no scan is running does nothing, and managers are not told.
        if (null != sScanner) {
            sScanner.stopScan(sScanCallback);
            stopped();
        }
    }

    private static synchronized void stopped() {
        sScanner = null;
        for (DeviceManager<?, ?> manager : sScanListeners) {
            manager.onStopScan();
        }
    }
}
