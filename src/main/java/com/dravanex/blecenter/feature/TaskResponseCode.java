package com.dravanex.blecenter.feature;

/**
 * Outcome that a device reply, or its absence, gives a task.
 */
public enum TaskResponseCode {
    SUCCESS,
    SET_UNIT_FAIL,
    PAIR_NET_FAIL_START_ERROR,
    PAIR_NET_FAIL_CONNECT_ERROR,
    /**
     * The request could not be written or read, or got no reply after all its tries.
     */
    REQUEST_FAIL
}
