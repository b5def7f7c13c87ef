/*
 * Makes an assist-accounting share object count as one unit unless a main quantity field key is
 * set, in which case the inherited write-off number is used.
 */
package kd.sdk.mpscmm.mscommon.feeshare.params;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 辅助核算类型：一核算项数据至少对应一个分摊数据；
 */
public class FeeShareAssitObjetBase extends FeeShareObjectBase {

    @Override
    public BigDecimal getFeeShareNumber() {
        // 是否有配置用于获取数量的字段（单据体字段）
        if(isConfigMainFieldKey()){
            return super.getFeeShareNumber();
        }
        // With no key set, each assist object weighs exactly one.
        return BigDecimal.ONE;
    }

    //设置主表主要参与字段，即数量
    public void setMainField(String mainFields){
        this.setMainWFFieldIdKey(mainFields);
    }

    public boolean isConfigMainFieldKey(){
        if(StringUtils.isNotEmpty(this.getMainWFFieldIdKey())){
            return true;
        }
        return false;
    }
}
