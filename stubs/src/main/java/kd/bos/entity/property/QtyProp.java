// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.property;

public class QtyProp extends DecimalProp {
    public QtyProp(String name, String controlPropName) {
        super(name, controlPropName);
    }
}
