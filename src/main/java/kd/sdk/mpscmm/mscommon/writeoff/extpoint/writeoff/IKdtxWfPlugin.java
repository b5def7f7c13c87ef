package kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.IWriteOffBasePlugin;

/**
 * <h3>核销记录保存后的一致性处理插件</h3>
 */
@SdkPublic
public interface IKdtxWfPlugin extends IWriteOffBasePlugin {
    /**
     * @param records         已保存的核销记录
     * @param kdtxRecordParam 记录参数：record、writeoffObjects、ismanual
     */
    void kdtxWfPlugin(List<DynamicObject> records, Map<String, Object> kdtxRecordParam);
}
