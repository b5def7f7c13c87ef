/*
 * Loads a share rule and builds one precondition config per row of its entry collection, keeping
 * the collection's order. The fee-share type config is passed down so that plugin-based standards
 * can find their bill row.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.common.consts.ShareruleEntryConst;
import kd.mpscmm.mscommon.writeoff.business.config.vo.AbstractObjMappingConfig;

/**
 * 分摊规则（msmod_sharerule）：按前置条件行给出分摊标准
 */
public class ShareRuleConfig extends AbstractObjMappingConfig {
    private final List<ShareRuleBillConfig> billConfigs = new ArrayList<>(4);

    public ShareRuleConfig(DynamicObject obj, FeeShareTypeConfig typeConfig) {
        super(obj);
        for (DynamicObject row : obj.getDynamicObjectCollection(ShareruleEntryConst.DT)) {
            // If a plugin-based standard names a bill that the type config does not contain, this
            // constructor throws and no rule is built.
            billConfigs.add(new ShareRuleBillConfig(row, typeConfig));
        }
    }

    /** 前置条件行，按行号顺序 */
    public List<ShareRuleBillConfig> getBillConfigs() {
        return billConfigs;
    }
}
