/*
 * Links one write-off object to the record entry created for it; FeeShareRecordMapper keeps a list
 * of these pairs and walks it to build write-back SQL and detail tags.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.record;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * 核销对象和记录分录的映射关系
 *
 */
public class FeeShareRecordMapping {

    /**
     * 被核销对象
     */
    private FeeShareObjectBase feeShareObject;

    /**
     * 核销记录分录
     */
    private DynamicObject recordEntry;

    public FeeShareRecordMapping(FeeShareObjectBase writeOffObject, DynamicObject recordEntry) {
        this.feeShareObject = writeOffObject;
        this.recordEntry = recordEntry;
    }

    public FeeShareObjectBase getWriteOffObject() {
        return feeShareObject;
    }

    public DynamicObject getRecordEntry() {
        return recordEntry;
    }
}
