/*
 * Extension point called with the records after reverse write-off, for consistency handling.
 */
package kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.IWriteOffBasePlugin;

/**
 * <h3>反核销后的一致性处理插件</h3>
 */
@SdkPublic
public interface IKdtxUnWfPlugin extends IWriteOffBasePlugin {
    void kdtxBackWfPlugin(List<DynamicObject> records);
}
