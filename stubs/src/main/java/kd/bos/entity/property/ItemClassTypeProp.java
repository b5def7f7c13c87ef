// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.property;

import java.util.List;

/** The field that names the form of an {@link ItemClassProp}; it lists the forms allowed. */
public class ItemClassTypeProp extends FieldProp {
    private final List<String> baseEntityIds;

    public ItemClassTypeProp(String name, List<String> baseEntityIds) {
        super(name, "text");
        this.baseEntityIds = baseEntityIds;
    }

    public List<String> getBaseEntityIds() {
        return baseEntityIds;
    }
}
