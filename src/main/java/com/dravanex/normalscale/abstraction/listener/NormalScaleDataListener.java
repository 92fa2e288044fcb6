/*
 * Receives scale readings as callbacks, one per NormalScaleDataType kind: real-time weight, fat
 * and heart data during and after a measurement, and stored records. Each call pairs the data with
 * its NormalScaleDevice, and stored records arrive together as one List.
 */
package com.dravanex.normalscale.abstraction.listener;

import com.dravanex.normalscale.model.NormalScaleData;
import com.dravanex.normalscale.model.NormalScaleDevice;

import java.util.List;

public interface NormalScaleDataListener {

    void onGetRealTimeData(NormalScaleData realTimeData, NormalScaleDevice scaleDevice);

    void onGetMeasuringFatData(NormalScaleData measuringData, NormalScaleDevice scaleDevice);

    void onGetMeasuringHeartData(NormalScaleData measuringData, NormalScaleDevice scaleDevice);

    void onGetMeasureFatEndData(NormalScaleData measureEndData, NormalScaleDevice scaleDevice);

    void onGetMeasureHeartEndData(NormalScaleData measureEndData, NormalScaleDevice scaleDevice);

    void onGetStorageData(List<NormalScaleData> storageDataList, NormalScaleDevice scaleDevice);

}
