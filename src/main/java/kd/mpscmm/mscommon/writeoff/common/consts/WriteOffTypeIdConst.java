package kd.mpscmm.mscommon.writeoff.common.consts;

/**
 * 预置核销类别的主键
 */
public class WriteOffTypeIdConst {
    /** 销售费用分摊 */
    public static final Long HXLB_SALFEE_SHARE = 1900000000000000003L;
}
