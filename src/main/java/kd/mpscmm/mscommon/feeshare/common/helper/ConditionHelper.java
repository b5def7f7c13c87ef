/*
 * Supplies custom functions to condition expressions. It always returns a new empty array,
 * whatever expression or context is passed.
 */
package kd.mpscmm.mscommon.feeshare.common.helper;

import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.function.BOSUDFunction;

public class ConditionHelper {

    /**
     * 表达式可用的自定义函数；分摊未定义自定义函数
     */
    public static BOSUDFunction[] createUdFunctions(BOSExpression expression, BOSExpressionContext context) {
        return new BOSUDFunction[0];
    }
}
