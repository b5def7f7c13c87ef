/*
 * Collects the record mappers built for one fee-share run and derives batch outputs from them: the
 * combined write-back SQL grouped by database route, one parameter map per record for a follow-up
 * step, and the list of record bills. Mappers are appended through addRecord and read in insertion
 * order. Nothing is ever removed, so each getter reflects every mapper added so far.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.common.util.MapUtils;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * 核销记录
 *
 */
public class FeeShareRecordManager {

    /**
     * 核销记录
     */
    private List<FeeShareRecordMapper> writeoffRecordMappers;

    public FeeShareRecordManager() {
        this.writeoffRecordMappers = new ArrayList<>(16);
    }

    public void addRecord(FeeShareRecordMapper writeOffRecordMapper) {
        // Insertion order here is the order of every list these getters return later.
        writeoffRecordMappers.add(writeOffRecordMapper);
    }

    public Map<String, Map<String, List<Object[]>>> getGenerateWriteBackSql() {
        Map<String, Map<String, List<Object[]>>> sqlListMap = new HashMap<>(8);
        // 获取回写更新sql
        for (FeeShareRecordMapper recordMapper : writeoffRecordMappers) {
            // Each mapper's map is keyed by database route and is passed to MapUtils.add with the
            // shared sqlListMap. It holds something only if initBackWrite filled it; otherwise it
            // is still the empty map from the mapper's constructor.
            Map<String, Map<String, List<Object[]>>> wfWriteBackSql = recordMapper.getWfWriteBackSql();
            MapUtils.add(sqlListMap, wfWriteBackSql);
        }
        return sqlListMap;
    }

    public List<Map<String, Object>> getRecordKdtxParams(boolean isManualWriteOff) {
        List<Map<String, Object>> recordKdtxParams = new ArrayList<>(16);
        for (FeeShareRecordMapper recordMapper : writeoffRecordMappers) {
            // Each record gets its own map with the keys record, writeoffObjects and ismanual.
            Map<String, Object> param = new HashMap<>(16);
            param.put("record", recordMapper.getRecordBill());
            Map<Long, FeeShareObjectBase> map = new HashMap<>(16);
            List<FeeShareRecordMapping> recordMappings = recordMapper.getRecordMappings();
            for (FeeShareRecordMapping rm : recordMappings) {
                FeeShareObjectBase writeOffObject = rm.getWriteOffObject();
                // Objects are keyed by their primary key cast to Long, so two mappings for the
                // same object collapse into one entry and the last one wins. A key that is not a
                // Long throws ClassCastException.
                map.put((Long) writeOffObject.getPkValue(), writeOffObject);
            }
            param.put("writeoffObjects", map);
            // The same manual flag is written into every record's parameters.
            param.put("ismanual", isManualWriteOff);
            recordKdtxParams.add(param);
        }
        return recordKdtxParams;
    }

    public List<DynamicObject> getRecordObjs() {
        List<DynamicObject> objs = new ArrayList<>(16);
        for (FeeShareRecordMapper recordMapper : writeoffRecordMappers) {
            // Bills come back in mapper order, and a mapper whose setRecordBill was never called
            // contributes null.
            objs.add(recordMapper.getRecordBill());
        }
        return objs;
    }

    public List<FeeShareRecordMapper> getWriteoffRecordMappers() {
        // Returns the live list, so changes made by callers affect later calls.
        return writeoffRecordMappers;
    }

    public boolean isEmpty() {
        return writeoffRecordMappers.isEmpty();
    }
}
