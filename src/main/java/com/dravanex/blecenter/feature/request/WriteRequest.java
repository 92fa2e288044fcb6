package com.dravanex.blecenter.feature.request;

import android.util.Pair;

import com.dravanex.blecenter.feature.Task;
import com.dravanex.blecenter.feature.TaskResponseCode;

import java.util.List;

/**
 * Writes a command to a characteristic. A response request then waits for a notification on its
 * notify type that holds every (index, byte) pair of its match list, and hands it to its handler;
 * it is written again at its interval until its tries run out, and then fails.
 */
public class WriteRequest extends Task {

    /**
     * How long a response request waits for its reply when it is tried only once.
     */
    private static final long RESPONSE_TIMEOUT_MS = 3000L;

    public interface WriteFunction {
        boolean write(String writeType, byte[] data);
    }

    public interface ResponseHandler {
        /**
         * Reads the reply and ends the request with {@link WriteRequest#acceptResponse}.
         */
        void onResponse(byte[] receiveData, WriteRequest singleTask);
    }

    private final byte[] mCmd;
    private final String mWriteType;
    private final WriteFunction mWriteFn;
    private final String mNotifyType;
    private final List<Pair<Integer, Byte>> mMatchList;
    private final long mIntervalMs;
    private final int mTimes;
    private final ResponseHandler mResponseHandler;
    private final Runnable mRetry = this::retry;

    private int mTries;
    private boolean mWritten;
    private TaskResponseCode mResponseCode;

    private WriteRequest(byte[] cmd, String writeType, String notifyType, List<Pair<Integer, Byte>> matchList,
                         long intervalMs, int times, WriteFunction writeFn, ResponseHandler responseHandler) {
        mCmd = cmd;
        mWriteType = writeType;
        mNotifyType = notifyType;
        mMatchList = matchList;
        mIntervalMs = intervalMs;
        mTimes = times;
        mWriteFn = writeFn;
        mResponseHandler = responseHandler;
    }

    /**
     * A write that ends once GATT has written it.
     */
    public static WriteRequest buildWriteRequest(byte[] cmd, String writeType, WriteFunction writeFn) {
        return new WriteRequest(cmd, writeType, null, null, 0, 1, writeFn, null);
    }

    /**
     * A write that ends with SUCCESS on the matching reply.
     */
    public static WriteRequest buildResponseWriteRequest(byte[] cmd, String writeType, String notifyType,
                                                         List<Pair<Integer, Byte>> matchList, WriteFunction writeFn) {
        return buildResponseWriteRequest(cmd, writeType, notifyType, matchList, writeFn, null);
    }

    public static WriteRequest buildResponseWriteRequest(byte[] cmd, String writeType, String notifyType,
                                                         List<Pair<Integer, Byte>> matchList, WriteFunction writeFn,
                                                         ResponseHandler responseHandler) {
        return new WriteRequest(cmd, writeType, notifyType, matchList, RESPONSE_TIMEOUT_MS, 1, writeFn, responseHandler);
    }

    /**
     * Written up to times times, intervalMs apart, until the matching reply comes.
     */
    public static WriteRequest buildRepeatResponseWriteRequest(byte[] cmd, String writeType, String notifyType,
                                                               List<Pair<Integer, Byte>> matchList, long intervalMs,
                                                               int times, WriteFunction writeFn,
                                                               ResponseHandler responseHandler) {
        return new WriteRequest(cmd, writeType, notifyType, matchList, intervalMs, times, writeFn, responseHandler);
    }

    @Override
    protected void run() {
        mTries = 0;
        mResponseCode = null;
        send();
    }

    private void send() {
        mTries++;
        mWritten = false;
        boolean sent = mWriteFn.write(mWriteType, mCmd);
        if (null != mNotifyType) {
            mHandler.postDelayed(mRetry, mIntervalMs);
        } else if (!sent) {
            end(TaskResponseCode.REQUEST_FAIL);
        }
    }

    private void retry() {
        if (mTries < mTimes) {
            send();
        } else {
            end(TaskResponseCode.REQUEST_FAIL);
        }
    }

    @Override
    public boolean onNotify(String notifyType, byte[] data) {
        if (null == mNotifyType || null != mResponseCode || !mNotifyType.equals(notifyType) || !matches(data)) {
            return false;
        }
        if (null == mResponseHandler) {
            acceptResponse(TaskResponseCode.SUCCESS);
        } else {
            mResponseHandler.onResponse(data, this);
        }
        return true;
    }

    private boolean matches(byte[] data) {
        for (Pair<Integer, Byte> match : mMatchList) {
            if (match.first >= data.length || data[match.first] != match.second) {
                return false;
            }
        }
        return true;
    }

    /**
     * The reply has been read: the request ends with code once its write is done too.
     */
    public void acceptResponse(TaskResponseCode code) {
        mHandler.removeCallbacks(mRetry);
        mResponseCode = code;
        endWhenDone();
    }

    @Override
    public void onGattDone() {
        mWritten = true;
        if (null == mNotifyType) {
            mResponseCode = TaskResponseCode.SUCCESS;
        }
        endWhenDone();
    }

    private void endWhenDone() {
        if (mWritten && null != mResponseCode) {
            end(mResponseCode);
        }
    }

    @Override
    public void cancel() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mRetry);
        }
    }
}
