/*
 * Extension point given the category's candidate objects as a mutable list. Objects still in the
 * list afterwards are kept, and removed ones are dropped.
 */
package kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff;

import java.util.List;

import kd.sdk.annotation.SdkPublic;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.IWriteOffBasePlugin;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectArgs;

/**
 * <h3>核销数据过滤插件</h3>
 * <p>从列表中移除不参与核销的数据</p>
 */
@SdkPublic
public interface IFilterPlugin extends IWriteOffBasePlugin {
    void filterCondition(List<WriteOffObjectArgs> writeOffObjects);
}
