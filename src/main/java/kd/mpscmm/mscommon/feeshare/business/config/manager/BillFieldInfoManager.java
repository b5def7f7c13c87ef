/*
 * Collects the fields a caller wants to read from a bill entity, turns them into select
 * information, and rebuilds basedata objects from flat write-off rows. addFullFieldKey resolves
 * each dotted path against the entity metadata and files the property in billKeyEntry by entity
 * and entry key, using null for the head. It records trailing path segments, plus fixed extras for
 * unit, currency and masterid fields, in billKeyRefField. getBillFieldInfo passes both maps to
 * FsBillFieldInfo.build and caches the result in infos, so fields should be added before the first
 * build for that entity and entry. getItemClassInfo and getObjWithTransDO read the same maps, so
 * they depend on fields having been added for the entity.
 */
package kd.mpscmm.mscommon.feeshare.business.config.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsBillFieldInfo;
import kd.mpscmm.mscommon.feeshare.common.util.MatcherUtil;
import kd.mpscmm.mscommon.writeoff.common.util.MapUtils;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectBase;

public class BillFieldInfoManager {

    /**
     * Maps entity number to entry key (null for head fields) to property name to property; only
     * addFieldKey writes it.
     */
    private Map<String,Map<String,Map<String,IDataEntityProperty>>> billKeyEntry = new HashMap<>(16);

    /**
     * Maps entity number to field name to the sub-field paths read through that field, e.g.
     * "material" to {"number"} for the path "billentry.material.number". The inner key is the bare
     * field name, so a head field and an entry field with the same name share one set.
     */
    private Map<String,Map<String,Set<String>>> billKeyRefField = new HashMap<>(16);

    /**
     * Cache of built select info keyed by entity and entry key joined with "-", e.g.
     * "bill-billentry"; a null entry key gives "bill-null".
     */
    private Map<String, FsBillFieldInfo> infos = new HashMap<>(16);
    /**
     * Instances come only from create().
     */
    private BillFieldInfoManager(){

    }


    /**
     * Lists the item-class fields, from the head or from entryKey, whose type field allows
     * customer or supplier base entities. Entry properties are merged after head ones, so an entry
     * field replaces a head field of the same name. addFullFieldKey must have run for entity
     * first, because the result of billKeyEntry.get(entity) is used without a null check.
     */
    public List<String> getItemClassInfo(String entity, String entryKey){
        Map<String, Map<String, IDataEntityProperty>> fieldInfo = billKeyEntry.get(entity);

        Map<String, IDataEntityProperty> propInfo = new HashMap<>(16);
        Map<String, IDataEntityProperty> headInfo = fieldInfo.get(null);
        if(headInfo != null){
            propInfo.putAll(headInfo);
        }
        if(StringUtils.isNotEmpty(entryKey)){
            Map<String, IDataEntityProperty> entryInfo = fieldInfo.get(entryKey);
            if(entryInfo != null){
                propInfo.putAll(entryInfo);
            }
        }
        List<String> itemClassProp = new ArrayList<>(16);
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entity);
        for (Map.Entry<String, IDataEntityProperty> entryInfo : propInfo.entrySet()) {
            IDataEntityProperty prop = entryInfo.getValue();
            if(prop instanceof ItemClassProp){
                ItemClassProp icProp = (ItemClassProp)prop;
                // The type property is found by name on the main entity, using the key that
                // getTypePropName returns.
                ItemClassTypeProp classProp = (ItemClassTypeProp)entityType.findProperty(icProp.getTypePropName());
                List<String> baseEntityIds = classProp.getBaseEntityIds();
                if(baseEntityIds.contains("bd_customer") || baseEntityIds.contains("bd_supplier")){
                    IDataEntityType parent = icProp.getParent();
                    // An entry field is listed twice, e.g. field supplier in entry billentry
                    // yields "supplier" and "billentry.supplier"; a head field, whose parent is
                    // the main entity, yields only its name.
                    itemClassProp.add(prop.getName());
                    if(parent instanceof MainEntityType){
                        continue;
                    }
                    itemClassProp.add(entryKey + "." +  prop.getName());
                }
            }
        }
        return itemClassProp;
    }


    /**
     * Builds a fresh manager on each call, so nothing is cached between calls. An unknown field or
     * a subentry path throws KDBizException from addFullFieldKey.
     */
    public static String  buildSelectField(String entity,String entryKey,List<String> selectFields){
        BillFieldInfoManager infoManager =  BillFieldInfoManager.create();
        for (String field : selectFields) {
            infoManager.addFullFieldKey(entity, field);
        }
        return infoManager.buildSelectField(entity, entryKey);
    }

    public static BillFieldInfoManager create(){
        return new BillFieldInfoManager();
    }

    public String buildSelectField(String billentity,String entryKey){
        FsBillFieldInfo billFieldInfo = getBillFieldInfo(billentity, entryKey);
        return billFieldInfo.getFullSelectField();
    }

    /**
     * On a cache hit the stored info is returned as is, so fields added after it was built are not
     * reflected.
     */
    public FsBillFieldInfo getBillFieldInfo(String billentity,String entryKey){
        FsBillFieldInfo billFieldInfo = infos.get(billentity + "-" + entryKey);
        if(billFieldInfo == null){
            billFieldInfo = buildSelectFieldInfo(billentity,entryKey);
        }
        return billFieldInfo;
    }


    /**
     * Either map may be null when no field was added for billentity, and build receives that null.
     */
    private FsBillFieldInfo buildSelectFieldInfo(String billentity,String entryKey){
        Map<String, Map<String, IDataEntityProperty>> map = this.billKeyEntry.get(billentity);
        Map<String, Set<String>> refMap = this.billKeyRefField.get(billentity);

        FsBillFieldInfo fieldInfo = FsBillFieldInfo.build(billentity, entryKey, map, refMap);
        infos.put(billentity + "-" + entryKey, fieldInfo);
        return fieldInfo;
    }


    /**
     * 将全路径字段加入选择字段中
     */
    public void addFullFieldKey(String entity, String fullField) {
        // A null or empty path is ignored rather than rejected.
        if (StringUtils.isEmpty(fullField)) return;
        MainEntityType mainEntity = MetadataServiceHelper.getDataEntityType(entity);
        String[] split = fullField.split("\\.");
        IDataEntityProperty firstPartProp = mainEntity.findProperty(split[0]);
        //首段为分录且第二段不是seq/id时，按分录字段处理，否则按单头字段处理
        boolean inHead =  !(firstPartProp instanceof EntryProp)
                || split.length < 2 || "seq".equals(split[1])
                || "id".equals(split[1]);
        // For example, "billentry.material.number" takes the entry branch. "billentry.seq", a bare
        // "billentry" and "org.number" are head fields; for the first two the entry property
        // itself is stored under the null key.
        if (!inHead) {
            // The second segment is looked up by name on the main entity, not inside the entry
            // named by the first segment.
            IDataEntityProperty secondPartProp = mainEntity.findProperty(split[1]);
            //不支持多级分录
            if (secondPartProp instanceof EntryProp) {
                throw new KDBizException("not support subentry!");
            }
            if (secondPartProp != null) {
                addFieldKey(entity, firstPartProp.getName(), secondPartProp);
                if (split.length > 2) {
                    // The remaining segments form one ref path, e.g.
                    // "billentry.material.baseunit.number" records "baseunit.number" under
                    // "material".
                    addRefInfo(entity, secondPartProp.getName(), combineArray(split, 2));
                }
            } else {
                throw new KDBizException(entity + "." + split[1] + " field not exist!");
            }
        } else {
            if (firstPartProp != null) {
                addFieldKey(entity, null, firstPartProp);
                if (split.length > 1) {
                    // For example, "org.number" records "number" under "org", and "billentry.seq"
                    // records "seq" under "billentry".
                    addRefInfo(entity, firstPartProp.getName(), combineArray(split, 1));
                }
            } else {
                throw new KDBizException(entity + "." + split[0] + " field not exist!");
            }
        }
    }

    /**
     * 组合
     */
    private String combineArray(String[] array,int removeFrontSize){
        List<String> strings = new ArrayList<>(16);
        for (int i = 0; i < array.length; i++) {
            // removeFrontSize drops on every pass, so the first removeFrontSize elements are
            // skipped. For example, ["a","b","c","d"] with 2 gives "c.d", and a count at or above
            // the length gives an empty join.
            if(--removeFrontSize < 0){
                strings.add(array[i]);
            }
        }
        return String.join(".", strings);
    }

    /**
     * 新增属性
     */
    private void addFieldKey(String entity, String entryKey, IDataEntityProperty prop) {
        Map<String, Map<String, IDataEntityProperty>> entryToFields = MapUtils.mapGetMapValue(this.billKeyEntry, entity);
        Map<String, IDataEntityProperty> fields = MapUtils.mapGetMapValue(entryToFields, entryKey);
        // A property with the same name under the same entry key replaces the earlier one.
        fields.put(prop.getName(), prop);
        if (prop instanceof BasedataProp) {
            String fieldKey = prop.getName();
            String propEntity = ((BasedataProp)prop).getBaseEntityId();
            // Basedata fields get extra refs so that precision or masterid is selected with them.
            // Unit fields add precision and precisionaccount, currency fields add amtprecision,
            // and other fields add masterid only when MatcherUtil.isUseMasterid accepts them.
            if ("bd_measureunits".equals(propEntity)) {
                addRefInfo(entity, fieldKey, "precision", "precisionaccount");
            } else if ("bd_currency".equals(propEntity)) {
                addRefInfo(entity, fieldKey, "amtprecision");
            } else if (MatcherUtil.isUseMasterid(prop)) {
                addRefInfo(entity, fieldKey, "masterid");
            }
        }
    }

    private void addRefInfo(String entity, String fieldKey, String... refProp) {
        Map<String, Set<String>> fieldToRefProp = MapUtils.mapGetMapValue(this.billKeyRefField, entity);
        Set<String> refField = MapUtils.mapGetSetValue(fieldToRefProp, fieldKey);
        // The set keeps one copy of each ref however often it is added.
        for (String ref : refProp) {
            refField.add(ref);
        }
    }

    /**
     * 对工作流单据的对象进行转换：
     * 主实体为PlainObject时，将基础资料字段的值转换为基础资料对象
     * @param writeOffObject WriteOffObjectBase 由于有的单据主实体编码为PlainObject，造成无法在自定义的配置中获取其基础资料的对象类型
     * @param sourceColumn 需要获取的字段
     * @return 基础资料对象；数据ID为空或0时返回null；无法转换时返回字段原值
     */
    public Object getObjWithTransDO(WriteOffObjectBase writeOffObject,String sourceColumn){
        DynamicObject wfDo = writeOffObject.getWriteOffObject();

        //动态对象的入口为PlainObject，使用基础字段对象无法获取
        if("PlainObject".equals(wfDo.getDataEntityType().getName())){
            // Metadata comes from the workflow bill entity name, because the row's own type is
            // PlainObject.
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(writeOffObject.getWFBillEntityName());
            Map<String, Set<String>> refInfos = this.billKeyRefField.get(writeOffObject.getWFBillEntityName());
            // When no refs were recorded for that entity, no conversion is tried.
            if(refInfos == null || refInfos.isEmpty()){
                return writeOffObject.getValue(sourceColumn);
            }

            String[] split = sourceColumn.split("\\.");

            // Segments are checked left to right, and conversion happens at the first one that is
            // a basedata but not an assistant field and has a base entity id.
            for (String field : split) {
                IDataEntityProperty prop = entityType.findProperty(field);
                if(prop instanceof BasedataProp && !(prop instanceof AssistantProp)){
                    if(((BasedataProp) prop).getBaseEntityId() == null){
                        continue;
                    }
                    //1. 转换数据ID
                    Object dataId = wfDo.get(sourceColumn);
                    if(dataId == null || (dataId instanceof Long &&
                            Long.compare(0,(Long)dataId) == 0)){
                        return null;
                    }

                    //2.转换为对应的基础资料对象
                    DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(((BasedataProp) prop).getBaseEntityId());
                    // Only id and the recorded refs are set; every other property of the new
                    // object keeps its default.
                    obj.set("id",dataId);

                    //3. 还原出所需要的内容
                    Set<String> refFields = refInfos.get(field);
                    if(refFields != null){
                        for (String refField : refFields) {
                            obj.set(refField,wfDo.get(sourceColumn + "." + refField));
                        }
                    }
                    return obj;
                }
            }
        }
        // Non-PlainObject rows, and paths with no qualifying segment, fall back to the plain
        // value.
        return writeOffObject.getValue(sourceColumn);
    }

}
