/*
 * Groups the write-back rule rows of one configuration by bill alias when it is constructed. A
 * caller can then get every rule for an alias with a single map lookup.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.common.util.MapUtils;

/**
 * 分摊回写配置（msmod_writeback）：按单据别名分组的回写规则
 */
public class FsWriteBackConfig extends AbstractObjToFSTypeConfig {
    private final Map<String, List<FsWriteBackRuleConfig>> rulesByAlias = new HashMap<>(8);

    public FsWriteBackConfig(DynamicObject obj) {
        super(obj);
        for (DynamicObject row : obj.getDynamicObjectCollection("ruleentry")) {
            FsWriteBackRuleConfig rule = new FsWriteBackRuleConfig(row);
            // mapGetListValue returns the list for the alias, and the rule is appended to it. Rows
            // that share an alias keep their entry order.
            MapUtils.mapGetListValue(rulesByAlias, rule.getBillAlias()).add(rule);
        }
    }

    public List<FsWriteBackRuleConfig> getBackRuleConfigsByAlias(String billAlias) {
        // An alias that has no rules gives null, not an empty list.
        return rulesByAlias.get(billAlias);
    }

    @Override
    protected String writeOffTypeKey() {
        return "writeofftype";
    }
}
