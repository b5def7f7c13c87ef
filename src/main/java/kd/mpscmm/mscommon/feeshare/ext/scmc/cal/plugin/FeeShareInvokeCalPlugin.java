/*
 * Check run before un-write-off of actual and estimated fee share records that executes the
 * backshareop operation on them and blocks when that operation reports errors. The operation's
 * result message is split on the FEEBACKSHARE marker, and any text after it, minus a leading line
 * break, becomes a KDBizException. Null or empty input returns at once, and any failure is logged
 * and rethrown so the un-write-off stops.
 */
package kd.mpscmm.mscommon.feeshare.ext.scmc.cal.plugin;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.mscommon.feeshare.common.consts.WriteOffTypeIdConst;
import kd.mpscmm.mscommon.writeoff.common.util.CommonUtils;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff.IUnWriteOffCheckPlugin;

public class FeeShareInvokeCalPlugin implements IUnWriteOffCheckPlugin {
	private static final Log logger = LogFactory.getLog(FeeShareInvokeCalPlugin.class);

	@Override
	public Set<Long> getWriteOffTypeIds() {
		// Only the actual and estimated fee share types trigger this check.
		return CommonUtils.getIdSet(new Long[]{WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE, WriteOffTypeIdConst.HXLB_ESTFEE_SHARE});
	}

	@Override
	public void check(List<DynamicObject> wfRecordList) {
		logger.info("调用分摊反向操作开始");
		try {
			if (wfRecordList == null || wfRecordList.isEmpty()) {
				logger.info("调用分摊反向操作记录为空");
				return;
			}
			OperateOption op = OperateOption.create();
			op.setVariableValue("ishasright", "true");
			op.setVariableValue("ignorefiroute", "true");
			// The entity name comes from the first record, so all records in the list must be of
			// that entity type.
			OperationResult result = OperationServiceHelper.executeOperate("backshareop",
					wfRecordList.get(0).getDataEntityType().getName(),
					wfRecordList.toArray(new DynamicObject[0]), op);

			String msg = result.getMessage();
			logger.info("调用分摊反向操作" + msg);
			// For ok FEEBACKSHARE\r\nstock closed the second part is \r\nstock closed, which
			// becomes stock closed and is thrown; only text before a second marker would be used.
			String[] msgs = msg.split("FEEBACKSHARE");
			if (msgs.length > 1) {
				// 取分隔标记之后的错误信息，去掉开头的换行
				if (msgs[1].equals("\r\n")) {
					// A part that is just a line break is cleared, so no exception is raised for
					// it.
					msgs[1] = "";
				}
				if (msgs[1].startsWith("\r\n")) {
					msgs[1] = msgs[1].substring(2);
				}
				if (StringUtils.isNotEmpty(msgs[1])) {
					throw new KDBizException(msgs[1]);
				}
			}
		} catch (Throwable e) {
			logger.error("调用分摊反向操作失败", e);
			// Rethrown after logging so the caller still sees the failure and the un-write-off is
			// blocked.
			throw e;
		}
		logger.info("调用分摊反向操作结束");
	}
}
