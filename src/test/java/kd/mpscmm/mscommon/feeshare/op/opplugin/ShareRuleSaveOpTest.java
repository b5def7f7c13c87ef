/*
 * Tests save validation for share rules through the save operation. A refused save must return the
 * exact message and leave the rule without a primary key. The fixture is built once for the whole
 * class, so rules saved by one test stay in the store. Each test builds fresh rule objects from
 * HostData.shareRule. standard adds a share-standard subrow, with a weight, bill alias and match
 * type, to the first entry row.
 */
package kd.mpscmm.mscommon.feeshare.op.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.HostData;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class ShareRuleSaveOpTest {

    @BeforeAll
    static void setUp() {
        DataStore.clear();
        HostData.create();
    }

    private static OperationResult save(DynamicObject rule) {
        return OperationServiceHelper.executeOperate("save", "msmod_sharerule", new DynamicObject[]{rule}, OperateOption.create());
    }

    private static DynamicObject rule() {
        return HostData.shareRule("SR", "im_purinbill", "A", "billentry.qty");
    }

    private static DynamicObject standard(DynamicObject rule, String weight, String bill, String matchType) {
        return HostData.row(rule.getDynamicObjectCollection("entryentity").get(0), "subentryentity", "shareweight", weight,
                "sharewfbillalias", bill, "sharedembillmatchtype", matchType, "valuemethod", "A", "sharebillfieldkey", "billentry.qty");
    }

    private static void assertRefused(DynamicObject rule, String message) {
        OperationResult result = save(rule);
        assertFalse(result.isSuccess());
        assertEquals(message, result.getMessage());
        // A null key shows that nothing was stored for the refused rule.
        assertNull(rule.getPkValue());
    }

    @Test
    void validRulesAreSaved() {
        DynamicObject rule = rule();
        assertTrue(save(rule).isSuccess());
        assertNotNull(BusinessDataServiceHelper.loadSingle(rule.getPkValue(), "msmod_sharerule"));
        DynamicObject matched = rule();
        standard(matched, "1", "ap_finapbill", "0");
        // A match condition from the numerator bill to the denominator bill lets a denominator on
        // a different bill pass validation.
        HostData.row(matched.getDynamicObjectCollection("entryentity").get(0), "matchconditionentity",
                "srcwfbillalias", "im_purinbill", "tgtwfbillalias", "ap_finapbill");
        assertTrue(save(matched).isSuccess());
    }

    @Test
    void eachBrokenRuleStopsTheSave() {
        DynamicObject rule = rule();
        // Going by the messages, weight 0 marks a numerator and weight 1 a denominator. Adding a
        // weight-0 row breaks the single-numerator rule, two weight-1 rows break the
        // single-denominator rule, and a blank match type counts as missing.
        standard(rule, "0", "im_purinbill", null);
        assertRefused(rule, "分摊标准前置条件第1行：分摊分子必须且只能有一行。");
        rule = rule();
        standard(rule, "1", "im_purinbill", "1");
        standard(rule, "1", "im_purinbill", "1");
        assertRefused(rule, "分摊标准前置条件第1行：分摊分母最多只能有一行。");
        rule = rule();
        standard(rule, "1", "im_purinbill", " ");
        assertRefused(rule, "分摊标准前置条件第1行：请录入分摊分母的单据匹配方式。");
        rule = rule();
        standard(rule, "1", "ap_finapbill", "0");
        assertRefused(rule, "分摊标准前置条件第1行：分子单据【im_purinbill】与分母单据【ap_finapbill】不同，请配置分子单据到分母单据的匹配条件。");
        // Value method C with no dynamic field is refused.
        rule = HostData.shareRule("SR", "im_purinbill", "C", null);
        assertRefused(rule, "分摊标准前置条件第1行：分摊标准第1行分摊标准取值方式为动态字段，请录入动态字段。");
        rule = rule();
        // Adds a second entry row that has a filter while the first row has none. When there is
        // more than one entry row each one needs a filter condition, and the message points at row
        // 1.
        HostData.row(HostData.row(rule, "entryentity", "seq", 2, "filtercondition", "{\"expression\":\"e_amount > 0\"}"),
                "subentryentity", "shareweight", "0", "sharewfbillalias", "im_purinbill", "valuemethod", "A", "sharebillfieldkey", "billentry.qty");
        assertRefused(rule, "分摊标准前置条件第1行：存在多行前置条件时，请录入过滤条件。");
    }
}
