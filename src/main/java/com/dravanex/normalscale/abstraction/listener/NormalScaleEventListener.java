/*
 * Callbacks for network pairing start, success and failure, and for the outcome of a unit change
 * as a TaskResponseCode, each naming the scale.
 */
package com.dravanex.normalscale.abstraction.listener;

import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.normalscale.model.NormalScaleDevice;

public interface NormalScaleEventListener {
    void onStartPairNet(NormalScaleDevice scaleDevice);

    void onPairNetSuccess(NormalScaleDevice scaleDevice);

    void onPairNetFail(NormalScaleDevice scaleDevice);

    void onSetUnitResult(TaskResponseCode responseCode, NormalScaleDevice scaleDevice);
}
