/*
 * Records one match condition for the match log: source field name and key, operator, target key
 * and source values.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo;

import java.util.List;

/**
 * 一个匹配条件的执行情况，用于匹配日志
 */
public class WriteOffMatchConditionInfo {
    private final String srcFieldName;
    private final String srcFieldKey;
    private final String comparison;
    private final String targetFieldKey;
    private final List<Object> srcValues;

    public WriteOffMatchConditionInfo(String srcFieldName, String srcFieldKey, String comparison, String targetFieldKey, List<Object> srcValues) {
        this.srcFieldName = srcFieldName;
        this.srcFieldKey = srcFieldKey;
        this.comparison = comparison;
        this.targetFieldKey = targetFieldKey;
        this.srcValues = srcValues;
    }

    @Override
    public String toString() {
        // Example: name Customer, key customer, operator =, target customer and values [1, 2]
        // print as "Customer(customer) = customer [1, 2]".
        return srcFieldName + "(" + srcFieldKey + ") " + comparison + " " + targetFieldKey + " " + srcValues;
    }
}
