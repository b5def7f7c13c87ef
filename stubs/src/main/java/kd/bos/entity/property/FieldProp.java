// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/** A field of a form. Its kind ("text", "int", "long", "decimal", "bool", "date") sets how a number is kept. */
public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private String alias;
    private IDataEntityType parent;

    public FieldProp(String name, String kind) {
        this.name = name;
        this.kind = kind;
        this.alias = "f" + name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Object convert(Object value) {
        if (value instanceof Number) {
            if ("int".equals(kind)) {
                return ((Number) value).intValue();
            } else if ("long".equals(kind)) {
                return ((Number) value).longValue();
            } else if ("decimal".equals(kind) && !(value instanceof BigDecimal)) {
                return new BigDecimal(value.toString());
            }
        }
        return value;
    }
}
