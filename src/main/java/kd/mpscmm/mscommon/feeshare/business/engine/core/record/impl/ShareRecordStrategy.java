/*
 * Builds share record rows for a record bill. It first stamps the head with the rule's share
 * standard field, when a rule config exists, and with the execution context's write-off mode. It
 * then appends one numbered entry per object across all queues, with ids and column mapping set
 * for each row. The share number goes into an amount column or a quantity column, depending on the
 * type config's record template.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.record.impl;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsFieldInfo;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleBillConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordMapper;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

public class ShareRecordStrategy extends AbstractFeeShareRecordStrategy {

    @Override
    FeeShareRecordMapper generateRecordEntries(String recordBillEntryType, DynamicObject recordBill, List<List<FeeShareObjectBase>> feeShareQueues) {
        ShareRuleBillConfig shareRuleBillConfig = getShareRuleBillConfig();
        // Without a share rule config the share standard field on the head is left untouched.
        if (shareRuleBillConfig!=null){
            FsFieldInfo wfFieldInfo = shareRuleBillConfig.getNumerator().getWfFieldInfo();
            recordBill.set("sharestandard",wfFieldInfo.getWriteOffFieldKey());
        }
        FeeShareRecordMapper recordMapper = new FeeShareRecordMapper();
        recordBill.set("wfmode",this.getExecuteContext().getWfMode());
        int i = 0;
        DynamicObjectCollection entries = recordBill.getDynamicObjectCollection(recordBillEntryType);
        wfRecordSort(feeShareQueues);

        // Numbering continues across queues, so the rows form one sequence starting at 1.
        for (List<FeeShareObjectBase> feeShareQueue : feeShareQueues) {
            for (FeeShareObjectBase feeShareObjectBase : feeShareQueue) {
                DynamicObject entry = entries.addNew();
                i++;
                entry.set("seq",i);
                recordMapper.mapping(feeShareObjectBase,entry);
                super.setEntryColumns(feeShareObjectBase,entry);
                super.setBillHeadMappingColumns(feeShareObjectBase,recordBill);
                // 对ID字段进行赋值
                initWriteOffObject(feeShareObjectBase,entry,
                        "billid",
                            "billentryid",
                                "billtype",
                                    "billno");
                BigDecimal writeOffNumber = feeShareObjectBase.getFeeShareNumber();
                FeeShareTypeConfig typeConfig = getTypeConfig();
                // The template number decides the target column. For the amount template a share
                // number of 100 lands in curwfamount, and for any other template it lands in qty.
                if ("msmod_updownamounttpl".equals(typeConfig.getWfRecordTemplateNum())){
                    entry.set("curwfamount",writeOffNumber);
                } else {
                    entry.set("qty",writeOffNumber);
                }
            }
        }
        return recordMapper;
    }

    private void wfRecordSort(List<List<FeeShareObjectBase>> writeOffQueues) {

    }


}
