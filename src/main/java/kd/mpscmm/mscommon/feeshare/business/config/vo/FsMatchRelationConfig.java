/*
 * Wraps one relation row of a match rule, reading the promoter alias, target bill type and target
 * alias from the row on each call. Its condition rows are built once in the constructor, and each
 * one is given this relation's target bill type. The target bill type must therefore already be
 * readable from the row when the object is constructed.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.feeshare.common.consts.FeeShareTypeConst;

/**
 * 匹配关系：发起单据别名、目标单据及别名、匹配条件
 */
public class FsMatchRelationConfig {
    private final DynamicObject obj;
    private final Long matchId;
    private final List<FsMatchConditionConfig> conditions = new ArrayList<>(8);
    private String trackRelation;

    public FsMatchRelationConfig(DynamicObject obj, Long matchId) {
        this.obj = obj;
        this.matchId = matchId;
        // One condition is created per conditionentry row, in row order, and an empty collection
        // leaves the list empty. The row field is assigned just above, so getTargetBillType can
        // read it inside this loop.
        for (DynamicObject row : obj.getDynamicObjectCollection("conditionentry")) {
            conditions.add(new FsMatchConditionConfig(row, getTargetBillType()));
        }
    }

    /** 匹配规则主键 */
    public Long getMatchId() {
        return matchId;
    }

    public String getPromoter() {
        return obj.getString("promoter");
    }

    public String getTargetBillType() {
        return obj.getString(FeeShareTypeConst.TARGET_BILL_TYPE);
    }

    /** 目标单据别名 */
    public String getTargetBillTypeKey() {
        return obj.getString("targetalias");
    }

    public List<FsMatchConditionConfig> getConditions() {
        return conditions;
    }

    public void setTrackRelation(String trackRelation) {
        this.trackRelation = trackRelation;
    }
}
