/*
 * Carries the result of grouping: the group key and the names of the plugin conditions that
 * matched. Names are appended in call order with duplicates kept; the list starts empty and its
 * setter replaces it outright.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import java.util.ArrayList;
import java.util.List;

public class FsGroupKeyResponse {
    private String groupKey;
    private List<String> matchPluginConditonNames = new ArrayList<>(4);

    public void addPluginConditionName(String name) {
        this.matchPluginConditonNames.add(name);
    }

    public String getGroupKey() {
        return this.groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public List<String> getMatchPluginConditonNames() {
        return this.matchPluginConditonNames;
    }

    public void setMatchPluginConditonNames(List<String> matchPluginConditonNames) {
        this.matchPluginConditonNames = matchPluginConditonNames;
    }
}
