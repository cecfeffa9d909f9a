package com.dalsavio.common.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into plain maps, lists, strings, booleans and numbers, keeping whole numbers whole
 * (1 becomes a Long, not 1.0). It only deserializes, so writing stays with Gson's own adapters and
 * settings.
 */
public class ObjectTypeAdapter implements JsonDeserializer<Object> {

    /**
     * StringUtils passes its Gson before building it, so the argument is not used.
     */
    public ObjectTypeAdapter(Gson gson) {
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), deserialize(entry.getValue(), typeOfT, context));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(deserialize(element, typeOfT, context));
            }
            return list;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                BigDecimal number = primitive.getAsBigDecimal();
                return number.scale() <= 0 ? (Object) number.longValue() : (Object) number.doubleValue();
            }
            return primitive.getAsString();
        }
        return null;
    }
}
