// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * The in-memory store behind the data services: one table of saved objects a form, each kept as
 * a copy (a referenced object by its id) and handed out as a copy, so a change counts only once it
 * is saved, deleted or written by SQL.
 */
public final class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final Pattern UPDATE = Pattern.compile("(?i)\\s*UPDATE\\s+(\\w+)\\s+SET\\s+(.+?)\\s+WHERE\\s+(\\w+)\\s*=\\s*\\?\\s*");
    private static final Pattern ASSIGN = Pattern.compile("(\\w+)\\s*=\\s*(?:(\\w+)\\s*([+-])\\s*)?\\?");

    private DataStore() {
    }

    /** Empties every table. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Gives the object and each row without one a new id (and a row its position as seq), then stores a copy. */
    public static synchronized void save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDataEntityType().getName()).put(obj.getPkValue(), copy(obj, null));
    }

    private static void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            obj.set("id", ID.genLongId());
        }
        for (IDataEntityProperty prop : obj.getDataEntityType().getProperties().values()) {
            if (prop instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(prop.getName());
                for (int i = 0; i < rows.size(); i++) {
                    assignIds(rows.get(i));
                    if (rows.get(i).getInt("seq") == 0) {
                        rows.get(i).set("seq", i + 1);
                    }
                }
            }
        }
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(pk) != null;
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject stored = pk == null ? null : table(entity).get(pk);
        return stored == null ? null : copy(stored, null);
    }

    /** Copies of the stored objects of the form that meet every filter (an entry field: some row). */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : rows(entity)) {
            if (QFilter.matchesAll(filters, obj, new HashMap<>())) {
                result.add(obj);
            }
        }
        return result;
    }

    /** Copies of all stored objects of the form, for the query service to read. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : table(entity).values()) {
            result.add(copy(stored, null));
        }
        return result;
    }

    private static DynamicObject copy(DynamicObject src, Object parent) {
        DynamicObjectType type = src.getDataEntityType();
        DynamicObject copy = new DynamicObject(type);
        copy.setParent(parent);
        for (IDataEntityProperty prop : type.getProperties().values()) {
            Object value = src.getRaw(prop.getName());
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(prop.getName());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, copy));
                }
            } else if (value != null) {
                copy.set(prop.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return copy;
    }

    /**
     * Runs "UPDATE table SET col = ?, col = col + ?, col = col - ? WHERE pkcol = ?" once per
     * parameter row, on the header or entry rows whose table and columns the forms name. Each value
     * replaced is noted in the undo log, when one is given.
     */
    public static synchronized int[] executeUpdate(String sql, List<Object[]> params, List<Object[]> undoLog) {
        Matcher m = UPDATE.matcher(sql);
        if (!m.matches()) {
            throw new KDBizException("unsupported sql: " + sql);
        }
        List<String[]> assigns = new ArrayList<>();
        for (String part : m.group(2).split(",")) {
            Matcher a = ASSIGN.matcher(part.trim());
            if (!a.matches()) {
                throw new KDBizException("unsupported sql: " + sql);
            }
            assigns.add(new String[]{a.group(1), a.group(2), a.group(3)});
        }
        for (MainEntityType type : MetadataServiceHelper.getLoadedTypes()) {
            List<String> path = findTable(type, m.group(1).toLowerCase(), new ArrayList<>());
            if (path != null) {
                List<DynamicObject> rows = new ArrayList<>(table(type.getName()).values());
                for (String entry : path) {
                    List<DynamicObject> entryRows = new ArrayList<>();
                    for (DynamicObject row : rows) {
                        entryRows.addAll(row.getDynamicObjectCollection(entry));
                    }
                    rows = entryRows;
                }
                int[] counts = new int[params.size()];
                for (int i = 0; i < params.size(); i++) {
                    counts[i] = update(rows, assigns, m.group(3), params.get(i), undoLog);
                }
                return counts;
            }
        }
        throw new KDBizException("table " + m.group(1) + " does not exist");
    }

    private static List<String> findTable(IDataEntityType type, String table, List<String> path) {
        if (table.equalsIgnoreCase(type.getAlias())) {
            return path;
        }
        for (IDataEntityProperty prop : type.getProperties().values()) {
            if (prop instanceof EntryProp) {
                List<String> sub = new ArrayList<>(path);
                sub.add(prop.getName());
                List<String> found = findTable(((EntryProp) prop).getItemType(), table, sub);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int update(List<DynamicObject> rows, List<String[]> assigns, String pkColumn, Object[] param, List<Object[]> undoLog) {
        Object pk = param[assigns.size()];
        int count = 0;
        for (DynamicObject row : rows) {
            if (!QFilter.equalValues(row.getRaw(columnField(row, pkColumn)), pk)) {
                continue;
            }
            for (int i = 0; i < assigns.size(); i++) {
                String field = columnField(row, assigns.get(i)[0]);
                Object value = param[i];
                if (assigns.get(i)[2] != null) {
                    BigDecimal base = row.getBigDecimal(columnField(row, assigns.get(i)[1]));
                    BigDecimal delta = new BigDecimal(String.valueOf(value));
                    value = "+".equals(assigns.get(i)[2]) ? base.add(delta) : base.subtract(delta);
                }
                if (undoLog != null) {
                    undoLog.add(new Object[]{row, field, row.getRaw(field)});
                }
                row.set(field, value);
            }
            count++;
        }
        return count;
    }

    /** Puts back, last first, the values that the writes noted in the undo log replaced. */
    public static synchronized void undo(List<Object[]> undoLog) {
        for (int i = undoLog.size() - 1; i >= 0; i--) {
            Object[] entry = undoLog.get(i);
            ((DynamicObject) entry[0]).set((String) entry[1], entry[2]);
        }
    }

    private static String columnField(DynamicObject row, String column) {
        for (IDataEntityProperty prop : row.getDataEntityType().getProperties().values()) {
            if (column.equalsIgnoreCase(prop.getAlias())) {
                return prop.getName();
            }
        }
        throw new KDBizException("column " + column + " does not exist in " + row.getDataEntityType().getAlias());
    }
}
