/*
 * Reads a fee-share scheme's id, its no-condition flag and the ids of its match and share rules
 * from the wrapped object. FlowFeeShareEngine does not load the match rule when the no-condition
 * flag is set.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.business.config.vo.AbstractObjMappingConfig;

/**
 * 分摊方案（msmod_scheme）：匹配规则与分摊规则
 */
public class FsSchemeConfig extends AbstractObjMappingConfig {

    public FsSchemeConfig(DynamicObject obj) {
        super(obj);
    }

    public Long getId() {
        return (Long) getObjId();
    }

    public boolean isNoCondition() {
        return getObj().getBoolean("isnocondition");
    }

    public Long getMatchRuleId() {
        return getObj().getLong("matchrule");
    }

    public Long getShareRuleId() {
        return getObj().getLong("sharerule");
    }
}
