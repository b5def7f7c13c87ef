/*
 * Describes one share standard: which bill it reads and how its value is computed. Both are
 * resolved once in the constructor into an FsFieldInfo. When the value method equals the
 * bill-field constant, a field key on that bill is used. Otherwise a plugin is bound to the
 * matching bill row of the fee-share type, and construction fails with a business exception if
 * that row is missing.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsFieldInfo;
import kd.mpscmm.mscommon.feeshare.common.consts.CommonConst;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;

/**
 * 分摊标准行：单据、取值字段（A字段、C插件）、是否取绝对值
 */
public class ShareRuleStandardConfig {
    private final DynamicObject obj;
    private final FsFieldInfo wfFieldInfo;

    public ShareRuleStandardConfig(DynamicObject obj, FeeShareTypeConfig typeConfig) {
        this.obj = obj;
        // getBillNumber reads obj, so obj has to be assigned before this call.
        String bill = getBillNumber();
        String valueMethod = obj.getString("valuemethod");
        if (CommonConst.WFFIELD_BILL.equals(valueMethod)) {
            wfFieldInfo = FsFieldInfo.buildFieldKey(bill, obj.getString("sharebillfieldkey"));
        } else {
            // 插件按分摊类别中该单据行查找
            FeeShareBillConfig billConfig = typeConfig.getBillConfByEntity(bill);
            if (billConfig == null) {
                throw new KDBizException(EngineLang.shareRuleValidateFail());
            }
            // The bill row's id is passed along with the entity, which ties the plugin to that
            // specific row of the type and not just to the entity.
            wfFieldInfo = FsFieldInfo.buildPlugin(bill, obj.getString("wffieldplugin"), billConfig.getId());
        }
    }

    public Long getId() {
        return (Long) obj.getPkValue();
    }

    public String getBillNumber() {
        return obj.getDynamicObject("sharewfbillalias").getString("number");
    }

    public FsFieldInfo getWfFieldInfo() {
        return wfFieldInfo;
    }

    public boolean isAbsolute() {
        return obj.getBoolean("isabsolute");
    }
}
