/*
 * Builds validation messages for the share standard precondition form, loaded by resource key
 * under the write-off system type.
 */
package kd.mpscmm.mscommon.writeoff.lang;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

public class FormLang {
    /**
     * System type used for every message in this class.
     */
    private static final String SYSTEM_TYPE = "mpscmm-mscommon-writeoff";

    public static String filterConditionNotAllowNull(List<Integer> seqs) {
        StringBuilder seqText = new StringBuilder();
        // Joins the row numbers with the Chinese list comma. Example: [2, 5] becomes 2、5. An empty
        // list leaves the row slot blank.
        for (Integer seq : seqs) {
            if (seqText.length() > 0) {
                seqText.append("、");
            }
            seqText.append(seq);
        }
        return String.format(ResManager.loadKDString("分摊标准前置条件第%s行：存在多行前置条件时，请录入过滤条件。",
                "filterConditionNotAllowNull", SYSTEM_TYPE), seqText);
    }

    public static String onlyOneDenominator(int seq) {
        return String.format(ResManager.loadKDString("分摊标准前置条件第%s行：分摊分母最多只能有一行。",
                "onlyOneDenominator", SYSTEM_TYPE), seq);
    }

    public static String onlyOneNumerator(int seq) {
        return String.format(ResManager.loadKDString("分摊标准前置条件第%s行：分摊分子必须且只能有一行。",
                "onlyOneNumerator", SYSTEM_TYPE), seq);
    }

    public static String plsInsertlineMatchType(int seq) {
        return String.format(ResManager.loadKDString("分摊标准前置条件第%s行：请录入分摊分母的单据匹配方式。",
                "plsInsertlineMatchType", SYSTEM_TYPE), seq);
    }

    public static String plsConfigSrcToTgtBillMatchEntry(int seq, DynamicObject numBill, DynamicObject demBill) {
        // Both bills are shown by their number field, numerator bill first, then denominator bill.
        return String.format(ResManager.loadKDString("分摊标准前置条件第%1$s行：分子单据【%2$s】与分母单据【%3$s】不同，请配置分子单据到分母单据的匹配条件。",
                "plsConfigSrcToTgtBillMatchEntry", SYSTEM_TYPE), seq, numBill.getString("number"), demBill.getString("number"));
    }
}
