/*
 * Thin routes to android.util.Log: logD, logI and logE keep the caller's tag, while the interior
 * methods all log under INTERIOR_TAG and, given a tag, put it before the message.
 */
package com.dravanex.blecenter.utils;

import android.util.Log;

/**
 * The library's log lines, written through android.util.Log. The interior ones trace the
 * library's own steps.
 */
public final class QNLogger {

    private static final String INTERIOR_TAG = "BleCenter";

    private QNLogger() {
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logInteriorD(String msg) {
        Log.d(INTERIOR_TAG, msg);
    }

    public static void logInteriorD(String tag, String msg) {
        // Tag "scan" with msg "stop" gives the line "scan: stop".
        Log.d(INTERIOR_TAG, tag + ": " + msg);
    }

    public static void logInteriorE(String tag, String msg) {
        Log.e(INTERIOR_TAG, tag + ": " + msg);
    }
}
