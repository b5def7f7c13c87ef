// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }
}
