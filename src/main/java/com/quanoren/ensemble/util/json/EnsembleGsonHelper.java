package com.quanoren.ensemble.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quanoren.commons.json.IgnoreExclusion;
import com.quanoren.commons.json.SubClassTypeAdapterFactory;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Gson helper for ensemble models: like the commons GsonHelper, members tagged for ignore are
 * skipped, and types annotated with their sub classes are written and read through the
 * SubClassTypeAdapterFactory.
 */
public class EnsembleGsonHelper {
    private static final Gson GSON;
    private static final Gson GSON_PRETTY;

    static {
        final GsonBuilder gb = new GsonBuilder()
                .setExclusionStrategies(new IgnoreExclusion())
                .registerTypeAdapterFactory(new SubClassTypeAdapterFactory());
        GSON = gb.create();
        GSON_PRETTY = gb.setPrettyPrinting().disableHtmlEscaping().create();
    }

    public static String toJson(final Object src) {
        return GSON.toJson(src);
    }

    public static String toJson(final Object src, final Type typeOfSrc) {
        return GSON.toJson(src, typeOfSrc);
    }

    public static String toPrettyJson(final Object src) {
        return GSON_PRETTY.toJson(src);
    }

    public static <T> T fromJson(final String json, final Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(final Reader json, final Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }
}
