/*
 * Assigns generated primary keys to a bill and its rows that lack one.
 */
package kd.mpscmm.mscommon.writeoff.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;

public class DynamicObjectUtil {

    /**
     * 为单据及指定分录中没有主键的行生成主键，已有主键的保持不变
     */
    public static void setBillId(DynamicObject bill, String entryKey) {
        setId(bill);
        for (DynamicObject entry : bill.getDynamicObjectCollection(entryKey)) {
            setId(entry);
        }
    }

    private static void setId(DynamicObject obj) {
        Object pk = obj.getPkValue();
        // A zero numeric key counts as missing. Example: 0L gets a new id, while 1001L is kept.
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            obj.set("id", ID.genLongId());
        }
    }
}
