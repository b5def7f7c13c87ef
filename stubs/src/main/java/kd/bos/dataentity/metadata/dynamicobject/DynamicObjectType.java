// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

/** A type of data objects: a bill, an entry, or the flat rows of a query ("PlainObject"). */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private String alias;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public IDataEntityProperty getPrimaryKey() {
        // This stub always returns the property named "id", while the platform type returns its
        // declared primary key, whatever that key is called.
        return properties.get("id");
    }

    @Override
    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public void addProperty(FieldProp prop) {
        prop.setParent(this);
        properties.put(prop.getName(), prop);
    }

    /** This type's own property of that name, else the first one found in its entries. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty prop = properties.get(name);
        if (prop != null) {
            return prop;
        }
        for (IDataEntityProperty p : properties.values()) {
            if (p instanceof EntryProp) {
                prop = ((EntryProp) p).getItemType().findProperty(name);
                if (prop != null) {
                    return prop;
                }
            }
        }
        return null;
    }
}
