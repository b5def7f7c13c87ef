/*
 * Builds parameterised UPDATE statements that write share-record values back onto bill columns,
 * one statement per write-back rule. Parameter rows are grouped under identical statement text so
 * they can be batched. For each rule it resolves the target property on the bill type, picks the
 * row key from the entity that owns that property, and records the written value in the inherited
 * map.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.backfeeshare.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsWriteBackRuleConfig;
import kd.mpscmm.mscommon.feeshare.common.consts.CommonConst;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;
import kd.mpscmm.mscommon.writeoff.common.util.MapUtils;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * 单据行的分摊回写明细
 */
public class EntryBackFeeShareDetail extends BackFeeShareDetail {
    private String entryName;
    private String mainField;

    /**
     * 按回写规则生成更新分摊对象所在行的语句：语句 -> 参数行（回写值，行主键），并记下回写的值
     */
    public Map<String, List<Object[]>> backWriteBill(FeeShareObjectBase writeOffObject, List<FsWriteBackRuleConfig> backRuleConfigs, DynamicObject recordEntry) {
        Map<String, List<Object[]>> sqls = new LinkedHashMap<>(8);
        MainEntityType billType = writeOffObject.getWFBillEntityType();
        for (FsWriteBackRuleConfig rule : backRuleConfigs) {
            // Only the last dot-separated segment of the target field is looked up, so "entry.qty"
            // resolves to the property "qty".
            String[] fields = rule.getTargetField().split("\\.");
            IDataEntityProperty prop = billType.findProperty(fields[fields.length - 1]);
            if (prop == null) {
                throw new KDBizException(EngineLang.getHintBillFieldFail(billType.getDisplayName().getLocaleValue(), rule.getTargetField()));
            }
            // The owning entity decides the row key. The bill header uses the bill primary key,
            // the main field's entity uses the object's own key, and any other entity reads its id
            // from the object as "<entity>.id".
            IDataEntityType owner = prop.getParent();
            Object rowId;
            if (owner instanceof MainEntityType) {
                rowId = writeOffObject.getWfBillPk();
            } else if (owner.getName().equals(writeOffObject.getMainFieldEntityType().getName())) {
                rowId = writeOffObject.getPkValue();
            } else {
                rowId = writeOffObject.getValue(owner.getName() + ".id");
            }
            String column = prop.getAlias();
            String assign;
            // Add and subtract rules adjust the column's current value in the database; any other
            // back type overwrites it.
            if (CommonConst.WRITE_BACK_TYPE_ADD.equals(rule.getBackType())) {
                assign = column + " = " + column + " + ?";
            } else if (CommonConst.WRITE_BACK_TYPE_SUB.equals(rule.getBackType())) {
                assign = column + " = " + column + " - ?";
            } else {
                assign = column + " = ?";
            }
            String sql = "UPDATE " + owner.getAlias() + " SET " + assign + " WHERE " + owner.getPrimaryKey().getAlias() + " = ?";
            BigDecimal value = recordEntry.getBigDecimal(rule.getRecordField());
            // Rules that produce the same statement share one list of parameter rows. Each row is
            // the value then the row id, matching the SET placeholder before the WHERE
            // placeholder.
            MapUtils.mapGetListValue(sqls, sql).add(new Object[]{value, rowId});
            // A later rule with the same target field replaces the earlier entry in the map.
            getBackValues().put(rule.getTargetField(), value);
        }
        return sqls;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getMainField() {
        return mainField;
    }

    public void setMainField(String mainField) {
        this.mainField = mainField;
    }
}
