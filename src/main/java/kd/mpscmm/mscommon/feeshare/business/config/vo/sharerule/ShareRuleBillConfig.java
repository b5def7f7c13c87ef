/*
 * Builds one precondition row of a share rule. Its filter condition text goes to the condition
 * base class, with null as the second argument. Its sub-rows are sorted into a numerator standard
 * and a denominator standard according to the shareweight value.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.feeshare.business.config.vo.AbstractFSCondtionConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.common.consts.ShareruleEntryConst;

/**
 * 分摊规则的前置条件行：过滤条件，分子和分母分摊标准
 */
public class ShareRuleBillConfig extends AbstractFSCondtionConfig {
    private ShareRuleStandardConfig numerator;
    private ShareRuleStandardConfig denominator;

    public ShareRuleBillConfig(DynamicObject obj, FeeShareTypeConfig typeConfig) {
        super(obj.getString(ShareruleEntryConst.FILTERCONDITION), null);
        // A shareweight of "0" sets the numerator and "1" sets the denominator, and any other
        // value is ignored. If several rows share a weight, the last one wins. If there is no "0"
        // row, getNumerator returns null.
        for (DynamicObject row : obj.getDynamicObjectCollection("subentryentity")) {
            if ("0".equals(row.getString("shareweight"))) {
                numerator = new ShareRuleStandardConfig(row, typeConfig);
            } else if ("1".equals(row.getString("shareweight"))) {
                denominator = new ShareRuleStandardConfig(row, typeConfig);
            }
        }
    }

    public ShareRuleStandardConfig getNumerator() {
        return numerator;
    }

    /** 分母，未配置时为null */
    public ShareRuleStandardConfig getDenominator() {
        return denominator;
    }
}
