// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    IDataEntityType getParent();

    /** The column that holds the value of this property. */
    String getAlias();
}
