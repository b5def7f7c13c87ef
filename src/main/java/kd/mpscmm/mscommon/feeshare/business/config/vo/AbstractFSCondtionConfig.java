/*
 * Holds two filter expressions, a normal condition and a high condition, each parsed once in the
 * constructor from CRCondition JSON. checkCondtion and checkHighCondtion evaluate them against a
 * write-off object, and getConditionFields lists the variables both use. Blank JSON gives a null
 * expression, which passes every object.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.formula.FormulaEngine;
import kd.sdk.mpscmm.mscommon.writeoff.params.WriteOffObjectBase;

/**
 * 带过滤条件的配置。条件为CRCondition的JSON，其表达式的变量取核销对象的字段值；未设置条件时通过
 */
public abstract class AbstractFSCondtionConfig {
    private final String condition;
    private final String highCondition;

    protected AbstractFSCondtionConfig(String condition, String highCondition) {
        // Parsed here once, so malformed JSON fails when the config is built rather than on each
        // check.
        this.condition = expression(condition);
        this.highCondition = expression(highCondition);
    }

    private static String expression(String conditionJson) {
        return StringUtils.isBlank(conditionJson) ? null : SerializationUtils.fromJsonString(conditionJson, CRCondition.class).getExpression();
    }

    public boolean checkCondtion(WriteOffObjectBase writeOffObject) {
        return check(condition, writeOffObject);
    }

    public boolean checkHighCondtion(WriteOffObjectBase writeOffObject) {
        return check(highCondition, writeOffObject);
    }

    /**
     * Each variable in the expression is read from the write-off object by name, then the
     * expression runs as an Excel formula. Only a result equal to Boolean.TRUE passes, so null,
     * numbers and strings fail. For example, "e_amount > 0" with e_amount equal to 0 returns
     * false.
     */
    private static boolean check(String expression, WriteOffObjectBase writeOffObject) {
        if (StringUtils.isBlank(expression)) {
            return true;
        }
        Map<String, Object> args = new HashMap<>(16);
        for (String variable : FormulaEngine.extractVariables(expression)) {
            args.put(variable, writeOffObject.getValue(variable));
        }
        return Boolean.TRUE.equals(FormulaEngine.execExcelFormula(expression, args));
    }

    /**
     * 条件用到的字段
     */
    public List<String> getConditionFields() {
        List<String> fields = new ArrayList<>(16);
        // Collects the variables of both expressions, skipping null ones and keeping duplicates
        // when both use the same field.
        for (String expression : new String[]{condition, highCondition}) {
            if (StringUtils.isNotEmpty(expression)) {
                fields.addAll(Arrays.asList(FormulaEngine.extractVariables(expression)));
            }
        }
        return fields;
    }
}
