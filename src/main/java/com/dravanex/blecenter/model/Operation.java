package com.dravanex.blecenter.model;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.constant.WeightUnitEnum;

/**
 * What the app wants set on a device when it connects.
 */
public class Operation {

    private WeightUnitEnum weightUnit;

    public WeightUnitEnum getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(WeightUnitEnum weightUnit) {
        this.weightUnit = weightUnit;
    }

    @NonNull
    @Override
    public String toString() {
        return "{\"Operation\": {\"weightUnit\": \"" + weightUnit + "\"}}";
    }
}
