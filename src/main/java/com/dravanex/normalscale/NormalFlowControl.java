/*
 * Abstract base that puts a normal scale's context, profile executor and device into the inherited
 * FlowControl fields and gives each instance its own NormalScaleDecoder, so subclasses only supply
 * the measure and setting operations.
 */
package com.dravanex.normalscale;

import android.content.Context;

import com.dravanex.blecenter.abstraction.FlowControl;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.normalscale.abstraction.flow.NormalMeasureControl;
import com.dravanex.normalscale.abstraction.flow.NormalSettingControl;
import com.dravanex.normalscale.model.NormalScaleDevice;

public abstract class NormalFlowControl extends FlowControl<NormalScaleProfileExecutorImpl, NormalScaleDecoder, NormalScaleDevice> implements NormalMeasureControl, NormalSettingControl {

    /**
     * Operation given through passOperation; it holds the weight unit that setScaleConfig reads
     * and writes.
     */
    protected Operation mOperation;

    protected NormalFlowControl(Context context, NormalScaleProfileExecutorImpl bleProfileExecutor, NormalScaleDevice device) {
        this.mContext = context;
        this.mProfileExecutor = bleProfileExecutor;
        this.mDecoder = new NormalScaleDecoder();
        this.mDevice = device;
    }

}
