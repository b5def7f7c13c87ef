/*
 * Get-or-create helpers for nested maps, plus merging of write-back statements grouped as data
 * route, then statement, then parameter rows.
 */
package kd.mpscmm.mscommon.writeoff.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapUtils {

    /**
     * 获取内层Map，不存在时新建并放入
     */
    public static <K, V> Map<K, V> mapGetMapValue(Map<String, Map<K, V>> map, String key) {
        Map<K, V> value = map.get(key);
        if (value == null) {
            value = new HashMap<>(16);
            map.put(key, value);
        }
        return value;
    }

    /**
     * 获取内层Set，不存在时新建并放入
     */
    public static <V> Set<V> mapGetSetValue(Map<String, Set<V>> map, String key) {
        Set<V> value = map.get(key);
        if (value == null) {
            // LinkedHashSet keeps values in insertion order.
            value = new LinkedHashSet<>(16);
            map.put(key, value);
        }
        return value;
    }

    /**
     * 获取内层List，不存在时新建并放入
     */
    public static <V> List<V> mapGetListValue(Map<String, List<V>> map, String key) {
        List<V> value = map.get(key);
        if (value == null) {
            value = new ArrayList<>(16);
            map.put(key, value);
        }
        return value;
    }

    /**
     * 合并回写语句：数据路由 -> 语句 -> 参数行，已有的语句追加参数行
     */
    public static void add(Map<String, Map<String, List<Object[]>>> target, Map<String, Map<String, List<Object[]>>> source) {
        // Merges route by route, so routes only in the target are left as they are.
        for (Map.Entry<String, Map<String, List<Object[]>>> routeSqls : source.entrySet()) {
            add(target, routeSqls.getKey(), routeSqls.getValue());
        }
    }

    public static void add(Map<String, Map<String, List<Object[]>>> target, String dbRouteKey, Map<String, List<Object[]>> sqls) {
        Map<String, List<Object[]>> routeSqls = mapGetMapValue(target, dbRouteKey);
        for (Map.Entry<String, List<Object[]>> sql : sqls.entrySet()) {
            // Appends rows rather than replacing them, and keeps duplicates. Example: target
            // {r1:{s1:[a]}} merged with source {r1:{s1:[b], s2:[c]}} becomes {r1:{s1:[a, b],
            // s2:[c]}}. The rows are shared references, not copies.
            mapGetListValue(routeSqls, sql.getKey()).addAll(sql.getValue());
        }
    }
}
