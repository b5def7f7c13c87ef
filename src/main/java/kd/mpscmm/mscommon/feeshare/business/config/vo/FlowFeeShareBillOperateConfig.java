/*
 * Wraps one bill-operation row of a flow scheme, created only through build. It reads the bill,
 * its alias and the operations that trigger sharing.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.mpscmm.mscommon.writeoff.business.config.vo.AbstractObjMappingConfig;

/**
 * 流程分摊方案的单据操作行：单据、单据别名及触发分摊的操作（逗号分隔）
 */
public class FlowFeeShareBillOperateConfig extends AbstractObjMappingConfig {

    private FlowFeeShareBillOperateConfig(DynamicObject obj) {
        super(obj);
    }

    public static FlowFeeShareBillOperateConfig build(DynamicObject obj) {
        return new FlowFeeShareBillOperateConfig(obj);
    }

    public String getBillType() {
        return getObj().getString("billtype");
    }

    public String getBillTypeAlias() {
        return getObj().getString("billtypealias");
    }

    /**
     * Splits wfop on commas and trims each part; "audit, submit" gives [audit, submit], and an
     * empty or null wfop gives an empty list.
     */
    public List<String> getWfOpList() {
        List<String> ops = new ArrayList<>(4);
        String wfOp = getObj().getString("wfop");
        if (StringUtils.isNotEmpty(wfOp)) {
            for (String op : wfOp.split(",")) {
                ops.add(op.trim());
            }
        }
        return ops;
    }
}
