/*
 * Creates and saves everything the example runs on. This covers host base data (entity objects,
 * currency, unit, materials, expense items), goods and fee bills, and the fee-share configuration:
 * record mappings, three write-off types, match rules, share rules, flow schemes and one
 * write-back. newObj and row take alternating field/value pairs, and fill turns Double values into
 * BigDecimal. Each record is stored through save, which throws KDBizException when the save
 * operation fails, so one bad record stops create. create runs base data, bills and configuration
 * in that order because the bill rows carry base-data keys.
 */
package example;

import java.math.BigDecimal;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.mscommon.feeshare.common.consts.WriteOffTypeIdConst;
import kd.mpscmm.mscommon.feeshare.ext.scmc.cal.plugin.FeeShareBackBillByPlugin;
import kd.mpscmm.mscommon.feeshare.ext.scmc.feeshare.FeeShareExpenseItemFilter;

/**
 * The example's input: the host's base data and business bills, then the fee-share configuration
 * that a user enters through the project's forms. Every record is saved through the "save"
 * operation, as the host saves a form.
 */
public class HostData {
    /** The purchase inbound row that BillDynamicMainFieldCal lists. */
    public static final long EST_INBOUND_ROW_ID = 1724049537695318019L;
    /**
     * Primary keys of the saved base data, set by createBaseData and used as field values in bills
     * and rules.
     */
    public Object cny, pcs, steel, bolt, freight, insurance, office;
    /**
     * Saved bills and the first share rule, set by createBills and createConfig and read by
     * FeeShareExample.
     */
    public DynamicObject purIn1, purIn2, purIn3, salOut1, finAp1, finAp2, busAp1, shareRule1;

    /**
     * The order matters: createBills puts the cny, pcs, steel, bolt and expense-item keys into
     * rows, so createBaseData must come first.
     */
    public static HostData create() {
        HostData data = new HostData();
        data.createBaseData();
        data.createBills();
        data.createConfig();
        return data;
    }

    /**
     * Saves under the object's own entity name and turns a failed result into KDBizException
     * carrying the operation's message. It returns the same object so callers can chain
     * getPkValue.
     */
    public static DynamicObject save(DynamicObject obj) {
        OperationResult result = OperationServiceHelper.executeOperate("save", obj.getDataEntityType().getName(),
                new DynamicObject[]{obj}, OperateOption.create());
        if (!result.isSuccess()) {
            throw new KDBizException(result.getMessage());
        }
        return obj;
    }

    /** A new object of the form with the given field/value pairs. */
    public static DynamicObject newObj(String entity, Object... fieldValues) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
    }

    /** A new row of the entry with the given field/value pairs. */
    public static DynamicObject row(DynamicObject parent, String entry, Object... fieldValues) {
        return fill(parent.getDynamicObjectCollection(entry).addNew(), fieldValues);
    }

    /**
     * Even indexes hold field names, cast to String, and odd indexes hold their values. An odd
     * number of arguments fails on the last name. Doubles go through BigDecimal.valueOf, which
     * uses the double's shortest decimal string, so 9.99 is stored as 9.99 rather than a long
     * binary expansion. Other values pass unchanged.
     */
    private static DynamicObject fill(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1] instanceof Double ? BigDecimal.valueOf((Double) fieldValues[i + 1]) : fieldValues[i + 1]);
        }
        return obj;
    }

    private static Object saveBase(String entity, Object... fieldValues) {
        return save(newObj(entity, fieldValues)).getPkValue();
    }

    private void createBaseData() {
        // Each bill entity used below is saved as a bos_entityobject whose id, number and name all
        // equal the entity key.
        for (String bill : new String[]{"ap_finapbill", "ap_busbill", "im_purinbill", "im_saloutbill", "cal_costrecord_subentity", "cal_feeshare_newrecord"}) {
            saveBase("bos_entityobject", "id", bill, "number", bill, "name", bill);
        }
        cny = saveBase("bd_currency", "number", "CNY", "name", "人民币", "amtprecision", 2);
        pcs = saveBase("bd_measureunits", "number", "PCS", "name", "件", "precision", 0, "precisionaccount", 1);
        steel = saveBase("bd_material", "number", "M001", "name", "钢板");
        bolt = saveBase("bd_material", "number", "M002", "name", "螺栓");
        freight = saveBase("bd_expenseitem", "number", "E001", "name", "运费");
        insurance = saveBase("bd_expenseitem", "number", "E002", "name", "保险费");
        office = saveBase("bd_expenseitem", "number", "E003", "name", "办公费");
        // Only freight and insurance get an er_expenseitembill row tying them to
        // cal_costrecord_subentity; office gets none.
        for (Object item : new Object[]{freight, insurance}) {
            saveBase("er_expenseitembill", "expenseitem", item, "billtype", "cal_costrecord_subentity");
        }
    }

    /**
     * Each row array is {material key, quantity}. qty and baseqty start equal, and sharedamount
     * starts at 0.0, stored as a BigDecimal.
     */
    private DynamicObject goodsBill(String entity, String billNo, Object[][] rows) {
        DynamicObject bill = newObj(entity, "billno", billNo);
        for (Object[] r : rows) {
            row(bill, "billentry", "material", r[0], "unit", pcs, "qty", r[1], "baseqty", r[1], "sharedamount", 0.0);
        }
        return save(bill);
    }

    /**
     * AP-001 rows point at PI-001 (freight 100, office 9.99) and PI-002 (insurance 20) through
     * e_sourcebillid, the field that match rule MR-01 compares with the inbound bill id. AP-002
     * points at SO-001, and BB-001 at PI-003 through its entry named "entry".
     */
    private void createBills() {
        purIn1 = goodsBill("im_purinbill", "PI-001", new Object[][]{{steel, 10.0}, {bolt, 30.0}});
        purIn2 = goodsBill("im_purinbill", "PI-002", new Object[][]{{steel, 7.0}});
        purIn3 = goodsBill("im_purinbill", "PI-003", new Object[][]{{steel, 10.0}, {bolt, 20.0}});
        salOut1 = goodsBill("im_saloutbill", "SO-001", new Object[][]{{steel, 4.0}, {bolt, 6.0}});
        finAp1 = newObj("ap_finapbill", "billno", "AP-001", "currency", cny);
        row(finAp1, "detailentry", "expenseitem", freight, "e_amount", 100.0, "e_sourcebillid", purIn1.getPkValue());
        row(finAp1, "detailentry", "expenseitem", insurance, "e_amount", 20.0, "e_sourcebillid", purIn2.getPkValue());
        row(finAp1, "detailentry", "expenseitem", office, "e_amount", 9.99, "e_sourcebillid", purIn1.getPkValue());
        save(finAp1);
        finAp2 = newObj("ap_finapbill", "billno", "AP-002", "currency", cny);
        row(finAp2, "detailentry", "expenseitem", freight, "e_amount", 50.0, "e_sourcebillid", salOut1.getPkValue());
        save(finAp2);
        busAp1 = newObj("ap_busbill", "billno", "BB-001", "currency", cny);
        row(busAp1, "entry", "e_expenseitem", freight, "e_amount", 90.0, "e_sourcebillid", purIn3.getPkValue());
        save(busAp1);
    }

    /**
     * Each column array is {target, source, selectvalue, expression}. Source and expression may be
     * null, as in MAP-IN's curwfamount column, which has no source and uses select value "1" with
     * expression "curdata".
     */
    private static Object mapping(String number, String[][] headColumns, String[][] entryColumns) {
        DynamicObject mapping = newObj("msmod_recordmapping", "number", number, "name", number);
        for (String[] c : headColumns) {
            row(mapping, "headcolumnentry", "targetcolumn", c[0], "sourcecolumn", c[1], "selectvalue", c[2], "expression", c[3]);
        }
        for (String[] c : entryColumns) {
            row(mapping, "entrycolumnentry", "targetcolumn", c[0], "sourcecolumn", c[1], "selectvalue", c[2], "expression", c[3]);
        }
        return save(mapping).getPkValue();
    }

    /** A type-bill row: alias, bill, main field by value method A, is-main-share, record mapping. */
    private static DynamicObject billRow(DynamicObject type, String alias, String bill, String mainField, boolean main, Object mapping) {
        DynamicObject billRow = row(type, "writeoffbillentry", "wfbillalias", alias, "writeoffbillnumber", bill, "writeoffbillname", bill,
                "ismainshare", main, "wfmapping", mapping);
        row(billRow, "wffieldsubentry", "valuemethod", "A", "writeofffieldkey", mainField);
        return billRow;
    }

    /**
     * The type's id is fixed to the given constant, so share records can be filtered by it. Its
     * records go to cal_feeshare_newrecord under entry "entry" with an up-down template, and it
     * has one enabled plug-in row. Not saved here; callers add bill rows first.
     */
    private static DynamicObject type(Long id, String name, String template, String plugin) {
        DynamicObject type = newObj("msmod_writeofftype", "id", id, "number", name, "name", name, "isfeeshare", true,
                "writeoffrecordbill", "cal_feeshare_newrecord", "recordentry", "entry", "recordtemplate", template,
                "templatetype", "TEMPLATE_UP_DOWN");
        row(type, "writeoffplugin", "pluginclass", plugin, "pluginenabled", true);
        return type;
    }

    /**
     * One relation from the promoter alias to the target alias and bill, with one "=" condition
     * comparing srcField with the target's id. emptyequal is false, so by
     * FsMatchConditionConfig.isMatch an empty source value never matches.
     */
    private static Object matchRule(String number, String promoter, String targetAlias, String targetBill, String srcField) {
        DynamicObject rule = newObj("msmod_matchrule", "number", number, "name", number);
        DynamicObject relation = row(rule, "relationentry", "promoter", promoter, "targetalias", targetAlias, "targetbilltype", targetBill);
        row(relation, "conditionentry", "srcbillfieldkey", srcField, "srcbillfieldname", "源单ID", "comparison", "=",
                "targetbillfieldkey", "id", "targetbillfieldname", "ID", "emptyequal", false);
        return save(rule).getPkValue();
    }

    /** A share rule of one precondition row whose numerator is the bill's field (A) or plug-in field (C). */
    public static DynamicObject shareRule(String number, String bill, String valueMethod, String field) {
        DynamicObject rule = newObj("msmod_sharerule", "number", number, "name", number);
        DynamicObject condition = row(rule, "entryentity", "seq", 1);
        row(condition, "subentryentity", "seq", 1, "shareweight", "0", "sharewfbillalias", bill, "valuemethod", valueMethod,
                "A".equals(valueMethod) ? "sharebillfieldkey" : "wffieldplugin", field);
        return rule;
    }

    /**
     * The scheme ties the match rule to the share rule. The flow triggers on the audit of the
     * given bill under alias "A". A write-back is created only when writeBackType is non-null; it
     * writes the record field qty into billentry.sharedamount of the alias "B" bill, with back
     * type "0".
     */
    private static void flow(String number, Long typeId, String bill, Object matchRule, Object shareRule, Object writeBackType) {
        Object scheme = saveBase("msmod_scheme", "number", number, "name", number, "matchrule", matchRule, "sharerule", shareRule);
        DynamicObject flow = newObj("msmod_flowscheme", "number", number, "name", number, "writeofftype", typeId);
        row(flow, "msmod_scheme_bill", "billtype", bill, "billtypealias", "A", "wfop", "audit");
        row(flow, "schemeentry", "seq", 1, "sub_wf_scheme", scheme);
        save(flow);
        if (writeBackType != null) {
            DynamicObject writeBack = newObj("msmod_writeback", "number", number, "name", number, "writeofftype", writeBackType);
            row(writeBack, "ruleentry", "wfbillalias", "B", "targetfield", "billentry.sharedamount", "recordfield", "qty", "backtype", "0");
            save(writeBack);
        }
    }

    private void createConfig() {
        String[][] feeHead = {{"currency", "currency", "0", null}};
        Object feeMapping = mapping("MAP-FEE", feeHead, new String[][]{{"entry.expenseitem", "detailentry.expenseitem", "0", null}});
        Object busMapping = mapping("MAP-BUS", feeHead, new String[][]{{"entry.expenseitem", "entry.e_expenseitem", "0", null}});
        // MAP-IN copies qty into the numerator, and it fills curwfamount from expression "curdata"
        // with select value "1" rather than from a source column.
        Object inMapping = mapping("MAP-IN", new String[0][], new String[][]{{"entry.material", "billentry.material", "0", null},
                {"entry.numerator", "billentry.qty", "0", null}, {"entry.curwfamount", null, "1", "curdata"}});
        Object estInMapping = mapping("MAP-IN-EST", new String[0][], new String[][]{{"entry.numerator", "billentry.baseqty", "0", null}});
        Object outMapping = mapping("MAP-OUT", new String[0][], new String[][]{{"entry.material", "billentry.material", "0", null}});

        DynamicObject actual = type(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE, "实际费用分摊", "msmod_updowntpl", FeeShareExpenseItemFilter.class.getName());
        billRow(actual, "A", "ap_finapbill", "detailentry.e_amount", true, feeMapping);
        billRow(actual, "B", "im_purinbill", "billentry.qty", false, inMapping);
        save(actual);
        DynamicObject sales = type(WriteOffTypeIdConst.HXLB_SALFEE_SHARE, "销售费用分摊", "msmod_updownamounttpl", FeeShareBackBillByPlugin.class.getName());
        billRow(sales, "A", "ap_finapbill", "detailentry.e_amount", true, feeMapping);
        billRow(sales, "S", "im_saloutbill", "billentry.qty", false, outMapping);
        save(sales);
        DynamicObject estimated = type(WriteOffTypeIdConst.HXLB_ESTFEE_SHARE, "暂估费用分摊", "msmod_updowntpl", FeeShareExpenseItemFilter.class.getName());
        billRow(estimated, "A", "ap_busbill", "entry.e_amount", true, busMapping);
        // Sets the estimated type's inbound bill row to EST_INBOUND_ROW_ID. FeeShareBillConfig
        // builds plug-in main fields with the bill row's primary key, so fixing it gives a known
        // id.
        billRow(estimated, "B", "im_purinbill", "billentry.baseqty", false, estInMapping).set("id", EST_INBOUND_ROW_ID);
        save(estimated);

        shareRule1 = save(shareRule("SR-01", "im_purinbill", "A", "billentry.qty"));
        // Only FS-ACTUAL gets a write-back; FS-SALES and FS-EST pass null.
        flow("FS-ACTUAL", WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE, "ap_finapbill",
                matchRule("MR-01", "A", "B", "im_purinbill", "detailentry.e_sourcebillid"), shareRule1.getPkValue(), WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE);
        flow("FS-SALES", WriteOffTypeIdConst.HXLB_SALFEE_SHARE, "ap_finapbill",
                matchRule("MR-02", "A", "S", "im_saloutbill", "detailentry.e_sourcebillid"),
                save(shareRule("SR-02", "im_saloutbill", "A", "billentry.qty")).getPkValue(), null);
        // SR-03 uses value method C, so "baseqty" is stored as the plug-in field rather than a
        // bill field key.
        flow("FS-EST", WriteOffTypeIdConst.HXLB_ESTFEE_SHARE, "ap_busbill",
                matchRule("MR-03", "A", "B", "im_purinbill", "entry.e_sourcebillid"),
                save(shareRule("SR-03", "im_purinbill", "C", "baseqty")).getPkValue(), null);
    }
}
