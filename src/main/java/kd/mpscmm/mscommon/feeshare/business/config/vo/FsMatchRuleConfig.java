/*
 * Holds a match rule record and turns each relationentry row into a relation. Every relation is
 * tagged with the rule's own primary key as its match id. Looking up a relation by promoter alias
 * is a linear scan that returns the first matching row in entry order.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.business.config.vo.AbstractObjMappingConfig;

/**
 * 匹配规则（msmod_matchrule）：发起单据到目标单据的匹配关系
 */
public class FsMatchRuleConfig extends AbstractObjMappingConfig {
    private final List<FsMatchRelationConfig> relations = new ArrayList<>(4);

    public FsMatchRuleConfig(DynamicObject obj) {
        super(obj);
        for (DynamicObject row : obj.getDynamicObjectCollection("relationentry")) {
            // The primary key is cast to Long, and every relation built from this rule carries
            // that same id.
            relations.add(new FsMatchRelationConfig(row, (Long) obj.getPkValue()));
        }
    }

    /**
     * 发起单据为该别名的第一个匹配关系，没有时为null
     */
    public FsMatchRelationConfig getFirstByPromoter(String billAlias) {
        for (FsMatchRelationConfig relation : relations) {
            // Calling equals on billAlias means a null alias throws, while a relation with a null
            // promoter simply never matches.
            if (billAlias.equals(relation.getPromoter())) {
                return relation;
            }
        }
        return null;
    }

    public List<FsMatchRelationConfig> getRelations() {
        return relations;
    }
}
