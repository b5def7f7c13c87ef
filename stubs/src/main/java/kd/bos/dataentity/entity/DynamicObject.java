// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A data object: its values by property name. A base-data field may hold the referenced id; it is
 * read as the referenced object, loaded from the store. An entry field holds its rows.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        IDataEntityProperty prop = type.getProperties().get(name);
        if (prop == null) {
            int dot = name.indexOf('.');
            if (dot > 0 && type.getProperties().containsKey(name.substring(0, dot))) {
                Object head = get(name.substring(0, dot));
                return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
            }
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        Object value = values.get(name);
        if (prop instanceof EntryProp && value == null) {
            value = new DynamicObjectCollection(((EntryProp) prop).getItemType(), this);
            values.put(name, value);
        } else if (prop instanceof BasedataProp && value != null && !(value instanceof DynamicObject)
                && ((BasedataProp) prop).getBaseEntityId() != null) {
            DynamicObject ref = BusinessDataServiceHelper.loadSingle(value, ((BasedataProp) prop).getBaseEntityId());
            if (ref != null) {
                values.put(name, ref);
                value = ref;
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        IDataEntityProperty prop = type.getProperties().get(name);
        if (prop == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        values.put(name, prop instanceof FieldProp ? ((FieldProp) prop).convert(value) : value);
    }

    /** The raw value, as stored, without loading a referenced object. */
    public Object getRaw(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public int getInt(String name) {
        Object v = get(name);
        return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString());
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v instanceof Number ? ((Number) v).longValue() : v == null ? 0L : Long.parseLong(v.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("true".equals(v.toString()) || "1".equals(v.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
