/*
 * Provides the JSON helpers that every response class uses, built around one Gson instance created
 * on first use and shared after that. That instance has an adapter that turns any non-array JSON
 * value declared as a List into an empty list, so loose server replies still decode. The parse
 * helpers print the stack trace and return null on empty input or any exception. The toJson
 * helpers return an empty string when encoding fails.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ResponseUtil {
    /**
     * Set once by getGson and reused by every later parse, so the List adapter below applies to
     * every response class that parses through this helper.
     */
    static private Gson gson;

    static public Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // A hierarchy adapter matches List and every subtype at any depth, including a
            // top-level list type such as the one ResponseUserOrderList passes in.
            gsonBuilder.registerTypeHierarchyAdapter(List.class, new JsonDeserializer<List<?>>() {
                @Override
                public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    // A non-array value where a list is declared, such as "mess": {} or "mess":
                    // "", becomes an empty ArrayList instead of a parse error. A JSON null
                    // still leaves the field null.
                    List<Object> listResult = new ArrayList<>();

                    if (json.isJsonArray()) {
                        JsonArray jsonArray = json.getAsJsonArray();
                        // Takes the declared element type, so for a List<Mess> field each array
                        // item is decoded as Mess. Decoding each item through the context means
                        // nested lists pass through this same adapter.
                        java.lang.reflect.Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
                        listResult = new ArrayList<>();

                        for (int index = 0; index < jsonArray.size(); ++index)
                            listResult.add(context.deserialize(jsonArray.get(index), type));
                    }

                    return listResult;
                }
            });
            gson = gsonBuilder.create();
        }
        return gson;
    }
    /**
     * 解析json字符串数组
     *
     * @param jsonStr
     * @param clazz
     * @return
     */
    public static <T> List<T> parseArray(String jsonStr, Class<T> clazz) {
        try {
            // Null or empty text returns null without calling Gson.
            if (!TextUtils.isEmpty(jsonStr)) {
                Type type = new ParameterizedTypeImpl(List.class, new Class[]{clazz});
                return getGson().fromJson(jsonStr, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析json字符串为一个对象
     *
     * @param jsonStr
     * @param clazz
     * @param <T>
     * @return T
     */
    public static <T extends Response> T parseObject(String jsonStr, Class<T> clazz) {
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                // The bound limits this helper to Response subclasses. Null or empty text returns
                // null, and so does any parse exception, after its stack trace is printed.
                return getGson().fromJson(jsonStr, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将实体数组 Array 列表数据转换为Json字符串
     * @param object
     * @param <T>
     * @return
     */
    public static <T> String toJson(List<T> object) {
        try {
            return getGson().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static <T> String toJsonExcludeProtected(List<T> object) {
        try
        {
            // Skips every field whose name starts with an underscore. For example a field named
            // _id is left out while id is written. A new Gson is built on each call, so the shared
            // instance and its List adapter are not used here.
            ExclusionStrategy strategy = new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getName().startsWith("_");
                }
                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            };
            return new GsonBuilder().setExclusionStrategies(strategy).create().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public <T> T fromJson(String json, Type type) {
        if (json == null)
            return null;

        // Returns null for null input, but unlike the static helpers it lets Gson's parse
        // exceptions reach the caller.
        return getGson().fromJson(new StringReader(json), type);
    }
}
