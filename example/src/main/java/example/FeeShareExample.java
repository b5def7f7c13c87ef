/*
 * Builds the example's base data, bills and fee-share configuration through HostData, then
 * registers the two host services the project calls out to. It then runs six numbered steps:
 * saving share rules, auditing fee bills, printing the share records and written-back quantities,
 * exercising the un-write-off check and reverse write-back, and printing precision modes and
 * large-text values. Every step runs through step, which catches runtime exceptions so one failing
 * step does not stop the later ones, and counts them in failures. Steps depend on earlier state:
 * step 4 reads the records that steps 2 and 3 created, so the order of the step calls matters.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.RemoteServices;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsLargeTextValue;
import kd.mpscmm.mscommon.feeshare.common.consts.WriteOffTypeIdConst;
import kd.mpscmm.mscommon.feeshare.ext.scmc.cal.plugin.FeeShareInvokeCalPlugin;
import kd.mpscmm.mscommon.feeshare.ext.scmc.cal.plugin.ReFeeShareBackBillByPlugin;
import kd.mpscmm.mscommon.feeshare.ext.scmc.enums.PrecisionAccountEnum;

/**
 * Plays the host platform and its user: puts the example's data in, then runs each job of the
 * project from its start and prints what came back. Exits with 1 when a step fails unexpectedly.
 */
public class FeeShareExample {
    /**
     * Number of steps that threw a RuntimeException; main exits with status 1 when it is above
     * zero after all steps have run.
     */
    private static int failures;

    public static void main(String[] args) {
        // Must run before anything else, since every step looks up the bills and configuration it
        // saved.
        HostData data = HostData.create();
        // Registered before the first audit so the share and back-share operations triggered by
        // the audits find these handlers.
        registerHostServices();
        step("1. Save share rules (ShareRuleSaveOp)", FeeShareExample::saveShareRules);
        // Audits AP-001, then prints the actual-fee-share records and the inbound rows of PI-001
        // and PI-002, so each row's quantity can be set beside the shared amount written back to
        // it.
        step("2. Audit fee bill AP-001: actual fee share", () -> {
            audit("ap_finapbill", data.finAp1);
            printRecords(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE);
            printGoods("im_purinbill", data.purIn1, data.purIn2);
        });
        step("3. Audit fee bill AP-002: sales fee share", () -> {
            audit("ap_finapbill", data.finAp2);
            printRecords(WriteOffTypeIdConst.HXLB_SALFEE_SHARE);
        });
        step("4. Un-write-off check and reverse write-back", FeeShareExample::unWriteOff);
        // The same bill is audited twice and the estimated-fee-share records are printed after
        // each audit, so the two listings can be compared.
        step("5. Audit estimated bill BB-001 twice: numerator from BillDynamicMainFieldCal", () -> {
            audit("ap_busbill", data.busAp1);
            printRecords(WriteOffTypeIdConst.HXLB_ESTFEE_SHARE);
            audit("ap_busbill", data.busAp1);
            printRecords(WriteOffTypeIdConst.HXLB_ESTFEE_SHARE);
        });
        step("6. Precision modes and large-text values", FeeShareExample::library);
        // Only reached after all six steps, so one failing step still lets the rest run and
        // report.
        if (failures > 0) {
            System.exit(1);
        }
    }

    /**
     * Counts the failure, then prints the message and the stack trace. Only RuntimeException is
     * caught, so an Error still ends the program.
     */
    private static void step(String title, Runnable step) {
        System.out.println("== " + title);
        try {
            step.run();
        } catch (RuntimeException e) {
            failures++;
            System.out.println("  FAILED: " + e);
            e.printStackTrace();
        }
    }

    /** The host's own services: the record bill's back-share operation and the performance-cost service. */
    private static void registerHostServices() {
        // Stub for the performance-cost service: it only prints the arguments it receives and
        // returns null.
        RemoteServices.register("PerformanceCostsDisposeFeeShareECService", args -> {
            System.out.println("  performance-cost service called: " + Arrays.asList(args));
            return null;
        });
        // Back-share handler that refuses when any record in the batch has iscosted set. Success
        // is true only when no record is costed. The message always starts with "backshareop
        // FEEBACKSHARE" and a CRLF, followed by an empty string or the refusal text listing the
        // costed record numbers. For example, a batch of two records where only WF-1 is costed
        // gives success false and a message ending in [WF-1].
        OperationServiceHelper.registerHandler("cal_feeshare_newrecord", "backshareop", (records, option) -> {
            List<String> costed = new ArrayList<>();
            for (DynamicObject record : records) {
                if (record.getBoolean("iscosted")) {
                    costed.add(record.getString("wfnumber"));
                }
            }
            String error = costed.isEmpty() ? "" : "分摊记录已核算成本，不能反分摊：" + costed;
            return new OperationResult(costed.isEmpty(), "backshareop FEEBACKSHARE\r\n" + error, Collections.emptyList());
        });
    }

    /**
     * Saves one plain rule, then six rules that each break one shape. These are: two numerator
     * rows, two denominator rows, a denominator without a match type, a denominator on another
     * bill, value methods with no field or plug-in, and a second precondition without a filter.
     * trySave reports for each whether it ended up stored.
     */
    private static void saveShareRules() {
        trySave("valid rule", HostData.shareRule("SR-OK", "im_purinbill", "A", "billentry.qty"));
        DynamicObject rule = HostData.shareRule("SR-2NUM", "im_purinbill", "A", "billentry.qty");
        // Adds a second row with shareweight "0", the weight shareRule gives its numerator row, so
        // the rule carries two numerators.
        HostData.row(rule.getDynamicObjectCollection("entryentity").get(0), "subentryentity", "seq", 2, "shareweight", "0",
                "sharewfbillalias", "im_purinbill", "valuemethod", "A", "sharebillfieldkey", "billentry.baseqty");
        trySave("two numerators", rule);
        rule = HostData.shareRule("SR-2DEN", "im_purinbill", "A", "billentry.qty");
        // Rows seq 2 and 3 are both denominators with match type "1".
        for (int seq = 2; seq <= 3; seq++) {
            denominator(rule, seq, "im_purinbill", "1");
        }
        trySave("two denominators", rule);
        rule = HostData.shareRule("SR-NOTYPE", "im_purinbill", "A", "billentry.qty");
        denominator(rule, 2, "im_purinbill", null);
        trySave("denominator without match type", rule);
        rule = HostData.shareRule("SR-NOMATCH", "im_purinbill", "A", "billentry.qty");
        denominator(rule, 2, "ap_finapbill", "0");
        trySave("other denominator bill without match rows", rule);
        // The first row uses value method A with a null field key, and the second uses C with no
        // wffieldplugin set.
        rule = HostData.shareRule("SR-NOFIELD", "im_purinbill", "A", null);
        HostData.row(rule.getDynamicObjectCollection("entryentity").get(0), "subentryentity", "seq", 2, "shareweight", "2",
                "sharewfbillalias", "im_purinbill", "valuemethod", "C");
        trySave("value methods without field or plug-in", rule);
        rule = HostData.shareRule("SR-NOFILTER", "im_purinbill", "A", "billentry.qty");
        // Only the first precondition gets a filter; the second precondition added below has none.
        rule.getDynamicObjectCollection("entryentity").get(0).set("filtercondition", "{\"expression\":\"e_amount > 0\"}");
        DynamicObject second = HostData.row(rule, "entryentity", "seq", 2);
        HostData.row(second, "subentryentity", "seq", 1, "shareweight", "0", "sharewfbillalias", "im_purinbill",
                "valuemethod", "A", "sharebillfieldkey", "billentry.qty");
        trySave("second precondition without filter", rule);
    }

    /**
     * Adds a row under the rule's first precondition with weight "1", value method A on
     * billentry.qty, and the given bill and match type. Match type may be null.
     */
    private static void denominator(DynamicObject rule, int seq, String bill, String matchType) {
        HostData.row(rule.getDynamicObjectCollection("entryentity").get(0), "subentryentity", "seq", seq, "shareweight", "1",
                "sharewfbillalias", bill, "sharedembillmatchtype", matchType, "valuemethod", "A", "sharebillfieldkey", "billentry.qty");
    }

    private static void trySave(String title, DynamicObject rule) {
        OperationResult result = OperationServiceHelper.executeOperate("save", "msmod_sharerule", new DynamicObject[]{rule}, OperateOption.create());
        // Whether the rule was saved is decided by reloading it by primary key, not by
        // result.isSuccess, so the printed outcome reflects what is stored.
        boolean stored = BusinessDataServiceHelper.loadSingle(rule.getPkValue(), "msmod_sharerule") != null;
        // Newlines in the message become " | " so each outcome prints on one line.
        System.out.println("  " + title + ": " + (stored ? "saved" : "not saved") + " - " + result.getMessage().replace("\n", " | "));
    }

    private static void audit(String entity, DynamicObject bill) {
        // Passes only the primary key, so the operation works on the stored bill rather than on
        // this in-memory object.
        OperationResult result = OperationServiceHelper.executeOperate("audit", entity, new Object[]{bill.getPkValue()}, OperateOption.create());
        System.out.println("  audit " + bill.getString("billno") + ": " + (result.isSuccess() ? "succeeded" : "failed - " + result.getMessage()));
    }

    private static DynamicObject[] records(Long typeId) {
        // Filters share records by writeofftypeid; callers take the returned order as is, and
        // unWriteOff relies on get(0) being the first loaded record.
        return BusinessDataServiceHelper.load("cal_feeshare_newrecord", "id", new QFilter("writeofftypeid", "=", typeId).toArray());
    }

    private static void printRecords(Long typeId) {
        for (DynamicObject record : records(typeId)) {
            System.out.println("  record " + record.getString("wfnumber") + " [" + record.getDynamicObject("writeofftypeid").getString("name")
                    + "] status " + record.getString("billstatus") + ", share standard " + record.getString("sharestandard"));
            for (DynamicObject entry : record.getDynamicObjectCollection("entry")) {
                // Goods-bill rows of a record can have no expense item; then the name is left out
                // of the line.
                DynamicObject item = entry.getDynamicObject("expenseitem");
                System.out.printf("    %d %s %s%s main=%s qty=%s curwfamount=%s numerator=%s%n", entry.getInt("seq"),
                        entry.getDynamicObject("billtype").getString("number"), entry.getString("billno"), item == null ? "" : " " + item.getString("name"),
                        entry.getBoolean("ismianbill"), entry.get("qty"), entry.get("curwfamount"), entry.get("numerator"));
            }
        }
    }

    private static void printGoods(String entity, DynamicObject... bills) {
        for (DynamicObject bill : bills) {
            // Reloaded from storage so the printed shared amount is what the audit wrote back.
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), entity);
            for (DynamicObject entry : stored.getDynamicObjectCollection("billentry")) {
                System.out.println("  " + stored.getString("billno") + " row " + entry.getInt("seq") + ": qty " + entry.get("qty")
                        + ", shared amount written back " + entry.get("sharedamount"));
            }
        }
    }

    private static void unWriteOff() {
        List<DynamicObject> actualRecords = Arrays.asList(records(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE));
        // This check covers every actual-fee record and must pass; if it throws, the exception
        // propagates and the whole step counts as failed.
        new FeeShareInvokeCalPlugin().check(actualRecords);
        System.out.println("  check passed for " + actualRecords.size() + " record(s)");
        // Marks the first record costed and saves it, so the check on that single record must
        // throw KDBizException. If the check passes instead, the IllegalStateException escapes the
        // catch and fails the step.
        DynamicObject costed = actualRecords.get(0);
        costed.set("iscosted", true);
        HostData.save(costed);
        try {
            new FeeShareInvokeCalPlugin().check(actualRecords.subList(0, 1));
            throw new IllegalStateException("check passed on a costed record");
        } catch (KDBizException e) {
            System.out.println("  check refused: " + e.getMessage());
        }
        // Reverse write-back runs on the sales-fee records from step 3, not on the costed
        // actual-fee record.
        new ReFeeShareBackBillByPlugin().kdtxBackWfPlugin(Arrays.asList(records(WriteOffTypeIdConst.HXLB_SALFEE_SHARE)));
    }

    private static void library() {
        for (PrecisionAccountEnum mode : PrecisionAccountEnum.values()) {
            // Each mode is printed beside the enum that getEnumByVal returns for its own type
            // value, which shows whether the lookup round-trips.
            System.out.println("  " + mode + ": " + mode.getRoundingMode() + ", rounding mode " + PrecisionAccountEnum.getEnumByVal(mode.getPrecisionAccountType()));
        }
        try {
            // When getEnumByVal rejects 9 with KDBizException, the message is printed. If it
            // returns instead, nothing is printed for this case.
            PrecisionAccountEnum.getEnumByVal(9);
        } catch (KDBizException e) {
            System.out.println("  type 9: " + e.getMessage());
        }
        // JSON with an id list [3,1,2] and an entryid list [5]; printing the ids, entry ids and
        // key shows their order and form after parsing.
        FsLargeTextValue value = FsLargeTextValue.create("{\"id\":[3,1,2],\"entryid\":[5]}");
        System.out.println("  large text " + value + ": ids " + value.getIds() + ", entry ids " + value.getEntryIds() + ", key " + value.getKey());
    }
}
