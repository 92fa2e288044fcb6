/*
 * Runs one whole app session under Robolectric against a StandInScale. The scale is set up and
 * advertised, and the manager's four listeners print each callback. Then scan, connect, live and
 * fat frames, a unit change, Wi-Fi pairing and disconnect run in that order. Each step is followed
 * by settle(), so work the library posted to the main thread runs before the next step begins.
 * found is set by the scan listener and must be filled before connect; connect, setScaleConfig,
 * sendWifiInfo and disconnect all use it.
 */
package com.dravanex.normalscale.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.normalscale.NormalScaleManager;
import com.dravanex.normalscale.abstraction.listener.NormalScaleDataListener;
import com.dravanex.normalscale.abstraction.listener.NormalScaleEventListener;
import com.dravanex.normalscale.abstraction.listener.NormalScaleStatusListener;
import com.dravanex.normalscale.model.NormalScaleData;
import com.dravanex.normalscale.model.NormalScaleDevice;
import com.dravanex.normalscale.model.NormalScaleWifiInfo;
import com.dravanex.normalscale.stub.StandInScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The example app: it plays an app against the scale stand-in in stubs/ and prints each listener
 * callback with its values. Run it with
 * {@code mvn -B test -Dtest=NormalScaleExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalScaleExample {

    /**
     * Last device the scan listener reported; it stays null if the scan reports nothing, and
     * connect then gets null.
     */
    private NormalScaleDevice found;

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        StandInScale scale = new StandInScale("Body Scale", "C4:7C:8D:6A:01:02", StandInScale.Kind.WIFI, 0x0A1B);
        // Stored record stamped 3600 seconds (one hour) before now, in the UTC seconds that
        // getCurrentSeconds returns, with a weight of 64.8.
        scale.addRecord(ConvertUtils.getCurrentSeconds() - 3600, 64.8, 510, 470);
        // Advertising starts here, before the scan starts below, so the scan can see the scale.
        scale.advertise(context);

        // init runs before getInstance.
        NormalScaleManager.init(context);
        NormalScaleManager manager = NormalScaleManager.getInstance(context);
        // Each scan result overwrites found, so with several appearances the last one wins.
        manager.setNormalScaleScanListener(device -> {
            print("onDeviceAppear", device);
            found = device;
        });
        manager.setNormalScaleStatusListener(new NormalScaleStatusListener() {
            public void onConnected(NormalScaleDevice device) {
                print("onConnected", device.getMac());
            }

            public void onDisconnected(NormalScaleDevice device) {
                print("onDisconnected", device.getMac());
            }

            public void onConnectFail(NormalScaleDevice device) {
                print("onConnectFail", device.getMac());
            }

            public void onDeviceAllowInteract(TaskResponseCode code, NormalScaleDevice device) {
                print("onDeviceAllowInteract", code);
            }
        });
        manager.setNormalScaleDataListener(new NormalScaleDataListener() {
            public void onGetRealTimeData(NormalScaleData data, NormalScaleDevice device) {
                print("onGetRealTimeData", data.getWeight() + " kg");
            }

            public void onGetMeasuringFatData(NormalScaleData data, NormalScaleDevice device) {
                print("onGetMeasuringFatData", data.getWeight() + " kg");
            }

            public void onGetMeasuringHeartData(NormalScaleData data, NormalScaleDevice device) {
                print("onGetMeasuringHeartData", data.getWeight() + " kg");
            }

            public void onGetMeasureFatEndData(NormalScaleData data, NormalScaleDevice device) {
                print("onGetMeasureFatEndData", data);
            }

            public void onGetMeasureHeartEndData(NormalScaleData data, NormalScaleDevice device) {
                print("onGetMeasureHeartEndData", data);
            }

            public void onGetStorageData(List<NormalScaleData> records, NormalScaleDevice device) {
                print("onGetStorageData", records);
            }
        });
        manager.setNormalScaleEventListener(new NormalScaleEventListener() {
            public void onStartPairNet(NormalScaleDevice device) {
                print("onStartPairNet", device.getMac());
            }

            public void onPairNetSuccess(NormalScaleDevice device) {
                // Prints what the scale itself received, read back from the scale rather than from
                // wifiInfo.
                print("onPairNetSuccess", "the scale got SSID " + scale.wifiText(0x62) + ", password " + scale.wifiText(0x66));
            }

            public void onPairNetFail(NormalScaleDevice device) {
                print("onPairNetFail", device.getMac());
            }

            public void onSetUnitResult(TaskResponseCode code, NormalScaleDevice device) {
                // unitFlag is read from the scale, so the printed flag shows whether the unit
                // change reached it.
                print("onSetUnitResult", code + ", unit flag " + scale.unitFlag());
            }
        });

        // The return value is ignored; if Bluetooth is off, found stays null. The scan runs only
        // for settle's two simulated seconds and then stops.
        BleOperator.startScan(context);
        settle();
        BleOperator.stopScan();

        // kg is the unit handed over with connect, and the lb change later is checked against it.
        Operation operation = new Operation();
        operation.setWeightUnit(WeightUnitEnum.UNIT_KG);
        manager.connect(found, operation);
        settle();

        // Two live readings (42.5, then 64.9), one measuring-fat frame and one fat-end frame, all
        // sent before a single settle, so their callbacks print in the order they were sent.
        scale.sendRealTime(42.5);
        scale.sendRealTime(64.9);
        scale.sendMeasuringFat(65.0);
        scale.sendFatEnd(65.0, 520, 480);
        settle();

        manager.setScaleConfig(WeightUnitEnum.UNIT_LB, found);
        settle();

        NormalScaleWifiInfo wifiInfo = new NormalScaleWifiInfo();
        wifiInfo.setSsid("HomeNet");
        wifiInfo.setPassword("correct-horse");
        manager.sendWifiInfo(wifiInfo, found);
        settle();

        // Disconnect goes by mac, not by device.
        manager.disconnect(found.getMac());
        settle();
    }

    /**
     * Runs what the library posted to the main thread, its 250 and 500 ms waits included.
     */
    private static void settle() {
        // idleFor advances the looper clock by 2 s and runs everything due by then. A post delayed
        // by more, such as the 3000 ms response wait in WriteRequest, runs only in a later settle
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * values is printed through its toString, so a record list prints as the list's toString.
     */
    private static void print(String callback, Object values) {
        System.out.println(callback + ": " + values);
    }
}
