/*
 * Chooses the record-building strategy for a fee-share type and binds the execution context to it.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.record;

import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareExecuteContext;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.impl.AbstractFeeShareRecordStrategy;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.impl.FeeShareUpDownRecordStrategy;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.impl.ShareRecordStrategy;
import kd.mpscmm.mscommon.feeshare.common.consts.WriteOffTypeIdConst;

/**
 * 核销记录策略工厂
 *
 */
public class FeeShareRecordStrategyFactory {

    public static AbstractFeeShareRecordStrategy getStrategy(FeeShareTypeConfig typeConfig, FeeShareExecuteContext executeContext) {
        AbstractFeeShareRecordStrategy recordStrategy;
        // ShareRecordStrategy is used when the run is a write-off share, or when the type is
        // neither the actual-fee-share type nor the estimated-fee-share type. Only those two
        // types, outside a write-off share, reach the template switch.
        if (executeContext.getWfParam().isWriteOffShare() || (!WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE.equals(typeConfig.getObjId()) && !WriteOffTypeIdConst.HXLB_ESTFEE_SHARE.equals(typeConfig.getObjId()))) {
            recordStrategy = new ShareRecordStrategy();
        } else {
            // The switch has only a default branch, so every template yields
            // FeeShareUpDownRecordStrategy here.
            switch (typeConfig.getWfRecordTemplateEnum()) {
                default:
                    recordStrategy = new FeeShareUpDownRecordStrategy();
            }
        }
        // Only the context is set here. Callers still have to set the type config, and the scheme
        // config when head columns are written, before calling generate.
        recordStrategy.setExecuteContext(executeContext);
        return recordStrategy;
    }
}
