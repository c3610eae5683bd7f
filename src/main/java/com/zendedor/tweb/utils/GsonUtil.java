package com.zendedor.tweb.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * One shared Gson for turning models into JSON and back.
 */
public class GsonUtil {
    private static final GsonUtil instance = new GsonUtil();
    private final Gson gson = new Gson();

    public static GsonUtil getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /** Throws when json is not the shape of clazz, so callers fall back to the raw text. */
    public <T> T toModel(String json, Class<T> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("no model class");
        }
        return gson.fromJson(json, clazz);
    }

    public HashMap<String, String> toMap(String json) {
        return gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }
}
