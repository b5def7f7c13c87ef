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
        String log = String.format("[%s] %s %s -> %s %s: %s, conditions %s", status, group.getTypeConfig().getName(),
                group.getFeeShareObjects(), targetBillType, matchObjects.size(), matchObjects, conditionInfos);
        logger.info(log);
    }

    public void setMatchLogsInfo(FeeShareMatchGroup group, List<FeeShareObject> matchObjects, FsMatchRelationConfig relationConfig,
            List<WriteOffMatchConditionInfo> conditionInfos, List<QFilter> filters, String status) {
        setMatchLogsInfo(group, matchObjects, relationConfig.getTargetBillType() + " " + filters, conditionInfos, status);
    }
}
