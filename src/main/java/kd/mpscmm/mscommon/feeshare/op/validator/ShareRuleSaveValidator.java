/*
 * Validates share rules on save by walking each rule's entryentity rows and their subentryentity
 * standard rows, adding error messages per data entity. Three passes run in order: numerator and
 * denominator structure with bill matching, filter conditions when there are several rows, and the
 * field each value method needs. Errors accumulate, so one rule can report several problems; only
 * within the structure pass does a failing row skip its later checks.
 */
package kd.mpscmm.mscommon.feeshare.op.validator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.mpscmm.mscommon.writeoff.lang.FormLang;

public class ShareRuleSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Each pass runs regardless of earlier failures; the call order sets the order of the
        // messages.
        checkDenomAndNumer();
        checkConfigNoFilter();
        checkValueMethod();
    }

    /**
     * Only value methods A and C need a companion field; any other method passes. Messages cite
     * the entry row seq and the standard row seq.
     */
    private void checkValueMethod() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObjectCollection shareRuleEntries = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            for (DynamicObject shareRuleEntry : shareRuleEntries) {
                DynamicObjectCollection shareRuleStandardEntries = shareRuleEntry.getDynamicObjectCollection("subentryentity");
                for (DynamicObject shareRuleStandardEntry : shareRuleStandardEntries) {
                    String valueMethod = shareRuleStandardEntry.getString("valuemethod");
                    if("A".equals(valueMethod) && StringUtils.isEmpty(shareRuleStandardEntry.getString("sharebillfieldkey"))) {
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString("分摊标准前置条件第%1$s行：分摊标准第%2$s行分摊标准取值方式为源单字段，请录入分摊标准字段。",
                                "plsInsertFieldKey", "mpscmm-mscommon-writeoff"),shareRuleEntry.getInt("seq"),shareRuleStandardEntry.getInt("seq"))) ;
                    } else if("C".equals(valueMethod) && StringUtils.isEmpty(shareRuleStandardEntry.getString("wffieldplugin"))) {
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString("分摊标准前置条件第%1$s行：分摊标准第%2$s行分摊标准取值方式为动态字段，请录入动态字段。",
                                "plsInsertseqPluginField", "mpscmm-mscommon-writeoff"),shareRuleEntry.getInt("seq"),shareRuleStandardEntry.getInt("seq"))) ;
                    }
                }
            }
        }
    }

    private void checkConfigNoFilter() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // Collects the seq of every row without a filter condition so one message can list
            // them all.
            List<Integer> noneConfigSeqs = new ArrayList<>(16);
            DynamicObjectCollection shareRuleEntries = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            for (DynamicObject shareRuleEntry : shareRuleEntries) {
                String filters = shareRuleEntry.getString("filtercondition");
                if (StringUtils.isEmpty(filters)) {
                    noneConfigSeqs.add(shareRuleEntry.getInt("seq"));
                }

            }
            // A single row may omit its filter; with two or more rows any empty one fails.
            // Example: rows 1 and 3 of 3 empty give one error naming 1 and 3.
            if (shareRuleEntries.size() > 1 && !noneConfigSeqs.isEmpty()) {
                addErrorMessage(dataEntity,FormLang.filterConditionNotAllowNull(noneConfigSeqs));
            }

        }
    }

    private void checkDenomAndNumer() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObjectCollection shareRuleEntries = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            for (DynamicObject shareRuleEntry : shareRuleEntries) {
                DynamicObjectCollection shareRuleStandardEntries = shareRuleEntry.getDynamicObjectCollection("subentryentity");
                // Standard rows are counted by shareweight: 0 marks a numerator, 1 a denominator,
                // other values are ignored; numBill and demBill keep the last row of each kind.
                int denoms = 0;
                int numers = 0;
                DynamicObject numBill = null;
                DynamicObject demBill = null;
                String shareMatchType = null;
                for (DynamicObject shareRuleStandardEntry : shareRuleStandardEntries) {
                    String shareWeight = shareRuleStandardEntry.getString("shareweight");
                    if ("0".equals(shareWeight)) {
                        numers++;
                        numBill = shareRuleStandardEntry.getDynamicObject("sharewfbillalias");
                    } else if ("1".equals(shareWeight)) {
                        denoms++;
                        demBill = shareRuleStandardEntry.getDynamicObject("sharewfbillalias");
                        shareMatchType = shareRuleStandardEntry.getString("sharedembillmatchtype");
                    }
                }
                // More than one denominator fails while zero is accepted; exactly one numerator is
                // required. Denominators are checked first, so a row with two of each reports only
                // the denominator error.
                if (denoms > 1) {
                    addErrorMessage(dataEntity, FormLang.onlyOneDenominator(shareRuleEntry.getInt("seq")));
                    continue;
                } else if (numers != 1) {
                    addErrorMessage(dataEntity, FormLang.onlyOneNumerator(shareRuleEntry.getInt("seq")));
                    continue;
                }

                // A denominator bill needs a match type; without one, demBill is null and the
                // match checks below are skipped.
                if (demBill != null && StringUtils.isBlank(shareMatchType)) {
                    addErrorMessage(dataEntity, FormLang.plsInsertlineMatchType(shareRuleEntry.getInt("seq")));
                    continue;
                }

                //分子源单和分母源单相同则不需要校验
                if (numBill != null && demBill != null) {
                    String numBillNumber = numBill.getString("number");
                    String demBillNumber = demBill.getString("number");
                    if (numBillNumber != null && demBillNumber != null) {
                        if (!StringUtils.equals(numBillNumber, demBillNumber)) {
                            //分子分母源单不同且匹配方式为"0"时，需配置对应的匹配条件
                            if ("0".equals(shareMatchType)) {
                                // Only match type 0 needs match entries; any other type with
                                // different bills passes.
                                Set<String> srcNum = new HashSet<>(16);
                                Set<String> tgtDem = new HashSet<>(16);
                                DynamicObjectCollection matchEntries = shareRuleEntry.getDynamicObjectCollection("matchconditionentity");
                                // Source and target numbers are pooled across all match rows, so
                                // the numerator in one row's source and the denominator in another
                                // row's target also pass.
                                for (DynamicObject matchEntry : matchEntries) {
                                    DynamicObject tgtBill = matchEntry.getDynamicObject("tgtwfbillalias");
                                    DynamicObject srcBill = matchEntry.getDynamicObject("srcwfbillalias");
                                    if (srcBill != null) {
                                        srcNum.add(srcBill.getString("number"));
                                    }
                                    if (tgtBill != null) {
                                        tgtDem.add(tgtBill.getString("number"));
                                    }

                                }
                                // Fails when the numerator bill is missing from the sources or the
                                // denominator bill from the targets.
                                if (!(srcNum.contains(numBill.getString("number")) && tgtDem.contains(demBill.getString("number")))) {
                                    addErrorMessage(dataEntity, FormLang.plsConfigSrcToTgtBillMatchEntry(shareRuleEntry.getInt("seq"), numBill, demBill));
                                }
                            }
                        }
                    }
                }
            }

        }
    }

}
