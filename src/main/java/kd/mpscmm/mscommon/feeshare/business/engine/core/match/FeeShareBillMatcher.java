package kd.mpscmm.mscommon.feeshare.business.engine.core.match;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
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
 * 单据匹配：用分组对象的源单字段值查询目标单据，保留对分组中某个对象满足全部匹配条件的目标行
 */
public class FeeShareBillMatcher {
    private final FeeShareMatchGroup group;
    private final FsMatchRelationConfig relationConfig;
    private final FeeShareTypeContext typeContext;
    private final List<WriteOffMatchConditionInfo> conditionInfos = new ArrayList<>(8);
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
        FsDataTable dataTable = FsDataTable.create(conditions.stream().map(FsMatchConditionConfig::getSrcBillFieldKey).distinct().toArray(String[]::new));
        for (FeeShareObject object : group.getFeeShareObjects()) {
            FeeShareObjectBase base = object.getFeeShareObjectBase();
            for (String key : dataTable.getDimKeys()) {
                dataTable.addData((Long) base.getPkValue(), key, base.getValue(key));
            }
        }
        for (FsMatchConditionConfig condition : conditions) {
            conditionInfos.add(new WriteOffMatchConditionInfo(condition.getSrcBillFieldName(), condition.getSrcBillFieldKey(),
                    condition.getComparison(), condition.getTargetBillFieldKey(), dataTable.getDimValues(condition.getSrcBillFieldKey())));
        }
        FeeShareBillConfig targetConfig = typeContext.getTypeConfig().getBillConf(relationConfig.getTargetBillTypeKey());
        String wfMainFieldId = targetConfig.getMainField() == null ? null : targetConfig.getMainField().getWfCalcFieldIdName();
        matchConditionQFilter = MatcherUtil.buildQueryFilter(conditions, dataTable, wfMainFieldId);
        List<FeeShareObject> matchObjects = new ArrayList<>(16);
        for (FeeShareObject target : typeContext.loadObjects(targetConfig, matchConditionQFilter.toArray(new QFilter[0]))) {
            if (group.getFeeShareObjects().stream().anyMatch(source -> isMatch(conditions, source, target))) {
                matchObjects.add(target);
            }
        }
        return matchObjects;
    }

    private static boolean isMatch(List<FsMatchConditionConfig> conditions, FeeShareObject source, FeeShareObject target) {
        for (FsMatchConditionConfig condition : conditions) {
            Object srcValue = source.getFeeShareObjectBase().getValue(condition.getSrcBillFieldKey());
            Object targetValue = target.getFeeShareObjectBase().getValue(condition.getTargetBillFieldKey());
            if (!condition.isMatch(srcValue, targetValue)) {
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
