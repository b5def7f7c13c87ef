/*
 * Exposes one write-back rule row: the bill alias it applies to, the bill field to update, the
 * record entry field that supplies the value, and the back type that decides how the two are
 * combined. Each getter reads the row again on every call.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.feeshare.common.consts.FeeShareTypeConst;

/**
 * 回写规则：单据字段 加/减/覆盖（CommonConst.WRITE_BACK_TYPE_*） 记录分录字段的值
 */
public class FsWriteBackRuleConfig {
    private final DynamicObject obj;

    public FsWriteBackRuleConfig(DynamicObject obj) {
        this.obj = obj;
    }

    public String getBillAlias() {
        return obj.getString(FeeShareTypeConst.WF_BILL_ALIAS);
    }

    /** 回写的单据字段，如 billentry.sharedamount */
    public String getTargetField() {
        return obj.getString("targetfield");
    }

    /** 取值的记录分录字段 */
    public String getRecordField() {
        return obj.getString("recordfield");
    }

    public String getBackType() {
        return obj.getString("backtype");
    }
}
