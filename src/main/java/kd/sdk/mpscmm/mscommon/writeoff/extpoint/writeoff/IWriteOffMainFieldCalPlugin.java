/*
 * Extension point that computes a write-off main field. It is looked up by plugin field and
 * category bill row id.
 */
package kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectBase;

/**
 * <h3>核销主字段取值插件</h3>
 * <p>按插件字段和核销类别单据行主键查找</p>
 */
@SdkPublic
public interface IWriteOffMainFieldCalPlugin {
    /**
     * 主字段所在分录，为空时为单据头
     */
    String mainFieldEntry();

    /**
     * 计算主字段的值，默认取所需字段的值交给dynamicMainFieldCal
     */
    default BigDecimal mainFieldCal(DynamicObject wfOb) {
        // The default builds a map from calNeedFields to the row's values and passes it on. With
        // every default left as it is, the map is empty and the result is ZERO.
        Map<String, Object> values = new HashMap<>(16);
        for (String field : calNeedFields()) {
            values.put(field, wfOb.get(field));
        }
        return dynamicMainFieldCal(values);
    }

    default BigDecimal dynamicMainFieldCal(Map<String, Object> mapValue) {
        return BigDecimal.ZERO;
    }

    /**
     * 主字段金额精度，默认2位
     */
    default int mainFieldPrecision(WriteOffObjectBase wfOb) {
        return 2;
    }

    /**
     * 计算所需的单据字段
     */
    default List<String> calNeedFields() {
        return Collections.emptyList();
    }

    /**
     * 插件适用的核销类别单据行主键
     */
    Set<Long> getWfTypeBillEntryId();

    /**
     * 插件字段
     */
    String getPluginField();
}
