/*
 * Builds the select-field lists for querying one bill from field properties grouped by entry key.
 * Main-table fields (empty key) and the fields of the one configured entry go into fields, and
 * every other entry group is skipped. Entry fields are aliased to their bare key and also recorded
 * in mapKey and entryField, so query rows can be mapped back to them. Basic-data sub-fields named
 * in refMap add extra dotted paths, and the getters join the sets with commas in insertion order.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;

public class FsBillFieldInfo {
    //单据编码
    private String billentity;
    //核销规则配置的获取值分录
    private String entryKey;
    //核销列表上的方案分录字段
    private Map<String,String> mapKey=new HashMap<>(16);
    //核销列表上所有的字段
    private Set<String> fields= new LinkedHashSet<>(16);
    //核销列表上所有的分录字段
    private Set<String> entryField=new LinkedHashSet<>(16);
    /**
     * @param map                   按分录标识分组的字段属性，主表字段的分录标识为空
     * @param refMap                 基础资料字段需要额外查询的子字段
     */
    public static FsBillFieldInfo build(String billentity, String entryKey, Map<String, Map<String, IDataEntityProperty>> map, Map<String,Set<String>> refMap){
        FsBillFieldInfo billFieldInfo = new FsBillFieldInfo(billentity,entryKey);
        billFieldInfo.init(map, refMap);
        return billFieldInfo;
    }

    private FsBillFieldInfo(String billentity, String entryKey){
        this.billentity =billentity;
        this.entryKey =entryKey;
    }

    /**
     * Example with entryKey "entry" and refMap {"material": ["number"]}: main field "billno" adds
     * "billno". Entry field "qty" adds "entry.qty as qty" and maps "entry.qty" to "qty". Entry
     * field "material" also adds "entry.material.number as material.number" and maps
     * "entry.material.number" to "material".
     */
    private void init(Map<String, Map<String, IDataEntityProperty>> map, Map<String,Set<String>> refMap){
        for (Map.Entry<String, Map<String, IDataEntityProperty>> fieldInfo : map.entrySet()) {
            String curEntrykey = fieldInfo.getKey();
            // A null key also counts as empty, so that group is treated as the main table.
            if(StringUtils.isEmpty(curEntrykey)){
                Collection<IDataEntityProperty> curEntryfields = fieldInfo.getValue().values();
                for (IDataEntityProperty fieldKeyProp : curEntryfields) {
                    //主表字段
                    this.fields.add(fieldKeyProp.getName());
                    // Main-table fields and their sub-fields go only into fields, never into
                    // mapKey or entryField.
                    if(refMap!=null) {
                        //处理基础资料
                        Set<String> refFields = refMap.get(fieldKeyProp.getName());
                        if (refFields != null) {
                            for (String refField : refFields) {
                                //有些基础资料字段要查询多个子字段，所有要循环处理
                                this.fields.add(fieldKeyProp.getName() + "." + refField);
                            }
                        }
                    }

                }
                continue;
            }
            // If entryKey is null, no entry group matches and only main-table fields are selected.
            if(curEntrykey.equals(entryKey)){
                Collection<IDataEntityProperty> curEntryfields = fieldInfo.getValue().values();
                // The seq column is added for the matched entry whatever fields that entry holds,
                // and it is aliased to "seq".
                this.mapKey.put(curEntrykey+".seq", "seq");
                this.entryField.add(curEntrykey+".seq");
                this.fields.add(curEntrykey+".seq as seq");
                for (IDataEntityProperty fieldKeyProp : curEntryfields) {
                    String fieldKey = fieldKeyProp.getName();
                    String entryFieldKey = curEntrykey +"."+ fieldKey;
                    //如果字段为id的话，则加入的字段就是“entrykey.id”，不用重命名为“entrykey.id as id”
                    if("id".equals(fieldKey)) {
                        this.fields.add(entryFieldKey);
                        continue;
                    }
                    this.mapKey.put(entryFieldKey, fieldKey);
                    this.entryField.add(entryFieldKey);
                    this.fields.add(entryFieldKey + " as " + fieldKey);
                    if(refMap!=null) {
                        //处理基础资料
                        Set<String> refFields = refMap.get(fieldKeyProp.getName());
                        if (refFields != null) {
                            for (String refField : refFields) {
                                //有些基础资料字段要查询多个子字段，所有要循环处理
                                String refEntryFieldkey = entryFieldKey + "." + refField;
                                // Sub-field paths map back to the parent field key, so several
                                // paths can share one mapped key.
                                this.mapKey.put(refEntryFieldkey, fieldKey);
                                this.entryField.add(refEntryFieldkey);
                                this.fields.add(refEntryFieldkey + " as " + fieldKey+"."+refField);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取select后面单据字段
     */
    public String getSelectField(){
       return String.join(",",fields);
    }

    /**
     * 获取select后面单据字段，另含未重命名的分录字段
     */
    public String getFullSelectField(){
        // The LinkedHashSet drops any path already present in fields and keeps the aliased columns
        // ahead of the bare entry paths, so "entry.qty as qty" comes before "entry.qty".
        LinkedHashSet<String> fullFields = new LinkedHashSet<>();
        fullFields.addAll(this.fields);
        fullFields.addAll(this.entryField);
        return String.join(",",fullFields);
    }

    /**
     * Returns the live map.
     */
    public Map<String, String> getMapKey() {
        return mapKey;
    }

    public String getBillentity() {
        return billentity;
    }
}
