/*
 * Stores values in rows keyed by line id, each row an array whose positions follow the dimension
 * keys fixed at creation. Rows keep insertion order. Keys outside the dimension list are skipped
 * on write and read back as null or empty. DynamicObject values are replaced by their id before
 * storing. Readers fetch one cell, one dimension across all rows, or a whole row as a map.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.mpscmm.mscommon.feeshare.common.util.MatcherUtil;

/**
 * 按行ID存放各维度数据的数据表
 */
public class FsDataTable {

    // 维度信息
    private final String[] dimKeys;

    // 按行数据
    private final Map<Long,Object[]> dataInfo = new LinkedHashMap<>(16);

    /**
     * The dimension array is kept by reference, and its length fixes the width of every row.
     */
    private FsDataTable(String[] dimKeys) {
        this.dimKeys = dimKeys;
    }

    public static FsDataTable create(String...dimKeys){
        return new FsDataTable(dimKeys);
    }

    /**
     * 新增数据,根据行ID
     * @param lineId
     * @param valueMap
     */
    public void addData(Long lineId,Map<String,Object> valueMap){
        // Repeated calls for the same line id merge into one row, and a later value for a
        // dimension replaces the earlier one.
        Object[] data = dataInfo.get(lineId);
        if (data==null){
            // A new row starts with every dimension null until a value is supplied.
            data = new Object[dimKeys.length];
            dataInfo.put(lineId,data);
        }
        for (Map.Entry<String, Object> valueMapEntry : valueMap.entrySet()) {
            int dimIndex = getDimIndex(valueMapEntry.getKey());
            if(dimIndex==-1){
                continue;
            }
            data[dimIndex] = specialDeal(valueMapEntry.getValue());
        }
    }

    /**
     * 对动态对象（比如单据、基础资料、算法数据）用ID进行处理
     * @param data
     * @return
     */
    private Object specialDeal(Object data){
        // Business objects are stored by id only, so reading the cell returns the id rather than
        // the object.
        if (data instanceof DynamicObject){
            return MatcherUtil.getDynamicObjectId((DynamicObject)data);
        }
        return data;
    }

    /**
     * 每次添加一列
     * @param lineId
     * @param dimKey 字段的key
     * @param value
     */
    public void addData(Long lineId,String dimKey,Object value){
        addData(lineId, Collections.singletonMap(dimKey,value));
    }

    /**
     * 获取数据
     * @param lineId
     * @param key
     * @return
     */
    public Object getData(Long lineId,String key){
        Object[] line = dataInfo.get(lineId);
        int dimIndex = getDimIndex(key);
        // Null is returned for an unknown line, an unknown key, or a stored null alike, so callers
        // cannot tell these apart.
        if (line==null||dimIndex==-1){
            return null;
        }
        return line[dimIndex];
    }

    public List<Object> getDimValues(String key){
        return getDimValues(key,null);
    }
    /**
     * 获取某维度的所有数据
     * @param key - 字段Key
     * @param valueMapFunc - 特殊场景,需要将数据特殊处理,如需要将基础资料的IDs放到总的IDs
     * @return
     */
    public List<Object> getDimValues(String key, BiConsumer<Object, List<Object>> valueMapFunc){
        int dimIndex = getDimIndex(key);
        if (dimIndex==-1){
            // An unknown key gives an immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        }
        List<Object> allValues = new ArrayList<>(dataInfo.size());
        for (Object[] dataLine : dataInfo.values()) {
            Object data = dataLine[dimIndex];
            // The callback receives each value together with the result list and decides what to
            // add. It may add nothing or several entries, for example spreading a collection of
            // ids into the list.
            if (valueMapFunc!=null){
                valueMapFunc.accept(data,allValues);
            } else {
                allValues.add(data);
            }
        }
        return allValues;
    }

    /**
     * 获取一行数据的所有字段
     * @param lineId
     * @return
     */
    public Map<String,Object> getLineValue(Long lineId){
        Object[] dataLine = dataInfo.get(lineId);
        if (dataLine==null){
            return Collections.emptyMap();
        }
        // Every dimension appears in the map, including those still null.
        Map<String,Object> lineMap = new HashMap<>(dimKeys.length);
        for (int i = 0; i <dimKeys.length ; i++) {
            String dimkey = dimKeys[i];
            Object data = dataLine[i];
            lineMap.put(dimkey,data);
        }
        return lineMap;
    }

    /**
     * This is a linear search where the first matching position wins. The field must not be null,
     * since equals is called on it.
     */
    private int getDimIndex(String field){
        for (int i = 0; i < dimKeys.length; i++) {
            if (field.equals(dimKeys[i])){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public String[] getDimKeys() {
        return dimKeys;
    }

    @Override
    public String toString() {
        // Serializes the raw rows map, so the output shows line ids with positional arrays and no
        // dimension names.
        return SerializationUtils.toJsonString(dataInfo);
    }
}
