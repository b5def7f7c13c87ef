/*
 * Removes write-off candidates whose entry expense item is not among those registered for the
 * cal_costrecord_subentity bill type, for the two fee-share write-off types only. The list passed
 * in is changed in place: the allowed item ids are loaded once per call, then the list is walked
 * with an iterator so entries can be dropped during the scan. Candidates from bills other than
 * ap_finapbill and ap_busbill are always kept.
 */
package kd.mpscmm.mscommon.feeshare.ext.scmc.feeshare;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.mscommon.feeshare.common.consts.WriteOffTypeIdConst;
import kd.mpscmm.mscommon.writeoff.common.util.CommonUtils;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IFilterPlugin;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectArgs;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectBase;

/**
 * 根据单据分录中关联的费用项目，过滤待核销的数据
 */
public class FeeShareExpenseItemFilter implements IFilterPlugin {
	
	/**
	 * 只处理分摊的类型
	 */
	@Override
	public Set<Long> getWriteOffTypeIds() {
        return CommonUtils.getIdSet(new Long[]{WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE,
                WriteOffTypeIdConst.HXLB_ESTFEE_SHARE});
	}
	
	/**
	 * 根据单据上关联的费用项目，过滤待核销的数据
	 */
	@Override
	public void filterCondition(List<WriteOffObjectArgs> writeOffObjects) {
		// Returning early skips the expense-item query when there is nothing to filter.
		if(writeOffObjects == null || writeOffObjects.isEmpty()) {
			return;
		}
		// 查询分摊相关的费用项目
		DynamicObjectCollection itemcol = QueryServiceHelper.query("er_expenseitembill", "expenseitem",
				new QFilter("billtype.number", "=", "cal_costrecord_subentity").toArray());
		Set<Object> expenseIdSet = new HashSet<>();
		for (DynamicObject item : itemcol) {
			expenseIdSet.add(item.getLong("expenseitem"));
		}
		// 过滤数据
		Iterator<WriteOffObjectArgs> iterator = writeOffObjects.iterator();
		// Removing through the iterator avoids a ConcurrentModificationException while the list is
		// walked.
		while(iterator.hasNext()) {
			WriteOffObjectArgs writeOffObject = iterator.next();
			WriteOffObjectBase writeOffObjectBase = writeOffObject.getWriteOffObjectBase();
			Long expenseItemId;
			String entity = writeOffObjectBase.getWFBillEntityType().getName();
			if("ap_finapbill".equals(entity)) {
				expenseItemId = (Long) writeOffObjectBase.getValue("detailentry.expenseitem");
				// An ap_finapbill entry with no expense item (null or 0) is kept rather than
				// removed.
				if(expenseItemId == null || expenseItemId.compareTo(0L)==0) {
					continue;
				}
			}
			else if("ap_busbill".equals(entity)) {
				// Unlike ap_finapbill, an empty value here is not skipped, so it goes straight to
				// the set check below.
				expenseItemId = (Long) writeOffObjectBase.getValue("entry.e_expenseitem");
			}
			else {
				continue;
			}
			if(!expenseIdSet.contains(expenseItemId)) {
				iterator.remove();
			}
		}
	}
}
