/*
 * Declares the commands sent to a connected scale: unit setting, clock sync, serial read, Wi-Fi
 * credentials, a pairing-result reply and passing an Operation.
 */
package com.dravanex.normalscale.abstraction.flow;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.normalscale.model.NormalScaleWifiInfo;

public interface NormalSettingControl {

    void setScaleConfig(WeightUnitEnum weightUnit);

    void syncScaleTime();

    void readSn();

    void sendWifiInfo(NormalScaleWifiInfo wifiInfo);

    void replyReceivedPairNetResult();

    void passOperation(Operation operation);
}
