// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Flat queries: one "PlainObject" row per saved object, or per row of the entry that the select
 * list names. "path as alias" names a column; without an alias the path itself is its name. A
 * base-data field gives its id, "field.sub" a field of the referenced object.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityName);
        List<String[]> columns = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType("PlainObject");
        String entry = null;
        for (String item : selectFields.split(",")) {
            String[] parts = item.trim().split("(?i)\\s+as\\s+");
            String path = parts[0].trim();
            String alias = parts.length > 1 ? parts[1].trim() : path;
            columns.add(new String[]{path, alias});
            rowType.addProperty(new FieldProp(alias, null));
            IDataEntityProperty first = type.getProperties().get(path.split("\\.")[0]);
            if (entry == null && first instanceof EntryProp) {
                entry = first.getName();
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (DynamicObject obj : DataStore.rows(entityName)) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry == null) {
                entryRows.add(null);
            } else {
                entryRows.addAll(obj.getDynamicObjectCollection(entry));
            }
            for (DynamicObject entryRow : entryRows) {
                Map<String, DynamicObject> rows = new HashMap<>();
                if (entryRow != null) {
                    rows.put(entry, entryRow);
                }
                if (QFilter.matchesAll(filters, obj, rows)) {
                    DynamicObject row = new DynamicObject(rowType);
                    for (String[] column : columns) {
                        row.set(column[1], QFilter.resolve(obj, rows, column[0]));
                    }
                    result.add(row);
                }
            }
        }
        return result;
    }
}
