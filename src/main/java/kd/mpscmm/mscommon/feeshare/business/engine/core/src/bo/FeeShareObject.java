/*
 * Wraps one FeeShareObjectBase for the engine. toString delegates to the wrapped object and prints
 * null when none was given.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo;

import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * 引擎中的分摊对象
 */
public class FeeShareObject {
    private final FeeShareObjectBase feeShareObjectBase;

    public FeeShareObject(FeeShareObjectBase feeShareObjectBase) {
        this.feeShareObjectBase = feeShareObjectBase;
    }

    public FeeShareObjectBase getFeeShareObjectBase() {
        return feeShareObjectBase;
    }

    @Override
    public String toString() {
        return String.valueOf(feeShareObjectBase);
    }
}
