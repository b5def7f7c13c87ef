/*
 * Write-off plugin for the sales fee share type that collects the ids of the write-off records and
 * of the sales outbound bills and entries they reference, then hands them to a consistency service
 * for performance cost handling. Each record's entry rows are scanned, and only rows whose bill
 * type number is im_saloutbill add their bill and entry ids. Sets remove duplicates across
 * records, and the request carries isreserve true, which separates it from the un-write-off
 * counterpart that sends false to differently named services.
 */
package kd.mpscmm.mscommon.feeshare.ext.scmc.cal.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.mscommon.feeshare.common.consts.WriteOffTypeIdConst;
import kd.mpscmm.mscommon.writeoff.common.helper.ECServiceHelper;
import kd.mpscmm.mscommon.writeoff.common.util.CommonUtils;
import kd.mpscmm.mscommon.writeoff.ext.scmc.writeback.AbstractWriteBackBillByMService;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IKdtxWfPlugin;

public class FeeShareBackBillByPlugin extends AbstractWriteBackBillByMService implements IKdtxWfPlugin {
	protected static final Log logger = LogFactory.getLog(FeeShareBackBillByPlugin.class);


	@Override
	public Set<Long> getWriteOffTypeIds() {
		// Restricts this plugin to write-offs of the sales fee share type.
		return CommonUtils.getIdSet(new Long[]{WriteOffTypeIdConst.HXLB_SALFEE_SHARE});
	}

	public void kdtxWfPlugin(List<DynamicObject> records, Map<String, Object> kdtxRecordParam) throws KDBizException {

		logger.info("进入分摊反写方法FeeShareBackBillByPlugin");
		CommonParam performanceCostEcParam = new CommonParam();

		Set<Object> salOutIds = new HashSet<>(16);
		Set<Object> salOutEntryIds = new HashSet<>(16);
		Set<Object> recordIds = new HashSet<>(16);
		// Every record id is sent even when none of its entries points to a sales outbound bill.
		for (DynamicObject record : records) {
			recordIds.add(record.getLong("id"));
			DynamicObjectCollection asstDataEntrys = record.getDynamicObjectCollection("entry");
			for (DynamicObject asstDataEntry : asstDataEntrys) {
				String billType = asstDataEntry.getDynamicObject("billtype").getString("number");
				// Compares the bill type number, so rows of any other bill type are ignored.
				if ("im_saloutbill".equals(billType)) {
					salOutIds.add(asstDataEntry.get("billid"));
					salOutEntryIds.add(asstDataEntry.get("billentryid"));
				}
			}
		}
		performanceCostEcParam.put("isreserve", true);
		performanceCostEcParam.put("recordids", recordIds);
		performanceCostEcParam.put("ids",salOutIds);
		performanceCostEcParam.put("entryids",salOutEntryIds);

		logger.info("FeeShareBackBillByPlugin调用核销结转履约成本一致性处理,请求参数：" + JSONObject.toJSONString(performanceCostEcParam));
		// The parameter is logged as JSON first, so the exact ids sent can be traced before the
		// service runs.
		ECServiceHelper.execute("msmod_feeshare_mservice", "msmod_feeshare_arperformanceCost", "fi", "ap", "scm",
				"PerformanceCostsDisposeFeeShareECService", performanceCostEcParam, "");
	}

}
