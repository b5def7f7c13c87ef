// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/** Reads fields by name from a current row, or else from the rows and object that hold it. */
public class RowDataModel {
    private DynamicObject rowContext;

    /**
     * Both arguments are ignored in this stub, and getValue looks fields up only by the property
     * names of the row and its parents.
     */
    public RowDataModel(String entryName, MainEntityType entityType) {
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    public Object getValue(String key) {
        Object current = rowContext;
        while (current instanceof DynamicObject) {
            DynamicObject data = (DynamicObject) current;
            if (data.getDataEntityType().getProperties().containsKey(key)) {
                return data.get(key);
            }
            current = data.getParent();
        }
        return null;
    }
}
