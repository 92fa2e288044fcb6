/*
 * Same three scale commands as the flow-level control interface, but every method also takes the
 * NormalScaleDevice it targets and answers with a LibResponse.
 */
package com.dravanex.normalscale.abstraction.manage;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.exception.LibResponse;
import com.dravanex.normalscale.model.NormalScaleDevice;
import com.dravanex.normalscale.model.NormalScaleWifiInfo;

public interface NormalOutsideManage {
    // 设置是否测量脂肪
    LibResponse setMeasureFatMode(boolean measureFat, NormalScaleDevice normalScaleDevice);

    // 设置WIFI信息
    LibResponse sendWifiInfo(NormalScaleWifiInfo normalScaleWifiInfo, NormalScaleDevice normalScaleDevice);

    // 设置体重单位
    LibResponse setScaleUnit(WeightUnitEnum weightUnitEnum, NormalScaleDevice normalScaleDevice);
}
