package kd.sdk.mpscmm.mscommon.feeshare.extpoint;

import java.util.List;

import kd.mpscmm.mscommon.feeshare.business.engine.core.FeeShareHandleGroup;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.IWriteOffBasePlugin;

/**
 * <h3>分摊执行策略插件</h3>
 * <p>处理获取完写入参数后，分摊执行业务处理策略</p>
 *
 */
@SdkPublic
public interface IFeeShareStrategyPlugin extends IWriteOffBasePlugin {
    /**
     * 批量分摊处理
     *
     * @param list 分摊处理分组
     */
    void batchExecute(List<FeeShareHandleGroup> list);

}
