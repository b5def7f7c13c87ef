/*
 * Builds the operate option the write-off engine uses for operations it runs itself.
 */
package kd.mpscmm.mscommon.writeoff.common.helper;

import kd.bos.dataentity.OperateOption;

public class WfOpServiceHelper {

    /**
     * 核销引擎自行执行的操作所用的操作参数：不校验权限
     */
    public static OperateOption getOption() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", "true");
        return option;
    }
}
