package kd.sdk.mpscmm.mscommon.feeshare.extpoint;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * 分摊分母取值插件
 */
public interface IDenominatorGetPlugin {
    /**
     * 声明被插件处理的分摊项分录id
     *
     * @return the share demon entry ids
     */
    Set<Long> getShareDemonEntryIds();

    /**
     * 根据单据数据取得分摊分母
     *
     * @param base             the base
     * @param shareObjectBases the share object bases
     * @return the denominator
     */
    BigDecimal getDenominator(DynamicObject base, List<FeeShareObjectBase> shareObjectBases);
}
