package kd.mpscmm.mscommon.writeoff.ext.scmc.writeback;

/**
 * 通过其他应用的服务反写其单据的插件基类
 */
public abstract class AbstractWriteBackBillByMService {
}
