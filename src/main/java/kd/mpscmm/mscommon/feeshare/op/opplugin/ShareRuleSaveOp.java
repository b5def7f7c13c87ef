/*
 * Operation plugin that attaches ShareRuleSaveValidator, so share rules saved through this
 * operation run its entry checks.
 */
package kd.mpscmm.mscommon.feeshare.op.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.mpscmm.mscommon.feeshare.op.validator.ShareRuleSaveValidator;

public class ShareRuleSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new ShareRuleSaveValidator());
	}
	
}
