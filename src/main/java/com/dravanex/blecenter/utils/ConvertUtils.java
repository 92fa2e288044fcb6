package com.dravanex.blecenter.utils;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Byte, time and text conversions that the scale's frames are built from and read with.
 */
public final class ConvertUtils {

    /**
     * The scale counts time in seconds since 2000-01-01 00:00 UTC.
     */
    private static final long SECONDS_2000_UTC = 946684800L;
    /**
     * Resistances outside this range, in ohms, are not a body's and are read as none (0).
     */
    private static final int MIN_RESISTANCE = 100;
    private static final int MAX_RESISTANCE = 3000;

    private ConvertUtils() {
    }

    /**
     * The 16-bit part of a Bluetooth base UUID, e.g. "FFE1".
     */
    public static String uuidClip(UUID uuid) {
        return uuid.toString().substring(4, 8).toUpperCase();
    }

    public static String bytes2HexString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /**
     * Builds a frame: the first value is the command, then the frame's whole length (this byte
     * and the checksum included), the other values, and the checksum, which is the sum of all
     * bytes before it. Values may be ints, bytes or byte arrays.
     */
    public static byte[] cmdWithCntCheckSum(Object... values) {
        byte[] body = objectArrayConvertToByteArray(values);
        byte[] frame = new byte[body.length + 2];
        frame[0] = body[0];
        frame[1] = (byte) frame.length;
        System.arraycopy(body, 1, frame, 2, body.length - 1);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * The (index, byte) pairs that a reply must hold to be taken.
     */
    @SafeVarargs
    public static List<Pair<Integer, Byte>> createMatchByteList(Pair<Integer, Byte>... pairs) {
        return new ArrayList<>(Arrays.asList(pairs));
    }

    /**
     * UTC seconds as the scale's four time bytes, low byte first.
     */
    public static byte[] diffSecondUtc2Bytes(long utcSeconds) {
        return int2Bytes((int) (utcSeconds - SECONDS_2000_UTC), 4, true);
    }

    /**
     * The scale's four time bytes, low byte first, as UTC seconds.
     */
    public static long diffSecondBytes2Utc(byte b0, byte b1, byte b2, byte b3) {
        long diff = (b0 & 0xFFL) | (b1 & 0xFFL) << 8 | (b2 & 0xFFL) << 16 | (b3 & 0xFFL) << 24;
        return diff + SECONDS_2000_UTC;
    }

    public static long getCurrentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Splits data into a first piece of firstLen bytes and pieces of otherLen bytes after it; the
     * last piece may be shorter.
     */
    public static ArrayList<byte[]> splitArray(byte[] data, int firstLen, int otherLen) {
        ArrayList<byte[]> pieces = new ArrayList<>();
        int start = 0;
        int len = firstLen;
        while (start < data.length) {
            int end = Math.min(start + len, data.length);
            pieces.add(Arrays.copyOfRange(data, start, end));
            start = end;
            len = otherLen;
        }
        return pieces;
    }

    /**
     * A big-endian unsigned 16-bit value times ratio, with no binary rounding error (653 at 0.1
     * is 65.3).
     */
    public static double twoByte2Double(byte high, byte low, double ratio) {
        return BigDecimal.valueOf(twoByte2Int(high, low)).multiply(BigDecimal.valueOf(ratio)).doubleValue();
    }

    public static int twoByte2Int(byte high, byte low) {
        return (high & 0xFF) << 8 | (low & 0xFF);
    }

    /**
     * A raw resistance outside MIN_RESISTANCE..MAX_RESISTANCE, such as 0 with no bare feet or
     * 0xFFFF for no reading, becomes 0.
     */
    public static int fixResistance(int resistance) {
        return resistance < MIN_RESISTANCE || resistance > MAX_RESISTANCE ? 0 : resistance;
    }

    public static int byteHighFourBit2Int(byte b) {
        return (b >> 4) & 0x0F;
    }

    public static int byteLowFourBit2Int(byte b) {
        return b & 0x0F;
    }

    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    /**
     * ASCII text, with the zero bytes that pad it left out.
     */
    public static String ascii2Str(byte[] data) {
        return new String(data, StandardCharsets.US_ASCII).replace("\0", "").trim();
    }

    /**
     * Six bytes as "AA:BB:CC:DD:EE:FF".
     */
    public static String byte2Mac(byte[] data) {
        return bytes2HexString(data).replace(' ', ':');
    }

    /**
     * Ints and bytes, each as one byte, and byte arrays, in order, in one array.
     */
    public static byte[] objectArrayConvertToByteArray(Object... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object value : values) {
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                out.write(bytes, 0, bytes.length);
            } else if (value instanceof Number) {
                out.write(((Number) value).intValue());
            } else {
                throw new IllegalArgumentException("not a byte value: " + value);
            }
        }
        return out.toByteArray();
    }

    /**
     * The low length bytes of value, low byte first when lowFirst, else high byte first.
     */
    public static byte[] int2Bytes(int value, int length, boolean lowFirst) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[lowFirst ? i : length - 1 - i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
