/*
 * Pairs one share rule config with a main queue and an assisting queue of fee share objects. The
 * constructor stores all three as given, and getQueues hands both queues back together for code
 * that walks them in turn.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleBillConfig;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * 分摊组:
 * 每个组内包含2个可沽盘对象的队列
 */
public class ShareGroup {

    /**
     * 分摊对应单条分摊规则
     */
    private ShareRuleBillConfig shareRuleBillConfig;

    /**
     * 沽盘的主对象
     */
    private List<FeeShareObjectBase> mainQueue;

    /**
     * 被沽盘的对象
     */
    private List<FeeShareObjectBase> assitQueue;

    /**
     * The queues are stored by reference, so later changes to the caller's lists are seen through
     * this group.
     */
    public ShareGroup(ShareRuleBillConfig shareRuleBillConfig,List<FeeShareObjectBase> mainQueue, List<FeeShareObjectBase> assitQueue) {
        this.shareRuleBillConfig = shareRuleBillConfig;
        this.mainQueue = mainQueue;
        this.assitQueue = assitQueue;
    }

    public List<FeeShareObjectBase> getMainQueue() {
        return mainQueue;
    }

    public List<FeeShareObjectBase> getAssitQueue() {
        return assitQueue;
    }

    public ShareRuleBillConfig getShareRuleBillConfig() {
        return shareRuleBillConfig;
    }

    /**
     * Builds a new two-element list on each call, with the main queue first and the assisting
     * queue second. Both elements are the same list instances held by the group.
     */
    public List<List<FeeShareObjectBase>> getQueues(){
        List<List<FeeShareObjectBase>> queues = new ArrayList<>(16);
        queues.add(mainQueue);
        queues.add(assitQueue);
        return queues;
    }
}
