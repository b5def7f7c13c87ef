/*
 * Writes one info-level log line per match result, formatted from the type name, status, source
 * objects, target bill type, match count, matched objects and conditions. The relation-config
 * overload takes the target bill type from the relation and appends the query filters. Nothing is
 * kept on the instance.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRelationConfig;
import kd.mpscmm.mscommon.writeoff.business.engine.core.src.bo.WriteOffMatchConditionInfo;

/**
 * 一个分摊类别的匹配日志。状态：A 已匹配，B 未匹配到数据，C 匹配数据被插件全部过滤
 */
public class FeeShareLogInfo {
    private static final Log logger = LogFactory.getLog(FeeShareLogInfo.class);

    public void setMatchLogsInfo(FeeShareMatchGroup group, List<FeeShareObject> matchObjects, String targetBillType,
            List<WriteOffMatchConditionInfo> conditionInfos, String status) {
        logger.info(matchLog(group, matchObjects, targetBillType, conditionInfos, status) + "。");
    }

    public void setMatchLogsInfo(FeeShareMatchGroup group, List<FeeShareObject> matchObjects, FsMatchRelationConfig relationConfig,
            List<WriteOffMatchConditionInfo> conditionInfos, List<QFilter> filters, String status) {
        logger.info(matchLog(group, matchObjects, relationConfig.getTargetBillType(), conditionInfos, status) + "，查询条件：" + filters + "。");
    }

    private static String matchLog(FeeShareMatchGroup group, List<FeeShareObject> matchObjects, String targetBillType,
            List<WriteOffMatchConditionInfo> conditionInfos, String status) {
        // matchObjects must not be null, since its size is read. The status text is inserted as
        // given.
        return String.format("【%s】匹配状态%s，分摊对象%s匹配到单据【%s】的数据%s条：%s，匹配条件：%s", group.getTypeConfig().getName(), status,
                group.getFeeShareObjects(), targetBillType, matchObjects.size(), matchObjects, conditionInfos);
    }
}
