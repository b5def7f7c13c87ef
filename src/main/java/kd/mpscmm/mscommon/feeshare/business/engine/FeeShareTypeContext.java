/*
 * Binds one fee-share type config to the run's execute context and turns bill rows into share
 * objects. loadObjects first works out the main-field calculator. It then queries rows through
 * BillDataSource using the fields registered in the execute context, and wraps each row with type,
 * bill and quantity data. When the calculator is formula based, the bills are loaded a second time
 * with the formula variables, so the formula is evaluated on the matching head or entry row.
 */
package kd.mpscmm.mscommon.feeshare.business.engine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.formula.FormulaEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsFieldInfo;
import kd.mpscmm.mscommon.feeshare.business.engine.core.match.BillDataSource;
import kd.mpscmm.mscommon.feeshare.business.engine.core.match.entity.HintDataLoader;
import kd.mpscmm.mscommon.feeshare.business.engine.core.plugin.FormulaWFMainFieldCal;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareAssitObjetBase;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IWriteOffMainFieldCalPlugin;

/**
 * 一个分摊类别在一次执行中的上下文
 */
public class FeeShareTypeContext {
    private final FeeShareTypeConfig typeConfig;
    private final FeeShareExecuteContext executeContext;
    private final HintDataLoader hintDataLoader = new HintDataLoader();

    public FeeShareTypeContext(FeeShareTypeConfig typeConfig, FeeShareExecuteContext executeContext) {
        this.typeConfig = typeConfig;
        this.executeContext = executeContext;
    }

    public FeeShareTypeConfig getTypeConfig() {
        return typeConfig;
    }

    public FeeShareExecuteContext getExecuteContext() {
        return executeContext;
    }

    public HintDataLoader getHintDataLoader() {
        return hintDataLoader;
    }

    /**
     * 查询单据行的数据，每行构建一个分摊对象，数量取单据行主字段的值（公式按单据头或分录行计算）；未配置主字段时按辅助核算对象处理
     */
    public List<FeeShareObject> loadObjects(FeeShareBillConfig billConfig, QFilter[] filters) {
        FsFieldInfo mainField = billConfig.getMainField();
        // With no main field there is no calculator, so every row becomes an auxiliary object.
        IWriteOffMainFieldCalPlugin fieldCal = mainField == null ? null : mainField.getMainFieldCalClass();
        // A null entryKey makes loadBillRows key bills by their head pk; otherwise that method
        // expands the named entry.
        String entryKey = fieldCal == null ? null : fieldCal.mainFieldEntry();
        // Only a FormulaWFMainFieldCal triggers the second load. Every other calculator evaluates
        // on the queried row itself.
        Map<Object, DynamicObject> formulaRows = fieldCal instanceof FormulaWFMainFieldCal
                ? loadBillRows(billConfig.getBillEntity(), entryKey, mainField, filters) : null;
        BillDataSource dataSource = new BillDataSource(executeContext.getBillFieldInfo());
        List<FeeShareObject> objects = new ArrayList<>(16);
        for (DynamicObject row : dataSource.queryBillData(billConfig.getBillEntity(), entryKey, filters)) {
            FeeShareObjectBase object = fieldCal == null ? new FeeShareAssitObjetBase() : new FeeShareObjectBase();
            object.setWriteOffObject(row);
            object.setWfTypeEntity(typeConfig.getObj());
            object.setWfBillEntity(billConfig.getObj());
            object.setMainWriteOff(billConfig.isMainShare());
            if (fieldCal == null) {
                // Auxiliary objects are keyed by the row's id and always count as exactly one
                // unit.
                object.setPrimaryColumnEObjId("id");
                object.setWriteOffNumber(BigDecimal.ONE);
            } else {
                // With no plugin field, the main field's write-off key becomes the primary column.
                // Otherwise it is the entry key plus the plugin field, for example billentry and
                // qty give billentry.qty.
                String primaryColumn = fieldCal.getPluginField() == null ? mainField.getWriteOffFieldKey()
                        : fieldCal.mainFieldEntry() + "." + fieldCal.getPluginField();
                object.setPrimaryColumn(primaryColumn);
                object.setMainWFFieldIdKey(primaryColumn);
                object.setPrimaryColumnEObjId(mainField.getWfCalcFieldIdName());
                // The formula row is found by the object's pk, which has to match a head or entry
                // pk in the map. If there is no match, null is passed to the calculator.
                object.setWriteOffNumber(fieldCal.mainFieldCal(formulaRows == null ? row : formulaRows.get(object.getPkValue())));
            }
            // The current quantity starts out equal to the full quantity computed above.
            object.setCurWriteOffNumber(object.getWriteOffNumber());
            objects.add(new FeeShareObject(object));
        }
        return objects;
    }

    /**
     * 读取公式变量所在的单据，按单据头或分录行的主键取行
     */
    private static Map<Object, DynamicObject> loadBillRows(String entity, String entryKey, FsFieldInfo mainField, QFilter[] filters) {
        // Selects id plus every variable of the main field's formula. For example, a formula
        // qty*price selects id,qty,price.
        String selectFields = "id," + String.join(",", FormulaEngine.extractVariables(mainField.getWriteOffFieldKey()));
        Map<Object, DynamicObject> rows = new HashMap<>(16);
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, selectFields, filters)) {
            // Without an entry key, each bill is keyed by its own pk. With one, only entry rows
            // are keyed, so head pks never enter the map.
            if (entryKey == null) {
                rows.put(bill.getPkValue(), bill);
                continue;
            }
            for (DynamicObject entryRow : bill.getDynamicObjectCollection(entryKey)) {
                rows.put(entryRow.getPkValue(), entryRow);
            }
        }
        return rows;
    }
}
