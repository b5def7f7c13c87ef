/*
 * Write-off main-field calculator that evaluates a configured formula instead of reading one
 * field. Parsing deserializes the formula condition from a JSON string and extracts its variable
 * names. It then uses the write-off bill's metadata to find the entry those variables live on. At
 * calculation time each variable is read from the given row through a row data model, and the
 * expression is evaluated with those values to give the main-field amount.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.plugin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.formula.FormulaEngine;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IWriteOffMainFieldCalPlugin;

public class FormulaWFMainFieldCal implements IWriteOffMainFieldCalPlugin {

    // 公式变量所在分录的KEY，为空时表示公式变量均在单据头
    private String entryKey = null;

    // 公式配置
    private String formula = null;
    // 公式变量
    private String[] columns = null;
    // 公式定义
    private CRCondition condition = null;

    public static FormulaWFMainFieldCal build(DynamicObject obj) {
        FormulaWFMainFieldCal fieldCal = new FormulaWFMainFieldCal();
        fieldCal.parse(obj);
        return fieldCal;
    }

    private void parse(DynamicObject obj) {
        this.formula = obj.getString("calformuladesc_tag");
        if (StringUtils.isNotEmpty(this.formula)) {
            // An empty formula leaves condition and columns null, which makes mainFieldCal return
            // zero.
            this.condition = SerializationUtils.fromJsonString(this.formula, CRCondition.class);
            this.columns = FormulaEngine.extractVariables(condition.getExpression());

            // The write-off bill number is read from the parent of the config row, not from the
            // row itself.
            String bill = ((DynamicObject) obj.getParent()).getString("writeoffbillnumber");
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(bill);
            for (String column : columns) {
                IDataEntityProperty prop = entityType.findProperty(column);
                IDataEntityType parentType = prop.getParent();
                // The first variable found on an entry sets entryKey and ends parsing; if every
                // variable is a header field, entryKey stays null.
                if (parentType instanceof EntryType) {
                    this.entryKey = parentType.getName();
                    return;
                }
            }
        }
    }

    @Override
    public String mainFieldEntry() {
        return entryKey;
    }

    @Override
    public BigDecimal mainFieldCal(DynamicObject wfOb) {
        if (this.condition == null) {
            return BigDecimal.ZERO;
        }

        Map<String, Object> args = new HashMap<>(16);
        // A formula without variables is evaluated with an empty argument map.
        if (this.columns != null && this.columns.length > 0) {
            String entryName = wfOb.getDataEntityType().getName();
            IDataEntityType dataEntityType = wfOb.getDataEntityType();
            for (String column : columns) {
                // A bill header object supplies its own bill type; for an entry row the bill type
                // comes from its parent, while entryName is the row's own type name in both cases.
                if (dataEntityType instanceof MainEntityType) {
                    BillEntityType type = (BillEntityType) wfOb.getDataEntityType();
                    RowDataModel rowDataModel = new RowDataModel(entryName, type);
                    rowDataModel.setRowContext(wfOb);
                    args.put(column, rowDataModel.getValue(column));
                } else {
                    DynamicObject parent = (DynamicObject) wfOb.getParent();
                    BillEntityType type = (BillEntityType) parent.getDataEntityType();
                    RowDataModel rowDataModel = new RowDataModel(entryName, type);
                    rowDataModel.setRowContext(wfOb);
                    args.put(column, rowDataModel.getValue(column));
                }
            }
        }

        // The expression is evaluated Excel-style with the collected values, and its result is
        // cast to BigDecimal.
        return (BigDecimal) FormulaEngine.execExcelFormula(condition.getExpression(), args);
    }

    public String getFormula() {
        return formula;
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
