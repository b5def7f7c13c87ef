// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.formula;

import com.ezylang.evalex.EvaluationException;
import com.ezylang.evalex.Expression;
import com.ezylang.evalex.data.EvaluationValue;
import com.ezylang.evalex.parser.ParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.exception.KDBizException;
import kd.bos.formula.excel.UDFunction;

/**
 * Formulas, handed on to EvalEx. Variables may be field paths with dots ("billentry.qty"); they are
 * renamed for EvalEx and given back by their own names. User functions passed in are not called.
 */
public class FormulaEngine {
    private static final Pattern NAME = Pattern.compile("\"[^\"]*\"|([A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z_][A-Za-z0-9_]*)*)(\\s*\\()?");
    private static final Set<String> CONSTANTS = new HashSet<>(Arrays.asList("TRUE", "FALSE", "NULL", "PI", "E"));

    public static String[] extractVariables(String expression) {
        return variables(expression).toArray(new String[0]);
    }

    private static Set<String> variables(String expression) {
        Set<String> names = new LinkedHashSet<>();
        Matcher m = NAME.matcher(expression);
        while (m.find()) {
            if (m.group(1) != null && m.group(2) == null && !CONSTANTS.contains(m.group(1).toUpperCase())) {
                names.add(m.group(1));
            }
        }
        return names;
    }

    public static Object execExcelFormula(String expression, Map<String, Object> args) {
        return execExcelFormula(expression, args, new UDFunction[0]);
    }

    public static Object execExcelFormula(String expression, Map<String, Object> args, UDFunction[] functions) {
        List<String> names = new ArrayList<>(variables(expression));
        StringBuffer text = new StringBuffer();
        Matcher m = NAME.matcher(expression);
        while (m.find()) {
            int index = m.group(1) == null || m.group(2) != null ? -1 : names.indexOf(m.group(1));
            m.appendReplacement(text, Matcher.quoteReplacement(index < 0 ? m.group() : "v" + index));
        }
        m.appendTail(text);
        Expression expr = new Expression(text.toString());
        for (int i = 0; i < names.size(); i++) {
            expr.with("v" + i, args.get(names.get(i)));
        }
        try {
            EvaluationValue value = expr.evaluate();
            if (value.isNullValue()) {
                return null;
            }
            return value.isBooleanValue() ? value.getBooleanValue() : value.isNumberValue() ? value.getNumberValue() : value.getStringValue();
        } catch (EvaluationException | ParseException e) {
            throw new KDBizException("formula " + expression + " failed: " + e.getMessage());
        }
    }
}
