package com.tencent.device.aio;

import com.google.gson.Gson;

/**
 * JSON text to and from plain objects with public fields (for example TXQQMusicInfo).
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Returns null when the text is not JSON of that shape.
     */
    public static <T> T getObject(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
