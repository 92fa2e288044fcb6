package com.dravanex.blecenter.feature;

import android.os.Handler;

import java.util.function.Consumer;

/**
 * One step of a device's task queue. The queue starts it, hands it the notifications and the GATT
 * completions that come while it runs, and starts the next task once it ends.
 */
public abstract class Task {

    protected Handler mHandler;
    private Consumer<TaskResponseCode> mOnEnd;

    /**
     * Runs the task on the queue's handler; onEnd gets its outcome.
     */
    public void start(Handler handler, Consumer<TaskResponseCode> onEnd) {
        mHandler = handler;
        mOnEnd = onEnd;
        run();
    }

    protected abstract void run();

    /**
     * A notification on the characteristic of notifyType; true when this task took it as its reply.
     */
    public abstract boolean onNotify(String notifyType, byte[] data);

    /**
     * GATT has finished this task's write or read.
     */
    public abstract void onGattDone();

    /**
     * Drops what the task still has scheduled; the queue calls it when the link ends.
     */
    public abstract void cancel();

    protected void end(TaskResponseCode code) {
        cancel();
        mOnEnd.accept(code);
    }
}
