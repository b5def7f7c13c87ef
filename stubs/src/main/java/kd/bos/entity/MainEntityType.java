// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The type of a form: its header fields, entries, and the op plug-ins named for each operation. */
public class MainEntityType extends DynamicObjectType {
    private LocaleString displayName;
    private String dbRouteKey;
    private final Map<String, List<String>> opPlugins = new HashMap<>();

    public MainEntityType(String name) {
        super(name);
        this.displayName = new LocaleString(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public List<String> getOpPlugins(String operationKey) {
        return opPlugins.getOrDefault(operationKey, Collections.emptyList());
    }

    public void setOpPlugins(String operationKey, List<String> pluginClasses) {
        opPlugins.put(operationKey, pluginClasses);
    }
}
