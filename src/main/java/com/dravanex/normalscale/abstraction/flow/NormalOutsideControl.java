/*
 * Declares the commands a caller can send to a scale: fat measurement on or off, Wi-Fi settings
 * and weight unit, each answered with a LibResponse.
 */
package com.dravanex.normalscale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.exception.LibResponse;
import com.dravanex.normalscale.model.NormalScaleWifiInfo;

public interface NormalOutsideControl {
    // 设置是否测量脂肪
    LibResponse setMeasureFatMode(boolean measureFat);

    // 设置WIFI信息
    LibResponse sendWifiInfo(@NonNull NormalScaleWifiInfo normalScaleWifiInfo);

    // 设置体重单位
    LibResponse setScaleUnit(@NonNull WeightUnitEnum weightUnitEnum);
}
