/*
 * Wraps one condition row of a match rule, bound to the target bill type. The target field's
 * property is resolved through metadata to decide what counts as an empty value. isMatch unwraps
 * base data to keys, handles empty sources through emptyequal, then compares target against source
 * with CommonComparator using the row's operator. Empty detection is shared through the static
 * isEmptyValue.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.mscommon.feeshare.common.consts.ShareruleMatchEntryConst;
import kd.mpscmm.mscommon.writeoff.business.engine.core.sort.CommonComparator;

/**
 * 匹配条件：源单字段 比较符 目标单字段；比较时目标值在左，如"&gt;="表示目标值不小于源单值
 */
public class FsMatchConditionConfig {
    private final DynamicObject obj;
    private final String targetBillType;

    public FsMatchConditionConfig(DynamicObject obj, String targetBillType) {
        this.obj = obj;
        this.targetBillType = targetBillType;
    }

    public String getSrcBillFieldKey() {
        return obj.getString(ShareruleMatchEntryConst.SRCBILLFIELDKEY);
    }

    public String getSrcBillFieldName() {
        return obj.getString(ShareruleMatchEntryConst.SRCBILLFIELDNAME);
    }

    public String getTargetBillFieldKey() {
        return obj.getString(ShareruleMatchEntryConst.TARGETBILLFIELDKEY);
    }

    public String getComparison() {
        return obj.getString(ShareruleMatchEntryConst.COMPARISON);
    }

    /** 是否空值匹配空值 */
    public boolean getEmptyEqual() {
        return obj.getBoolean(ShareruleMatchEntryConst.EMPTYEQUAL);
    }

    public boolean isLargeText() {
        return obj.getBoolean("islargetext");
    }

    public String getTargetBillType() {
        return targetBillType;
    }

    public IDataEntityProperty getTgtPropType() {
        // Only the last segment of a dotted key is looked up; "billentry.qty" looks up "qty" on
        // the target bill type.
        String[] fields = getTargetBillFieldKey().split("\\.");
        return MetadataServiceHelper.getDataEntityType(targetBillType).findProperty(fields[fields.length - 1]);
    }

    /**
     * 目标字段的空值：超长文本为空的超长文本值，基础资料为0，数值为0，其他为空串和空格
     */
    public List<Object> getEmptyValue() {
        // The large-text flag is checked first, so large-text fields need no metadata lookup.
        if (isLargeText()) {
            return Collections.singletonList(FsLargeTextValue.create(""));
        }
        IDataEntityProperty prop = getTgtPropType();
        // Base data gives 0L and decimals give BigDecimal.ZERO. Every other case, including no
        // property being found, falls through to the empty and single-space strings.
        if (prop instanceof BasedataProp) {
            return Collections.singletonList(0L);
        } else if (prop instanceof DecimalProp) {
            return Collections.singletonList(BigDecimal.ZERO);
        }
        return Arrays.asList("", " ");
    }

    /** 是否含有空值 */
    public boolean checkEmptyValues(List<Object> values) {
        for (Object value : values) {
            if (isEmptyValue(value)) {
                return true;
            }
        }
        return false;
    }

    /** 是否全部为空值（包含0），没有值时也为真 */
    public boolean checkAllEmptyValues(List<Object> values) {
        // Returns false at the first non-empty value, so an empty list gives true.
        for (Object value : values) {
            if (!isEmptyValue(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Large-text values use their own isEmpty, and a DynamicObject is replaced by its primary key.
     * A number is empty when its value is zero, compared through BigDecimal, so 0, 0L and 0.00 all
     * count as empty. Otherwise null or a blank toString counts as empty.
     */
    public static boolean isEmptyValue(Object value) {
        if (value instanceof FsLargeTextValue) {
            return ((FsLargeTextValue) value).isEmpty();
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        }
        return value == null || value.toString().trim().isEmpty();
    }

    /**
     * 目标值与源单值是否满足本条件
     */
    public boolean isMatch(Object srcValue, Object targetValue) {
        // Base-data objects on either side are compared by primary key.
        srcValue = srcValue instanceof DynamicObject ? ((DynamicObject) srcValue).getPkValue() : srcValue;
        targetValue = targetValue instanceof DynamicObject ? ((DynamicObject) targetValue).getPkValue() : targetValue;
        // An empty source matches only when emptyequal is set and the target is empty too; the
        // operator is not consulted. For example, source 0 and target null with emptyequal true
        // gives true.
        if (isEmptyValue(srcValue)) {
            return getEmptyEqual() && isEmptyValue(targetValue);
        }
        // A null target never matches a non-empty source, but a non-null empty target such as 0
        // still goes through the comparison.
        if (targetValue == null) {
            return false;
        }
        // The target comes first, so ">=" is true when the target is not below the source; target
        // 10 and source 7 give compare > 0, so ">=" and ">" both hold.
        int compare = CommonComparator.getInstance().compare(targetValue, srcValue);
        switch (getComparison()) {
            case "=":
                return compare == 0;
            case "!=":
                return compare != 0;
            case ">":
                return compare > 0;
            case ">=":
                return compare >= 0;
            case "<":
                return compare < 0;
            case "<=":
                return compare <= 0;
            // Any operator other than the six listed never matches.
            default:
                return false;
        }
    }
}
