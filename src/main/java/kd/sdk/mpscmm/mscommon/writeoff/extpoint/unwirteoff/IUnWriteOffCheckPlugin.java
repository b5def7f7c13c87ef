/*
 * Extension point that receives the write-off records before reverse write-off and blocks it by
 * throwing.
 */
package kd.sdk.mpscmm.mscommon.writeoff.extpoint.unwirteoff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.IWriteOffBasePlugin;

/**
 * <h3>反核销校验插件</h3>
 * <p>不允许反核销时抛出异常</p>
 */
@SdkPublic
public interface IUnWriteOffCheckPlugin extends IWriteOffBasePlugin {
    void check(List<DynamicObject> wfRecordList);
}
