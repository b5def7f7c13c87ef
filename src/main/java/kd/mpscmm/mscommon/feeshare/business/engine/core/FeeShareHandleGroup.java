/*
 * Pairs one match group with the target objects found for it. The matched list stays null until it
 * is set after matching. The executor reads the group's objects as the main queue and the matched
 * list as the assist queue.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core;

import java.util.List;

import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareMatchGroup;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;

/**
 * 分摊处理分组：匹配分组及其匹配到的对象
 */
public class FeeShareHandleGroup {
    private final FeeShareMatchGroup group;
    private List<FeeShareObject> matchedQueues;

    public FeeShareHandleGroup(FeeShareMatchGroup group) {
        this.group = group;
    }

    public FeeShareMatchGroup getGroup() {
        return group;
    }

    public List<FeeShareObject> getMatchedQueues() {
        return matchedQueues;
    }

    public void setMatchedQueues(List<FeeShareObject> matchedQueues) {
        this.matchedQueues = matchedQueues;
    }
}
