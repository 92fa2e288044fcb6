/*
 * A queue step with no timer and no retry. If readFn refuses, it ends at once with REQUEST_FAIL;
 * otherwise it waits only for the GATT read completion.
 */
package com.dravanex.blecenter.feature.request;

import com.dravanex.blecenter.feature.Task;
import com.dravanex.blecenter.feature.TaskResponseCode;

/**
 * Reads a characteristic; the value goes to the device's decoder, and the request ends once GATT
 * has read it.
 */
public class ReadRequest extends Task {

    public interface ReadFunction {
        boolean read(String readType);
    }

    private final String mReadType;
    private final ReadFunction mReadFn;

    private ReadRequest(String readType, ReadFunction readFn) {
        mReadType = readType;
        mReadFn = readFn;
    }

    public static ReadRequest buildReadRequest(String readType, ReadFunction readFn) {
        return new ReadRequest(readType, readFn);
    }

    @Override
    protected void run() {
        // If the read starts but GATT never reports completion, the task stays running, because
        // nothing times it out.
        if (!mReadFn.read(mReadType)) {
            end(TaskResponseCode.REQUEST_FAIL);
        }
    }

    @Override
    public boolean onNotify(String notifyType, byte[] data) {
        // Returning false lets onResponseHead offer the notification under the other
        // characteristic types.
        return false;
    }

    @Override
    public void onGattDone() {
        end(TaskResponseCode.SUCCESS);
    }

    /**
     * Nothing is scheduled, so there is nothing to drop.
     */
    @Override
    public void cancel() {
    }
}
