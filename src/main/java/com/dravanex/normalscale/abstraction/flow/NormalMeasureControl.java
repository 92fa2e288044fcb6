package com.dravanex.normalscale.abstraction.flow;

import com.dravanex.normalscale.model.NormalScaleData;

/**
 * Commands a caller sends back to the scale during a measurement, such as reading stored records
 * and acknowledging received fat or heart data.
 */
public interface NormalMeasureControl {

    /**
     * Asks the scale for the records it has kept in storage.
     */
    void readStorageData();

    /**
     * (带阻抗、心率)
     * 回复秤是否接收测量数据
     *
     * @param scaleData NormalScaleData
     */
    void replyReceivedFatData(NormalScaleData scaleData);

    /**
     * 回复秤是否接收测量数据状态
     *
     * @param receivedState 设备是否接收数据
     */
    void replyScaleReceivedFatData(byte receivedState);

    /**
     * (带心率)
     * 回复秤是否接收测量结束数据
     */
    void replyReceivedHeartData();

}
