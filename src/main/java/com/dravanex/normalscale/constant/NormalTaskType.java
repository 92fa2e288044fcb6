/*
 * Lists three scale task kinds as TaskType values; each reports its constant name as getName and a
 * unique flag fixed per constant.
 */
package com.dravanex.normalscale.constant;

import com.dravanex.blecenter.feature.TaskType;

public enum NormalTaskType implements TaskType {

    /**
     * Only this constant is marked unique.
     */
    AUTO_SET_SCALE_CONFIG(true),
    SET_SCALE_UNIT(false),
    SET_MEASURE_FAT_CONTROL(false);

    private final boolean unique;

    NormalTaskType(boolean unique) {

        this.unique = unique;
    }

    @Override
    public String getName() {

        return toString();
    }

    @Override
    public boolean unique() {

        return unique;
    }
}
