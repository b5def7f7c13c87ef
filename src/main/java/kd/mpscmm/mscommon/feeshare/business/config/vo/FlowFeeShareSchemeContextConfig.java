/*
 * Reads one scheme context row: its order comes from "seq" and the linked sub scheme id from
 * "sub_wf_scheme", while the mode is the constant "1" whatever the row holds.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.business.config.vo.AbstractObjMappingConfig;

public class FlowFeeShareSchemeContextConfig extends AbstractObjMappingConfig {
    private static final String WF_MODE = "1";

    public FlowFeeShareSchemeContextConfig(DynamicObject obj) {
        super(obj);
    }

    public String getWfMode() {
        return WF_MODE;
    }

    public int getSort() {
        return getObj().getInt("seq");
    }

    public long getSchemeId() {
        // The cast expects the referenced object's primary key to be a Long.
        return (Long)getObj().getDynamicObject("sub_wf_scheme").getPkValue();
    }
}
