/*
 * Runs flow fee sharing when an operation executes on a batch of bills of one entity. It loads the
 * flow schemes that list the entity and keeps those with operate configs for this operation. All
 * their configs and query fields are registered in one execute context before any bill data is
 * read. Then, for each type and bill alias, it loads share objects for the batch and passes them
 * through the scheme rows in sort order, so each object is shared by at most one scheme row.
 * Finally persist saves records, snapshots, write-back SQL and plugin calls, and registers commit
 * listeners on the current transaction.
 */
package kd.mpscmm.mscommon.feeshare.business.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.config.manager.BillFieldInfoManager;
import kd.mpscmm.mscommon.feeshare.business.config.manager.FeeShareConfigManager;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FlowFeeShareBillOperateConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FlowFeeShareConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FlowFeeShareSchemeContextConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsFieldInfo;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchConditionConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRelationConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRuleConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsRecordColumnConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsRecordMappingConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsSchemeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsWriteBackConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.core.context.FeeShareSnapshotContext;
import kd.mpscmm.mscommon.feeshare.business.engine.core.listener.FsRollbackListener;
import kd.mpscmm.mscommon.feeshare.business.engine.core.listener.FsSnapListener;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordManager;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordMapper;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordMapping;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareMatchGroup;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;
import kd.mpscmm.mscommon.feeshare.business.engine.executor.FlowFeeShareGroupExecutor;
import kd.mpscmm.mscommon.feeshare.common.consts.CommonConst;
import kd.mpscmm.mscommon.feeshare.common.kdtxargs.FsParam;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;
import kd.mpscmm.mscommon.writeoff.common.helper.WfOpServiceHelper;
import kd.mpscmm.mscommon.writeoff.common.util.MapUtils;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IKdtxWfPlugin;

/**
 * 流程分摊：单据执行操作时，按名列该单据和操作的流程分摊方案分摊，保存分摊记录并回写
 */
public class FlowFeeShareEngine {
    private static final String FLOW_SCHEME = "msmod_flowscheme";
    /**
     * Only these fields are loaded, so FlowFeeShareConfig and getSchemeContexts can read nothing
     * else from the scheme object.
     */
    private static final String FLOW_SCHEME_FIELDS = "id,writeofftype,msmod_scheme_bill.billtype,msmod_scheme_bill.billtypealias,"
            + "msmod_scheme_bill.wfop,schemeentry.seq,schemeentry.sub_wf_scheme";
    private static final String WRITE_BACK_FIELDS = "id,writeofftype,ruleentry.wfbillalias,ruleentry.targetfield,ruleentry.recordfield,ruleentry.backtype";

    public static void execute(String operationKey, DynamicObject[] bills) {
        // An empty batch returns before any query runs, which also protects the bills[0] access
        // below.
        if (bills.length == 0) {
            return;
        }
        // The entity is taken from the first bill only, so every bill in the batch must share that
        // entity.
        String entity = bills[0].getDataEntityType().getName();
        List<FlowFeeShareConfig> flowConfigs = new ArrayList<>(4);
        for (DynamicObject flowObj : BusinessDataServiceHelper.load(FLOW_SCHEME, FLOW_SCHEME_FIELDS, new QFilter("msmod_scheme_bill.billtype", "=", entity).toArray())) {
            FlowFeeShareConfig flowConfig = FlowFeeShareConfig.build(flowObj, operationKey, entity);
            // A scheme whose built config has no operate configs for this operation and entity is
            // dropped.
            if (!flowConfig.getOperateConfigs().isEmpty()) {
                flowConfigs.add(flowConfig);
            }
        }
        if (flowConfigs.isEmpty()) {
            return;
        }
        FeeShareExecuteContext context = new FeeShareExecuteContext(CommonConst.WF_MODE_FLOW, new FsParam());
        // Every config is loaded before any bill is queried, because loadConfig also registers the
        // fields that BillDataSource selects.
        for (FlowFeeShareConfig flowConfig : flowConfigs) {
            loadConfig(context, flowConfig);
        }
        Set<Object> billIds = new HashSet<>(16);
        for (DynamicObject bill : bills) {
            billIds.add(bill.getPkValue());
        }
        FeeShareConfigManager configManager = context.getConfigManager();
        // This list grows as executors add records. Its size is saved before each run so the new
        // entries can be picked out afterwards.
        List<FeeShareRecordMapper> recordMappers = context.getRecordManager().getWriteoffRecordMappers();
        for (FlowFeeShareConfig flowConfig : flowConfigs) {
            // Resolves the type config that loadConfig registered for this flow config's type id.
            FeeShareTypeConfig typeConfig = configManager.getWfTypeConfigById(flowConfig.getFeeShareTypeId());
            FeeShareTypeContext typeContext = new FeeShareTypeContext(typeConfig, context);
            for (FlowFeeShareBillOperateConfig operateConfig : flowConfig.getOperateConfigs()) {
                FeeShareBillConfig billConfig = typeConfig.getBillConf(operateConfig.getBillTypeAlias());
                // 方案行按顺序执行，前面的方案行已分摊的行不再交给后面的方案行
                List<FeeShareObject> objects = typeContext.loadObjects(billConfig, new QFilter("id", "in", billIds).toArray());
                for (FlowFeeShareSchemeContextConfig schemeContext : getSchemeContexts(flowConfig)) {
                    FsSchemeConfig schemeConfig = configManager.getSchemeConfigById(schemeContext.getSchemeId(), typeConfig.getId());
                    ShareRuleConfig shareRuleConfig = configManager.getShareRuleConfigById(schemeConfig.getShareRuleId());
                    List<FeeShareMatchGroup> groups = new ArrayList<>(16);
                    for (FeeShareObject object : objects) {
                        // Each object forms its own group of one, so a single scheme row never
                        // pools several bill rows together.
                        List<FeeShareObject> groupObjects = new ArrayList<>(1);
                        groupObjects.add(object);
                        groups.add(new FeeShareMatchGroup(typeConfig, schemeConfig, billConfig, shareRuleConfig, groupObjects));
                    }
                    // Skipped once earlier scheme rows have consumed every object.
                    if (!groups.isEmpty()) {
                        // The records this executor added are exactly those past the saved count.
                        // For example, 3 before and 5 after gives the sublist of entries 3 and 4.
                        int recordCount = recordMappers.size();
                        FlowFeeShareGroupExecutor executor = new FlowFeeShareGroupExecutor();
                        executor.init(typeContext);
                        executor.doExecute(groups);
                        removeShared(objects, recordMappers.subList(recordCount, recordMappers.size()));
                    }
                }
            }
        }
        // Runs once, after every flow, so the records of all types are saved together.
        persist(context);
    }

    /**
     * 去掉已生成分摊记录的对象
     */
    private static void removeShared(List<FeeShareObject> objects, List<FeeShareRecordMapper> newRecordMappers) {
        // Membership uses FeeShareObjectBase equality, so a record mapping's object has to equal
        // the base object that the FeeShareObject wraps.
        Set<FeeShareObjectBase> shared = new HashSet<>(16);
        for (FeeShareRecordMapper recordMapper : newRecordMappers) {
            for (FeeShareRecordMapping recordMapping : recordMapper.getRecordMappings()) {
                shared.add(recordMapping.getWriteOffObject());
            }
        }
        // Removing through the iterator edits the caller's list in place, which is how later
        // scheme rows see fewer objects.
        Iterator<FeeShareObject> iterator = objects.iterator();
        while (iterator.hasNext()) {
            if (shared.contains(iterator.next().getFeeShareObjectBase())) {
                iterator.remove();
            }
        }
    }

    private static List<FlowFeeShareSchemeContextConfig> getSchemeContexts(FlowFeeShareConfig flowConfig) {
        List<FlowFeeShareSchemeContextConfig> schemeContexts = new ArrayList<>(4);
        for (DynamicObject row : flowConfig.getObj().getDynamicObjectCollection("schemeentry")) {
            schemeContexts.add(new FlowFeeShareSchemeContextConfig(row));
        }
        // Integer.compare avoids subtraction overflow, and List.sort is stable, so rows with equal
        // sort values keep their entry order.
        schemeContexts.sort(new Comparator<FlowFeeShareSchemeContextConfig>() {
            @Override
            public int compare(FlowFeeShareSchemeContextConfig o1, FlowFeeShareSchemeContextConfig o2) {
                return Integer.compare(o1.getSort(), o2.getSort());
            }
        });
        return schemeContexts;
    }

    /**
     * 把方案的分摊类别、子方案、匹配规则、分摊规则、记录映射和回写配置加入配置管理，并登记查询单据所需的字段
     */
    private static void loadConfig(FeeShareExecuteContext context, FlowFeeShareConfig flowConfig) {
        FeeShareConfigManager configManager = context.getConfigManager();
        BillFieldInfoManager fieldInfo = context.getBillFieldInfo();
        configManager.addWorkflowSchemeConfig(flowConfig);
        // A missing type stops the whole run with a business exception.
        DynamicObject typeObj = BusinessDataServiceHelper.loadSingle(flowConfig.getFeeShareTypeId(), "msmod_writeofftype");
        if (typeObj == null) {
            throw new KDBizException(EngineLang.wfTypeValidateFail());
        }
        FeeShareTypeConfig typeConfig = new FeeShareTypeConfig(typeObj);
        configManager.addFeeShareTypeConfig(typeConfig);
        for (FeeShareBillConfig billConfig : typeConfig.getBillConfigs()) {
            String bill = billConfig.getBillEntity();
            // id and billno are always selected for every bill of the type.
            fieldInfo.addFullFieldKey(bill, "id");
            fieldInfo.addFullFieldKey(bill, "billno");
            addFieldInfo(fieldInfo, bill, billConfig.getMainField());
            DynamicObject mappingObj = BusinessDataServiceHelper.loadSingle(billConfig.getWfMappingId(), "msmod_recordmapping");
            // A bill without a record mapping gets no record fields registered.
            if (mappingObj != null) {
                FsRecordMappingConfig mappingConfig = new FsRecordMappingConfig(mappingObj, typeConfig.getRecordNum());
                configManager.addRecordMappingConfig(mappingConfig);
                List<FsRecordColumnConfig> columns = new ArrayList<>(mappingConfig.getRecordHeadColumnConfigs());
                columns.addAll(mappingConfig.getRecordEntryColumnConfigs());
                for (FsRecordColumnConfig column : columns) {
                    // Expression columns register every formula variable, for example qty*price
                    // registers qty and price. Plain columns register their source column.
                    String[] fields = "1".equals(column.getSelectValue()) ? FormulaEngine.extractVariables(column.getExpression())
                            : new String[]{column.getSourceColumn()};
                    for (String field : fields) {
                        // The variable curdata is never registered as a bill field.
                        if (!"curdata".equals(field)) {
                            fieldInfo.addFullFieldKey(bill, field);
                        }
                    }
                }
            }
        }
        for (FlowFeeShareSchemeContextConfig schemeContext : getSchemeContexts(flowConfig)) {
            DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(schemeContext.getSchemeId(), "msmod_scheme");
            // A missing scheme is skipped quietly, unlike a missing type, which throws.
            if (schemeObj == null) {
                continue;
            }
            FsSchemeConfig schemeConfig = new FsSchemeConfig(schemeObj);
            configManager.addSchemeContextConfig(schemeConfig);
            // A no-condition scheme skips loading the match rule entirely.
            DynamicObject matchRuleObj = schemeConfig.isNoCondition() ? null : BusinessDataServiceHelper.loadSingle(schemeConfig.getMatchRuleId(), "msmod_matchrule");
            if (matchRuleObj != null) {
                FsMatchRuleConfig matchRuleConfig = new FsMatchRuleConfig(matchRuleObj);
                configManager.addMatchRuleConfig(matchRuleConfig);
                for (FsMatchRelationConfig relation : matchRuleConfig.getRelations()) {
                    FeeShareBillConfig promoter = typeConfig.getBillConf(relation.getPromoter());
                    for (FsMatchConditionConfig condition : relation.getConditions()) {
                        // Source fields are registered only when the promoter alias is a bill of
                        // this type. Target fields are always registered on the relation's target
                        // bill type.
                        if (promoter != null) {
                            fieldInfo.addFullFieldKey(promoter.getBillEntity(), condition.getSrcBillFieldKey());
                        }
                        fieldInfo.addFullFieldKey(relation.getTargetBillType(), condition.getTargetBillFieldKey());
                    }
                }
            }
            DynamicObject shareRuleObj = BusinessDataServiceHelper.loadSingle(schemeConfig.getShareRuleId(), "msmod_sharerule");
            if (shareRuleObj != null) {
                ShareRuleConfig shareRuleConfig = new ShareRuleConfig(shareRuleObj, typeConfig);
                configManager.addShareRuleConfig(shareRuleConfig);
                for (ShareRuleBillConfig ruleBillConfig : shareRuleConfig.getBillConfigs()) {
                    // Only the numerator's fields are registered for its bill. The condition
                    // fields are added to the entity of every bill named by an operate config.
                    addFieldInfo(fieldInfo, ruleBillConfig.getNumerator().getBillNumber(), ruleBillConfig.getNumerator().getWfFieldInfo());
                    for (FlowFeeShareBillOperateConfig operateConfig : flowConfig.getOperateConfigs()) {
                        String mainBill = typeConfig.getBillConf(operateConfig.getBillTypeAlias()).getBillEntity();
                        for (String field : ruleBillConfig.getConditionFields()) {
                            fieldInfo.addFullFieldKey(mainBill, field);
                        }
                    }
                }
            }
        }
        // Every write-back config of the type is loaded, whatever its bill alias.
        for (DynamicObject writeBackObj : BusinessDataServiceHelper.load("msmod_writeback", WRITE_BACK_FIELDS, new QFilter("writeofftype", "=", typeConfig.getId()).toArray())) {
            configManager.addWriteBackConfig(new FsWriteBackConfig(writeBackObj));
        }
    }

    private static void addFieldInfo(BillFieldInfoManager fieldInfo, String bill, FsFieldInfo wfFieldInfo) {
        // A null field info registers nothing. Otherwise the calculator's needed fields and the
        // calc id field are both registered.
        if (wfFieldInfo != null) {
            for (String field : wfFieldInfo.getMainFieldCalClass().calNeedFields()) {
                fieldInfo.addFullFieldKey(bill, field);
            }
            fieldInfo.addFullFieldKey(bill, wfFieldInfo.getWfCalcFieldIdName());
        }
    }

    /**
     * 保存分摊记录并在事务回滚时删除，保存快照，执行回写语句，再交给类别的一致性插件
     */
    private static void persist(FeeShareExecuteContext context) {
        FeeShareRecordManager recordManager = context.getRecordManager();
        // If nothing was shared, there is no save, snapshot, write-back or plugin call.
        if (recordManager.isEmpty()) {
            return;
        }
        // LinkedHashMap keeps record types in first-seen order, so the saves always run in that
        // order.
        Map<String, List<DynamicObject>> recordsByType = new LinkedHashMap<>(4);
        for (DynamicObject record : recordManager.getRecordObjs()) {
            MapUtils.mapGetListValue(recordsByType, record.getDataEntityType().getName()).add(record);
        }
        for (Map.Entry<String, List<DynamicObject>> records : recordsByType.entrySet()) {
            OperationResult result = OperationServiceHelper.executeOperate("save", records.getKey(),
                    records.getValue().toArray(new DynamicObject[0]), WfOpServiceHelper.getOption());
            // A failed save throws, which skips the snapshots, write-back SQL and plugins that
            // follow.
            if (!result.isSuccess()) {
                throw new KDBizException(result.getMessage());
            }
            // Each record type gets its own listener, holding only the pks that save reported as
            // successful.
            TX.addCommitListener(FsRollbackListener.create(records.getKey(), result.getSuccessPkIds()));
        }
        List<FeeShareRecordMapper> recordMappers = recordManager.getWriteoffRecordMappers();
        FeeShareSnapshotContext snapshotContext = new FeeShareSnapshotContext();
        // The listener gets the same snapshot context object that addSnapShoots fills on the next
        // line.
        TX.addCommitListener(new FsSnapListener(snapshotContext));
        snapshotContext.addSnapShoots(recordMappers, context.getSeq());
        for (Map.Entry<String, Map<String, List<Object[]>>> routeSqls : recordManager.getGenerateWriteBackSql().entrySet()) {
            for (Map.Entry<String, List<Object[]>> sql : routeSqls.getValue().entrySet()) {
                // The outer key is the DB route, the inner key is the SQL text, and the value
                // holds the batch parameter rows.
                DB.executeBatch(DBRoute.of(routeSqls.getKey()), sql.getKey(), sql.getValue());
            }
        }
        // The params list is read by the same index as recordMappers, so index i pairs mapper i
        // with its params.
        List<Map<String, Object>> kdtxParams = recordManager.getRecordKdtxParams(false);
        for (int i = 0; i < recordMappers.size(); i++) {
            // Each mapper's type id is read from the object of its first record mapping.
            Long typeId = (Long) recordMappers.get(i).getRecordMappings().get(0).getWriteOffObject().getWfTypeEntity().getPkValue();
            FeeShareTypeConfig typeConfig = context.getConfigManager().getWfTypeConfigById(typeId);
            for (IKdtxWfPlugin plugin : context.getPluginFactory().getPlugins(typeConfig, IKdtxWfPlugin.class)) {
                // Each plugin receives one record bill at a time, together with that mapper's
                // params.
                plugin.kdtxWfPlugin(Collections.singletonList(recordMappers.get(i).getRecordBill()), kdtxParams.get(i));
            }
        }
    }
}
