/*
 * Holds written-back field keys and their values in insertion order. The map is mutable and is
 * filled through the getter.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.backfeeshare.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 分摊回写明细：回写的单据字段及回写的值，以JSON存于分摊记录
 */
public class BackFeeShareDetail {
    private Map<String, BigDecimal> backValues = new LinkedHashMap<>(8);

    public Map<String, BigDecimal> getBackValues() {
        return backValues;
    }
}
