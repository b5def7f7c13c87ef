// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
    private final String controlPropName;

    public DecimalProp(String name, String controlPropName) {
        super(name, "decimal");
        this.controlPropName = controlPropName;
    }

    /** The field (unit or currency) that sets this value's precision. */
    public String getControlPropName() {
        return controlPropName;
    }
}
