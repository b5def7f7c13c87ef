/*
 * Base class for executors that take the match groups of one fee-share type, find the objects to
 * share against and hand them to FeeShareStrategyExecutor. init stores the type context, and every
 * accessor reads through it, so init must run before doExecute or any helper; otherwise
 * getTypeConfig fails with a NullPointerException. Subclasses implement doExecute and use the
 * protected helpers: checkHintMatch for an early no-match exit, getMatchRule to resolve the rule,
 * and filterWriteOffObject for condition checks. doFeeShare is the common last step and runs the
 * strategy inside a trace span.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.executor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.mpscmm.mscommon.feeshare.business.config.vo.AbstractFSCondtionConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRelationConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRuleConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsSchemeConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareExecuteContext;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareTypeContext;
import kd.mpscmm.mscommon.feeshare.business.engine.core.FeeShareHandleGroup;
import kd.mpscmm.mscommon.feeshare.business.engine.core.feeshare.FeeShareStrategyExecutor;
import kd.mpscmm.mscommon.feeshare.business.engine.core.match.entity.HintData;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareLogInfo;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareMatchGroup;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;

public abstract class AbstractFeeShareGroupExecutor {
   private static final Log logger = LogFactory.getLog(AbstractFeeShareGroupExecutor.class);
   /**
    * Defaults to true. Only subclasses can change it, through setMatchObj, and callers read it
    * through getMatchObj.
    */
   private Boolean isMatchObj = true;
   private FeeShareTypeContext typeContext;

   /**
    * Must be called once before any other method, because the type config, execute context and
    * hint loader are all reached through this context.
    */
   public void init(FeeShareTypeContext typeContext) {
      this.typeContext = typeContext;
   }

   /**
    * Receives every match group of this executor's type in one call. The subclass decides how they
    * are matched and whether doFeeShare is reached.
    */
   public abstract void doExecute(List<FeeShareMatchGroup> matchGroups);

   /**
    * Returns false only when the target bill config exists, hint data was loaded for it and that
    * data reports no match. In that case a "B" match log with an empty list is recorded. In every
    * other case it returns true, so matching goes ahead without a hint when no config or no hint
    * data exists.
    */
   protected boolean checkHintMatch(FeeShareLogInfo logInfo, FeeShareMatchGroup wfMatchGroup, FsMatchRelationConfig config) {
      Long matchId = config.getMatchId();
      FeeShareBillConfig targetConfig = this.getTypeConfig().getBillConf(config.getTargetBillTypeKey());
      // The hint lookup is skipped when the target bill config is missing, because its alias is
      // needed for the lookup key.
      HintData hintData = targetConfig == null ? null : this.getHolder().getHintDataLoader().getHintData(matchId, targetConfig.getBillAlias());
      if (targetConfig != null && hintData != null) {
         if (hintData.isNoMatchData()) {
            logInfo.setMatchLogsInfo(wfMatchGroup, Collections.emptyList(), config.getTargetBillType(), hintData.getConditionInfos(), "B");
            logger.info(String.format("【%s】分摊平台查询Hint匹配单据【%s】结果为空。", this.getTypeConfig().getName(), targetConfig.getBillName()));
            return false;
         } else {
            // Mutates the shared relation config, so any matching done later through this same
            // config sees the hint's track relation.
            config.setTrackRelation(hintData.getTrackInfo());
            return true;
         }
      } else {
         return true;
      }
   }

   /**
    * Looks the rule up by both the scheme's match rule id and its share rule id. Callers never
    * receive null: a missing rule throws KDBizException with the localized validation message.
    */
   protected FsMatchRuleConfig getMatchRule(FeeShareMatchGroup matchGroup) {
      FsSchemeConfig schemeConfig = matchGroup.getSchemeConfig();
      FsMatchRuleConfig matchRuleConfigById = this.getExecuteContext().getConfigManager().getMatchRuleConfigById(schemeConfig.getMatchRuleId(), schemeConfig.getShareRuleId());
      if (matchRuleConfigById == null) {
         throw new KDBizException(EngineLang.matchRuleValidateFail());
      } else {
         return matchRuleConfigById;
      }
   }

   /**
    * Builds a new list of the objects that pass both the normal and the high condition, in their
    * input order, and leaves the input list unchanged. An empty input gives an empty list. Because
    * of the short-circuit, the high condition is not evaluated for an object that already fails
    * the normal one.
    */
   protected List<FeeShareObject> filterWriteOffObject(AbstractFSCondtionConfig condtionConfig, List<FeeShareObject> matchObjects) {
      List<FeeShareObject> filterObjects = new ArrayList<>(16);

      for (FeeShareObject matchObject : matchObjects) {
         boolean check = condtionConfig.checkCondtion(matchObject.getFeeShareObjectBase()) && condtionConfig.checkHighCondtion(matchObject.getFeeShareObjectBase());
         if (check) {
            filterObjects.add(matchObject);
         }
      }

      return filterObjects;
   }

   protected FeeShareTypeContext getHolder() {
      return this.typeContext;
   }

   public FeeShareTypeConfig getTypeConfig() {
      return this.typeContext.getTypeConfig();
   }

   protected FeeShareExecuteContext getExecuteContext() {
      return this.getHolder().getExecuteContext();
   }

   public Boolean getMatchObj() {
      return this.isMatchObj;
   }

   protected void setMatchObj(Boolean matchObj) {
      this.isMatchObj = matchObj;
   }

   /**
    * An empty list does nothing. Otherwise one strategy executor runs over all the queue groups,
    * but it is built with the share rule config of the first group only. Callers therefore must
    * pass only groups that share that rule.
    */
   public void doFeeShare(List<FeeShareHandleGroup> queueGroups) {
      if (!queueGroups.isEmpty()) {
         FeeShareMatchGroup group = queueGroups.get(0).getGroup();
         // The span is checked for null before closing, so tracing being unavailable does not stop
         // the share.
         TraceSpan trace = Tracer.create("FeeShare-StrategyExecutor", "writeOff");
         Throwable primaryError = null;

         // the trace span is always closed; a failure on close is attached to the original error
         try {
            FeeShareStrategyExecutor executor = new FeeShareStrategyExecutor(this.typeContext, group.getShareRuleConfig());
            executor.feeShare(queueGroups);
         } catch (Throwable e) {
            primaryError = e;
            throw e;
         } finally {
            if (trace != null) {
               if (primaryError != null) {
                  try {
                     trace.close();
                  } catch (Throwable closeError) {
                     primaryError.addSuppressed(closeError);
                  }
               } else {
                  // On the success path a failure to close the span is not suppressed and becomes
                  // the method's exception, even though the share itself finished.
                  trace.close();
               }
            }

         }

      }
   }
}
