package kd.mpscmm.mscommon.feeshare.common.consts;

/**
 * 预置费用分摊类别的主键
 */
public class WriteOffTypeIdConst {
    /** 实际费用分摊 */
    public static final Long HXLB_ACTUALFEE_SHARE = 1900000000000000001L;
    /** 暂估费用分摊 */
    public static final Long HXLB_ESTFEE_SHARE = 1900000000000000002L;
    /** 销售费用分摊 */
    public static final Long HXLB_SALFEE_SHARE = kd.mpscmm.mscommon.writeoff.common.consts.WriteOffTypeIdConst.HXLB_SALFEE_SHARE;
}
