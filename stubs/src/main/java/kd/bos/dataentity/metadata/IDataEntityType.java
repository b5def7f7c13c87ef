// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.dataentity.metadata;

import java.util.Map;

public interface IDataEntityType {
    String getName();

    /** The table that holds the rows of this type. */
    String getAlias();

    IDataEntityProperty getPrimaryKey();

    Map<String, IDataEntityProperty> getProperties();
}
