/*
 * End-to-end tests that audit fee bills through OperationServiceHelper and then inspect what the
 * fee-share engine left behind. They check the share records of each write-off type, the
 * sharedamount written back to target bill rows, the snapshots, and the calls made to the
 * registered remote service. Each test starts from a cleared DataStore and a fresh HostData
 * fixture. Several tests first edit the stored schemes, match rules or write-off types to steer
 * the engine. Helpers reload bills and records from the store, so the assertions see persisted
 * values rather than the caller's in-memory objects.
 */
package kd.mpscmm.mscommon.feeshare.business.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.HostData;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.RemoteServices;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.mscommon.feeshare.common.consts.WriteOffTypeIdConst;
import kd.mpscmm.mscommon.feeshare.ext.scmc.cal.plugin.FeeShareInvokeCalPlugin;
import kd.mpscmm.mscommon.feeshare.ext.scmc.cal.plugin.ReFeeShareBackBillByPlugin;

class FlowFeeShareEngineTest {
    private static final String SERVICE = "PerformanceCostsDisposeFeeShareECService";
    private HostData data;
    /**
     * Holds every argument array the remote service receives. setUp registers its add method as
     * the service, so the calls are kept in order and an empty list means the service was never
     * called.
     */
    private final List<Object[]> serviceCalls = new ArrayList<>();

    @BeforeEach
    void setUp() {
        // Clearing first keeps bills and records from an earlier test out of the counts asserted
        // below.
        DataStore.clear();
        data = HostData.create();
        RemoteServices.register(SERVICE, serviceCalls::add);
    }

    private static OperationResult audit(String entity, DynamicObject bill) {
        // Audits by primary key, so the bill must already be saved. Tests assert the result's
        // success flag and its message.
        return OperationServiceHelper.executeOperate("audit", entity, new Object[]{bill.getPkValue()}, OperateOption.create());
    }

    private static List<DynamicObject> records(Long typeId) {
        return Arrays.asList(BusinessDataServiceHelper.load("cal_feeshare_newrecord", "id", new QFilter("writeofftypeid", "=", typeId).toArray()));
    }

    private static List<String> values(DynamicObject record, String field) {
        // Converts each entry row's field with String.valueOf, so an unset field reads as "null"
        // and each value keeps its stored scale, for example 100.0 next to 25.00.
        return record.getDynamicObjectCollection("entry").stream().map(e -> String.valueOf(e.get(field))).collect(Collectors.toList());
    }

    private static List<String> writtenBack(DynamicObject bill) {
        // Reloads the bill by key and entity name, because the write-back updates the store and
        // not the caller's object.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getDataEntityType().getName());
        return stored.getDynamicObjectCollection("billentry").stream().map(e -> e.getBigDecimal("sharedamount").toPlainString()).collect(Collectors.toList());
    }

    private DynamicObject feeBill(String billNo, double amount, Object sourceBill) {
        DynamicObject bill = HostData.newObj("ap_finapbill", "billno", billNo, "currency", data.cny);
        HostData.row(bill, "detailentry", "expenseitem", data.freight, "e_amount", amount, "e_sourcebillid", sourceBill);
        return HostData.save(bill);
    }

    private DynamicObject inbound(double... quantities) {
        DynamicObject bill = HostData.newObj("im_purinbill", "billno", "PI-X");
        for (double qty : quantities) {
            // Every row starts at sharedamount 0.0, which is what writtenBack reports for a row
            // the engine never touched.
            HostData.row(bill, "billentry", "material", data.steel, "unit", data.pcs, "qty", qty, "baseqty", qty, "sharedamount", 0.0);
        }
        return HostData.save(bill);
    }

    @Test
    void auditSharesEachFeeRowOverItsMatchedRowsAndWritesBack() {
        assertTrue(audit("ap_finapbill", data.finAp1).isSuccess());
        List<DynamicObject> records = records(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE);
        assertEquals(2, records.size());
        // In the first record the main row carries the fee amount of 100.0 and the two matched
        // rows carry 25.00 and 75.00, which sum to it. Only the main row has ismianbill true, and
        // it has no curwfamount. The second record puts 20 onto purIn2's single row. The audit
        // creates no sales record and makes no service call.
        assertEquals(Arrays.asList("100.0", "25.00", "75.00"), values(records.get(0), "qty"));
        assertEquals(Arrays.asList("true", "false", "false"), values(records.get(0), "ismianbill"));
        assertEquals(Arrays.asList("null", "25.00", "75.00"), values(records.get(0), "curwfamount"));
        assertEquals(Arrays.asList("20.0", "20.00"), values(records.get(1), "qty"));
        assertEquals(Arrays.asList("25.00", "75.00"), writtenBack(data.purIn1));
        assertEquals(Collections.singletonList("20.00"), writtenBack(data.purIn2));
        assertEquals(3, BusinessDataServiceHelper.load("msmod_fssnapshot", "id", null).length);
        assertTrue(records(WriteOffTypeIdConst.HXLB_SALFEE_SHARE).isEmpty());
        assertTrue(serviceCalls.isEmpty());
    }

    @Test
    void salesFeeShareSendsTheRecordToThePerformanceCostService() {
        assertTrue(audit("ap_finapbill", data.finAp2).isSuccess());
        List<DynamicObject> records = records(WriteOffTypeIdConst.HXLB_SALFEE_SHARE);
        // A sales fee of 50 is split into 20.00 and 30.00. Argument 5 of the service call is a map
        // with isreserve true, the sales bill's id and the new record's id.
        assertEquals(Arrays.asList("50.0", "20.00", "30.00"), values(records.get(0), "curwfamount"));
        assertEquals(1, serviceCalls.size());
        Map<?, ?> param = (Map<?, ?>) serviceCalls.get(0)[5];
        assertEquals(true, param.get("isreserve"));
        assertEquals(Collections.singleton(data.salOut1.getPkValue()), param.get("ids"));
        assertEquals(Collections.singleton(records.get(0).getPkValue()), param.get("recordids"));
    }

    @Test
    void failureAfterSavingRollsBackAndDeletesTheRecords() {
        RemoteServices.unregister(SERVICE);
        // The service is gone and the added row points at purIn2, so the audit fails. Afterwards
        // neither the sales record nor the actual-fee record exists and purIn2 still reads 0.0,
        // which means everything the audit did was undone.
        HostData.row(data.finAp2, "detailentry", "expenseitem", data.freight, "e_amount", 20.0, "e_sourcebillid", data.purIn2.getPkValue());
        OperationResult result = audit("ap_finapbill", HostData.save(data.finAp2));
        assertFalse(result.isSuccess());
        assertEquals("remote service " + SERVICE + " is not available", result.getMessage());
        assertTrue(records(WriteOffTypeIdConst.HXLB_SALFEE_SHARE).isEmpty());
        assertTrue(records(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE).isEmpty());
        assertEquals(Collections.singletonList("0.0"), writtenBack(data.purIn2));
    }

    @Test
    void billThatNoSchemeNamesIsLeftAlone() {
        for (DynamicObject flow : BusinessDataServiceHelper.load("msmod_flowscheme", "id", null)) {
            // With every flow scheme deleted, no scheme names the bill. The audit still succeeds
            // and shares nothing.
            DataStore.delete("msmod_flowscheme", flow.getPkValue());
        }
        assertTrue(audit("ap_finapbill", data.finAp1).isSuccess());
        assertTrue(records(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE).isEmpty());
        assertEquals(Arrays.asList("0.0", "0.0"), writtenBack(data.purIn1));
    }

    @Test
    void configurationErrorFailsTheOperation() {
        DynamicObject scheme = BusinessDataServiceHelper.load("msmod_scheme", "id", new QFilter("number", "=", "FS-ACTUAL").toArray())[0];
        // The scheme still points at the deleted match rule, so the audit fails with a message
        // that names that rule's id.
        DataStore.delete("msmod_matchrule", scheme.getLong("matchrule"));
        OperationResult result = audit("ap_finapbill", data.finAp1);
        assertFalse(result.isSuccess());
        assertEquals("匹配规则（ID：" + scheme.getLong("matchrule") + "）已删除。", result.getMessage());
    }

    @Test
    void roundedPartsAddUpToTheAmountAndAZeroDenominatorFails() {
        // Worked example: a fee of 100 over three rows of qty 1 gives 33.333 each. Rounding each
        // share to 33.33 leaves 0.01, which lands on the middle row so the parts add up to 100.00.
        // A single row of qty 0 makes the denominator zero, and the audit fails with that message.
        DynamicObject thirds = inbound(1.0, 1.0, 1.0);
        assertTrue(audit("ap_finapbill", feeBill("AP-3", 100.0, thirds.getPkValue())).isSuccess());
        assertEquals(Arrays.asList("33.33", "33.34", "33.33"), writtenBack(thirds));
        OperationResult result = audit("ap_finapbill", feeBill("AP-0", 10.0, inbound(0.0).getPkValue()));
        assertFalse(result.isSuccess());
        assertEquals("分摊分母为0，无法分摊。", result.getMessage());
    }

    @Test
    void dynamicNumeratorCountsWhatTheFirstRunShared() {
        assertTrue(audit("ap_busbill", data.busAp1).isSuccess());
        List<DynamicObject> records = records(WriteOffTypeIdConst.HXLB_ESTFEE_SHARE);
        // On the first run a fee of 90 is shared as 30.00 and 60.00, and the matched rows record
        // numerators of 10.0 and 20.0. Auditing the same bill again hits a zero denominator and
        // adds no record.
        assertEquals(Arrays.asList("90.0", "30.00", "60.00"), values(records.get(0), "qty"));
        assertEquals(Arrays.asList("null", "10.0", "20.0"), values(records.get(0), "numerator"));
        OperationResult second = audit("ap_busbill", data.busAp1);
        assertEquals("分摊分母为0，无法分摊。", second.getMessage());
        assertEquals(1, records(WriteOffTypeIdConst.HXLB_ESTFEE_SHARE).size());
        DynamicObject record = BusinessDataServiceHelper.loadSingle(records.get(0).getPkValue(), "cal_feeshare_newrecord");
        // Moves the main row, the one with a null numerator, from first place to last. The next
        // audit still fails the same way and adds no record, so the outcome does not depend on the
        // main row coming first.
        record.getDynamicObjectCollection("entry").add(record.getDynamicObjectCollection("entry").remove(0));
        HostData.save(record);
        assertEquals("分摊分母为0，无法分摊。", audit("ap_busbill", data.busAp1).getMessage());
        assertEquals(1, records(WriteOffTypeIdConst.HXLB_ESTFEE_SHARE).size());
    }

    private static DynamicObject loadByNumber(String entity, String number) {
        return BusinessDataServiceHelper.load(entity, "id", new QFilter("number", "=", number).toArray())[0];
    }

    private static void formulaMainField(DynamicObject type, int billRow, String expression) {
        // Switches the first main-field subrow of the given write-off bill row to valuemethod B
        // and stores the formula as JSON. The expression is spliced in without escaping, so it
        // must not contain quotes.
        DynamicObject mainField = type.getDynamicObjectCollection("writeoffbillentry").get(billRow).getDynamicObjectCollection("wffieldsubentry").get(0);
        mainField.set("valuemethod", "B");
        mainField.set("calformuladesc_tag", "{\"expression\":\"" + expression + "\"}");
    }

    @Test
    void formulaMainFieldGivesTheFeeAmount() {
        DynamicObject type = BusinessDataServiceHelper.loadSingle(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE, "msmod_writeofftype");
        formulaMainField(type, 0, "e_amount / 2");
        HostData.save(type);
        assertTrue(audit("ap_finapbill", data.finAp1).isSuccess());
        // Only half of each fee is shared. Half of 100 gives 12.50 and 37.50, which is the 25/75
        // split halved, and half of 20 gives 10.00.
        assertEquals(Arrays.asList("12.50", "37.50"), writtenBack(data.purIn1));
        assertEquals(Collections.singletonList("10.00"), writtenBack(data.purIn2));
    }

    @Test
    void largeTextConditionMatchesTheListedIds() {
        largeTextRule(false);
        DynamicObject byBill = inbound(1.0, 4.0);
        DynamicObject byEntry = inbound(3.0, 5.0);
        Object entryId = byEntry.getDynamicObjectCollection("billentry").get(1).getPkValue();
        DynamicObject fee = HostData.newObj("ap_finapbill", "billno", "AP-L", "currency", data.cny);
        // e_srcbillids holds JSON that lists either bill ids or entry ids. The fee of 50 over the
        // bill's rows of qty 1 and 4 gives 50×1/5 = 10 and 50×4/5 = 40. The fee of 7 names only
        // byEntry's second row, so that row gets 7.00 and the first row stays at 0.0.
        HostData.row(fee, "detailentry", "expenseitem", data.freight, "e_amount", 50.0, "e_srcbillids", "{\"id\":[" + byBill.getPkValue() + "]}");
        HostData.row(fee, "detailentry", "expenseitem", data.freight, "e_amount", 7.0, "e_srcbillids", "{\"entryid\":[" + entryId + "]}");
        assertTrue(audit("ap_finapbill", HostData.save(fee)).isSuccess());
        assertEquals(Arrays.asList("10.00", "40.00"), writtenBack(byBill));
        assertEquals(Arrays.asList("0.0", "7.00"), writtenBack(byEntry));
    }

    private static void largeTextRule(boolean emptyEqual) {
        // Points the first condition of match rule MR-01 at the large-text source field and sets
        // emptyequal as requested.
        DynamicObject rule = loadByNumber("msmod_matchrule", "MR-01");
        DynamicObject condition = rule.getDynamicObjectCollection("relationentry").get(0).getDynamicObjectCollection("conditionentry").get(0);
        condition.set("srcbillfieldkey", "detailentry.e_srcbillids");
        condition.set("islargetext", true);
        condition.set("emptyequal", emptyEqual);
        HostData.save(rule);
    }

    @Test
    void headerFormulaMainFieldSharesOverTheBills() {
        largeTextRule(false);
        DynamicObject type = BusinessDataServiceHelper.loadSingle(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE, "msmod_writeofftype");
        formulaMainField(type, 0, "e_amount * 0.5");
        // The fee side takes 160 × 0.5 = 80, and the bill side weighs amount × 2, which is 6 and
        // 2. The shares are therefore 80×6/8 = 60 and 80×2/8 = 20. The mapping copies each share
        // into curwfamount. Because the share rule is cleared and the write-back rule deleted, the
        // result is read only from the record.
        formulaMainField(type, 1, "amount * 2");
        DynamicObject mapping = HostData.newObj("msmod_recordmapping", "number", "MAP-IN-H", "name", "MAP-IN-H");
        HostData.row(mapping, "entrycolumnentry", "targetcolumn", "entry.curwfamount", "selectvalue", "1", "expression", "curdata");
        type.getDynamicObjectCollection("writeoffbillentry").get(1).set("wfmapping", HostData.save(mapping).getPkValue());
        HostData.save(type);
        DynamicObject scheme = loadByNumber("msmod_scheme", "FS-ACTUAL");
        scheme.set("sharerule", null);
        HostData.save(scheme);
        DataStore.delete("msmod_writeback", loadByNumber("msmod_writeback", "FS-ACTUAL").getPkValue());
        Object first = HostData.save(HostData.newObj("im_purinbill", "billno", "PI-H1", "amount", 3.0)).getPkValue();
        Object second = HostData.save(HostData.newObj("im_purinbill", "billno", "PI-H2", "amount", 1.0)).getPkValue();
        DynamicObject fee = HostData.newObj("ap_finapbill", "billno", "AP-H", "currency", data.cny);
        HostData.row(fee, "detailentry", "expenseitem", data.freight, "e_amount", 160.0, "e_srcbillids", "{\"id\":[" + first + "," + second + "]}");
        assertTrue(audit("ap_finapbill", HostData.save(fee)).isSuccess());
        assertEquals(Arrays.asList("null", "60.00", "20.00"), values(records(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE).get(0), "curwfamount"));
    }

    @Test
    void largeTextConditionWithEmptyMatchingLeavesTheEmptyRowUnshared() {
        largeTextRule(true);
        DynamicObject target = inbound(3.0, 5.0);
        Object entryId = target.getDynamicObjectCollection("billentry").get(1).getPkValue();
        DynamicObject fee = HostData.newObj("ap_finapbill", "billno", "AP-E", "currency", data.cny);
        HostData.row(fee, "detailentry", "expenseitem", data.freight, "e_amount", 30.0, "e_srcbillids", "{\"entryid\":[" + entryId + "]}");
        // This fee row has an empty source list. Even with emptyequal set it yields no record, so
        // only one record exists and only the listed entry receives 30.00.
        HostData.row(fee, "detailentry", "expenseitem", data.freight, "e_amount", 7.0, "e_srcbillids", "");
        assertTrue(audit("ap_finapbill", HostData.save(fee)).isSuccess());
        assertEquals(1, records(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE).size());
        assertEquals(Arrays.asList("0.0", "30.00"), writtenBack(target));
    }

    @Test
    void schemeWithoutShareRuleSharesByTheMainField() {
        DynamicObject scheme = loadByNumber("msmod_scheme", "FS-SALES");
        // Without a share rule the sales share uses the main-field amounts of 20.00 and 30.00, and
        // sharestandard stays null.
        scheme.set("sharerule", null);
        HostData.save(scheme);
        assertTrue(audit("ap_finapbill", data.finAp2).isSuccess());
        DynamicObject record = records(WriteOffTypeIdConst.HXLB_SALFEE_SHARE).get(0);
        assertEquals(Arrays.asList("50.0", "20.00", "30.00"), values(record, "curwfamount"));
        assertEquals(null, record.get("sharestandard"));
    }

    @Test
    void laterSchemeRowsSkipFeeRowsThatAreShared() {
        DynamicObject flow = loadByNumber("msmod_flowscheme", "FS-ACTUAL");
        DynamicObject first = flow.getDynamicObjectCollection("schemeentry").get(0);
        // Adds a second scheme row with the same sub scheme. The fee rows are already shared by
        // the first row, so the count stays at 2 and purIn1 is not shared twice.
        HostData.row(flow, "schemeentry", "seq", 2, "sub_wf_scheme", first.get("sub_wf_scheme"));
        HostData.save(flow);
        assertTrue(audit("ap_finapbill", data.finAp1).isSuccess());
        assertEquals(2, records(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE).size());
        assertEquals(Arrays.asList("25.00", "75.00"), writtenBack(data.purIn1));
    }

    @Test
    void unWriteOffCheckAndReverseWriteBack() {
        audit("ap_finapbill", data.finAp1);
        audit("ap_finapbill", data.finAp2);
        // A one-element holder that the handler reads on every call, so the test can change the
        // back-share reply between the two checks.
        List<String> backShareErrors = new ArrayList<>(Collections.singletonList(""));
        OperationServiceHelper.registerHandler("cal_feeshare_newrecord", "backshareop",
                (records, option) -> new OperationResult(true, "done FEEBACKSHARE\r\n" + backShareErrors.get(0), Collections.emptyList()));
        FeeShareInvokeCalPlugin check = new FeeShareInvokeCalPlugin();
        check.check(records(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE));
        backShareErrors.set(0, "costed");
        KDBizException refused = assertThrows(KDBizException.class, () -> check.check(records(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE)));
        assertEquals("costed", refused.getMessage());
        serviceCalls.clear();
        // Reversing the sales records calls the service again, this time with isreserve false and
        // two entry ids.
        new ReFeeShareBackBillByPlugin().kdtxBackWfPlugin(records(WriteOffTypeIdConst.HXLB_SALFEE_SHARE));
        Map<?, ?> param = (Map<?, ?>) serviceCalls.get(0)[5];
        assertEquals(false, param.get("isreserve"));
        assertEquals(2, ((java.util.Set<?>) param.get("entryids")).size());
    }
}
