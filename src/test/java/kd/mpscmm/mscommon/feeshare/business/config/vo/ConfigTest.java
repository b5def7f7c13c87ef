/*
 * Tests the match-condition and share-rule configuration objects, which are built directly from
 * HostData rows without the engine. The condition helper makes a match rule whose relation row
 * targets im_purinbill and gives it one condition row. Each case therefore varies only the target
 * field, the comparison and the emptyequal flag.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import example.HostData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleBillConfig;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

class ConfigTest {

    private static FsMatchConditionConfig condition(String targetField, String comparison, boolean emptyEqual) {
        DynamicObject relation = HostData.row(HostData.newObj("msmod_matchrule"), "relationentry", "targetbilltype", "im_purinbill");
        return new FsMatchConditionConfig(HostData.row(relation, "conditionentry", "srcbillfieldkey", "s",
                "targetbillfieldkey", targetField, "comparison", comparison, "emptyequal", emptyEqual), "im_purinbill");
    }

    @Test
    void emptyValuesFollowTheTargetField() {
        FsMatchConditionConfig material = condition("billentry.material", "=", false);
        // The empty values follow the target field: 0L for material, BigDecimal.ZERO for qty, and
        // an empty string plus a one-space string for billno.
        assertEquals(Collections.singletonList(0L), material.getEmptyValue());
        assertEquals(Collections.singletonList(BigDecimal.ZERO), condition("billentry.qty", "=", false).getEmptyValue());
        assertEquals(Arrays.asList("", " "), condition("billno", "=", false).getEmptyValue());
        // checkEmptyValues holds when any value is empty, and 0.00 counts as empty.
        // checkAllEmptyValues needs every value empty, so 5L fails it, while null, a blank and 0
        // all pass.
        assertTrue(material.checkEmptyValues(Arrays.asList(5L, new BigDecimal("0.00"))));
        assertFalse(material.checkAllEmptyValues(Arrays.asList(5L, " ")));
        assertTrue(material.checkAllEmptyValues(Arrays.asList(null, " ", 0)));
    }

    @Test
    void conditionComparesTargetWithSourceAndEmptyOnlyWhenAllowed() {
        // Numbers of different types compare by value: 5 >= 5.0 holds and 5 > 5L does not.
        assertTrue(condition("billentry.qty", ">=", false).isMatch(5, new BigDecimal("5.0")));
        assertFalse(condition("billentry.qty", ">", false).isMatch(5, 5L));
        assertTrue(condition("billentry.qty", "!=", false).isMatch(5, 6));
        // Two empty values match only when emptyequal is set. With it, 0L matches null but still
        // does not match 3L.
        assertFalse(condition("billentry.material", "=", false).isMatch(0L, 0L));
        assertTrue(condition("billentry.material", "=", true).isMatch(0L, null));
        assertFalse(condition("billentry.material", "=", true).isMatch(0L, 3L));
    }

    private static FeeShareObjectBase object(String amount) {
        return new FeeShareObjectBase() {
            @Override
            public Object getValue(String key) {
                // Returns the amount for e_amount and 5L for any other key, so the expenseitem = 5
                // part always holds and only the amount decides the expression.
                return "e_amount".equals(key) ? new BigDecimal(amount) : 5L;
            }
        };
    }

    @Test
    void shareRuleConditionIsEvaluatedOnTheObject() {
        DynamicObject ruleRow = HostData.row(HostData.newObj("msmod_sharerule"), "entryentity",
                "filtercondition", "{\"expression\":\"e_amount >= 100 && detailentry.expenseitem = 5\"}");
        ShareRuleBillConfig rule = new ShareRuleBillConfig(ruleRow, null);
        // Fields come out in expression order. An amount of 120 passes e_amount >= 100 and 99
        // fails it.
        assertEquals(Arrays.asList("e_amount", "detailentry.expenseitem"), rule.getConditionFields());
        assertTrue(rule.checkCondtion(object("120")));
        assertTrue(rule.checkHighCondtion(object("120")));
        assertFalse(rule.checkCondtion(object("99")));
        // A rule row without a filtercondition accepts any object, even one the expression above
        // would reject.
        assertTrue(new ShareRuleBillConfig(HostData.row(HostData.newObj("msmod_sharerule"), "entryentity"), null).checkCondtion(object("99")));
    }
}
