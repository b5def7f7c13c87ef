/*
 * Holds one match group for the fee share engine: the category, scheme, bill row and share rule
 * configs together with the objects to match under them. Every field is final, but the object list
 * is kept as the caller's own reference and never copied, so anyone holding that list sees the
 * same contents as the group.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo;

import java.util.List;

import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsSchemeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleConfig;

/**
 * 匹配分组：同一类别、方案、单据行和分摊规则下一起匹配的分摊对象
 */
public class FeeShareMatchGroup {
    private final FeeShareTypeConfig typeConfig;
    private final FsSchemeConfig schemeConfig;
    private final FeeShareBillConfig billTypeConfig;
    private final ShareRuleConfig shareRuleConfig;
    /**
     * Mutable and shared with the caller. FeeShareFilterPluginProxy.filterObjCondition removes
     * entries from it in place, so it must be a list that supports removal.
     */
    private final List<FeeShareObject> feeShareObjects;

    public FeeShareMatchGroup(FeeShareTypeConfig typeConfig, FsSchemeConfig schemeConfig, FeeShareBillConfig billTypeConfig,
            ShareRuleConfig shareRuleConfig, List<FeeShareObject> feeShareObjects) {
        this.typeConfig = typeConfig;
        this.schemeConfig = schemeConfig;
        this.billTypeConfig = billTypeConfig;
        this.shareRuleConfig = shareRuleConfig;
        this.feeShareObjects = feeShareObjects;
    }

    public FeeShareTypeConfig getTypeConfig() {
        return typeConfig;
    }

    public FsSchemeConfig getSchemeConfig() {
        return schemeConfig;
    }

    public FeeShareBillConfig getBillTypeConfig() {
        return billTypeConfig;
    }

    public ShareRuleConfig getShareRuleConfig() {
        return shareRuleConfig;
    }

    /** 分组的对象，可被过滤插件直接修改 */
    public List<FeeShareObject> getFeeShareObjects() {
        // Returns the stored list itself, not a copy, so removals made through it change this
        // group.
        return feeShareObjects;
    }
}
