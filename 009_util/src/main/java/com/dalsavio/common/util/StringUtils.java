/*
 * Extends Commons Lang StringUtils with JSON conversion and with defaultStr, a null-tolerant
 * toString that isEmpty and HighMap build on. Two shared Gson instances are built once in the
 * static block: a compact one and a pretty-printing one. Both serialize nulls, skip HTML escaping,
 * format dates as yyyy-MM-dd HH:mm:ss and use the custom Object and Map adapters.
 */
package com.dalsavio.common.util;

import com.dalsavio.common.util.gson.MapTypeAdapter;
import com.dalsavio.common.util.gson.ObjectTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.util.Map;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

    private static final JsonParser jsonParser = new JsonParser();

    private static Gson gson = null;
    private static Gson gsonPretty = null;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        gsonBuilder.disableHtmlEscaping();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        gsonBuilder.registerTypeAdapter(Object.class, new ObjectTypeAdapter(gson));
        gsonBuilder.registerTypeAdapter(Map.class, new MapTypeAdapter(gson));
        gson = gsonBuilder.create();

        // The builder is reused after the first create. The compact instance is unaffected, and
        // the pretty one inherits every earlier setting.
        gsonBuilder.setPrettyPrinting();
        gsonPretty = gsonBuilder.create();
    }

    public static final String toJson(Object object) {
        return toJson(object, false);
    }

    public static final String toPrettyJson(Object object) {
        return toJson(object, true);
    }

    /**
     * A null object gives an empty string, not the text "null".
     */
    public static final String toJson(Object object, boolean pretty) {
        String returnJson = "";
        if (object != null) {
            returnJson = pretty ? gsonPretty.toJson(object) : gson.toJson(object);
        }
        return returnJson;
    }

    /**
     * Re-serializes JSON text compactly: "{ \"a\" : 1 }" becomes "{\"a\":1}". Null, empty or
     * "null" input gives "". Malformed JSON makes the parser throw.
     */
    public static final String toJson(String json) {
        String returnJson = "";
        if (!defaultStr(json).equals("")) {
            returnJson = gson.toJson(jsonParser.parse(json));
        }
        return returnJson;
    }

    public static final Object fromJson(String json, Class<?> clazz) {
        Object returnObject = null;
        if (!defaultStr(json).equals("") && clazz != null) {
            returnObject = gson.fromJson(json, clazz);
        }
        return returnObject;
    }

    public static final String defaultStr(Object object) {
        return defaultStr(object, "");
    }

    /**
     * Examples: defaultStr(null, "x"), defaultStr("null", "x") and defaultStr("", "x") all give
     * "x", while defaultStr(5, "x") gives "5". Whitespace such as " " is kept as is.
     */
    public static final String defaultStr(Object object, String str) {
        // the literal text "null" counts as no value
        if (object != null) {
            if (object.equals("null")) {
                object = null;
            }
        }
        return object == null || (object instanceof String && object.equals("")) ? str : object.toString();
    }

    /**
     * Calls with a String argument bind to this overload. Unlike the Commons Lang version, it also
     * treats the text "null" as empty.
     */
    public static final boolean isEmpty(String str) {
        return defaultStr(str).equalsIgnoreCase("");
    }

    public static final boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

}
