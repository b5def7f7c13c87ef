/*
 * Wraps a fee-share config object and keeps only the bill operation configs for one operation and
 * one bill type. build wraps the entity, then turns each row of its "msmod_scheme_bill" collection
 * into a FlowFeeShareBillOperateConfig and keeps the matching rows. getBillOperateConfigByOper
 * then narrows that kept list further by bill alias and operation.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FlowFeeShareConfig extends AbstractObjToFSTypeConfig {
    private List<FlowFeeShareBillOperateConfig> operateConfigs = new ArrayList<>(16);
    /**
     * The constructor is private, so this is the only way to get an instance, and the operate list
     * is filled before the object is returned.
     */
    public static FlowFeeShareConfig build(DynamicObject wfEntity, String op, String entity) {
        FlowFeeShareConfig config = new FlowFeeShareConfig(wfEntity);
        config.initOperateConfig(op, entity);
        return config;
    }

    private void initOperateConfig(String op, String entity) {
        DynamicObjectCollection schemeBills = this.getObj().getDynamicObjectCollection("msmod_scheme_bill");
        for (DynamicObject billOperate : schemeBills) {
            FlowFeeShareBillOperateConfig billOpConfig = FlowFeeShareBillOperateConfig.build(billOperate);
            // A row is kept only if both tests pass, so rows for other bill types are dropped even
            // when the operation matches.
            if (billOpConfig.getWfOpList().contains(op) && billOpConfig.getBillType().equals(entity)) {
                this.operateConfigs.add(billOpConfig);
            }
        }
    }

    /**
     * Builds a new list, so callers can change it without touching operateConfigs; an empty list
     * means no kept row matches both the alias and the operation.
     */
    public List<FlowFeeShareBillOperateConfig> getBillOperateConfigByOper(String billAlias, String billOp) {
        List<FlowFeeShareBillOperateConfig> flowConfigs = new ArrayList<>(16);
        for (FlowFeeShareBillOperateConfig billOperateConfig : this.operateConfigs) {
            if (billAlias.equals(billOperateConfig.getBillTypeAlias()) && billOperateConfig.getWfOpList().contains(billOp)) {
                flowConfigs.add(billOperateConfig);
            }
        }
        return flowConfigs;
    }

    private FlowFeeShareConfig(DynamicObject obj) {
        super(obj);
    }

    public String getName() {
        return this.getObj().getString("name");
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FlowFeeShareBillOperateConfig> getOperateConfigs() {
        return this.operateConfigs;
    }

    public void setOperateConfigs(List<FlowFeeShareBillOperateConfig> operateConfigs) {
        this.operateConfigs = operateConfigs;
    }

    protected String writeOffTypeKey() {
        return "writeofftype";
    }

}
