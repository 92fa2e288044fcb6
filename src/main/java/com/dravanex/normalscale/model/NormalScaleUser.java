/*
 * User profile reusing BleCenterUser's gender, age and height; the private constructor blocks
 * construction from outside this class.
 */
package com.dravanex.normalscale.model;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.base.BleCenterUser;

public class NormalScaleUser extends BleCenterUser {

    private NormalScaleUser() {
    }

    /**
     * 校验是否完整有效
     */
    public boolean checkValid() {
        // Valid only when gender is set and both age and height are positive; zero or negative
        // values fail.
        return null != gender && age > 0 && height > 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "\"NormalScaleUser\": {" +
                "\"gender\": \"" + gender + '\"' +
                ", \"age\":" + age +
                ", \"height\":" + height +
                "}" +
                '}';
    }
}
