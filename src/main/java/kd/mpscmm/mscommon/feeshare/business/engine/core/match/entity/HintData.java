/*
 * Holds a precomputed match outcome that is fixed at construction: whether nothing matched, the
 * conditions used and a track string. The condition list is stored as given, so the holder shares
 * it with the caller.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.match.entity;

import java.util.List;

import kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo.WriteOffMatchConditionInfo;

/**
 * 预先取得的匹配结果：是否没有匹配数据、所用条件及关联追踪信息
 */
public class HintData {
    private final boolean noMatchData;
    private final List<WriteOffMatchConditionInfo> conditionInfos;
    private final String trackInfo;

    public HintData(boolean noMatchData, List<WriteOffMatchConditionInfo> conditionInfos, String trackInfo) {
        this.noMatchData = noMatchData;
        this.conditionInfos = conditionInfos;
        this.trackInfo = trackInfo;
    }

    public boolean isNoMatchData() {
        return noMatchData;
    }

    public List<WriteOffMatchConditionInfo> getConditionInfos() {
        return conditionInfos;
    }

    public String getTrackInfo() {
        return trackInfo;
    }
}
