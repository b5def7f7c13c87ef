/*
 * Pairs one record bill with its record entries and with the write-off objects each entry was
 * built from, then turns those pairs into source-bill write-back SQL and JSON detail tags. Entries
 * are registered through mapping and the bill through setRecordBill. initBackWrite has to run
 * after all mapping calls, because it walks only the pairs present at that time. It fills three
 * pieces of state that callers read later: the SQL map grouped by database route, the detail tag
 * on each entry, and the list of objects queued for snapshot.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.record;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsWriteBackConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsWriteBackRuleConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.core.backfeeshare.entity.EntryBackFeeShareDetail;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.manager.FeeShareObjectManager;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;
import kd.mpscmm.mscommon.writeoff.common.util.MapUtils;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

import org.apache.commons.collections.CollectionUtils;

/**
 * 核销记录和待核销对象对应关系
 *
 */
public class FeeShareRecordMapper {

    /**
     * recordmaping
     */
    private List<FeeShareRecordMapping> recordMappings;
    /**
     * 记录
     */
    private DynamicObject recordBill;
    /**
     * 待加入快照列表
     */
    private List<FeeShareObjectBase> needAddSnapShoot;

    /**
     * 源单回写更新语句 key-dbnode,Map<String,List<Object[]>> key-分录分区字段名称 value-Object[]
     */
    private Map<String, Map<String, List<Object[]>>> wfWriteBackSql;

    public FeeShareRecordMapper() {
        this.recordMappings = new ArrayList<>(16);
        this.needAddSnapShoot = new ArrayList<>(16);
        this.wfWriteBackSql = new HashMap<>(16);
    }

    public void mapping(FeeShareObjectBase writeOffObject, DynamicObject recordEntry) {
        // Pairs are kept in call order and duplicates are not checked, so mapping the same object
        // twice yields two pairs.
        recordMappings.add(new FeeShareRecordMapping(writeOffObject, recordEntry));
    }

    /**
     * 初始化核销源单回写列表
     */
    public void initBackWrite(FeeShareTypeConfig typeConfig, FsWriteBackConfig writeBackConfig) {
        // Without a write-back config nothing is filled: the SQL map and the snapshot list stay
        // empty and no entry gets a detail tag.
        if (writeBackConfig == null) {
            return;
        }
        List<FeeShareRecordMapping> recordMappings = getRecordMappings();
        for (FeeShareRecordMapping recordMapping : recordMappings) {
            FeeShareObjectBase writeOffObject = recordMapping.getWriteOffObject();
            if (writeOffObject == null) {
                continue;
            }
            // The bill config is found by the primary key of the object's write-off bill entity,
            // cast to Long. Its alias then selects the write-back rules.
            FeeShareBillConfig writeOffBillConfig = typeConfig.getBillConfigsById((Long) writeOffObject.getWfBillEntity().getPkValue());
            // 读取回写规则
            List<FsWriteBackRuleConfig> backRuleConfigs = writeBackConfig.getBackRuleConfigsByAlias(writeOffBillConfig.getBillAlias());
            // An object with no rule for its alias gets no SQL and no tag, and it is not queued
            // for snapshot.
            if (CollectionUtils.isEmpty(backRuleConfigs)) {
                continue;
            }
            EntryBackFeeShareDetail entryDetail = new EntryBackFeeShareDetail();
            DynamicObject recordEntry = recordMapping.getRecordEntry();
            // Produces this entry's SQL grouped by entry partition field. It is filed under the
            // database route key of the object's bill entity type, so objects stored on different
            // database nodes stay apart.
            Map<String, List<Object[]>> backWriteBillSqls = entryDetail.backWriteBill(writeOffObject, backRuleConfigs, recordEntry);
            String dbRouteKey = writeOffObject.getWFBillEntityType().getDBRouteKey();
            MapUtils.add(this.wfWriteBackSql, dbRouteKey, backWriteBillSqls);

            // 存储原单回写记录
            String name = writeOffObject.getMainFieldEntityType().getName();
            // Entry name and main field are set after backWriteBill and before serialisation, so
            // the stored JSON includes them.
            entryDetail.setEntryName(name);
            entryDetail.setMainField(FeeShareObjectManager.getWriteOffMainFieldName(writeOffObject));
            // The tag field depends on the record template. Left-right puts main-item objects in
            // mainwfinfo_tag and the others in asswfinfo_tag, and up-down always uses wfinfo_tag.
            // Any other template leaves the entry without a tag, while the SQL and the snapshot
            // queue are still filled.
            if (WriteoffTemplateTypeEnum.TEMPLATE_LEFT_RIGHT == typeConfig.getWfRecordTemplateEnum()) {
                String entryDetailString = JSONObject.toJSONString(entryDetail);
                if (writeOffObject.getMainWriteOff()) {
                    // 主项核销记录
                    recordEntry.set("mainwfinfo_tag", entryDetailString);
                } else {
                    // 被核销金额核销记录
                    recordEntry.set("asswfinfo_tag", entryDetailString);
                }
            } else if (WriteoffTemplateTypeEnum.TEMPLATE_UP_DOWN == typeConfig.getWfRecordTemplateEnum()) {
                String entryDetailString = JSONObject.toJSONString(entryDetail);
                recordEntry.set("wfinfo_tag", entryDetailString);
            }
            // Only objects that reach this point, meaning those that had write-back rules, are
            // queued for snapshot.
            needAddSnapShoot.add(writeOffObject);
        }
    }

    public Map<String, Map<String, List<Object[]>>> getWfWriteBackSql() {
        // Returns the live map, which FeeShareRecordManager reads when combining SQL across
        // records.
        return this.wfWriteBackSql;
    }

    public List<FeeShareObjectBase> getNeedAddSnapShoot() {
        return needAddSnapShoot;
    }

    public List<FeeShareRecordMapping> getRecordMappings() {
        return recordMappings;
    }

    public DynamicObject getRecordBill() {
        return recordBill;
    }

    public void setRecordBill(DynamicObject recordBill) {
        this.recordBill = recordBill;
    }
}
