/*
 * Connection callbacks for connected, disconnected and failed connection, plus
 * onDeviceAllowInteract, which reports a TaskResponseCode alongside the scale concerned.
 */
package com.dravanex.normalscale.abstraction.listener;

import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.normalscale.model.NormalScaleDevice;

public interface NormalScaleStatusListener {

    void onConnected(NormalScaleDevice scaleDevice);

    void onDisconnected(NormalScaleDevice scaleDevice);

    void onConnectFail(NormalScaleDevice scaleDevice);

    void onDeviceAllowInteract(TaskResponseCode responseCode, NormalScaleDevice scaleDevice);
}
