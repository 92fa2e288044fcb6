/*
 * Carries one scale reading as a mutable bean. dataType marks which NormalScaleDataType kind it
 * is; weight and heart rate sit beside impedance values at 50, 500, 20 and 100 kHz for
 * eight-electrode scales. Nothing here validates or derives values: each private field changes
 * only through its setter, and unset fields keep Java defaults of 0, false or null. toString
 * renders every field as JSON-style text.
 */
package com.dravanex.normalscale.model;

import androidx.annotation.NonNull;

import com.dravanex.normalscale.constant.NormalScaleDataType;

public class NormalScaleData {

    /**
     * Null until setDataType is called; toString then prints it as the word null inside quotes.
     */
    private NormalScaleDataType dataType;
    /**
     * 测量时间
     */
    private long measureTime;
    /**
     * 体重（体重秤可用）
     */
    private double weight;
    /**
     * 心率（体重秤可用）
     */
    private int heartRate;
    /**
     * No code here relates this value to weight; it is stored, returned and printed without any
     * derivation.
     */
    private double leftWeight;
    /**
     * 是否完整八电极数据（八电极秤可用）
     */
    private boolean fullComposeEightData;
    /**
     * 50khz 阻抗（八电极秤可用）
     */
    private double resistance50;
    /**
     * 500khz 阻抗（八电极秤可用）
     */
    private double resistance500;
    /**
     * 左上20khz 阻抗（八电极秤可用）
     */
    private double leftHand20;
    /**
     * 右上20khz 阻抗（八电极秤可用）
     */
    private double rightHand20;
    /**
     * 躯干20khz 阻抗（八电极秤可用）
     */
    private double trunk20;
    /**
     * 左下20khz 阻抗（八电极秤可用）
     */
    private double leftFoot20;
    /**
     * 右下20khz 阻抗（八电极秤可用）
     */
    private double rightFoot20;
    /**
     * 左上100khz 阻抗（八电极秤可用）
     */
    private double leftHand100;
    /**
     * 右上100khz 阻抗（八电极秤可用）
     */
    private double rightHand100;
    /**
     * 躯干100khz 阻抗（八电极秤可用）
     */
    private double trunk100;
    /**
     * 左下100khz 阻抗（八电极秤可用）
     */
    private double leftFoot100;
    /**
     * 右下100khz 阻抗（八电极秤可用）
     */
    private double rightFoot100;

    public NormalScaleDataType getDataType() {
        return dataType;
    }

    public void setDataType(NormalScaleDataType dataType) {
        this.dataType = dataType;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    /**
     * Stored exactly as given; no unit or clock source is applied here.
     */
    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Heart rate is the only integer reading and every other measurement is a double, so toString
     * prints it without a decimal point, e.g. 72 rather than 72.0.
     */
    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getLeftWeight() {
        return leftWeight;
    }

    public void setLeftWeight(double leftWeight) {
        this.leftWeight = leftWeight;
    }

    public double getResistance50() {
        return resistance50;
    }

    public void setResistance50(double resistance50) {
        this.resistance50 = resistance50;
    }

    /**
     * Defaults to false, so a reading built without calling the setter reports incomplete
     * eight-electrode data even when all ten 20 kHz and 100 kHz segment values are filled in.
     */
    public boolean isFullComposeEightData() {
        return fullComposeEightData;
    }

    public void setFullComposeEightData(boolean fullComposeEightData) {
        this.fullComposeEightData = fullComposeEightData;
    }

    public double getResistance500() {
        return resistance500;
    }

    public void setResistance500(double resistance500) {
        this.resistance500 = resistance500;
    }

    public double getLeftHand20() {
        return leftHand20;
    }

    public void setLeftHand20(double leftHand20) {
        this.leftHand20 = leftHand20;
    }

    public double getRightHand20() {
        return rightHand20;
    }

    public void setRightHand20(double rightHand20) {
        this.rightHand20 = rightHand20;
    }

    public double getTrunk20() {
        return trunk20;
    }

    public void setTrunk20(double trunk20) {
        this.trunk20 = trunk20;
    }

    public double getLeftFoot20() {
        return leftFoot20;
    }

    public void setLeftFoot20(double leftFoot20) {
        this.leftFoot20 = leftFoot20;
    }

    public double getRightFoot20() {
        return rightFoot20;
    }

    public void setRightFoot20(double rightFoot20) {
        this.rightFoot20 = rightFoot20;
    }

    public double getLeftHand100() {
        return leftHand100;
    }

    public void setLeftHand100(double leftHand100) {
        this.leftHand100 = leftHand100;
    }

    public double getRightHand100() {
        return rightHand100;
    }

    public void setRightHand100(double rightHand100) {
        this.rightHand100 = rightHand100;
    }

    public double getTrunk100() {
        return trunk100;
    }

    public void setTrunk100(double trunk100) {
        this.trunk100 = trunk100;
    }

    public double getLeftFoot100() {
        return leftFoot100;
    }

    public void setLeftFoot100(double leftFoot100) {
        this.leftFoot100 = leftFoot100;
    }

    public double getRightFoot100() {
        return rightFoot100;
    }

    public void setRightFoot100(double rightFoot100) {
        this.rightFoot100 = rightFoot100;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds the text by concatenation in field order: dataType goes in quotes as the enum
        // constant name, and the other values go bare in Java's default number formatting, e.g. a
        // weight of 70.0 prints as "weight":70.0 and an unset heartRate as "heartRate":0.
        return "{" +
                "\"NormalScaleData\": {" +
                "\"dataType\": \"" + dataType + '\"' +
                ", \"measureTime\":" + measureTime +
                ", \"weight\":" + weight +
                ", \"heartRate\":" + heartRate +
                ", \"leftWeight\":" + leftWeight +
                ", \"fullComposeEightData\":" + fullComposeEightData +
                ", \"resistance50\":" + resistance50 +
                ", \"resistance500\":" + resistance500 +
                ", \"leftHand20\":" + leftHand20 +
                ", \"rightHand20\":" + rightHand20 +
                ", \"trunk20\":" + trunk20 +
                ", \"leftFoot20\":" + leftFoot20 +
                ", \"rightFoot20\":" + rightFoot20 +
                ", \"leftHand100\":" + leftHand100 +
                ", \"rightHand100\":" + rightHand100 +
                ", \"trunk100\":" + trunk100 +
                ", \"leftFoot100\":" + leftFoot100 +
                ", \"rightFoot100\":" + rightFoot100 +
                "}" +
                '}';
    }
}
