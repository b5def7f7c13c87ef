/*
 * Fills the record bill's entry collection with one row for each object in every queue. Rows are
 * numbered consecutively across all queues. For each object, the base class copies entry and
 * header columns, and then the source bill id, entry id, bill type, bill number, quantity and
 * main-share flag are written. The mapper returned links each object to its new row.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.record.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordMapper;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

public class FeeShareUpDownRecordStrategy extends AbstractFeeShareRecordStrategy {

    /**
     * Iterates queues in list order and objects in queue order, so row order follows the nesting
     * of the input.
     */
    @Override
    FeeShareRecordMapper generateRecordEntries(String recordBillEntryType, DynamicObject recordBill, List<List<FeeShareObjectBase>> writeOffQueues) {
        FeeShareRecordMapper recordMapper = new FeeShareRecordMapper();
        // The counter is not reset per queue, so queues of 2 and 3 objects yield seq values 1 to
        // 5.
        int i = 0;
        DynamicObjectCollection entries = recordBill.getDynamicObjectCollection(recordBillEntryType);
        // 获取对业务单的元数据
        Map<String,DynamicObject> entityMap = new HashMap<>(4);
        for (List<FeeShareObjectBase> writeOffQueue : writeOffQueues) {
            for (FeeShareObjectBase writeOffObject : writeOffQueue) {
                DynamicObject entry = entries.addNew();
                i++;
                entry.set("seq",i);
                recordMapper.mapping(writeOffObject,entry);
                super.setEntryColumns(writeOffObject,entry);
                // This runs once per object against the same record bill head, not once per bill.
                super.setBillHeadMappingColumns(writeOffObject,recordBill);

                String name = writeOffObject.getWFBillEntityType().getName();
                DynamicObject bosEntity = entityMap.get(name);
                if (bosEntity == null){
                    // Bill type metadata is loaded only on the first occurrence of an entity name.
                    // The local map then serves repeats within this call.
                    bosEntity = BusinessDataServiceHelper.loadSingleFromCache(name, "bos_entityobject");
                    entityMap.put(name,bosEntity);
                }
                entry.set("billid",writeOffObject.getBillPk());
                entry.set("billentryid",writeOffObject.getPkValue());
                entry.set("billtype",bosEntity);
                entry.set("billno",writeOffObject.getBillNo());
                // The quantity column takes the object's write-off number unchanged.
                entry.set("qty",writeOffObject.getWriteOffNumber());
                entry.set("ismianbill",writeOffObject.isMainShare());
        }
        }
        return recordMapper;
    }

}
