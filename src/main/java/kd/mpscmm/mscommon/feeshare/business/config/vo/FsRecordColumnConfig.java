/*
 * Describes how one record field gets its value: either from a source column, or, when selectvalue
 * is "1", from an expression. Every getter reads the wrapped row again on each call, and
 * getFunction builds a new expression object each time. getTgtProp resolves the target column
 * against the metadata of the record bill type.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 记录字段映射：目标字段取源单字段，或取值方式为"1"时取表达式的值
 */
public class FsRecordColumnConfig {
    private final DynamicObject obj;
    private final String recordBillType;

    public FsRecordColumnConfig(DynamicObject obj, String recordBillType) {
        this.obj = obj;
        this.recordBillType = recordBillType;
    }

    public String getTargetColumn() {
        return obj.getString("targetcolumn");
    }

    public String getSourceColumn() {
        return obj.getString("sourcecolumn");
    }

    public String getSelectValue() {
        return obj.getString("selectvalue");
    }

    public String getExpression() {
        return obj.getString("expression");
    }

    public BOSExpression getFunction() {
        return new BOSExpression(getExpression());
    }

    /** 记录单据上的目标字段 */
    public IDataEntityProperty getTgtProp() {
        // Only the last dot-separated segment is looked up. For example, billentry.qty finds
        // property qty on the record bill type, and a column without a dot is used whole.
        String[] fields = getTargetColumn().split("\\.");
        return MetadataServiceHelper.getDataEntityType(recordBillType).findProperty(fields[fields.length - 1]);
    }
}
