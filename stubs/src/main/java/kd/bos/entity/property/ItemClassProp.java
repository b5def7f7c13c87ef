// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.property;

/** A base-data field whose form is chosen per row by another field (its type field). */
public class ItemClassProp extends BasedataProp {
    private final String typePropName;

    public ItemClassProp(String name, String typePropName) {
        // The base form is left null in this stub, so DynamicObject.get never loads a referenced
        // object for this field and it keeps its raw id.
        super(name, null);
        this.typePropName = typePropName;
    }

    public String getTypePropName() {
        return typePropName;
    }
}
