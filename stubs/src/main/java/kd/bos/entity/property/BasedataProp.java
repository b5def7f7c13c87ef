// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.property;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

/** A reference to a row of another form (base data). */
public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name, "long");
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public MainEntityType getComplexType() {
        return MetadataServiceHelper.getDataEntityType(baseEntityId);
    }
}
