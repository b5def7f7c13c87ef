/*
 * Loads a record mapping and splits its column rows into a head list and an entry list. Each
 * column is bound to the given record bill type, so its target property can be resolved later.
 * Both lists keep row order and are returned as the live internal lists.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.business.config.vo.AbstractObjMappingConfig;

/**
 * 分摊记录映射（msmod_recordmapping）：记录单据头、分录字段的取值来源
 */
public class FsRecordMappingConfig extends AbstractObjMappingConfig {
    private final List<FsRecordColumnConfig> headColumns = new ArrayList<>(16);
    private final List<FsRecordColumnConfig> entryColumns = new ArrayList<>(16);

    public FsRecordMappingConfig(DynamicObject obj, String recordBillType) {
        super(obj);
        // Head and entry rows come from two separate collections but get the same record bill
        // type, so all target columns resolve against one entity.
        for (DynamicObject row : obj.getDynamicObjectCollection("headcolumnentry")) {
            headColumns.add(new FsRecordColumnConfig(row, recordBillType));
        }
        for (DynamicObject row : obj.getDynamicObjectCollection("entrycolumnentry")) {
            entryColumns.add(new FsRecordColumnConfig(row, recordBillType));
        }
    }

    public List<FsRecordColumnConfig> getRecordHeadColumnConfigs() {
        return headColumns;
    }

    public List<FsRecordColumnConfig> getRecordEntryColumnConfigs() {
        return entryColumns;
    }
}
