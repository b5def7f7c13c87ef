/*
 * Finds the target bill rows that match one match group under one match relation. executeMatch
 * collects the source field keys, tabulates each group object's values by primary key, and builds
 * a query filter from that table. It then loads candidate targets and re-checks each one in memory
 * against every source object. The condition infos and filters built along the way stay on the
 * instance, so they can be read for logging after the call.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.match;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsLargeTextValue;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchConditionConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRelationConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareExecuteContext;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareTypeContext;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareMatchGroup;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FsDataTable;
import kd.mpscmm.mscommon.feeshare.common.util.MatcherUtil;
import kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo.WriteOffMatchConditionInfo;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * 单据匹配：用分组对象的源单字段值查询目标单据，保留对分组中某个对象满足全部匹配条件的目标行；
 * 超长文本条件的值为单据id和分录id，目标行的单据id（有分录id时为分录id）在其中即满足
 */
public class FeeShareBillMatcher {
    private final FeeShareMatchGroup group;
    private final FsMatchRelationConfig relationConfig;
    private final FeeShareTypeContext typeContext;
    /**
     * Appended to on every executeMatch call.
     */
    private final List<WriteOffMatchConditionInfo> conditionInfos = new ArrayList<>(8);
    /**
     * Empty before the first executeMatch call and replaced by each call.
     */
    private List<QFilter> matchConditionQFilter = new ArrayList<>(8);

    private FeeShareBillMatcher(FeeShareMatchGroup group, FsMatchRelationConfig relationConfig, FeeShareTypeContext typeContext) {
        this.group = group;
        this.relationConfig = relationConfig;
        this.typeContext = typeContext;
    }

    public static FeeShareBillMatcher create(FeeShareMatchGroup group, FsMatchRelationConfig relationConfig,
            FeeShareExecuteContext executeContext, FeeShareTypeContext typeContext) {
        return new FeeShareBillMatcher(group, relationConfig, typeContext);
    }

    public List<FeeShareObject> executeMatch() {
        List<FsMatchConditionConfig> conditions = relationConfig.getConditions();
        List<String> srcKeys = new ArrayList<>(conditions.size());
        Set<String> largeTextKeys = new HashSet<>(4);
        for (FsMatchConditionConfig condition : conditions) {
            // Keeps first-seen order and drops duplicates, so conditions on the same source field
            // share one column of the data table.
            if (!srcKeys.contains(condition.getSrcBillFieldKey())) {
                srcKeys.add(condition.getSrcBillFieldKey());
            }
            // A key is stored as large text if any condition on it is large text.
            if (condition.isLargeText()) {
                largeTextKeys.add(condition.getSrcBillFieldKey());
            }
        }
        FsDataTable dataTable = FsDataTable.create(srcKeys.toArray(new String[0]));
        for (FeeShareObject object : group.getFeeShareObjects()) {
            FeeShareObjectBase base = object.getFeeShareObjectBase();
            for (String key : dataTable.getDimKeys()) {
                Object value = base.getValue(key);
                // The primary key must be a Long, or the cast fails. Large-text values are built
                // from the raw string value.
                dataTable.addData((Long) base.getPkValue(), key, largeTextKeys.contains(key) ? FsLargeTextValue.create((String) value) : value);
            }
        }
        for (FsMatchConditionConfig condition : conditions) {
            conditionInfos.add(new WriteOffMatchConditionInfo(condition.getSrcBillFieldName(), condition.getSrcBillFieldKey(),
                    condition.getComparison(), condition.getTargetBillFieldKey(), dataTable.getDimValues(condition.getSrcBillFieldKey())));
        }
        FeeShareBillConfig targetConfig = typeContext.getTypeConfig().getBillConf(relationConfig.getTargetBillTypeKey());
        // Null when the target bill has no main field. Otherwise the name is used both in the
        // query filter and to compare entry ids for large-text conditions.
        String wfMainFieldId = targetConfig.getMainField() == null ? null : targetConfig.getMainField().getWfCalcFieldIdName();
        matchConditionQFilter = MatcherUtil.buildQueryFilter(conditions, dataTable, wfMainFieldId);
        List<FeeShareObject> matchObjects = new ArrayList<>(16);
        // The query only narrows the candidates; isMatch decides. A target is added once, at the
        // first source object that satisfies every condition.
        for (FeeShareObject target : typeContext.loadObjects(targetConfig, matchConditionQFilter.toArray(new QFilter[0]))) {
            for (FeeShareObject source : group.getFeeShareObjects()) {
                if (isMatch(conditions, dataTable, source.getFeeShareObjectBase(), target.getFeeShareObjectBase(), wfMainFieldId)) {
                    matchObjects.add(target);
                    break;
                }
            }
        }
        return matchObjects;
    }

    private static boolean isMatch(List<FsMatchConditionConfig> conditions, FsDataTable dataTable, FeeShareObjectBase source,
            FeeShareObjectBase target, String wfMainFieldId) {
        // Every condition must hold for the same source object; the first failing condition ends
        // the check.
        for (FsMatchConditionConfig condition : conditions) {
            Object srcValue = dataTable.getData((Long) source.getPkValue(), condition.getSrcBillFieldKey());
            boolean match;
            if (condition.isLargeText()) {
                FsLargeTextValue largeText = (FsLargeTextValue) srcValue;
                // With no entry ids, the target's "id" is checked against the bill ids. With entry
                // ids, it matches only if a main field id exists and its value is among the entry
                // ids, so a target without a main field never matches here.
                match = largeText.getEntryIds().isEmpty() ? largeText.getIds().contains(target.getValue("id"))
                        : wfMainFieldId != null && largeText.getEntryIds().contains(target.getValue(wfMainFieldId));
            } else {
                // Other conditions compare the tabulated source value with the target's value
                // under the target field key.
                match = condition.isMatch(srcValue, target.getValue(condition.getTargetBillFieldKey()));
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    public List<WriteOffMatchConditionInfo> getWriteOffMatchConditionInfos() {
        return conditionInfos;
    }

    public List<QFilter> getMatchConditionQFilter() {
        return matchConditionQFilter;
    }
}
