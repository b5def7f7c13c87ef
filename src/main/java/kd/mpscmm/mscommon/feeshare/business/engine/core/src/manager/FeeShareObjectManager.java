/*
 * Static helpers for fee share objects. One resolves which entity owns the fields used in a
 * condition expression. One yields a signed share number. One makes a new list holding the same
 * objects. One takes the last segment of an object's primary column.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.src.manager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.formula.FormulaEngine;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * FeeShareObject的管理工具方法
 */
public class FeeShareObjectManager {

    /**
     * 解析表达式对应的分录key
     * @param expression
     * @param billType
     * @return
     */
    public static String expressionEntry(String expression,String billType){
        // The expression is a JSON-serialized CRCondition, whose formula is parsed to find the
        // variable names it uses.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(billType);
        CRCondition condition = SerializationUtils.fromJsonString(expression,CRCondition.class);
        String[] columns = FormulaEngine.extractVariables(condition.getExpression());
        // Variables are checked in extraction order. The first one that resolves to a property
        // with a parent decides the result. If none matches, or the formula has no variables, null
        // is returned.
        for (String column : columns) {
            IDataEntityProperty property = dataEntityType.findProperty(column);
            if (property!=null){
                IDataEntityType parent = property.getParent();
                if (parent!= null) {
                    return parent.getName();
                }
            }
        }
        return null;
    }

    /**
     * 获取逻辑沽销金额：
     * 看正负数
     * @param writeOffObject
     * @return
     */
    public static BigDecimal getLogicWriteOffNumber(FeeShareObjectBase writeOffObject){
        // An inverted object yields the negated share number, so 50 becomes -50. Otherwise the
        // number is returned as stored.
        if(writeOffObject.isInvert()){
            return BigDecimal.ZERO.subtract( writeOffObject.getFeeShareNumber());
        }
        return  writeOffObject.getFeeShareNumber();
    }


    /**
     * 拷贝列表（浅拷贝）
     * @return
     */
    public static List<FeeShareObject> cloneWriteOffObjects(List<FeeShareObject> writeOffObjects){
        // Only the list is new, and the elements are the same object instances.
        List<FeeShareObject> cloneWriteOffObjects=new ArrayList<>(writeOffObjects.size());
        cloneWriteOffObjects.addAll(writeOffObjects);
        return cloneWriteOffObjects;
    }

    /**
     * 获取主字段名：取主列按"."分隔后的最后一段
     */
    public static String getWriteOffMainFieldName(FeeShareObjectBase writeOffObject){
        // Splits on a literal dot, so "entry.qty" gives "qty" and "a.b.c" gives "c". A column
        // without a dot is returned whole.
        String[] primaryColumnSegments = writeOffObject.getPrimaryColumn().split("\\.");
        if (primaryColumnSegments.length>1){
            return primaryColumnSegments[primaryColumnSegments.length-1];
        }
        return writeOffObject.getPrimaryColumn();
    }
}
