// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON through fastjson; a map or list comes back as java.util containers, whole numbers as Long. */
public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (!type.isAssignableFrom(LinkedHashMap.class) && !type.isAssignableFrom(ArrayList.class)) {
            return JSON.parseObject(json, type);
        }
        return type.cast(plain(JSON.parse(json, Feature.OrderedField)));
    }

    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
