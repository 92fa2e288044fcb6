/*
 * Chains write requests into one queue task. Each request starts only after the one before it
 * reports SUCCESS, notifications and GATT completions go to the current request, and the first
 * other code ends the whole task with that code.
 */
package com.dravanex.blecenter.feature;

import com.dravanex.blecenter.feature.request.WriteRequest;

import java.util.List;

/**
 * Runs its requests in order as one task, and stops at the first that does not end with SUCCESS.
 */
public class ComposeTask extends Task {

    private final List<WriteRequest> mRequests;
    private int mIndex;

    public ComposeTask(List<WriteRequest> requests) {
        mRequests = requests;
    }

    @Override
    protected void run() {
        // Starts at -1 because next pre-increments, so the first request is index 0; an empty list
        // ends with SUCCESS at once.
        mIndex = -1;
        next(TaskResponseCode.SUCCESS);
    }

    private void next(TaskResponseCode code) {
        if (code != TaskResponseCode.SUCCESS) {
            end(code);
        } else if (++mIndex < mRequests.size()) {
            mRequests.get(mIndex).start(mHandler, this::next);
        } else {
            end(TaskResponseCode.SUCCESS);
        }
    }

    @Override
    public boolean onNotify(String notifyType, byte[] data) {
        return mRequests.get(mIndex).onNotify(notifyType, data);
    }

    @Override
    public void onGattDone() {
        mRequests.get(mIndex).onGattDone();
    }

    @Override
    public void cancel() {
        // After the last request, mIndex equals the size and end calls cancel, so the bound check
        // keeps get in range.
        if (mIndex >= 0 && mIndex < mRequests.size()) {
            mRequests.get(mIndex).cancel();
        }
    }
}
