/*
 * Describes where one value for a fee-share bill comes from: a bill field ("A"), a formula ("B")
 * or a plugin ("C"), each paired with the calculator that produces the value. The three static
 * factories set the method code, the key and the calculator, and the formula factory also keeps
 * the raw expression JSON. getWfCalcFieldIdName uses the method code to derive the id column of
 * the table the value is read from: "id" for the main table or "entry.id" for an entry.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.property.DecimalProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.engine.core.plugin.BillFieldWFMainFieldCal;
import kd.mpscmm.mscommon.feeshare.business.engine.core.plugin.FormulaWFMainFieldCal;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.manager.FeeShareObjectManager;
import kd.mpscmm.mscommon.feeshare.business.engine.plugin.FsPluginExtFactory;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IWriteOffMainFieldCalPlugin;

/** 方案产生单据读取核销单据的字段信息 */
public class FsFieldInfo {
    /** 核销单据类型 */
    private String billEntityType;
    /** 核销单据字段ID */
    private Long id;
    /**
     * 字段取值方式
     * A：字段
     * B: 公式
     * C： 插件
     * */
    private String valueMethod;
    /** 核销类型字段建，包括代码字段建和自定义字段 */
    private String fieldKey;
    /** 自定义插件，通过插件获取核销内容 */
    private IWriteOffMainFieldCalPlugin mainFieldCalClass;
    /** 记录字段取值方式是公式的公式 */
    private String formula;

    /**
     * 构造参数
     * @param valueMethod 字段取值方式
     * @param fieldKey fieldKey
     * @param mainFieldCalClass 自定义插件
     */
    private FsFieldInfo(String billEntityType, String valueMethod, String fieldKey, IWriteOffMainFieldCalPlugin mainFieldCalClass){
        this.billEntityType = billEntityType;
        this.valueMethod = valueMethod;
        this.fieldKey = fieldKey;
        this.mainFieldCalClass = mainFieldCalClass;
    }

    /**
     * 通过字段标识来构建
     */
    public static FsFieldInfo buildFieldKey(String billEntityType, String fieldKey){
        // The calculator is built even when billEntityType is empty, because only the decimal
        // control lookup below needs metadata.
        BillFieldWFMainFieldCal fieldCal = BillFieldWFMainFieldCal.build(fieldKey);
        if(StringUtils.isNotEmpty(billEntityType)){
            // For a dotted key such as "entry.amount", the property lookup uses only the last
            // part, "amount".
            String[] fieldInfos = fieldKey.split("\\.");
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(billEntityType);
            //拿最后一个
            IDataEntityProperty property = entityType.findProperty(fieldInfos[fieldInfos.length - 1]);
            // A decimal property names a control property; that property is looked up on the same
            // entity and attached to the calculator.
            if(property instanceof DecimalProp){
                String controlPropName = ((DecimalProp) property).getControlPropName();
                IDataEntityProperty controlProp = entityType.findProperty(controlPropName);
                fieldCal.setRelFieldProp(controlProp);
            }
        }
        return new FsFieldInfo(billEntityType, "A", fieldKey, fieldCal);
    }

    /**
     * 插件类路径+wfTypeBillEntryId
     * @param pluginField 插件类路径
     */
    public static FsFieldInfo buildPlugin(String billEntityType, String pluginField, Long wfTypeBillEntryId){
        // The plugin is resolved from its class path and the entry id, and its runtime class name
        // becomes the field key.
        IWriteOffMainFieldCalPlugin fieldPlugin = FsPluginExtFactory.getWfMainFieldPlugin(pluginField, wfTypeBillEntryId);
        String name = fieldPlugin.getClass().getName();
        return new FsFieldInfo(billEntityType, "C", name, fieldPlugin);
    }

    /**
     * 通过公式构建
     * @param expression 公式条件的JSON
     */
    public static FsFieldInfo buildFormula(String billEntityType, DynamicObject configObj, String expression){
        FormulaWFMainFieldCal fieldCal = FormulaWFMainFieldCal.build(configObj);
        // The field key holds only the condition's expression text, while formula keeps the whole
        // JSON so getWfCalcFieldIdName can pass it to expressionEntry.
        CRCondition condition = SerializationUtils.fromJsonString(expression, CRCondition.class);
        String formula = condition.getExpression();
        FsFieldInfo wfFieldInfo = new FsFieldInfo(billEntityType, "B", formula, fieldCal);
        wfFieldInfo.formula = expression;
        return wfFieldInfo;
    }

    public String getWriteOffFieldKey(){
        return fieldKey;
    }

    /**
     * 是否核销单据上面的字段：不包括自定义插件和公式
     */
    public boolean isWfBillField(){
        // Any other code, including "A", counts as a bill field.
        if("B".equals(valueMethod) || "C".equals(valueMethod)){
            return false;
        }

        return true;
    }

    public IWriteOffMainFieldCalPlugin getMainFieldCalClass(){
        return mainFieldCalClass;
    }

    /**
     * 获取核销单据Id的字段名
     */
    public String getWfCalcFieldIdName(){
        if(isWfBillField()){
            String mainField = getWriteOffFieldKey();
            String[] fields = mainField.split("\\.");
            String lastField = fields[fields.length - 1];
            // The last dotted part is cut off but its dot is kept, then "id" is appended. For
            // example, "entry.qty" gives "entry.id", "entry.material.number" gives
            // "entry.material.id", and "amount" gives "id".
            String fieldKey = mainField.substring(0, mainField.length() - lastField.length());
            return fieldKey + "id";
        }
        //公式 主表或分录表 格式为：主表：id, 分录表：entry.id
        if("B".equals(valueMethod)){
            String entryKey = FeeShareObjectManager.expressionEntry(formula, billEntityType);
            // A null entry, or one equal to the bill type ignoring case, means the formula reads
            // the main table, so the result is plain "id".
            String result = (entryKey == null || billEntityType.equalsIgnoreCase(entryKey) ? "" : entryKey + ".");
            return result + "id";
        }
        //插件 主表或分录表
        if("C".equals(valueMethod)){
            // An empty entry, or one equal to the bill type ignoring case, means the plugin reads
            // the main table.
            String entryKey = mainFieldCalClass.mainFieldEntry();
            if(StringUtils.isEmpty(entryKey) || billEntityType.equalsIgnoreCase(entryKey) ){
                return "id";
            }
            return entryKey + ".id";
        }
        // The three factories set only "A", "B" or "C", so this line is reached only if
        // valueMethod holds some other value.
        return null;
    }

    /**
     * No factory sets the id, so callers assign it after building.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
