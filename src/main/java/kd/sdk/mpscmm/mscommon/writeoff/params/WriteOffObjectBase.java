/*
 * Holds one row of write-off bill data together with its category, bill row config and quantities.
 * Most accessors read through writeOffObject or wfBillEntity. Those two, and primaryColumnEObjId
 * for getPkValue, must be set before the derived getters are called, or they throw
 * NullPointerException. The entity name read from wfBillEntity drives the metadata lookup, the
 * entity type and the cached bos_entityobject record.
 */
package kd.sdk.mpscmm.mscommon.writeoff.params;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 核销对象基类：一行核销单据数据及其核销数量
 */
public class WriteOffObjectBase {
    /** 核销单据的一行数据 */
    private DynamicObject writeOffObject;
    /** 主字段 */
    private String primaryColumn;
    /** 主字段所在行的主键字段，如 billentry.id */
    private String primaryColumnEObjId;
    /** 核销数量 */
    private BigDecimal writeOffNumber;
    /** 本次核销数量 */
    private BigDecimal curWriteOffNumber;
    /** 核销类别 */
    private DynamicObject wfTypeEntity;
    /** 核销类别的单据行 */
    private DynamicObject wfBillEntity;
    /** 主要参与字段 */
    private String mainWFFieldIdKey;
    /** 已核销的值，键为"分录.字段" */
    private final Map<String, BigDecimal> writeOffValues = new HashMap<>(16);
    /** 是否红字 */
    private boolean invert;
    /** 是否主项 */
    private Boolean mainWriteOff = Boolean.FALSE;

    public Object getPkValue() {
        // Reads the field named by primaryColumnEObjId, for example billentry.id.
        return writeOffObject.get(primaryColumnEObjId);
    }

    public Object getValue(String key) {
        return writeOffObject.get(key);
    }

    public String getWFBillEntityName() {
        // The bill config's writeoffbillnumber field supplies the entity name for every metadata
        // lookup below.
        return wfBillEntity.getString("writeoffbillnumber");
    }

    public MainEntityType getWFBillEntityType() {
        return MetadataServiceHelper.getDataEntityType(getWFBillEntityName());
    }

    /**
     * 主字段所在的分录类型，无主字段或字段在单据头时为单据类型
     */
    public IDataEntityType getMainFieldEntityType() {
        // Finds the entity type that owns the main field.
        MainEntityType type = getWFBillEntityType();
        if (primaryColumn == null) {
            return type;
        }
        // Only the last dotted segment is looked up. Example: billentry.amount looks up amount and
        // returns that property's parent, the entry type. If the lookup finds nothing, the bill
        // type is returned.
        String[] fields = primaryColumn.split("\\.");
        IDataEntityProperty prop = type.findProperty(fields[fields.length - 1]);
        return prop == null ? type : prop.getParent();
    }

    public DynamicObject getWFBillEntityObj() {
        // Loads the bos_entityobject record for this entity name through the cache.
        return BusinessDataServiceHelper.loadSingleFromCache(getWFBillEntityName(), "bos_entityobject");
    }

    public Object getWfBillPk() {
        return getValue("id");
    }

    public String getWfBillBillNo() {
        // The cast assumes billno holds a String.
        return (String) getValue("billno");
    }

    public DynamicObject getWriteOffObject() {
        return writeOffObject;
    }

    public void setWriteOffObject(DynamicObject writeOffObject) {
        this.writeOffObject = writeOffObject;
    }

    public String getPrimaryColumn() {
        return primaryColumn;
    }

    public void setPrimaryColumn(String primaryColumn) {
        this.primaryColumn = primaryColumn;
    }

    public String getPrimaryColumnEObjId() {
        return primaryColumnEObjId;
    }

    public void setPrimaryColumnEObjId(String primaryColumnEObjId) {
        this.primaryColumnEObjId = primaryColumnEObjId;
    }

    public BigDecimal getWriteOffNumber() {
        return writeOffNumber;
    }

    public void setWriteOffNumber(BigDecimal writeOffNumber) {
        this.writeOffNumber = writeOffNumber;
    }

    public BigDecimal getCurWriteOffNumber() {
        return curWriteOffNumber;
    }

    public void setCurWriteOffNumber(BigDecimal curWriteOffNumber) {
        this.curWriteOffNumber = curWriteOffNumber;
    }

    public DynamicObject getWfTypeEntity() {
        return wfTypeEntity;
    }

    public void setWfTypeEntity(DynamicObject wfTypeEntity) {
        this.wfTypeEntity = wfTypeEntity;
    }

    public DynamicObject getWfBillEntity() {
        return wfBillEntity;
    }

    public void setWfBillEntity(DynamicObject wfBillEntity) {
        this.wfBillEntity = wfBillEntity;
    }

    public String getMainWFFieldIdKey() {
        return mainWFFieldIdKey;
    }

    public void setMainWFFieldIdKey(String mainWFFieldIdKey) {
        this.mainWFFieldIdKey = mainWFFieldIdKey;
    }

    public Map<String, BigDecimal> getWriteOffValues() {
        // Returns the live map, so callers update the written-off values here directly.
        return writeOffValues;
    }

    public boolean isInvert() {
        return invert;
    }

    public Boolean getMainWriteOff() {
        // Boxed value starting as FALSE. The setter accepts null, so callers may see null.
        return mainWriteOff;
    }

    public void setMainWriteOff(Boolean mainWriteOff) {
        this.mainWriteOff = mainWriteOff;
    }
}
