/*
 * Operation plugin that, when the operation's transaction ends, passes the operation key and the
 * operated data entities to FlowFeeShareEngine after the base class handling.
 */
package kd.mpscmm.mscommon.feeshare.op.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.mpscmm.mscommon.feeshare.business.engine.FlowFeeShareEngine;

public class FlowFeeShareOp extends AbstractOperationServicePlugIn {

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		// Shares the operated bills by the flow schemes that name this bill and operation, inside
		// the operation's transaction.
		FlowFeeShareEngine.execute(e.getOperationKey(), e.getDataEntities());
	}

}
