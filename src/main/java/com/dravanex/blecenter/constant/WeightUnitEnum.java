package com.dravanex.blecenter.constant;

/**
 * Weight units an app can ask the scale to show.
 */
public enum WeightUnitEnum {
    UNIT_KG,
    UNIT_LB,
    UNIT_JIN,
    UNIT_ST_LB,
    UNIT_ST
}
