/*
 * Helpers that turn id arrays into sets and build a row data model for a bill entry.
 */
package kd.mpscmm.mscommon.writeoff.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;

public class CommonUtils {

    public static Set<Long> getIdSet(Long[] ids) {
        // Duplicate ids collapse, and a null array throws NullPointerException.
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * 以分录行为当前行，取得其所在单据的行数据模型
     */
    public static RowDataModel getBillEntry(DynamicObject entry) {
        DynamicObject bill = entry;
        // Climbs parent links to the topmost DynamicObject, which is taken as the bill.
        while (bill.getParent() instanceof DynamicObject) {
            bill = (DynamicObject) bill.getParent();
        }
        // Expects the root's type to be a MainEntityType, or the cast fails.
        RowDataModel rowDataModel = new RowDataModel(entry.getDataEntityType().getName(), (MainEntityType) bill.getDataEntityType());
        rowDataModel.setRowContext(entry);
        return rowDataModel;
    }
}
