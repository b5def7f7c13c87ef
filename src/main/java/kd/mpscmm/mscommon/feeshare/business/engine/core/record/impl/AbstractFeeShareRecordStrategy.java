/*
 * Base for strategies that build one fee-share record bill from queued write-off objects. generate
 * creates the bill and lets the subclass fill its entries through generateRecordEntries. It then
 * writes the head fields, assigns ids, the detail tag and the record number, and finally hands the
 * mapper to plugins. Subclasses use the protected helpers to copy fields from a write-off object
 * to a record entry or head. A value is either read through the bill field manager or computed by
 * evaluating a configured formula and rounding it to the target field's precision. The type
 * config, execution context and, when head columns are written, the scheme config are plain fields
 * that must be set through the setters before generate runs.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.record.impl;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;
import kd.mpscmm.mscommon.feeshare.business.config.manager.BillFieldInfoManager;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareBillConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsRecordColumnConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsRecordMappingConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsSchemeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleBillConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareExecuteContext;
import kd.mpscmm.mscommon.feeshare.business.engine.core.backfeeshare.entity.BackFeeShareDetail;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordMapper;
import kd.mpscmm.mscommon.feeshare.common.helper.ConditionHelper;
import kd.mpscmm.mscommon.feeshare.ext.defaultplugin.proxy.FeeSharePluginProxy;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;
import kd.mpscmm.mscommon.writeoff.common.consts.WriteoffTemplateTypeEnum;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteSeqHelper;
import kd.mpscmm.mscommon.writeoff.common.util.CommonUtils;
import kd.mpscmm.mscommon.writeoff.common.util.DynamicObjectUtil;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * 核销记录策略抽象父类
 *
 */
public abstract class AbstractFeeShareRecordStrategy {

    /**
     * Reserved formula variable; setByExpression binds it to the object's current write-off number
     * instead of a field value.
     */
    private static final String CUR_DATA = "curdata";
    /**
     * 核销类型
     */
    private FeeShareTypeConfig typeConfig;
    /**
     * 核销执行上下文
     */
    private FeeShareExecuteContext executeContext;
    /**
     * 方案配置信息
     */
    private FsSchemeConfig schemeConfig;

    /**
     * 分摊规则单据配置信息
     */
    private ShareRuleBillConfig shareRuleBillConfig;

    /**
     * 记录数据组装
     */
    public FeeShareRecordMapper generate(List<List<FeeShareObjectBase>> writeOffQueues, String writeDetail) {
        // recordNum from the type config names the entity type of the record bill created next.
        String recordBillType = this.typeConfig.getRecordNum();
        // 获取分录类型
        String recordEntryType = this.typeConfig.getRecordEntryType();
        DynamicObject recordBill = BusinessDataServiceHelper.newDynamicObject(recordBillType);
        // 获取分录记录
        FeeShareRecordMapper recordMapping = generateRecordEntries(recordEntryType, recordBill, writeOffQueues);
        // For the main-assist template the common head fields (creator, dates, scheme, status) are
        // not written.
        if (WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST != this.typeConfig.getWfRecordTemplateEnum()) {
            setBillHeadColumns(recordBill);
        }
        // 设置单据及分录主键
        DynamicObjectUtil.setBillId(recordBill, "entry");
        if (StringUtils.isEmpty(writeDetail)) {
            // An empty or null detail is replaced by the JSON of a fresh BackFeeShareDetail, so
            // headwfinfo_tag is never left empty.
            writeDetail = JSONObject.toJSONString(new BackFeeShareDetail());
        }
        // 写入表头核销记录详情
        recordBill.set("headwfinfo_tag", writeDetail);
        String seq = buildSeq(recordBillType, recordBill, this.typeConfig.getWfRecordTemplateEnum());
        recordBill.set("wfnumber", seq);
        recordMapping.setRecordBill(recordBill);
        // The plugin hook runs last, after the bill is attached to the mapper, so plugins see the
        // finished bill with its ids, tag and number.
        FeeSharePluginProxy pluginProxy = getExecuteContext().getPluginFactory().createWriteOffPluginProxy(this.typeConfig);
        pluginProxy.beforeWfRecordGenerate(recordMapping);
        return recordMapping;
    }

    private String buildSeq(String recordBillType, DynamicObject recordBill, WriteoffTemplateTypeEnum templateTypeEnum) {
        // Main-assist records are numbered by their primary key and skip the sequence service
        // entirely.
        if (WriteoffTemplateTypeEnum.TEMPLATE_MAIN_ASSIST == templateTypeEnum) {
            return String.valueOf(recordBill.getPkValue());
        }
        // 生成核销编号
        String seq = WriteSeqHelper.getSeq(recordBillType);
        // If the sequence service returns nothing, the primary key is used instead; for example, a
        // bill whose key is 1001 gets wfnumber "1001".
        if (StringUtils.isEmpty(seq)) {
            seq = String.valueOf(recordBill.getPkValue());
        }
        return seq;
    }

    /**
     * 各个策略类主要重写下面方法，核销记录生成
     */
    abstract FeeShareRecordMapper generateRecordEntries(String recordEntryType, DynamicObject recordBill, List<List<FeeShareObjectBase>> writeOffQueues);

    /**
     * 初始化记录对象
     */
    protected final void initWriteOffObject(FeeShareObjectBase wfobj, DynamicObject recordObj, String billIdField, String wfObjectIdField, String billEntityField,
                                            String billNoField) {
        // The caller supplies the target field names. The object's bill pk, its own pk, its bill
        // entity object and its bill number are written into them in that order.
        recordObj.set(billIdField, wfobj.getWfBillPk());
        recordObj.set(wfObjectIdField, wfobj.getPkValue());
        recordObj.set(billEntityField, wfobj.getWFBillEntityObj());
        recordObj.set(billNoField, wfobj.getWfBillBillNo());
    }

    /**
     * 设置分录列表
     */
    protected void setEntryColumns(FeeShareObjectBase writeOffObject, DynamicObject entry) {
        // A null object leaves the entry untouched.
        if (writeOffObject == null) {
            return;
        }
        FeeShareBillConfig writeOffBillConfig = getBillConfig(writeOffObject);
        // Column configs come from the record mapping config of the object's bill config, and
        // getBillWfMapping throws when that mapping is missing.
        List<FsRecordColumnConfig> recordColumnConfigs = getBillWfMapping(writeOffBillConfig).getRecordEntryColumnConfigs();
        setEntryColumn(writeOffObject, entry, recordColumnConfigs);
    }

    /**
     * 设置公共字段,从待核销对象映射
     */
    protected void setBillHeadMappingColumns(FeeShareObjectBase writeOffObject, DynamicObject recordBill) {
        // 获取记录映射
        if (writeOffObject != null) {
            FeeShareBillConfig writeOffBillConfig = getBillConfig(writeOffObject);
            List<FsRecordColumnConfig> recordHeadColumnConfigs = getBillWfMapping(writeOffBillConfig).getRecordHeadColumnConfigs();
            for (FsRecordColumnConfig columnConfig : recordHeadColumnConfigs) {
                String targetColumn = columnConfig.getTargetColumn();
                String sourceColumn = columnConfig.getSourceColumn();
                // Select value "1" marks a formula column; any other value copies sourceColumn
                // through the bill field manager. Head target columns are used as given, unlike
                // entry columns, which keep only their second segment.
                if ("1".equals(columnConfig.getSelectValue())) {
                    // 读取表达式的配置
                    setByExpression(writeOffObject, recordBill, targetColumn, columnConfig);
                } else {
                    BillFieldInfoManager billFieldInfo = this.getExecuteContext()
                            .getBillFieldInfo();
                    Object value = billFieldInfo.getObjWithTransDO(writeOffObject, sourceColumn);
                    recordBill.set(targetColumn, value);
                }
            }
        }
    }

    /**
     * 设置分录列表
     */
    protected final void setEntryColumn(FeeShareObjectBase writeOffObject, DynamicObject recordEntry, List<FsRecordColumnConfig> recordColumnConfigs) {
        for (FsRecordColumnConfig recordColumnConfig : recordColumnConfigs) {
            // Only the second dot-separated segment of the target is set, for example
            // "entry.amount" becomes "amount". A name without a dot throws
            // ArrayIndexOutOfBoundsException.
            String targetColumn = recordColumnConfig.getTargetColumn().split("\\.")[1];
            String sourceColumn = recordColumnConfig.getSourceColumn();
            // 判断是自定义表达式？
            if ("1".equals(recordColumnConfig.getSelectValue())) {
                // 读取表达式的配置
                setByExpression(writeOffObject, recordEntry, targetColumn, recordColumnConfig);
            } else {
                BillFieldInfoManager billFieldInfo = this.getExecuteContext()
                        .getBillFieldInfo();
                Object value = billFieldInfo.getObjWithTransDO(writeOffObject, sourceColumn);
                recordEntry.set(targetColumn, value);
            }
        }
    }

    /**
     * 通过配置表达式设置核销记录字段值
     */
    protected void setByExpression(FeeShareObjectBase writeOffObject, DynamicObject entry, String targetColumn, FsRecordColumnConfig recordColumnConfig) {
        String expression = recordColumnConfig.getExpression();
        String[] columns = FormulaEngine.extractVariables(expression);
        BOSExpression function = recordColumnConfig.getFunction();
        Map<String, Object> args = new HashMap<>(16);
        // 支持表达式中写已核销本次的含义
        Map<String, BigDecimal> writeOffValues = new HashMap<>(writeOffObject.getWriteOffValues());
        // 将本次核销金额设置到集合内
        writeOffValues.put(writeOffObject.getPrimaryColumn(), writeOffObject.getWriteOffNumber());
        MainEntityType mainEntityType = writeOffObject.getWFBillEntityType();
        // curdata is always bound and is skipped in the loop, so no field lookup can override it.
        args.put(CUR_DATA, writeOffObject.getWriteOffNumber());
        for (String column : columns) {
            if (!CUR_DATA.equals(column)) {
                Object result = writeOffObject.getValue(column);
                IDataEntityProperty property = mainEntityType.findProperty(column);
                String columnName = "";
                if (property != null && property.getParent() != null) {
                    IDataEntityType parent = property.getParent();
                    columnName = parent.getName() + "." + column;
                }
                // Written-off values are looked up under "parentEntity.column", and a hit replaces
                // the raw field value. For example, with primary column "entry.qty" and a
                // write-off number of 5, a formula using qty receives 5 instead of the stored qty.
                BigDecimal writtenOffValue = writeOffValues.get(columnName);
                if (writtenOffValue != null) {
                    result = writtenOffValue;
                }
                args.put(column, result);
            }
        }
        BOSExpressionContext expContext = new BOSExpressionContext(null);
        // The configured function is turned into user-defined functions with a context that has no
        // row data, and the formula then runs with the collected arguments.
        BOSUDFunction[] udFunctions = ConditionHelper.createUdFunctions(function, expContext);
        Object result = FormulaEngine.execExcelFormula(expression, args, udFunctions);
        // Results that are not BigDecimal, such as text or dates, are stored without rounding.
        if (!(result instanceof BigDecimal)) {
            entry.set(targetColumn, result);
            return;
        }
        BigDecimal resultBig = (BigDecimal) result;
        // 获取精度
        Integer precision = 10;
        Integer precisionAccount = 1;
        RowDataModel rowDataModel = CommonUtils.getBillEntry(entry);
        IDataEntityProperty property = recordColumnConfig.getTgtProp();
        // For quantity fields, the controlling unit on the same entry row supplies both the scale
        // and the rounding mode. For amount fields, the controlling currency supplies only the
        // scale, and rounding stays half-up.
        if (property instanceof QtyProp) {
            QtyProp qtyProp = (QtyProp) property;
            String relatedUnit = qtyProp.getControlPropName();
            DynamicObject unit = (DynamicObject) rowDataModel.getValue(relatedUnit);
            if (unit != null) {
                precision = unit.getInt("precision");
                precisionAccount = unit.getInt("precisionaccount");
            }
        } else if (property instanceof AmountProp) {
            AmountProp amountProp = (AmountProp) property;
            String controlPropName = amountProp.getControlPropName();
            DynamicObject amount = (DynamicObject) rowDataModel.getValue(controlPropName);
            if (amount != null) {
                precision = amount.getInt("amtprecision");
            }
        }
        // 获取精度计算精度，四舍五入类型
        BigDecimal newAssistValue = BigDecimal.ZERO;
        // Mode 1 rounds half-up, mode 2 truncates, and mode 3 or any other value rounds away from
        // zero. For example, 3.14159 at scale 2 becomes 3.14, 3.14 and 3.15 respectively.
        if (precisionAccount == 1) {
            newAssistValue = resultBig.setScale(precision, RoundingMode.HALF_UP);
        } else if (precisionAccount == 2) {
            newAssistValue = resultBig.setScale(precision, RoundingMode.DOWN);
        } else if (precisionAccount == 3) {
            newAssistValue = resultBig.setScale(precision, RoundingMode.UP);
        } else {
            newAssistValue = resultBig.setScale(precision, RoundingMode.UP);
        }
        entry.set(targetColumn, newAssistValue);
    }

    /**
     * 设置核销单据公共字段
     */
    private void setBillHeadColumns(DynamicObject recordBill) {
        // createtime comes from the execution context while createdate is the current time.
        // schemeConfig must be set or this throws.
        long currentUserId = UserServiceHelper.getCurrentUserId();
        // wfseq is taken from the execution context, and billstatus is always written as C.
        recordBill.set("wfseq", executeContext.getSeq());
        recordBill.set("createtime", executeContext.getFeeShareDate());
        recordBill.set("createdate", new Date());
        recordBill.set("creator", currentUserId);
        // writeofftypeid receives the type's data object, while wfscheme receives only the
        // scheme's id.
        recordBill.set("writeofftypeid", typeConfig.getObj());
        recordBill.set("wfscheme", schemeConfig.getObjId());
        recordBill.set("billstatus", "C");
    }

    protected final FsRecordMappingConfig getBillWfMapping(FeeShareBillConfig writeOffBillConfig) {
        // executeContext must be set; the lookup uses the bill config's mapping id.
        FsRecordMappingConfig configById = executeContext.getConfigManager().getMappingConfigById(
                writeOffBillConfig.getWfMappingId());
        if (configById == null) {
            // A missing mapping stops record generation with a KDBizException that names the
            // mapping number rather than its id.
            throw new KDBizException(EngineLang.wfMappingFail(writeOffBillConfig.getWfMappingNumber()));
        }
        return configById;
    }

    protected final FeeShareBillConfig getBillConfig(FeeShareObjectBase writeOffObject) {
        // The bill entity pk is cast to Long, so a key of another type throws ClassCastException.
        return getTypeConfig().getBillConfigsById((Long) writeOffObject.getWfBillEntity().getPkValue());
    }

    protected final FeeShareExecuteContext getExecuteContext() {
        return executeContext;
    }

    public void setExecuteContext(FeeShareExecuteContext executeContext) {
        // FeeShareRecordStrategyFactory calls this right after constructing the strategy.
        this.executeContext = executeContext;
    }

    protected final FeeShareTypeConfig getTypeConfig() {
        return typeConfig;
    }

    protected final FsSchemeConfig getSchemeContextConfig() {
        return this.schemeConfig;
    }

    public void setTypeConfig(FeeShareTypeConfig typeConfig) {
        // Must be set before generate, since generate, getBillConfig and the head columns all read
        // it.
        this.typeConfig = typeConfig;
    }

    public void setSchemeContextConfig(FsSchemeConfig schemeContextConfig) {
        // Read only by the head-column step, which is skipped for the main-assist template.
        this.schemeConfig = schemeContextConfig;
    }

    protected final ShareRuleBillConfig getShareRuleBillConfig() {
        return shareRuleBillConfig;
    }

    public void setShareRuleBillConfig(ShareRuleBillConfig shareRuleBillConfig) {
        this.shareRuleBillConfig = shareRuleBillConfig;
    }
}
