/*
 * Shares the fee amount of each group's main queue over its matched queue in proportion to a
 * numerator, then turns each shared group into a share record with write-back attached. Groups
 * with no matching rule bill config are logged and skipped when a share rule exists. Strategy
 * plugins then see all shared groups in one batch, and a record is built per group. sharedGroups
 * and shareGroups grow in step, so index i names the same group in both. share writes its results
 * onto the assist objects themselves.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.feeshare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsFieldInfo;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleStandardConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareExecuteContext;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareTypeContext;
import kd.mpscmm.mscommon.feeshare.business.engine.core.FeeShareHandleGroup;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordMapper;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordStrategyFactory;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.impl.AbstractFeeShareRecordStrategy;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.ShareGroup;
import kd.mpscmm.mscommon.feeshare.ext.scmc.feeshare.BillDynamicMainFieldCal;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;
import kd.sdk.mpscmm.mscommon.feeshare.extpoint.IDenominatorGetPlugin;
import kd.sdk.mpscmm.mscommon.feeshare.extpoint.IFeeShareStrategyPlugin;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IWriteOffMainFieldCalPlugin;

/**
 * 分摊执行：按分摊规则把主单队列的金额按分子比例分到匹配队列，再生成分摊记录
 */
public class FeeShareStrategyExecutor {
    /**
     * Amount scale used when the main bill type has no main field.
     */
    private static final int DEFAULT_PRECISION = 2;
    private final FeeShareTypeContext typeContext;
    /**
     * May be null; then no rule lookup happens and every group is shared by its assist objects'
     * write-off numbers.
     */
    private final ShareRuleConfig shareRuleConfig;

    public FeeShareStrategyExecutor(FeeShareTypeContext typeContext, ShareRuleConfig shareRuleConfig) {
        this.typeContext = typeContext;
        this.shareRuleConfig = shareRuleConfig;
    }

    public void feeShare(List<FeeShareHandleGroup> handleGroups) {
        FeeShareTypeConfig typeConfig = typeContext.getTypeConfig();
        FeeShareExecuteContext executeContext = typeContext.getExecuteContext();
        List<FeeShareHandleGroup> sharedGroups = new ArrayList<>(handleGroups.size());
        List<ShareGroup> shareGroups = new ArrayList<>(handleGroups.size());
        for (FeeShareHandleGroup handleGroup : handleGroups) {
            List<FeeShareObjectBase> mainQueue = bases(handleGroup.getGroup().getFeeShareObjects());
            // Only the first main object is tested against the rule conditions; a group with an
            // empty main queue fails at get(0).
            ShareRuleBillConfig ruleBillConfig = shareRuleConfig == null ? null : getRuleBillConfig(mainQueue.get(0));
            if (shareRuleConfig != null && ruleBillConfig == null) {
                executeContext.getExecuteInfo().addInfo(handleGroup.getGroup().getFeeShareObjects(), EngineLang.shareRuleNotMatch());
                continue;
            }
            ShareGroup shareGroup = new ShareGroup(ruleBillConfig, mainQueue, bases(handleGroup.getMatchedQueues()));
            share(shareGroup);
            sharedGroups.add(handleGroup);
            shareGroups.add(shareGroup);
        }
        // Plugins receive every shared group at once, after all amounts are computed and before
        // any record is generated.
        for (IFeeShareStrategyPlugin plugin : executeContext.getPluginFactory().getPlugins(typeConfig, IFeeShareStrategyPlugin.class)) {
            plugin.batchExecute(sharedGroups);
        }
        for (int i = 0; i < shareGroups.size(); i++) {
            // The strategy is fetched and configured per group because the scheme config and rule
            // bill config differ by group.
            AbstractFeeShareRecordStrategy recordStrategy = FeeShareRecordStrategyFactory.getStrategy(typeConfig, executeContext);
            recordStrategy.setTypeConfig(typeConfig);
            recordStrategy.setSchemeContextConfig(sharedGroups.get(i).getGroup().getSchemeConfig());
            recordStrategy.setShareRuleBillConfig(shareGroups.get(i).getShareRuleBillConfig());
            FeeShareRecordMapper recordMapper = recordStrategy.generate(shareGroups.get(i).getQueues(), null);
            // Write-back rules are looked up by the type config id and attached before the record
            // reaches the record manager.
            recordMapper.initBackWrite(typeConfig, executeContext.getConfigManager().getWriteBackConfigById(typeConfig.getId()));
            executeContext.getRecordManager().addRecord(recordMapper);
        }
    }

    private static List<FeeShareObjectBase> bases(List<FeeShareObject> objects) {
        List<FeeShareObjectBase> bases = new ArrayList<>(objects.size());
        for (FeeShareObject object : objects) {
            bases.add(object.getFeeShareObjectBase());
        }
        return bases;
    }

    /**
     * 第一个前置条件满足主单对象的分摊标准
     */
    private ShareRuleBillConfig getRuleBillConfig(FeeShareObjectBase mainObject) {
        // Returns null when no bill config passes both checks, which makes feeShare skip the
        // group.
        for (ShareRuleBillConfig billConfig : shareRuleConfig.getBillConfigs()) {
            if (billConfig.checkCondtion(mainObject) && billConfig.checkHighCondtion(mainObject)) {
                return billConfig;
            }
        }
        return null;
    }

    /**
     * 各匹配对象的分子（无分摊规则时为其主字段的核销数量）记入本次核销数量，分摊金额记入核销数量；按金额精度四舍五入，余额逐个结转，分子之和为分母时各部分之和等于总额
     */
    private void share(ShareGroup shareGroup) {
        ShareRuleBillConfig ruleBillConfig = shareGroup.getShareRuleBillConfig();
        ShareRuleStandardConfig numerator = ruleBillConfig == null ? null : ruleBillConfig.getNumerator();
        IWriteOffMainFieldCalPlugin numeratorCal = numerator == null ? null : numerator.getWfFieldInfo().getMainFieldCalClass();
        List<FeeShareObjectBase> assitQueue = shareGroup.getAssitQueue();
        BigDecimal numeratorSum = BigDecimal.ZERO;
        for (FeeShareObjectBase assitObject : assitQueue) {
            // Without a calc class the numerator is the assist object's write-off number. Null
            // counts as zero, and the absolute flag applies only when a numerator config exists.
            BigDecimal value = numeratorCal == null ? assitObject.getWriteOffNumber() : numeratorCal.mainFieldCal(assitObject.getWriteOffObject());
            value = value == null ? BigDecimal.ZERO : numerator != null && numerator.isAbsolute() ? value.abs() : value;
            assitObject.setCurWriteOffNumber(value);
            numeratorSum = numeratorSum.add(value);
        }
        // The first main object supplies the bill type for precision and the input to denominator
        // plugins. The amount sums the fee share numbers of all main objects, treating null as
        // zero.
        FeeShareObjectBase mainObject = shareGroup.getMainQueue().get(0);
        BigDecimal amount = BigDecimal.ZERO;
        for (FeeShareObjectBase object : shareGroup.getMainQueue()) {
            amount = amount.add(object.getFeeShareNumber() == null ? BigDecimal.ZERO : object.getFeeShareNumber());
        }
        FsFieldInfo mainField = typeContext.getTypeConfig().getBillConfigsById((Long) mainObject.getWfBillEntity().getPkValue()).getMainField();
        int precision = mainField == null ? DEFAULT_PRECISION : mainField.getMainFieldCalClass().mainFieldPrecision(mainObject);
        // The denominator is computed before the dynamic branch, because that branch also takes it
        // as input.
        BigDecimal denominator = getDenominator(ruleBillConfig, mainObject, assitQueue, numeratorSum);
        // For the dynamic main field calc, the amounts already shared for the main objects are
        // queried and passed in. That class does its own split, so the zero check and remainder
        // loop below do not run.
        if (numeratorCal instanceof BillDynamicMainFieldCal) {
            Map<Object, BigDecimal> sharedQty = BillDynamicMainFieldCal.queryShareRecord(Collections.singletonList(shareGroup), typeContext.getTypeConfig());
            BigDecimal hasSharedQty = BigDecimal.ZERO;
            for (FeeShareObjectBase object : shareGroup.getMainQueue()) {
                hasSharedQty = hasSharedQty.add(sharedQty.getOrDefault(object.getPkValue(), BigDecimal.ZERO));
            }
            ((BillDynamicMainFieldCal) numeratorCal).shareAmountCal(ruleBillConfig, assitQueue, amount, denominator, precision, hasSharedQty);
            return;
        }
        // With no rule and every write-off number null or zero, the numerator sum is zero and the
        // group fails here.
        if (denominator.signum() == 0) {
            throw new KDBizException(EngineLang.denomIsZero());
        }
        // Each share is taken from what remains, so rounding error moves to later objects. For
        // example, 100.00 over numerators 1, 1, 1 at precision 2 gives 33.33, then 66.67×1/2 =
        // 33.335 → 33.34, then 33.33, totalling 100.00. When a plugin denominator exceeds the
        // numerator sum, part of the amount stays unallocated.
        BigDecimal remainAmount = amount;
        BigDecimal remainDenominator = denominator;
        for (FeeShareObjectBase assitObject : assitQueue) {
            BigDecimal value = assitObject.getCurWriteOffNumber();
            // Once the remaining denominator is used up, later objects get zero at the target
            // scale instead of a division by zero.
            BigDecimal shareAmount = remainDenominator.signum() == 0 ? BigDecimal.ZERO.setScale(precision)
                    : remainAmount.multiply(value).divide(remainDenominator, precision, RoundingMode.HALF_UP);
            remainAmount = remainAmount.subtract(shareAmount);
            remainDenominator = remainDenominator.subtract(value);
            // This overwrites the write-off number that may have been the numerator source. That
            // is why the first loop copies numerators into the current write-off number before any
            // shares are set.
            assitObject.setWriteOffNumber(shareAmount);
        }
    }

    /**
     * 声明了分母行的分母插件给出的分母，否则为分子之和
     */
    private BigDecimal getDenominator(ShareRuleBillConfig ruleBillConfig, FeeShareObjectBase mainObject, List<FeeShareObjectBase> assitQueue, BigDecimal numeratorSum) {
        ShareRuleStandardConfig denominator = ruleBillConfig == null ? null : ruleBillConfig.getDenominator();
        if (denominator != null) {
            List<IDenominatorGetPlugin> plugins = typeContext.getExecuteContext().getPluginFactory().getPlugins(typeContext.getTypeConfig(), IDenominatorGetPlugin.class);
            for (IDenominatorGetPlugin plugin : plugins) {
                // The first plugin whose id list contains the denominator entry's id supplies the
                // value; plugins with a null list are passed over. If no plugin claims it, the
                // numerator sum is used.
                if (plugin.getShareDemonEntryIds() != null && plugin.getShareDemonEntryIds().contains(denominator.getId())) {
                    return plugin.getDenominator(mainObject.getWriteOffObject(), assitQueue);
                }
            }
        }
        return numeratorSum;
    }
}
