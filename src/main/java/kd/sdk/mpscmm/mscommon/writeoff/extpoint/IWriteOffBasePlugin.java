package kd.sdk.mpscmm.mscommon.writeoff.extpoint;

import java.util.Set;

import kd.sdk.annotation.SdkPublic;

/**
 * <h3>核销插件基础接口</h3>
 */
@SdkPublic
public interface IWriteOffBasePlugin {
    /**
     * 插件适用的核销类别主键；为空时适用于所有类别
     *
     * @return the write off type ids
     */
    Set<Long> getWriteOffTypeIds();
}
