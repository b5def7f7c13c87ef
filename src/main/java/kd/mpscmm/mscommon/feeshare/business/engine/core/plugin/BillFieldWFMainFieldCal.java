/*
 * Write-off main-field calculator that reads the amount straight from one bill field. The
 * configured key is split on dots into an optional entry key and a field key, and the amount is
 * that field's value on the given row. Its precision comes from an attached currency or unit
 * property when one is set; otherwise the interface default applies. calNeedFields lists the field
 * paths the caller must load for both steps.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.plugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.UnitProp;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IWriteOffMainFieldCalPlugin;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectBase;

public class BillFieldWFMainFieldCal implements IWriteOffMainFieldCalPlugin {

    // 单据分录的KEY，当前核销单据上分录的KEY， 为空时表示从当前行取值
    private String entryKey = null;

    // 字段KEY
    private String fieldKey = null;

    // 关联当前字段的币别或计量单位属性，用于取准确精度
    private IDataEntityProperty relFieldProp = null;

    public static BillFieldWFMainFieldCal build(DynamicObject obj) {
        return build(obj.getString("writeofffieldkey"));
    }

    public static BillFieldWFMainFieldCal build(String fieldKey) {
        BillFieldWFMainFieldCal fieldCal = new BillFieldWFMainFieldCal();
        fieldCal.parse(fieldKey);
        return fieldCal;
    }

    /**
     * "entry.amount" gives entryKey "entry" and fieldKey "amount", while "amount" leaves entryKey
     * null. With three or more parts only the last is kept, and entryKey stays null.
     */
    private void parse(String fieldKey) {
        String[] split = fieldKey.split("\\.");
        this.fieldKey = split[split.length - 1];
        if (split.length == 2) {
            this.entryKey = split[0];
        }
    }

    @Override
    public String mainFieldEntry() {
        return entryKey;
    }

    /**
     * 计算结算主字段本次核销金额值
     *
     * @return 结算主字段本次核销金额
     */
    @Override
    public BigDecimal mainFieldCal(DynamicObject wfOb) {
        return wfOb.getBigDecimal(this.fieldKey);
    }

    /**
     * 获取结算主字段金额精度
     *
     * @return 获取结算主字段金额精度
     */
    @Override
    public int mainFieldPrecision(WriteOffObjectBase wfOb) {
        // A currency property yields its amount precision and a unit property its unit precision;
        // any other property type, or none, falls back to the default.
        if (this.relFieldProp != null) {
            if (relFieldProp instanceof CurrencyProp) {
                return (Integer) wfOb.getValue(relFieldProp.getName() + ".amtprecision");
            } else if (relFieldProp instanceof UnitProp) {
                return (Integer) wfOb.getValue(relFieldProp.getName() + ".precision");
            }
        }
        return IWriteOffMainFieldCalPlugin.super.mainFieldPrecision(wfOb);
    }

    public void setRelFieldProp(IDataEntityProperty relFieldProp) {
        this.relFieldProp = relFieldProp;
    }

    @Override
    public List<String> calNeedFields() {
        List<String> fields = new ArrayList<>(16);
        if (this.relFieldProp != null) {
            // A related property on an entry is requested with its entry prefix; one on the header
            // is requested by its bare name.
            if (this.relFieldProp.getParent() instanceof EntryType) {
                fields.add(this.relFieldProp.getParent().getName() + "." + this.relFieldProp.getName());
            } else {
                fields.add(this.relFieldProp.getName());
            }
        }

        // The amount field comes last, prefixed by entryKey when one was parsed.
        fields.add(this.entryKey == null ? this.fieldKey : this.entryKey + "." + this.fieldKey);
        return fields;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    @Override
    public Set<Long> getWfTypeBillEntryId() {
        return null;
    }

    @Override
    public String getPluginField() {
        return null;
    }
}
