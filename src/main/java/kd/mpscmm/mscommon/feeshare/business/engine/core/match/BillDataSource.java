/*
 * Queries bill rows for an entity and entry, using select fields built by a field-info manager.
 * When the entry has multi-category base data fields, it gathers their ids across all rows and
 * looks them up in the supplier and customer tables. Each found id is replaced in place with that
 * record's master id; ids found in neither table keep their value. The simple query skips this
 * rewriting.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.match;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.config.manager.BillFieldInfoManager;

public class BillDataSource {

    private static final Log logger = LogFactory.getLog(BillDataSource.class);

    private BillFieldInfoManager fieldInfos = null;

    public BillDataSource(BillFieldInfoManager fieldInfos) {
        this.fieldInfos = fieldInfos;
    }

    public DynamicObjectCollection queryBillData(String entity, String entryKey, QFilter filter) {
        return queryBillData(entity, entryKey, filter.toArray());
    }

    public DynamicObjectCollection queryBillData(String entity, String entryKey, QFilter[] filter) {
        String selectField = fieldInfos.buildSelectField(entity, entryKey);
        DynamicObjectCollection result = QueryServiceHelper.query(entity, selectField, filter);

        // An empty list means the entry has no multi-category fields, and the rows are returned as
        // queried.
        List<String> itemClassInfo = fieldInfos.getItemClassInfo(entity, entryKey);
        if (!itemClassInfo.isEmpty()) {
            logger.info("查询单据" + entity + "数据，加载多类别基础资料中供应商、客户数据：" + itemClassInfo);
            // Ids from every listed property of every row go into one set, so each table is
            // queried once.
            Set<Object> ids = new HashSet<>(16);
            for (DynamicObject row : result) {
                for (String itemClassProp : itemClassInfo) {
                    ids.add(row.get(itemClassProp));
                }
            }
            // Customer results are added after supplier results, so an id present in both maps to
            // the customer's master id.
            Map<Object, Object> idToMasterId = new HashMap<>(16);
            idToMasterId.putAll(loadMasterInfo("bd_supplier", ids));
            idToMasterId.putAll(loadMasterInfo("bd_customer", ids));

            for (DynamicObject row : result) {
                for (String itemClassProp : itemClassInfo) {
                    Object masterid = idToMasterId.get(row.get(itemClassProp));
                    // Null means the id was in neither table or was itself null, and the row keeps
                    // its original value.
                    if (masterid != null) {
                        row.set(itemClassProp, masterid);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads id and masterid through the cache-backed loader; ids with no record simply get no map
     * entry.
     */
    private Map<Object, Object> loadMasterInfo(String entity, Set<Object> ids) {
        Map<Object, Object> idToMasterId = new HashMap<>(16);
        Map<Object, DynamicObject> datas =
            BusinessDataServiceHelper.loadFromCache(entity, "id,masterid", new QFilter("id", "in", ids).toArray());
        for (DynamicObject data : datas.values()) {
            idToMasterId.put(data.get("id"), data.get("masterid"));
        }
        return idToMasterId;
    }

    /**
     * Uses the field info's own select field, without the master id rewriting done by
     * queryBillData.
     */
    public DynamicObjectCollection querySimpleBillData(String entity, String entryKey, QFilter[] filter) {
        String selectField = fieldInfos.getBillFieldInfo(entity, entryKey).getSelectField();
        return QueryServiceHelper.query(entity, selectField, filter);
    }

}
