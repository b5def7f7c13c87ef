/*
 * Keys each entry as match id, "#", target alias. A second add for the same pair replaces the
 * first, and a null match id becomes the text "null" in the key.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.match.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按匹配规则和目标单据别名登记的预先匹配结果；未登记时为null
 */
public class HintDataLoader {
    private final Map<String, HintData> hintDatas = new HashMap<>(4);

    public void addHintData(Long matchId, String targetAlias, HintData hintData) {
        hintDatas.put(matchId + "#" + targetAlias, hintData);
    }

    public HintData getHintData(Long matchId, String targetAlias) {
        return hintDatas.get(matchId + "#" + targetAlias);
    }
}
