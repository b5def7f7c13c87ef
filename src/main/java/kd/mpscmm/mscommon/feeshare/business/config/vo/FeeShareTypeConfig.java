/*
 * Indexes the bill rows of a fee-share type by row id and by alias, and keeps the enabled plug-in
 * class names. It also reads the record bill, record entry, template and template type from the
 * type object. The indexes and plug-in list are built once in the constructor, so later edits to
 * the rows are not reflected in them.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.mpscmm.mscommon.feeshare.common.consts.FeeShareTypeConst;
import kd.mpscmm.mscommon.writeoff.business.config.vo.AbstractObjMappingConfig;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;

/**
 * 费用分摊类别（msmod_writeofftype）：参与的单据行、分摊记录单据及模板、插件
 */
public class FeeShareTypeConfig extends AbstractObjMappingConfig {
    /**
     * Insertion order is kept, so getBillConfigs and getBillConfByEntity follow the entry order of
     * the bill rows.
     */
    private final Map<Long, FeeShareBillConfig> billConfigsById = new LinkedHashMap<>(16);
    /**
     * When two rows share an alias, the later row replaces the earlier one here; the same holds
     * for duplicate ids in the id map.
     */
    private final Map<String, FeeShareBillConfig> billConfigsByAlias = new HashMap<>(16);
    private final List<String> pluginClasses = new ArrayList<>(16);

    public FeeShareTypeConfig(DynamicObject obj) {
        super(obj);
        for (DynamicObject billRow : obj.getDynamicObjectCollection(FeeShareTypeConst.WRITEOFFBILL_ENTRY)) {
            FeeShareBillConfig billConfig = new FeeShareBillConfig(billRow);
            billConfigsById.put(billConfig.getId(), billConfig);
            billConfigsByAlias.put(billConfig.getBillAlias(), billConfig);
        }
        for (DynamicObject pluginRow : obj.getDynamicObjectCollection(FeeShareTypeConst.WRITE_OFF_PLUGIN)) {
            // Disabled plug-in rows are skipped, and the enabled ones keep their entry order.
            if (pluginRow.getBoolean(FeeShareTypeConst.PLUGIN_ENABLED)) {
                pluginClasses.add(pluginRow.getString(FeeShareTypeConst.PLUGIN_CLASS));
            }
        }
    }

    public Long getId() {
        return (Long) getObjId();
    }

    public String getName() {
        return getObj().getString(FeeShareTypeConst.NAME);
    }

    public FeeShareBillConfig getBillConfigsById(Long billRowId) {
        return billConfigsById.get(billRowId);
    }

    public FeeShareBillConfig getBillConf(String alias) {
        return billConfigsByAlias.get(alias);
    }

    /**
     * 按单据标识取第一个单据行
     */
    public FeeShareBillConfig getBillConfByEntity(String billEntity) {
        // Scans in entry order and returns the first match; with two rows on im_purinbill, the
        // earlier row is returned.
        for (FeeShareBillConfig billConfig : billConfigsById.values()) {
            if (billConfig.getBillEntity().equals(billEntity)) {
                return billConfig;
            }
        }
        return null;
    }

    public List<FeeShareBillConfig> getBillConfigs() {
        // Returns a copy, so callers cannot change the index.
        return new ArrayList<>(billConfigsById.values());
    }

    /** 分摊记录单据 */
    public String getRecordNum() {
        return getObj().getString(FeeShareTypeConst.WRITEOFF_RECORD_BILL);
    }

    /** 分摊记录单据的分录 */
    public String getRecordEntryType() {
        return getObj().getString("recordentry");
    }

    public String getWfRecordTemplateNum() {
        return getObj().getString("recordtemplate");
    }

    /**
     * 记录模板类型，未设置时为上下结构
     */
    public WriteoffTemplateTypeEnum getWfRecordTemplateEnum() {
        String templateType = getObj().getString("templatetype");
        // valueOf throws IllegalArgumentException for a template type name that is not an enum
        // constant.
        return StringUtils.isEmpty(templateType) ? WriteoffTemplateTypeEnum.TEMPLATE_UP_DOWN : WriteoffTemplateTypeEnum.valueOf(templateType);
    }

    /** 启用的插件类 */
    public List<String> getPluginClasses() {
        // Returns the internal list itself, so changes made by a caller show up in this config.
        return pluginClasses;
    }
}
