// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {
    public AssistantProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
