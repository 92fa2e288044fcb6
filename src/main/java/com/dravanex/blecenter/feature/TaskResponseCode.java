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
     * A request that waits for a reply got none after all its tries.
     */
    RESPONSE_TIMEOUT
}
