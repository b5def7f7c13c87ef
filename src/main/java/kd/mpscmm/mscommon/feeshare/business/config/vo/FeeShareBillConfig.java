/*
 * Wraps one bill row of a fee-share type. Its main-field info is built once in the constructor
 * from the first field sub-row; every other getter reads straight from the row.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.mpscmm.mscommon.feeshare.common.consts.CommonConst;
import kd.mpscmm.mscommon.feeshare.common.consts.FeeShareTypeConst;

/**
 * 费用分摊类别的单据行：单据、别名、主字段（子分录行，取值方式A字段、B公式、C插件）、是否主单、记录映射
 */
public class FeeShareBillConfig {
    private final DynamicObject obj;
    private final FsFieldInfo mainField;

    public FeeShareBillConfig(DynamicObject obj) {
        this.obj = obj;
        DynamicObjectCollection fieldRows = obj.getDynamicObjectCollection(FeeShareTypeConst.WFFIELD_SUB_ENTRY);
        // Only the first sub-row is used, and no sub-rows gives a null main field. getBillEntity
        // and getId are safe here because obj is assigned on the line before.
        this.mainField = fieldRows.isEmpty() ? null : buildMainField(fieldRows.get(0), getBillEntity(), getId());
    }

    /**
     * 按主字段子分录行的取值方式构建字段信息，未配置时为null；插件按单据行主键查找
     */
    private static FsFieldInfo buildMainField(DynamicObject row, String bill, Long billRowId) {
        String valueMethod = row.getString(FeeShareTypeConst.VALUE_METHOD);
        String fieldKey = row.getString(FeeShareTypeConst.WRITEOFF_FIELDKEY);
        if (CommonConst.WFFIELD_BILL.equals(valueMethod) && StringUtils.isNotEmpty(fieldKey)) {
            return FsFieldInfo.buildFieldKey(bill, fieldKey);
        } else if (CommonConst.WFFIELD_FORMULA.equals(valueMethod)) {
            return FsFieldInfo.buildFormula(bill, row, row.getString(FeeShareTypeConst.CAL_FORMULA_DESC_TAG));
        } else if (CommonConst.WFFIELD_PLUGIN.equals(valueMethod)) {
            return FsFieldInfo.buildPlugin(bill, row.getString(FeeShareTypeConst.WFFIELD_PLUGIN), billRowId);
        }
        return null;
    }

    public DynamicObject getObj() {
        return obj;
    }

    public Long getId() {
        // Casts the primary key to Long, so a key of another type throws ClassCastException.
        return (Long) obj.getPkValue();
    }

    public String getBillAlias() {
        return obj.getString(FeeShareTypeConst.WF_BILL_ALIAS);
    }

    public String getBillName() {
        return obj.getString(FeeShareTypeConst.WRITEOFF_BILL_NAME);
    }

    public String getBillEntity() {
        return obj.getString(FeeShareTypeConst.WRITEOFF_BILL_NUMBER);
    }

    public FsFieldInfo getMainField() {
        return mainField;
    }

    public boolean isMainShare() {
        return obj.getBoolean(FeeShareTypeConst.IS_MAIN_SHARE);
    }

    public long getWfMappingId() {
        return obj.getLong(FeeShareTypeConst.WFMAPPING);
    }

    public String getWfMappingNumber() {
        // Reads the referenced mapping's number, or null when no mapping is set; getWfMappingId
        // reads the same field as a long.
        DynamicObject mapping = obj.getDynamicObject(FeeShareTypeConst.WFMAPPING);
        return mapping == null ? null : mapping.getString(FeeShareTypeConst.NUMBER);
    }
}
