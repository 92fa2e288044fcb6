/*
 * Stand-in for the Bluetooth LE body-fat scale device, for the tests and the example only: there
 * is no scale on the build machines. It advertises through Robolectric's BluetoothLeScanner
 * shadow, serves the scale's GATT services through Robolectric's BluetoothDevice and
 * BluetoothGatt shadows, answers the library's frames by the scale's protocol from the values it
 * is given, and records every frame that the library writes.
 */
package com.dravanex.normalscale.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import com.dravanex.blecenter.utils.ConvertUtils;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class StandInScale {

    /**
     * The scale's kind, sent as byte 11 of its manufacturer data. NOT_A_SCALE advertises the heart
     * rate service instead of the scale's.
     */
    public enum Kind {
        PLAIN(0x20), WIFI(0x30), EIGHT(0x50), NOT_A_SCALE(0x00);

        final int code;

        Kind(int code) {
            this.code = code;
        }
    }

    /**
     * Company ID 0xFFFF is the one that the Bluetooth SIG keeps for tests.
     */
    private static final int COMPANY_ID = 0xFFFF;
    private static final int GATT_ERROR = 133;
    private static final double EIGHT_RESISTANCE_STEP = 0.1;

    /**
     * Byte 10 of the 0x12 frame: bit 0 gives a weight step of 0.01 instead of 0.1, bit 5 heart rate.
     */
    public int scaleDivision;
    public boolean useServiceFff0;
    public boolean refuseConnection;
    public boolean unitAccepted = true;
    /**
     * The Wi-Fi command (0x60, 0x62, 0x64 or 0x66) that the scale refuses; 0 refuses none.
     */
    public int refusedFrame;
    public boolean pairNetSucceeds = true;
    public String serialNumber = "SN0001";

    private final String name;
    private final String mac;
    private final Kind kind;
    private final int model;
    private final List<StoredRecord> records = new ArrayList<>();
    private final List<byte[]> written = new ArrayList<>();
    private final Set<UUID> notifying = new HashSet<>();
    private int snReads;
    private int passwordFrames;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /**
     * A stored record: the two plain resistances, or the ten eight-electrode ones.
     */
    private record StoredRecord(long utcSeconds, double weight, double[] resistances) {
    }

    public StandInScale(String name, String mac, Kind kind, int model) {
        this.name = name;
        this.mac = mac;
        this.kind = kind;
        this.model = model;
    }

    /**
     * A stored record, sent on 0x22.
     */
    public void addRecord(long utcSeconds, double weight, int resistance50, int resistance500) {
        records.add(new StoredRecord(utcSeconds, weight, new double[]{resistance50, resistance500}));
    }

    /**
     * An eight-electrode record: resistances left hand, right hand, left foot, right foot, trunk,
     * each at 20 kHz then 100 kHz.
     */
    public void addEightRecord(long utcSeconds, double weight, double... resistances) {
        records.add(new StoredRecord(utcSeconds, weight, resistances));
    }

    /**
     * Turns the phone's Bluetooth on and starts advertising: a scan running now gets it, and so
     * does every scan started later.
     */
    public void advertise(Context context) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    public void sendRealTime(double weight) {
        notifyApp(notify1(), frame(0x10, kind.code, weight(weight), 0x00));
    }

    public void sendMeasuringFat(double weight) {
        notifyApp(notify1(), frame(0x10, kind.code, weight(weight), 0x11));
    }

    public void sendMeasuringHeart(double weight) {
        notifyApp(notify1(), frame(0x10, kind.code, weight(weight), 0x12));
    }

    public void sendFatEnd(double weight, int resistance50, int resistance500) {
        notifyApp(notify1(), frame(0x10, kind.code, weight(weight), 0x01, two(resistance50), two(resistance500)));
    }

    public void sendHeartEnd(double weight, int resistance50, int resistance500, int heartRate) {
        notifyApp(notify1(), frame(0x10, kind.code, weight(weight), 0x02, two(resistance50), two(resistance500), heartRate));
    }

    /**
     * The eight-electrode result in two packets; the pack byte holds the total in its high nibble
     * and the packet's number in its low one.
     */
    public void sendEightFatEnd(double weight, double... resistances) {
        byte[] bytes = eightResistances(resistances);
        notifyApp(notify1(), frame(0x10, kind.code, weight(weight), 0x01, 0x21, Arrays.copyOfRange(bytes, 0, 10)));
        notifyApp(notify1(), frame(0x10, kind.code, weight(weight), 0x01, 0x22, Arrays.copyOfRange(bytes, 10, 20)));
    }

    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    /**
     * The frames that the library wrote with this command, in order.
     */
    public List<byte[]> written(int command) {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : written) {
            if ((frame[0] & 0xFF) == command) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /**
     * The unit flag of the last 0x13 (kg 1, lb 2, jin 4, st:lb 8, st 0x10).
     */
    public int unitFlag() {
        List<byte[]> frames = written(0x13);
        return frames.get(frames.size() - 1)[3];
    }

    /**
     * The UTC seconds that the last 0x20 set the clock to.
     */
    public long clock() {
        List<byte[]> frames = written(0x20);
        byte[] frame = frames.get(frames.size() - 1);
        return ConvertUtils.diffSecondBytes2Utc(frame[3], frame[4], frame[5], frame[6]);
    }

    /**
     * The SSID (0x62) or the password (0x66), joined from its frames.
     */
    public String wifiText(int command) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (byte[] frame : written(command)) {
            text.write(frame, 3, frame.length - 4);
        }
        return text.toString(StandardCharsets.UTF_8);
    }

    public String mac() {
        return mac;
    }

    public int snReads() {
        return snReads;
    }

    private void onConnect(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        if (refuseConnection) {
            shadow.getGattCallback().onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        gatt = newGatt;
        app = shadow.getGattCallback();
        notifying.clear();
        shadow.setGattCallback(new Link());
        shadow.addDiscoverableService(scaleService());
        BluetoothGattService info = new BluetoothGattService(uuid(0x180A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic sn = new BluetoothGattCharacteristic(uuid(0x2A25),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        sn.setValue(serialNumber.getBytes(StandardCharsets.US_ASCII));
        info.addCharacteristic(sn);
        shadow.addDiscoverableService(info);
        shadow.notifyConnection(mac);
    }

    private BluetoothGattService scaleService() {
        BluetoothGattService service = new BluetoothGattService(uuid(useServiceFff0 ? 0xFFF0 : 0xFFE0),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int characteristic : useServiceFff0 ? new int[]{0xFFF1, 0xFFF2} : new int[]{0xFFE1, 0xFFE2, 0xFFE3, 0xFFE4}) {
            boolean notify = characteristic == 0xFFF1 || characteristic == 0xFFE1 || characteristic == 0xFFE2;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(characteristic),
                    notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (notify) {
                c.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
        }
        return service;
    }

    /**
     * The GATT callback that the library gave, with the scale's side of each event added.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    && notifying.add(descriptor.getCharacteristic().getUuid())
                    && notifying.containsAll(Arrays.asList(notify1(), notify2()))) {
                // the mac goes last byte first; scale and BLE versions 1; two bytes that the library skips
                byte[] macBytes = new byte[6];
                String[] parts = mac.split(":");
                for (int i = 0; i < 6; i++) {
                    macBytes[i] = (byte) Integer.parseInt(parts[5 - i], 16);
                }
                notifyApp(notify1(), frame(0x12, kind.code, macBytes, 0x01, scaleDivision, 0x01, 0x00, 0x00));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            snReads++;
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            onFrame(c.getValue().clone());
        }
    }

    /**
     * Answers a frame by the protocol; a frame whose length or checksum is wrong gets no answer.
     */
    private void onFrame(byte[] f) {
        written.add(f);
        if (f.length < 3 || !Arrays.equals(f, frame(f[0], Arrays.copyOfRange(f, 2, f.length - 1)))) {
            return;
        }
        int command = f[0] & 0xFF;
        switch (command) {
            case 0x13:
                notifyApp(notify1(), frame(0x14, kind.code, f[3], f[4], unitAccepted ? 1 : 0));
                break;
            case 0x20:
                notifyApp(notify2(), frame(0x21, kind.code, 0x01));
                break;
            case 0x22:
                sendRecords();
                break;
            case 0x60:
            case 0x62:
            case 0x64:
            case 0x66:
                boolean accepted = command != refusedFrame;
                notifyApp(notify1(), frame(command + 1, accepted ? 1 : 0));
                if (command == 0x64) {
                    passwordFrames = f[2];
                } else if (command == 0x66 && accepted && f[2] == passwordFrames) {
                    notifyApp(notify1(), frame(0x68, pairNetSucceeds ? 1 : 0));
                }
                break;
            default:
                break;
        }
    }

    private void sendRecords() {
        int total = records.size();
        if (total == 0) {
            notifyApp(notify2(), frame(0x23, kind.code, 0, 0));
        }
        for (int i = 0; i < total; i++) {
            StoredRecord record = records.get(i);
            byte[] time = ConvertUtils.diffSecondUtc2Bytes(record.utcSeconds());
            byte[] weight = weight(record.weight());
            if (kind == Kind.EIGHT) {
                byte[] bytes = eightResistances(record.resistances());
                int count = total << 4 | (i + 1);
                notifyApp(notify2(), frame(0x23, kind.code, count, 0x21, time, weight, Arrays.copyOfRange(bytes, 0, 7)));
                notifyApp(notify2(), frame(0x23, kind.code, count, 0x22, Arrays.copyOfRange(bytes, 7, 20)));
            } else {
                double[] resistances = record.resistances();
                // the last byte is the stored heart rate: none
                notifyApp(notify2(), frame(0x23, kind.code, total, i + 1, time, weight,
                        two((int) resistances[0]), two((int) resistances[1]), 0));
            }
        }
    }

    private void notifyApp(UUID characteristic, byte[] frame) {
        BluetoothGattService service = gatt.getService(uuid(useServiceFff0 ? 0xFFF0 : 0xFFE0));
        app.onCharacteristicChanged(gatt, service.getCharacteristic(characteristic), frame);
    }

    private UUID notify1() {
        return uuid(useServiceFff0 ? 0xFFF1 : 0xFFE1);
    }

    private UUID notify2() {
        return uuid(useServiceFff0 ? 0xFFF1 : 0xFFE2);
    }

    private byte[] weight(double kg) {
        return two((int) Math.round(kg / ((scaleDivision & 1) == 0 ? 0.1 : 0.01)));
    }

    private static byte[] eightResistances(double[] resistances) {
        byte[] bytes = new byte[0];
        for (double resistance : resistances) {
            bytes = ConvertUtils.objectArrayConvertToByteArray(bytes, two((int) Math.round(resistance / EIGHT_RESISTANCE_STEP)));
        }
        return bytes;
    }

    private static byte[] two(int value) {
        return ConvertUtils.int2Bytes(value, 2, false);
    }

    private static byte[] frame(Object... values) {
        return ConvertUtils.cmdWithCntCheckSum(values);
    }

    private byte[] advertisement() {
        int service = kind == Kind.NOT_A_SCALE ? 0x180D : useServiceFff0 ? 0xFFF0 : 0xFFE0;
        byte[] data = new byte[12];
        data[0] = (byte) (model >> 8);
        data[1] = (byte) model;
        data[11] = (byte) kind.code;
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        adStructure(ad, 0x01, 0x06);
        adStructure(ad, 0x03, service & 0xFF, service >> 8);
        adStructure(ad, 0xFF, COMPANY_ID & 0xFF, COMPANY_ID >> 8, data);
        adStructure(ad, 0x09, name.getBytes(StandardCharsets.UTF_8));
        return ad.toByteArray();
    }

    private static void adStructure(ByteArrayOutputStream ad, int type, Object... values) {
        byte[] body = ConvertUtils.objectArrayConvertToByteArray(type, ConvertUtils.objectArrayConvertToByteArray(values));
        ad.write(body.length);
        ad.write(body, 0, body.length);
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
