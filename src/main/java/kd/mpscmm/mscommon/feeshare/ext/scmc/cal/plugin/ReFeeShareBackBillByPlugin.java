/*
 * Un-write-off plugin for the sales fee share type that collects the ids of the records being
 * reversed and of the sales outbound bills and entries they reference, and sends them to the
 * backfeeshare consistency service for performance cost handling. Each record's entry rows are
 * scanned, and only rows whose bill type number is im_saloutbill add their bill and entry ids,
 * with sets removing duplicates. The request matches the write-off plugin's except for isreserve
 * false and the service ids.
 */
package kd.mpscmm.mscommon.feeshare.ext.scmc.cal.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteOffTypeIdConst;
import kd.mpscmm.mscommon.writeoff.common.helper.ECServiceHelper;
import kd.mpscmm.mscommon.writeoff.common.util.CommonUtils;
import kd.mpscmm.mscommon.writeoff.ext.scmc.writeback.AbstractWriteBackBillByMService;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff.IKdtxUnWfPlugin;

public class ReFeeShareBackBillByPlugin extends AbstractWriteBackBillByMService implements IKdtxUnWfPlugin {
	protected static final Log logger = LogFactory.getLog(ReFeeShareBackBillByPlugin.class);


	@Override
	public Set<Long> getWriteOffTypeIds() {
		// Bound to the sales fee share type, here read from the write-off constants.
		return CommonUtils.getIdSet(new Long[]{WriteOffTypeIdConst.HXLB_SALFEE_SHARE});
	}

	public void kdtxBackWfPlugin(List<DynamicObject> records) {

		logger.info("进入分摊反写方法ReFeeShareBackBillByPlugin");
		CommonParam performanceCostEcParam = new CommonParam();

		Set<Object> salOutIds = new HashSet<>(16);
		Set<Object> salOutEntryIds = new HashSet<>(16);
		Set<Object> recordIds = new HashSet<>(16);
		// Every record id is sent even when its entries reference no sales outbound bill.
		for (DynamicObject record : records) {
			recordIds.add(record.getLong("id"));
			DynamicObjectCollection asstDataEntrys = record.getDynamicObjectCollection("entry");
			for (DynamicObject asstDataEntry : asstDataEntrys) {
				String billType = asstDataEntry.getDynamicObject("billtype").getString("number");
				if ("im_saloutbill".equals(billType)) {
					salOutIds.add(asstDataEntry.get("billid"));
					salOutEntryIds.add(asstDataEntry.get("billentryid"));
				}
			}
		}

		// False marks this request as the reversal of the write-off request, which sends true.
		performanceCostEcParam.put("isreserve", false);
		performanceCostEcParam.put("recordids", recordIds);
		performanceCostEcParam.put("ids",salOutIds);
		performanceCostEcParam.put("entryids",salOutEntryIds);

		logger.info("ReFeeShareBackBillByPlugin调用核销结转履约成本一致性处理,请求参数：" + JSONObject.toJSONString(performanceCostEcParam));
		// Uses the backfeeshare service ids with the same service name as the write-off plugin, so
		// only the flag and these ids differ between the two calls.
		ECServiceHelper.execute("msmod_backfeeshare_mservice", "msmod_backfeeshare_arperformanceCost", "fi", "ap", "scm",
				"PerformanceCostsDisposeFeeShareECService", performanceCostEcParam, "");
	}
}
