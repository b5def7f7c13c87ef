// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.property;

import kd.bos.entity.EntryType;

public class EntryProp extends FieldProp {
    private final EntryType itemType;

    public EntryProp(String name, EntryType itemType) {
        super(name, null);
        this.itemType = itemType;
    }

    public EntryType getItemType() {
        return itemType;
    }
}
