/*
 * Holds one constant string, NORMAL_TAG; the class is final, so it cannot be subclassed.
 */
package com.dravanex.normalscale.constant;

public final class NormalScaleConstant {

    public static final String NORMAL_TAG = "NormalScale";
}
