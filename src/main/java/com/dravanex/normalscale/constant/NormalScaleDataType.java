package com.dravanex.normalscale.constant;

/**
 * Kind of reading carried by a NormalScaleData, which tells the listener which callback gets it.
 */
public enum NormalScaleDataType {
    /**
     * 实时数据 (或 不稳定数据)
     */
    REAL_TIME_WEIGHT,

    /**
     * 测量过程中返回的体脂数据
     */
    MEASURING_FAT,

    /**
     * 测量过程中返回的心率数据
     */
    MEASURING_HEART,

    /**
     * 测量结束后返回的体脂数据
     */
    MEASURE_FAT_END,

    /**
     * 测量结束后返回的心率数据
     */
    MEASURE_HEART_END,

    /**
     * 秤的存储数据
     */
    STORAGE
}
