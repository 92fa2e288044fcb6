/*
 * Holds four integers the scale reports about itself and turns scaleDivision, a bit field, into
 * capability flags and a weight ratio. Bit 0 selects the ratio, bits 1 and 2 the unit flags, bit 4
 * together with deviceType charging, and bit 5 heart rate.
 */
package com.dravanex.normalscale.model;

public class NormalScaleInfo {

    /**
     * 设备类型
     */
    private int deviceType;
    /**
     * 固件版本号
     */
    private int scaleVer;
    /**
     * BLE版本号
     */
    private int bleVer;
    /**
     * 秤上报的分度值
     */
    private int scaleDivision;

    /**
     * Example: scaleDivision 5 (binary 101) has bit 0 set, so the ratio is 0.01; with bit 0 clear,
     * e.g. 4, it is 0.1.
     */
    public double getWeightRatio() {
        return (scaleDivision & 1) == 0 ? 0.1 : 0.01;
    }

    /**
     * Constant, independent of every field.
     */
    public double getEightResistanceRatio() {
        return 0.1;
    }

    public boolean isSupportJin() {
        return ((scaleDivision >> 1) & 1) == 1 || ((scaleDivision >> 2) & 1) == 1;
    }

    public boolean isSupportStLb() {
        return ((scaleDivision >> 2) & 1) == 1;
    }

    /**
     * With 5, only bit 2 of the two is set, so isSupportJin and isSupportStLb are true but this is
     * false; 6 (binary 110) makes all three true.
     */
    public boolean isSupportSt() {
        return ((scaleDivision >> 1) & 1) == 1 && ((scaleDivision >> 2) & 1) == 1;
    }

    public boolean isSupportCharge() {
        // deviceType 32 is enough on its own; 255 also needs bit 4, e.g. scaleDivision 16.
        return deviceType == 32 || (deviceType == 255 && ((scaleDivision >> 4) & 1) == 1);
    }

    public boolean isSupportHeart() {
        return ((scaleDivision >> 5) & 1) == 1;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getScaleVer() {
        return scaleVer;
    }

    public void setScaleVer(int scaleVer) {
        this.scaleVer = scaleVer;
    }

    public int getBleVer() {
        return bleVer;
    }

    public void setBleVer(int bleVer) {
        this.bleVer = bleVer;
    }

    public int getScaleDivision() {
        return scaleDivision;
    }

    public void setScaleDivision(int scaleDivision) {
        this.scaleDivision = scaleDivision;
    }
}
