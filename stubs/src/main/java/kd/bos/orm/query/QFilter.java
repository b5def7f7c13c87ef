// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/**
 * A condition on a field path ("billentry.material.number"), evaluated in memory on an object and
 * its current entry rows; it is met when it or one of its "or" parts is. Compares: =, !=, in, &gt;,
 * &gt;=, &lt;, &lt;=.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        for (QFilter or : ors) {
            text.append(" or ").append(or);
        }
        return text.append(")").toString();
    }

    public static boolean matchesAll(QFilter[] filters, DynamicObject obj, Map<String, DynamicObject> rows) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(obj, rows)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the object, with the given current row of each entry, meets this filter. */
    public boolean matches(DynamicObject obj, Map<String, DynamicObject> rows) {
        if (matchesOwn(obj, rows)) {
            return true;
        }
        for (QFilter or : ors) {
            if (or.matches(obj, rows)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesOwn(DynamicObject obj, Map<String, DynamicObject> rows) {
        String first = property.split("\\.")[0];
        IDataEntityProperty prop = obj.getDataEntityType().getProperties().get(first);
        if (prop instanceof EntryProp && !rows.containsKey(first) && property.contains(".")) {
            for (DynamicObject row : obj.getDynamicObjectCollection(first)) {
                Map<String, DynamicObject> withRow = new HashMap<>(rows);
                withRow.put(first, row);
                if (matchesOwn(obj, withRow)) {
                    return true;
                }
            }
            return false;
        }
        return compare(resolve(obj, rows, property), cp, value);
    }

    /**
     * The value of a field path: an entry name stands for its current row, a referenced object
     * gives its id unless a sub-field follows.
     */
    public static Object resolve(DynamicObject obj, Map<String, DynamicObject> rows, String path) {
        Object current = obj;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (!(current instanceof DynamicObject)) {
                return "id".equals(parts[i]) ? current : null;
            }
            DynamicObject data = (DynamicObject) current;
            IDataEntityProperty prop = data.getDataEntityType().getProperties().get(parts[i]);
            current = prop instanceof EntryProp ? rows.get(parts[i]) : data.get(parts[i]);
        }
        return current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current;
    }

    static boolean compare(Object actual, String cp, Object expected) {
        switch (cp) {
            case "=":
                return equalValues(actual, expected);
            case "!=":
                return !equalValues(actual, expected);
            case "in":
                return values(expected).stream().anyMatch(v -> equalValues(actual, v));
            // Only =, !=, in and the four orderings work in this stub, unlike the platform's
            // QFilter, which also accepts operators such as like and not in. Any other operator,
            // such as "like", returns false when compareValues gives null: the value is null, or
            // the two values are of different kinds, or of a kind that is not compared. It throws
            // IllegalArgumentException only when both values can be compared, for example two
            // strings or two numbers.
            default:
                Integer c = compareValues(actual, expected);
                if (c == null) {
                    return false;
                }
                switch (cp) {
                    case ">":
                        return c > 0;
                    case ">=":
                        return c >= 0;
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    default:
                        throw new IllegalArgumentException("unsupported compare " + cp);
                }
        }
    }

    private static Collection<?> values(Object expected) {
        if (expected instanceof Collection) {
            return (Collection<?>) expected;
        }
        return expected instanceof Object[] ? Arrays.asList((Object[]) expected) : Arrays.asList(expected);
    }

    public static boolean equalValues(Object a, Object b) {
        Integer c = compareValues(a, b);
        return c != null ? c == 0 : Objects.equals(normalize(a), normalize(b));
    }

    private static Object normalize(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compareValues(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if ((a instanceof String && b instanceof String) || (a instanceof Date && b instanceof Date)) {
            return ((Comparable) a).compareTo(b);
        }
        return null;
    }
}
