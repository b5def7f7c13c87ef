/*
 * Serializable write-off execution parameter. Its share flag defaults to false.
 */
package kd.mpscmm.mscommon.writeoff.common.kdtxargs;

import java.io.Serializable;

/**
 * 核销执行参数
 */
public class WfParam implements Serializable {
    private static final long serialVersionUID = 5305426497170373117L;

    /** 是否按分摊方式生成核销记录 */
    private boolean writeOffShare;

    public boolean isWriteOffShare() {
        return writeOffShare;
    }
}
