/*
 * Runs the flow-mode fee share for one type. The first match group supplies the match rule and the
 * relation where that group's bill alias is the promoter, and the hint check runs once for the
 * whole batch. Next, each group's own objects go through the filter plugin and are matched against
 * target bills. Groups with surviving matches are collected and passed to doFeeShare in a single
 * call. getMatchObjs records the outcome of every match attempt in the type's log info and, on
 * failure, in the execute info.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.executor;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRelationConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRuleConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.core.FeeShareHandleGroup;
import kd.mpscmm.mscommon.feeshare.business.engine.core.match.FeeShareBillMatcher;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareLogInfo;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareMatchGroup;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;
import kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo.WriteOffMatchConditionInfo;

import org.apache.commons.collections.CollectionUtils;

public class FlowFeeShareGroupExecutor extends AbstractFeeShareGroupExecutor {
   @Override
   public void doExecute(List<FeeShareMatchGroup> matchGroups) {
      FeeShareLogInfo logInfo = this.getExecuteContext().getWriteOffLogByTypeId(this.getTypeConfig().getId());
      // The list must not be empty: get(0) throws otherwise. Every group in the batch is matched
      // with the rule and relation config taken from this first group.
      FeeShareMatchGroup wfMatchGroup = matchGroups.get(0);
      FsMatchRuleConfig matchRule = this.getMatchRule(wfMatchGroup);
      FeeShareBillConfig billTypeConfig = wfMatchGroup.getBillTypeConfig();
      String billAlias = billTypeConfig.getBillAlias();
      FsMatchRelationConfig relationConfig = matchRule.getFirstByPromoter(billAlias);
      // When the hint reports no match, no group in the batch is matched or shared.
      if (this.checkHintMatch(logInfo, wfMatchGroup, relationConfig)) {
         List<FeeShareHandleGroup> handleGroups = new ArrayList<>(16);

         for (FeeShareMatchGroup feeShareMatchGroup : matchGroups) {
            FeeShareHandleGroup queueGroup = new FeeShareHandleGroup(feeShareMatchGroup);
            List<FeeShareObject> feeShareObjects = feeShareMatchGroup.getFeeShareObjects();
            // The return value is ignored, so the plugin takes effect only by changing the group's
            // object list in place. A group whose list ends up empty is skipped before matching.
            this.getExecuteContext().getPluginFactory().createFilterPluginProxy(this.getTypeConfig()).filterObjCondition(feeShareObjects);
            if (!CollectionUtils.isEmpty(feeShareObjects)) {
               List<FeeShareObject> matchObjects = this.getMatchObjs(feeShareMatchGroup, relationConfig);
               if (CollectionUtils.isNotEmpty(matchObjects)) {
                  queueGroup.setMatchedQueues(matchObjects);
                  handleGroups.add(queueGroup);
               }
            }
         }

         // Groups with no matched objects were never added, so doFeeShare sees only groups that
         // carry queues.
         if (!handleGroups.isEmpty()) {
            this.doFeeShare(handleGroups);
         }

      }
   }

   /**
    * Creates a matcher for this group, runs the match and logs the outcome against the log info of
    * the group's own type. The returned list is the matcher's result list, possibly emptied in
    * place by the filter plugin. An empty return tells doExecute to drop the group.
    */
   protected List<FeeShareObject> getMatchObjs(FeeShareMatchGroup feeShareMatchGroup, FsMatchRelationConfig relationConfig) {
      FeeShareBillMatcher feeShareBillMatcher = FeeShareBillMatcher.create(feeShareMatchGroup, relationConfig, this.getExecuteContext(), this.getHolder());
      List<FeeShareObject> matchObjects = feeShareBillMatcher.executeMatch();
      List<WriteOffMatchConditionInfo> matchConditions = feeShareBillMatcher.getWriteOffMatchConditionInfos();
      FeeShareLogInfo logInfo = this.getExecuteContext().getWriteOffLogByTypeId(feeShareMatchGroup.getTypeConfig().getId());
      String failInfo = EngineLang.matchBillFail(feeShareMatchGroup, relationConfig);
      // log status: "B" nothing matched, "C" all matches filtered out by plugins, "A" matched
      if (matchObjects.isEmpty()) {
         // The failure message is attached to the group's source objects, not to the empty match
         // list, so the info points at the bills that could not be shared.
         this.getExecuteContext().getExecuteInfo().addInfo(feeShareMatchGroup.getFeeShareObjects(), failInfo);
         logInfo.setMatchLogsInfo(feeShareMatchGroup, matchObjects, relationConfig, matchConditions, feeShareBillMatcher.getMatchConditionQFilter(), "B");
         return matchObjects;
      } else {
         // The filter plugin also runs on the matched target objects. If it removes all of them,
         // the group fails the same way as when nothing matched, but it is logged as "C".
         this.getExecuteContext().getPluginFactory().createFilterPluginProxy(this.getTypeConfig()).filterObjCondition(matchObjects);
         if (matchObjects.isEmpty()) {
            this.getExecuteContext().getExecuteInfo().addInfo(feeShareMatchGroup.getFeeShareObjects(), failInfo);
            logInfo.setMatchLogsInfo(feeShareMatchGroup, matchObjects, relationConfig, matchConditions, feeShareBillMatcher.getMatchConditionQFilter(), "C");
            return matchObjects;
         } else {
            logInfo.setMatchLogsInfo(feeShareMatchGroup, matchObjects, relationConfig, matchConditions, feeShareBillMatcher.getMatchConditionQFilter(), "A");
            return matchObjects;
         }
      }
   }
}
