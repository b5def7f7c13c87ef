/*
 * Shared query filter helpers for the write-off engine.
 */
package kd.mpscmm.mscommon.writeoff.common.helper;

import java.util.Collections;

import kd.bos.orm.query.QFilter;

public class CommonHelper {

    /**
     * 空过滤条件：没有数据满足
     */
    public static QFilter getEmptyFilter() {
        // No row can match an empty in-set, so the filter selects nothing.
        return new QFilter("id", "in", Collections.emptySet());
    }
}
