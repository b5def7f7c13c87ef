/*
 * Wraps a bill's dynamic object as a fee-share participant by renaming the inherited write-off
 * accessors. The fee-share number and current fee-share number map onto the write-off number and
 * current write-off number, and the type and bill entities map onto their write-off counterparts.
 * Field reads go through getValue, which turns any lookup failure into a business exception naming
 * the bill type and the key.
 */
package kd.sdk.mpscmm.mscommon.feeshare.params;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectBase;

/**
 * 分摊对象基类，继承它实现自己的分摊对象
 */
public class FeeShareObjectBase extends WriteOffObjectBase {

    /**
     * An assist-accounting object clones as one, so without a quantity field it still counts as one.
     */
    @Override
    public FeeShareObjectBase clone() {
        // Picks the runtime subclass so that getFeeShareNumber keeps its override, and copies the
        // main field key that the override checks.
        FeeShareObjectBase cloneObj = this instanceof FeeShareAssitObjetBase ? new FeeShareAssitObjetBase() : new FeeShareObjectBase();
        cloneObj.setWriteOffObject(this.getDyObj());
        cloneObj.setPrimaryColumn(this.getPrimaryColumn());
        cloneObj.setPrimaryColumnEObjId(this.getPrimaryColumnEObjId());
        cloneObj.setWriteOffNumber(this.getWriteOffNumber());
        cloneObj.setCurWriteOffNumber(this.getCurWriteOffNumber());
        cloneObj.setWfTypeEntity(this.getWfTypeEntity());
        cloneObj.setWfBillEntity(this.getWfBillEntity());
        cloneObj.setMainWFFieldIdKey(this.getMainWFFieldIdKey());
        return cloneObj;
    }

    public String getBillNo() {
        return (String) this.getValue("billno");
    }

    public DynamicObject getDyObj() {
        return this.getWriteOffObject();
    }

    public Object getBillPk() {
        // When no object is wrapped, this returns a null key rather than throwing.
        if (this.getDyObj() == null) {
            return null;
        }
        return  this.getDyObj().get("id");
    }

    @Override
    public Object getValue(String key) {
        // Any failure, including a missing wrapped object or an unknown key, becomes a
        // KDBizException carrying the bill type's localized display name and the key.
        try {
            return this.getDyObj().get(key);
        } catch (Exception e) {
            throw new KDBizException(EngineLang.getHintBillFieldFail(this.getWFBillEntityType().getDisplayName().getLocaleValue(), key));
        }
    }

    public void setDyObject(DynamicObject dyObject) {
        setWriteOffObject(dyObject);
    }

    public BigDecimal getFeeShareNumber() {
        return getWriteOffNumber();
    }

    public void setFeeShareNumber(BigDecimal writeOffNumber) {
        setWriteOffNumber(writeOffNumber);
    }

    public BigDecimal getCurFeeShareNumber() {
        return this.getCurWriteOffNumber();
    }

    public boolean isCurFeeShareNotZero() {
        // compareTo ignores scale, so 0.00 counts as zero; a null current number would throw.
        return BigDecimal.ZERO.compareTo(this.getCurFeeShareNumber()) != 0;
    }

    public void setCurFeeShareNumber(BigDecimal curWriteOffNumber) {
        this.setCurWriteOffNumber(curWriteOffNumber);
    }

    public DynamicObject getFsTypeEntity() {
        return this.getWfTypeEntity();
    }

    public DynamicObject getFsBillEntity() {
        return this.getWfBillEntity();
    }

    public Boolean isMainShare() {
        // Reads the flag from the bill entity, not from the wrapped bill object.
        return this.getFsBillEntity().getBoolean("ismainshare");
    }

    @Override
    public String toString() {
        return "[id=" + this.getPkValue() + ", feeShareNumber=" + this.getFeeShareNumber() + "]";
    }

    /**
     * 获取分摊字段的数量
     */
    public BigDecimal getShareFieldNumb(){
        // The primary column names the share field; the cast fails if that field holds a value
        // that is not a BigDecimal.
        return (BigDecimal)getValue(this.getPrimaryColumn());
    }
}
