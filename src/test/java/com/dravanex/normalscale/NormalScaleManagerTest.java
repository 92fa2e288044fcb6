/*
 * Drives the whole library as an app would: StandInScale advertises and serves the scale's side of
 * the link, BleOperator scans, NormalScaleManager connects and sends requests, and Recorder
 * collects every listener callback. setUp resets the process-wide manager and scan listeners and
 * inits them again; find and connect wrap the scan and connect steps, and settle runs main-looper
 * time so posted GATT events and queued requests finish before the asserts. Each test then checks
 * what Recorder heard and which frames StandInScale received, looked up per command byte through
 * written.
 */
package com.dravanex.normalscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.normalscale.abstraction.listener.NormalScaleDataListener;
import com.dravanex.normalscale.abstraction.listener.NormalScaleEventListener;
import com.dravanex.normalscale.abstraction.listener.NormalScaleScanListener;
import com.dravanex.normalscale.abstraction.listener.NormalScaleStatusListener;
import com.dravanex.normalscale.constant.NormalScaleDataType;
import com.dravanex.normalscale.model.NormalScaleData;
import com.dravanex.normalscale.model.NormalScaleDevice;
import com.dravanex.normalscale.model.NormalScaleWifiInfo;
import com.dravanex.normalscale.stub.StandInScale;
import com.dravanex.normalscale.stub.StandInScale.Kind;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's jobs, driven through NormalScaleManager and BleOperator against the scale
 * stand-in, as an app drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalScaleManagerTest {

    private static final String MAC = "C4:7C:8D:6A:01:02";
    /**
     * A second scale has its own mac: a scan hands on every advertisement that it has seen.
     */
    private static final String OTHER_MAC = "C4:7C:8D:6A:01:09";

    /**
     * A fresh Recorder for each test, since JUnit builds a new test instance for every test
     * method.
     */
    private final Recorder recorder = new Recorder();
    private Context context;
    private NormalScaleManager manager;

    @Before
    public void setUp() throws Exception {
        // the manager and the scan's listeners are process-wide; each test starts from none
        staticField(NormalScaleManager.class, "instance").set(null, null);
        ((List<?>) staticField(BleOperator.class, "sScanListeners").get(null)).clear();
        context = RuntimeEnvironment.getApplication();
        // init registers the manager for scan results, as the first test shows; getInstance then
        // returns that one instance.
        NormalScaleManager.init(context);
        manager = NormalScaleManager.getInstance(context);
        manager.setNormalScaleScanListener(recorder);
        manager.setNormalScaleStatusListener(recorder);
        manager.setNormalScaleDataListener(recorder);
        manager.setNormalScaleEventListener(recorder);
    }

    @After
    public void tearDown() {
        // Scan state is static; stopping here keeps one test's scan from feeding the next.
        BleOperator.stopScan();
    }

    // 1. init

    @Test
    public void initRegistersTheManagerForScanResults() throws Exception {
        ((List<?>) staticField(BleOperator.class, "sScanListeners").get(null)).clear();
        // With the scan listener list emptied, a scan reaches no manager and no device is
        // reported.
        find(new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B));
        assertTrue(recorder.devices.isEmpty());

        // A second init puts the manager back on the list.
        NormalScaleManager.init(context);
        find(new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B));
        assertFalse(recorder.devices.isEmpty());
        // The same instance is returned for a different Context object.
        assertSame(manager, NormalScaleManager.getInstance(new ContextWrapper(context)));
    }

    // 2. scan

    @Test
    public void scanFindsEachScaleKindAndDropsOtherDevices() {
        // The last two characters of each mac mark the scale: 01 plain, 02 Wi-Fi, 03
        // eight-electrode, 04 not a scale.
        new StandInScale("Plain", "C4:7C:8D:6A:01:01", Kind.PLAIN, 0x0A01).advertise(context);
        new StandInScale("WiFi", "C4:7C:8D:6A:01:02", Kind.WIFI, 0x0A02).advertise(context);
        new StandInScale("Eight", "C4:7C:8D:6A:01:03", Kind.EIGHT, 0x0A03).advertise(context);
        new StandInScale("Band", "C4:7C:8D:6A:01:04", Kind.NOT_A_SCALE, 0x0A04).advertise(context);
        BleOperator.startScan(context);
        settle();

        // Three of the four: the device that is not a scale is never reported.
        assertEquals(3, recorder.devices.size());
        for (NormalScaleDevice device : recorder.devices) {
            // Plain maps to NORMAL_SCALE, Wi-Fi to NORMAL_DOUBLE_SCALE and eight-electrode to
            // NORMAL_EIGHT_SCALE.
            String kind = device.getMac().endsWith("01") ? "NORMAL_SCALE" : device.getMac().endsWith("02")
                    ? "NORMAL_DOUBLE_SCALE" : "NORMAL_EIGHT_SCALE";
            assertTrue(device.toString(), device.toString().contains("\"libDeviceType\": \"" + kind + "\""));
            // charAt(16) is the mac's last character, so the scale ending in 03 must show internal
            // model 0A03, the number it was built with.
            assertTrue(device.toString().contains("\"internalModel\": \"0A0" + device.getMac().charAt(16) + "\""));
        }
    }

    // 3. connect

    @Test
    public void connectSetsTheUnitAndClockThenAllowsInteraction() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B);
        // before and the later getCurrentSeconds bound the clock that the scale was set to during
        // connect.
        long before = ConvertUtils.getCurrentSeconds();
        connect(scale);

        // Connect brings up the link, sets the unit from the operation, then allows interaction.
        assertEquals(Arrays.asList("onConnected", "onSetUnitResult SUCCESS", "onDeviceAllowInteract SUCCESS"), recorder.calls);
        // UNIT_KG from the connect helper arrives as unit flag 0x01.
        assertEquals(0x01, scale.unitFlag());
        assertTrue(scale.clock() >= before && scale.clock() <= ConvertUtils.getCurrentSeconds());
        // The serial number is read once per connect.
        assertEquals(1, scale.snReads());
    }

    @Test
    public void aScaleWithTheFff0ServiceIsServedOverItsOneNotifyAndWrite() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B);
        // Serves FFF0 with one notify and one write characteristic, the executor's second layout.
        scale.useServiceFff0 = true;
        connect(scale);

        assertEquals(Arrays.asList("onConnected", "onSetUnitResult SUCCESS", "onDeviceAllowInteract SUCCESS"), recorder.calls);
    }

    @Test
    public void connectWithoutAnOperationIsRefused() {
        NormalScaleDevice device = find(new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B));
        // Neither a null operation nor one with no unit set starts a connection: no callback comes
        // and setScaleConfig refuses the device.
        manager.connect(device, null);
        manager.connect(device, new Operation());
        settle();

        assertTrue(recorder.calls.isEmpty());
        assertFalse(manager.setScaleConfig(WeightUnitEnum.UNIT_KG, device));
    }

    // 4. live measuring

    @Test
    public void liveDataReachesTheListenerAndResultsAreAcked() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B);
        connect(scale);
        // Five frames in order: real-time, measuring fat, measuring heart, fat end and heart end.
        scale.sendRealTime(42.5);
        scale.sendMeasuringFat(65.1);
        scale.sendMeasuringHeart(65.2);
        scale.sendFatEnd(65.3, 520, 480);
        // Its 500 resistance of 99 is below 100, so it arrives as 0.
        scale.sendHeartEnd(65.4, 530, 99, 72);
        settle();

        assertEquals(Arrays.asList(NormalScaleDataType.REAL_TIME_WEIGHT, NormalScaleDataType.MEASURING_FAT,
                NormalScaleDataType.MEASURING_HEART, NormalScaleDataType.MEASURE_FAT_END,
                NormalScaleDataType.MEASURE_HEART_END), recorder.types());
        assertEquals(Arrays.asList(42.5, 65.1, 65.2, 65.3, 65.4), recorder.weights());
        NormalScaleData fatEnd = recorder.data.get(3);
        assertEquals(520.0, fatEnd.getResistance50(), 0);
        assertEquals(480.0, fatEnd.getResistance500(), 0);
        NormalScaleData heartEnd = recorder.data.get(4);
        assertEquals(72, heartEnd.getHeartRate());
        assertEquals("a resistance out of range is none", 0.0, heartEnd.getResistance500(), 0);
        // Only the two end results are acked with 0x1F frames; the first equals the frame
        // cmdWithCntCheckSum builds from 0x1F, 0x20, 0x10.
        List<byte[]> acks = scale.written(0x1F);
        assertEquals(2, acks.size());
        assertEquals(ConvertUtils.bytes2HexString(ConvertUtils.cmdWithCntCheckSum(0x1F, 0x20, 0x10)),
                ConvertUtils.bytes2HexString(acks.get(0)));
    }

    @Test
    public void aHeartRateScaleAcksOnlyTheHeartResultAndReadsItsWeightStep() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B);
        // With scaleDivision 0x21 the fat end below gets no ack and only the heart end does.
        scale.scaleDivision = 0x21;
        connect(scale);
        scale.sendFatEnd(65.43, 520, 480);
        settle();
        assertEquals(0, scale.written(0x1F).size());
        scale.sendHeartEnd(65.43, 520, 480, 72);
        settle();

        assertEquals(1, scale.written(0x1F).size());
        // Both results come through with two decimals kept.
        assertEquals(Arrays.asList(65.43, 65.43), recorder.weights());
    }

    // 5. eight-electrode fat end

    @Test
    public void eightElectrodeFatEndIsComposedFromTwoPackets() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.EIGHT, 0x0A1B);
        connect(scale);
        // Sent as two packets; the listener gets one merged result, and each packet is acked.
        scale.sendEightFatEnd(70.2, 301.1, 302.2, 303.3, 304.4, 305.5, 306.6, 307.7, 308.8, 309.9, 310.0);
        settle();

        assertEquals(1, recorder.data.size());
        NormalScaleData data = recorder.data.get(0);
        assertTrue(data.isFullComposeEightData());
        assertEquals(70.2, data.getWeight(), 0);
        assertEquals(Arrays.asList(301.1, 302.2, 303.3, 304.4, 305.5, 306.6, 307.7, 308.8, 309.9, 310.0), eight(data));
        List<byte[]> acks = scale.written(0x1F);
        assertEquals(2, acks.size());
        // Byte 4 of the two acks is 0x21 then 0x22, one ack per packet in arrival order.
        assertEquals(0x21, acks.get(0)[4]);
        assertEquals(0x22, acks.get(1)[4]);
    }

    // 6. stored records

    @Test
    public void storedRecordsArriveAndOnesOutOfTheLastYearAreDropped() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B);
        long now = ConvertUtils.getCurrentSeconds();
        // Four stored records: an hour ago and a minute ago are kept, while one a year and an hour
        // old (31536000 s is 365 days) and one an hour in the future are dropped.
        scale.addRecord(now - 3600, 64.8, 510, 470);
        scale.addRecord(now - 31536000 - 3600, 66.0, 510, 470);
        scale.addRecord(now + 3600, 67.0, 510, 470);
        scale.addRecord(now - 60, 64.6, 500, 460);
        connect(scale);

        // The kept records come in one onGetStorageData call, in the order they were stored.
        assertEquals(1, recorder.storage.size());
        List<NormalScaleData> records = recorder.storage.get(0);
        assertEquals(2, records.size());
        assertEquals(now - 3600, records.get(0).getMeasureTime());
        assertEquals(64.8, records.get(0).getWeight(), 0);
        assertEquals(now - 60, records.get(1).getMeasureTime());
        assertEquals(460.0, records.get(1).getResistance500(), 0);
    }

    @Test
    public void eightElectrodeRecordsAreComposedAndAnEmptyStoreSendsNothing() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.EIGHT, 0x0A1B);
        long now = ConvertUtils.getCurrentSeconds();
        // A stored eight-electrode record is merged the same way and keeps its time.
        scale.addEightRecord(now - 600, 70.2, 301.1, 302.2, 303.3, 304.4, 305.5, 306.6, 307.7, 308.8, 309.9, 310.0);
        NormalScaleDevice device = connect(scale);

        NormalScaleData record = recorder.storage.get(0).get(0);
        assertEquals(now - 600, record.getMeasureTime());
        assertEquals(Arrays.asList(301.1, 302.2, 303.3, 304.4, 305.5, 306.6, 307.7, 308.8, 309.9, 310.0), eight(record));

        // a second sync hands on that sync's records alone
        scale.addEightRecord(now - 60, 71.0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        // The unit change starts that sync; since the scale keeps the first record, the list holds
        // both, the new one last.
        assertTrue(manager.setScaleConfig(WeightUnitEnum.UNIT_KG, device));
        settle();
        assertEquals(2, recorder.storage.get(1).size());
        assertEquals(now - 60, recorder.storage.get(1).get(1).getMeasureTime());

        // A scale with nothing stored gives no onGetStorageData call at all, not an empty list.
        connect(new StandInScale("Plain", OTHER_MAC, Kind.PLAIN, 0x0A1B));
        assertEquals(2, recorder.storage.size());
    }

    // 7. unit

    @Test
    public void setScaleConfigSendsTheUnitAndReportsTheResult() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B);
        NormalScaleDevice device = connect(scale);
        // Only the unit callbacks are left for the assertion below.
        recorder.calls.clear();

        assertTrue(manager.setScaleConfig(WeightUnitEnum.UNIT_LB, device));
        settle();
        assertEquals(0x02, scale.unitFlag());
        // The scale now refuses the unit, reported as SET_UNIT_FAIL; interaction is allowed after
        // either result.
        scale.unitAccepted = false;
        assertTrue(manager.setScaleConfig(WeightUnitEnum.UNIT_KG, device));
        settle();

        assertEquals(Arrays.asList("onSetUnitResult SUCCESS", "onDeviceAllowInteract SUCCESS",
                "onSetUnitResult SET_UNIT_FAIL", "onDeviceAllowInteract SUCCESS"), recorder.calls);
        NormalScaleDevice other = find(new StandInScale("Other", OTHER_MAC, Kind.PLAIN, 0x0A1B));
        // A scale that was found but never connected is refused.
        assertFalse(manager.setScaleConfig(WeightUnitEnum.UNIT_LB, other));
    }

    @Test
    public void unitsThatTheScaleCannotShowFallBack() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B);
        NormalScaleDevice device = connect(scale);
        // UNIT_JIN falls back to 0x01, the kg flag, and UNIT_ST to 0x02, the lb flag.
        manager.setScaleConfig(WeightUnitEnum.UNIT_JIN, device);
        settle();
        assertEquals(0x01, scale.unitFlag());
        manager.setScaleConfig(WeightUnitEnum.UNIT_ST, device);
        settle();
        assertEquals(0x02, scale.unitFlag());

        manager.disconnect(MAC);
        // Set before reconnecting; with scaleDivision 0x06 the same UNIT_ST request is sent as
        // flag 0x10.
        scale.scaleDivision = 0x06;
        device = connect(scale);
        manager.setScaleConfig(WeightUnitEnum.UNIT_ST, device);
        settle();
        assertEquals(0x10, scale.unitFlag());
    }

    // 8. Wi-Fi

    @Test
    public void wifiPairingSendsTheFramesInOrderAndReportsSuccess() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.WIFI, 0x0A1B);
        NormalScaleDevice device = connect(scale);
        recorder.calls.clear();

        // The 20-character ssid is split over two 0x62 frames whose first payload byte counts 1
        // and 2; the password goes in 0x66 frames.
        assertTrue(manager.sendWifiInfo(wifi("HomeNetwork-Upstairs", "correct-horse"), device));
        settle();

        assertEquals(Arrays.asList("onStartPairNet", "onPairNetSuccess"), recorder.calls);
        assertEquals("HomeNetwork-Upstairs", scale.wifiText(0x62));
        assertEquals("correct-horse", scale.wifiText(0x66));
        List<byte[]> ssidFrames = scale.written(0x62);
        assertEquals(Arrays.asList(1, 2), Arrays.asList((int) ssidFrames.get(0)[2], (int) ssidFrames.get(1)[2]));
        // The first 0x60 frame carries 2 in the same place, and a single 0x69 frame is sent.
        assertEquals(2, scale.written(0x60).get(0)[2]);
        assertEquals(1, scale.written(0x69).size());
    }

    @Test
    public void aFailedPairingOrARefusedFrameIsReported() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.WIFI, 0x0A1B);
        // The scale reports a failed pairing, which reaches the listener as onPairNetFail.
        scale.pairNetSucceeds = false;
        NormalScaleDevice device = connect(scale);
        recorder.calls.clear();
        manager.sendWifiInfo(wifi("HomeNet", ""), device);
        settle();
        assertEquals(Arrays.asList("onStartPairNet", "onPairNetFail"), recorder.calls);
        assertEquals("an empty password is sent as the default", "12345678", scale.wifiText(0x66));

        // A refused 0x62 frame leads to one 0x64 frame, and only onStartPairNet is reported for
        // this attempt.
        scale.refusedFrame = 0x62;
        manager.sendWifiInfo(wifi("HomeNet", "correct-horse"), device);
        settle();
        assertEquals(1, scale.written(0x64).size());
        assertEquals(Arrays.asList("onStartPairNet", "onPairNetFail", "onStartPairNet"), recorder.calls);
    }

    @Test
    public void wifiInfoIsRefusedWhenInvalidOrTheScaleHasNoWifi() {
        NormalScaleDevice wifiScale = connect(new StandInScale("Scale", MAC, Kind.WIFI, 0x0A1B));
        // An empty ssid or a five-character password is refused with false.
        assertFalse(manager.sendWifiInfo(wifi("", "correct-horse"), wifiScale));
        assertFalse(manager.sendWifiInfo(wifi("HomeNet", "short"), wifiScale));

        NormalScaleDevice plainScale = connect(new StandInScale("Plain", OTHER_MAC, Kind.PLAIN, 0x0A1B));
        // A plain scale has no Wi-Fi, so the request is refused.
        assertFalse(manager.sendWifiInfo(wifi("HomeNet", "correct-horse"), plainScale));
    }

    // 9. disconnect

    @Test
    public void disconnectReportsAndForgetsTheScale() {
        NormalScaleDevice device = connect(new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B));
        manager.disconnect(MAC);
        settle();

        assertEquals("onDisconnected", recorder.calls.get(recorder.calls.size() - 1));
        // Exactly one onDisconnected, though both disconnect and the link's closing could report
        // it.
        assertEquals(1, recorder.calls.stream().filter("onDisconnected"::equals).count());
        // The manager has forgotten the scale, so requests to it fail.
        assertFalse(manager.setScaleConfig(WeightUnitEnum.UNIT_LB, device));
    }

    @Test
    public void aDroppedLinkIsReported() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B);
        NormalScaleDevice device = connect(scale);
        // The scale ends the link itself, so the end comes through the connection state callback.
        scale.dropLink();
        settle();

        assertEquals("onDisconnected", recorder.calls.get(recorder.calls.size() - 1));
        assertFalse(manager.setScaleConfig(WeightUnitEnum.UNIT_LB, device));
    }

    // 10. refused connection

    @Test
    public void aRefusedConnectionGivesConnectFail() {
        StandInScale scale = new StandInScale("Scale", MAC, Kind.PLAIN, 0x0A1B);
        // The link never comes up: onConnectFail is the only callback, with no onConnected before
        // it.
        scale.refuseConnection = true;
        NormalScaleDevice device = connect(scale);

        assertEquals(Arrays.asList("onConnectFail"), recorder.calls);
        assertFalse(manager.setScaleConfig(WeightUnitEnum.UNIT_LB, device));
    }

    private NormalScaleDevice find(StandInScale scale) {
        scale.advertise(context);
        BleOperator.startScan(context);
        settle();
        BleOperator.stopScan();
        // Devices pile up across finds, so the first one seen with that mac is returned, or null
        // if none was seen.
        return recorder.devices.stream().filter(d -> d.getMac().equals(scale.mac())).findFirst().orElse(null);
    }

    private NormalScaleDevice connect(StandInScale scale) {
        NormalScaleDevice device = find(scale);
        Operation operation = new Operation();
        // Every connect uses UNIT_KG, which the tests expect as flag 0x01.
        operation.setWeightUnit(WeightUnitEnum.UNIT_KG);
        manager.connect(device, operation);
        settle();
        return device;
    }

    private static NormalScaleWifiInfo wifi(String ssid, String password) {
        NormalScaleWifiInfo info = new NormalScaleWifiInfo();
        info.setSsid(ssid);
        info.setPassword(password);
        return info;
    }

    private static List<Double> eight(NormalScaleData d) {
        return Arrays.asList(d.getLeftHand20(), d.getLeftHand100(), d.getRightHand20(), d.getRightHand100(),
                d.getLeftFoot20(), d.getLeftFoot100(), d.getRightFoot20(), d.getRightFoot100(), d.getTrunk20(), d.getTrunk100());
    }

    private static void settle() {
        // Runs every main-looper task due within the next two seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // The fields are private, so access is opened before use.
        field.setAccessible(true);
        return field;
    }

    /**
     * The status and event callbacks by name (and code); the devices and measurements apart.
     */
    private static class Recorder implements NormalScaleScanListener, NormalScaleStatusListener,
            NormalScaleDataListener, NormalScaleEventListener {
        final List<String> calls = new ArrayList<>();
        final List<NormalScaleDevice> devices = new ArrayList<>();
        /**
         * All measurement callbacks feed this one list, in arrival order.
         */
        final List<NormalScaleData> data = new ArrayList<>();
        final List<List<NormalScaleData>> storage = new ArrayList<>();

        List<NormalScaleDataType> types() {
            List<NormalScaleDataType> types = new ArrayList<>();
            data.forEach(d -> types.add(d.getDataType()));
            return types;
        }

        List<Double> weights() {
            List<Double> weights = new ArrayList<>();
            data.forEach(d -> weights.add(d.getWeight()));
            return weights;
        }

        public void onDeviceAppear(NormalScaleDevice scale) {
            devices.add(scale);
        }

        public void onConnected(NormalScaleDevice device) {
            calls.add("onConnected");
        }

        public void onDisconnected(NormalScaleDevice device) {
            calls.add("onDisconnected");
        }

        public void onConnectFail(NormalScaleDevice device) {
            calls.add("onConnectFail");
        }

        public void onDeviceAllowInteract(TaskResponseCode code, NormalScaleDevice device) {
            calls.add("onDeviceAllowInteract " + code);
        }

        public void onGetRealTimeData(NormalScaleData d, NormalScaleDevice device) {
            data.add(d);
        }

        public void onGetMeasuringFatData(NormalScaleData d, NormalScaleDevice device) {
            data.add(d);
        }

        public void onGetMeasuringHeartData(NormalScaleData d, NormalScaleDevice device) {
            data.add(d);
        }

        public void onGetMeasureFatEndData(NormalScaleData d, NormalScaleDevice device) {
            data.add(d);
        }

        public void onGetMeasureHeartEndData(NormalScaleData d, NormalScaleDevice device) {
            data.add(d);
        }

        public void onGetStorageData(List<NormalScaleData> records, NormalScaleDevice device) {
            // Copied, so the assertions see each list as it was delivered even if the caller
            // reuses it.
            storage.add(new ArrayList<>(records));
        }

        public void onStartPairNet(NormalScaleDevice device) {
            calls.add("onStartPairNet");
        }

        public void onPairNetSuccess(NormalScaleDevice device) {
            calls.add("onPairNetSuccess");
        }

        public void onPairNetFail(NormalScaleDevice device) {
            calls.add("onPairNetFail");
        }

        public void onSetUnitResult(TaskResponseCode code, NormalScaleDevice device) {
            calls.add("onSetUnitResult " + code);
        }
    }
}
