// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.exception.KDBizException;

/**
 * Form types, read from the classpath resource metadata/NAME.json:
 * <pre>{"caption": "...", "bill": true, "table": "t_x", "dbroute": "scm",
 *  "fields": {"billno": "text", "qty": {"type": "qty", "control": "unit", "column": "fqty"}},
 *  "entries": {"billentry": {"table": "t_x_entry", "fields": {...}, "entries": {...}}},
 *  "operations": {"save": ["a.b.SaveOp"]}}</pre>
 * Field types: text, int, long, decimal, bool, date, qty, amount (with "control"), basedata (with
 * "entity"), unit, currency. Every type has "id" (column fid); every entry has "seq".
 */
public class MetadataServiceHelper {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            type = load(name);
            TYPES.put(name, type);
        }
        return type;
    }

    public static synchronized Collection<MainEntityType> getLoadedTypes() {
        return new ArrayList<>(TYPES.values());
    }

    private static MainEntityType load(String name) {
        JSONObject json;
        try (InputStream in = MetadataServiceHelper.class.getResourceAsStream("/metadata/" + name + ".json")) {
            if (in == null) {
                throw new KDBizException("form " + name + " does not exist");
            }
            json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDBizException("form " + name + " can not be read: " + e.getMessage());
        }
        MainEntityType type = json.getBooleanValue("bill") ? new BillEntityType(name) : new MainEntityType(name);
        type.setDisplayName(new LocaleString(json.getString("caption") == null ? name : json.getString("caption")));
        type.setDBRouteKey(json.getString("dbroute") == null ? "sys" : json.getString("dbroute"));
        addFields(type, json);
        JSONObject ops = json.getJSONObject("operations");
        if (ops != null) {
            for (String op : ops.keySet()) {
                type.setOpPlugins(op, ops.getJSONArray(op).toJavaList(String.class));
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject json) {
        type.setAlias(json.getString("table") == null ? "t_" + type.getName() : json.getString("table"));
        type.addProperty(new FieldProp("id", "long"));
        if (type instanceof EntryType) {
            type.addProperty(new FieldProp("seq", "int"));
        }
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            for (String key : fields.keySet()) {
                Object spec = fields.get(key);
                JSONObject field = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
                FieldProp prop = createProp(key, spec instanceof String ? (String) spec : field.getString("type"), field);
                if (field.getString("column") != null) {
                    prop.setAlias(field.getString("column"));
                }
                type.addProperty(prop);
            }
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                EntryType entryType = new EntryType(key);
                addFields(entryType, entries.getJSONObject(key));
                type.addProperty(new EntryProp(key, entryType));
            }
        }
    }

    private static FieldProp createProp(String key, String kind, JSONObject field) {
        switch (kind) {
            case "qty":
                return new QtyProp(key, field.getString("control"));
            case "amount":
                return new AmountProp(key, field.getString("control"));
            case "decimal":
                return new DecimalProp(key, field.getString("control"));
            case "basedata":
                return new BasedataProp(key, field.getString("entity"));
            case "unit":
                return new UnitProp(key);
            case "currency":
                return new CurrencyProp(key);
            default:
                return new FieldProp(key, kind);
        }
    }
}
