/*
 * Runs BleProfileExecutor's task queue on Robolectric's paused main looper through Link, a
 * subclass that records each written frame as hex and reports each write done by posting
 * onGattDone. Time is moved forward with idleFor, so the tests see which writes are due at each
 * point and which wait behind a request still open.
 */
package com.dravanex.blecenter.opera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.util.Pair;

import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.feature.request.WriteRequest;
import com.dravanex.blecenter.utils.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The task queue: one request at a time, a reply taken only when it matches, and repeat requests.
 */
@RunWith(RobolectricTestRunner.class)
public class BleProfileExecutorTest {

    /**
     * The UUID that the "notify" type is registered under; a reply counts only when it arrives on
     * this characteristic.
     */
    private static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private final Link link = new Link();

    @Test
    public void requestsRunOneAtATimeAndOnlyAMatchingReplyEndsOne() {
        // Stays open until a reply on "notify" has 0x14 at byte 0; the plain write behind it must
        // wait.
        link.addTask(WriteRequest.buildResponseWriteRequest(new byte[]{0x13}, "write", "notify",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x14)), link::writeCharacteristic));
        link.addTask(WriteRequest.buildWriteRequest(new byte[]{0x1F}, "write", link::writeCharacteristic));
        idleFor(100);
        assertEquals(Arrays.asList("13"), link.writes);

        // A wrong first byte on the right characteristic, then the right byte on another UUID:
        // neither ends the request.
        link.onResponseHead(new byte[]{0x15}, NOTIFY);
        link.onResponseHead(new byte[]{0x14}, UUID.randomUUID());
        idleFor(100);
        assertEquals(Arrays.asList("13"), link.writes);

        link.onResponseHead(new byte[]{0x14}, NOTIFY);
        idleFor(100);
        assertEquals(Arrays.asList("13", "1F"), link.writes);
    }

    @Test
    public void aRepeatRequestIsWrittenAgainUntilItsTriesRunOutThenFails() {
        List<TaskResponseCode> handled = new ArrayList<>();
        // Written again every 400 ms, up to 3 tries, while no reply with 0x61 at byte 0 comes.
        link.addTask(WriteRequest.buildRepeatResponseWriteRequest(new byte[]{0x60}, "write", "notify",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x61)), 400L, 3, link::writeCharacteristic,
                (data, task) -> handled.add(TaskResponseCode.SUCCESS)));
        link.addTask(WriteRequest.buildWriteRequest(new byte[]{0x1F}, "write", link::writeCharacteristic));
        idleFor(100);
        assertEquals(Arrays.asList("60"), link.writes);
        // At 900 ms the tries at 0, 400 and 800 ms have all gone out.
        idleFor(800);
        assertEquals(Arrays.asList("60", "60", "60"), link.writes);
        // At 1300 ms the third try's 400 ms wait is over; the request fails without calling its
        // handler and the plain write runs.
        idleFor(400);

        assertEquals(Arrays.asList("60", "60", "60", "1F"), link.writes);
        assertEquals(0, handled.size());
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A link whose writes are recorded and done at once.
     */
    private static class Link extends BleProfileExecutor {
        final List<String> writes = new ArrayList<>();

        Link() {
            putCharacteristic("notify", new BluetoothGattCharacteristic(NOTIFY, 0, 0));
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void noticeAllowInteract(TaskResponseCode code) {
        }

        @Override
        public boolean writeCharacteristic(String type, byte[] data) {
            writes.add(ConvertUtils.bytes2HexString(data));
            // Posted like a real GATT completion, which arrives after the write call has returned.
            mHandler.post(this::onGattDone);
            return true;
        }
    }
}
