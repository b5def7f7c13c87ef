package kd.mpscmm.mscommon.feeshare.ext.scmc.feeshare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleBillConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.ShareGroup;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;
import kd.mpscmm.mscommon.writeoff.common.util.CommonUtils;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IWriteOffMainFieldCalPlugin;

public class BillDynamicMainFieldCal implements IWriteOffMainFieldCalPlugin {
    private static final String SHARE_FEE_RECORD = "cal_feeshare_newrecord";
    @Override
    public Set<Long> getWfTypeBillEntryId() {
        return CommonUtils.getIdSet(new Long[]{1724049537695318019L, 1729865019774076929L});
    }

    @Override
    public String getPluginField() {
        return "baseqty";
    }

    @Override
    public String mainFieldEntry() {

        return "billentry";
    }

    @Override
    public List<String> calNeedFields() {
        List<String> needFields = new ArrayList<>(2);
        needFields.add(mainFieldEntry().concat(".").concat("baseqty"));
        return needFields;
    }

    /**
     * An empty map yields zero. Otherwise the value under "billentry.baseqty" is returned as is,
     * so a missing key gives null.
     */
    @Override
    public BigDecimal dynamicMainFieldCal(Map<String, Object> mapValue) {
        if (!mapValue.isEmpty()) {
            String mainField = mainFieldEntry().concat(".").concat(getPluginField());
            return (BigDecimal) mapValue.get(mainField);
        }
        return BigDecimal.ZERO;
    }

    /**
     * 如果主单数量达到或超过未分摊数量，则按主单数量进行分摊，未分摊数量为0.
     * 如果主单数量少于未分摊数量，则按正常的比例算法逻辑进行分摊.
     * @param shareRuleBillConfig
     * @param candidateQueue
     * @param allShareAmount      总的共享单据金额
     * @param allSubDemosAmount     总的分子比例
     * @param precision     分摊精度
     * @param hasSharedQty     已分摊数量
     */
    public BigDecimal shareAmountCal(ShareRuleBillConfig shareRuleBillConfig, List<FeeShareObjectBase> candidateQueue, BigDecimal allShareAmount, BigDecimal allSubDemosAmount, int precision, BigDecimal hasSharedQty) {
        // The denominator is what remains after earlier sharing. If that remainder is exactly zero
        // there is no ratio, and the share is aborted.
        allSubDemosAmount=allSubDemosAmount.subtract(hasSharedQty);
        if (BigDecimal.ZERO.compareTo(allSubDemosAmount) == 0) {
            throw new KDBizException(EngineLang.denomIsZero());
        }
        // 本次分摊的总金额
        BigDecimal sharedAmount = BigDecimal.ZERO;
        // 分子主单队列分摊
        for (FeeShareObjectBase subObj : candidateQueue) {
            // 1.按照比例计算分摊金额
            BigDecimal curWriteOffNumber = subObj.getCurWriteOffNumber();
            // 分子是否需要绝对值
            if (shareRuleBillConfig.getNumerator().isAbsolute()) {
                // The absolute value is also what gets subtracted from the denominator below.
                curWriteOffNumber = curWriteOffNumber.abs();
            }
            BigDecimal curShareAmt = BigDecimal.ZERO;
            // An entry whose quantity reaches the remaining denominator takes the whole remaining
            // amount, scaled to precision. Each later entry whose quantity is not below the
            // denominator left (zero or negative) takes the remainder, which is now zero. Example:
            // amount 100, denominator 4, quantities 5 and 2 give 100.00 and 0.00.
            if(curWriteOffNumber.compareTo(allSubDemosAmount) >= 0){//如果主单数量达到或超过未分摊数量，则按主单数量进行分摊，未分摊数量为0.
                curShareAmt = allShareAmount.divide(BigDecimal.ONE, precision, RoundingMode.HALF_UP);
            }else{//如果主单数量少于未分摊数量，则按正常的比例算法逻辑进行分摊。
                // The remainder is carried forward, so when the quantities sum to the denominator
                // the last entry absorbs the rounding residue. Example: 100 over quantities 3, 3
                // and 4 (denominator 10, precision 2) gives 30.00, then 70×3/7 = 30.00, and the
                // last entry, which reaches the denominator, takes the remaining 40.00.
                curShareAmt =
                        allShareAmount.multiply(curWriteOffNumber).divide(allSubDemosAmount, precision, RoundingMode.HALF_UP);
            }

            // 扣减剩余待分摊金额和分母
            allShareAmount = allShareAmount.subtract(curShareAmt);
            allSubDemosAmount = allSubDemosAmount.subtract(curWriteOffNumber);

            // 本次核销金额更新到数量
            subObj.setWriteOffNumber(curShareAmt);
            // 更新额度
            sharedAmount = sharedAmount.add(curShareAmt);
        }
        // This is the total actually assigned. It falls short of the input amount when the queue's
        // quantities sum to less than the denominator.
        return sharedAmount;
    }

    /**
     * 查询共享记录
     *
     * @param shareGroups
     * @return
     */
    public static Map<Object, BigDecimal> queryShareRecord(List<ShareGroup> shareGroups , FeeShareTypeConfig typeConfig) {
        // Maps a main-queue entry id to the quantity already shared to it. Only record type
        // cal_feeshare_newrecord accumulates; any other or null record type returns an empty map.
        Map<Object, BigDecimal> hasShareQty = new HashMap<>(16);

        // 【查询单据】查询分摊记录单据是否存在共享信息
        String recordBillType = typeConfig.getRecordNum();
        //判断是否需要累计已分摊金额
        if(SHARE_FEE_RECORD.equals(recordBillType)){
            Set<Object> shareMainEntryId = new HashSet<>(16);

            for (ShareGroup shareGroup : shareGroups) {
                List<FeeShareObjectBase> mainQueueObjects = shareGroup.getMainQueue();
                for (FeeShareObjectBase writeOffObjectBase : mainQueueObjects) {
                    shareMainEntryId.add(writeOffObjectBase.getPkValue());
                }
            }
            String recordEntryType  = typeConfig.getRecordEntryType();
            // Records are filtered on entry.billentryid, but their rows are then read from the
            // collection named by the configured record entry type.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                    recordBillType,
                    "id,entry.billentryid,entry.numerator,entry.ismianbill",
                    new QFilter("entry.billentryid", "in", shareMainEntryId).toArray());
            for (DynamicObject dynamicObject : dynamicObjects) {
                DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(recordEntryType);
                for (DynamicObject obj : dynamicObjectCollection) {
                    if (obj.getBoolean("ismianbill")) {
                        // Each row flagged ismianbill adds the record's whole non-main numerator
                        // total under its own billentryid.
                        Object mainShareObjId = obj.get("billentryid");
                        BigDecimal hasSharedQty = hasShareQty.getOrDefault(mainShareObjId, BigDecimal.ZERO);
                        hasShareQty.put(mainShareObjId, hasSharedQty.add(getQty(dynamicObjectCollection)));

                    }
                }
            }
        }


        return hasShareQty;
    }

    /**
     * Sums numerator over the rows not flagged ismianbill; an empty collection gives zero.
     */
    private static BigDecimal getQty(DynamicObjectCollection dynamicObjectCollection) {
        BigDecimal qty = BigDecimal.ZERO;
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            if (!dynamicObject.getBoolean("ismianbill")) {
                qty = qty.add(dynamicObject.getBigDecimal("numerator"));
            }
        }

        return qty;
    }

}
