package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 分摊回写配置（msmod_writeback）：按单据别名分组的回写规则
 */
public class FsWriteBackConfig extends AbstractObjToFSTypeConfig {
    private final Map<String, List<FsWriteBackRuleConfig>> rulesByAlias = new HashMap<>(8);

    public FsWriteBackConfig(DynamicObject obj) {
        super(obj);
        for (DynamicObject row : obj.getDynamicObjectCollection("ruleentry")) {
            FsWriteBackRuleConfig rule = new FsWriteBackRuleConfig(row);
            List<FsWriteBackRuleConfig> rules = rulesByAlias.get(rule.getBillAlias());
            if (rules == null) {
                rules = new ArrayList<>(4);
                rulesByAlias.put(rule.getBillAlias(), rules);
            }
            rules.add(rule);
        }
    }

    public List<FsWriteBackRuleConfig> getBackRuleConfigsByAlias(String billAlias) {
        return rulesByAlias.get(billAlias);
    }

    @Override
    protected String writeOffTypeKey() {
        return "writeofftype";
    }
}
