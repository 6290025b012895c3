/*
 * All conversions go through one shared Gson instance, which Gson allows across threads. The Type
 * overload handles generic targets such as Map<String, Object>.
 */
package com.callalin.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson 위의 JSON 변환 도구. 잘못된 JSON은 Gson의 예외를 그대로 던진다.
 */
public final class NXJsonUtil {
    private static final Gson gson = new Gson();

    private NXJsonUtil() { }

    /**
     * A null or empty string gives null rather than an exception.
     */
    public static <T> T fromObject(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromObject(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T fromObject(JsonElement json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Gson leaves null fields out of the output.
     */
    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }
}
