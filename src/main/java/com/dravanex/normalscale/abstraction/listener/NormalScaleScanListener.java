/*
 * Single callback taking each NormalScaleDevice reported while scanning.
 */
package com.dravanex.normalscale.abstraction.listener;

import com.dravanex.normalscale.model.NormalScaleDevice;

public interface NormalScaleScanListener {

    void onDeviceAppear(NormalScaleDevice scale);
}
