/*
 * Converts between JSON text and Java objects through one shared Gson instance and JsonParser. The
 * list and key readers turn empty or malformed text into an empty list or null instead of
 * throwing.
 */
package cn.jalvira.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson 的 JSON 转换工具
 */
public class JsonUtil {

    /**
     * Reused for every call instead of building a Gson each time.
     */
    private static final Gson m_gson = new Gson();

    /**
     * 对象转 JSON 文本。
     */
    public static String getJson(Object obj) {
        return m_gson.toJson(obj);
    }

    /**
     * 参数本身就是 JSON 文本（如 "[]"），按 JSON 解析后原样输出，不再当作字符串加引号。
     */
    public static String getJson(String json) {
        // Throws JsonSyntaxException for malformed text; the parse and toString round trip also
        // drops whitespace, so "[ 1, 2 ]" becomes "[1,2]".
        return new JsonParser().parse(json).toString();
    }

    /**
     * JSON 文本转列表，type 为 TypeToken 给出的列表类型。调用方都直接使用结果，所以 null、空串和
     * 解析不了的文本都返回空列表，而不是 null。返回原始类型 List，调用方可直接赋给或强转为具体的 List。
     */
    public static List convertJsonToList(String json, Type type) {
        List list = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                // Also catches JsonSyntaxException, since it extends JsonParseException.
                list = m_gson.fromJson(json, type);
            } catch (JsonParseException e) {
                list = null;
            }
        }
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }

    public static String convertListToJson(List<?> list) {
        return m_gson.toJson(list);
    }

    /**
     * JSON 文本转对象；文本为空时返回 null，格式错误时抛出 JsonSyntaxException。
     */
    public static <T> T convertJsonToObject(String json, Class<T> cls) {
        return m_gson.fromJson(json, cls);
    }

    /**
     * 取 JSON 对象里 key 对应的值的文本；不是对象、没有该键或值为 null 时返回 null。
     */
    public static String getString(String json, String key) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            JsonElement value = object.get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            // For {"a":5}, key a gives "5"; for {"a":"x"} it gives x without quotes; for {"a":[1]}
            // it gives the JSON text [1].
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (JsonParseException e) {
            return null;
        }
    }
}
