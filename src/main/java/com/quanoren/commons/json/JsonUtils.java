/*
 * Serializes objects to pretty-printed JSON with one of two Gson instances built at class load,
 * one for each HTTP method type. The two differ only in an exclusion strategy that drops a field
 * when its ExcludeFrom annotation lists that method type; classes are never skipped.
 */
package com.quanoren.commons.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.commons.lang.ArrayUtils;

public class JsonUtils {
    public static enum MethodType {PUT, POST}

    /**
     * Gson instances can be reused across threads, so each one is built once and shared by every
     * call.
     */
    private static final Gson GSON_PUT = new GsonBuilder().setPrettyPrinting().setExclusionStrategies(
            getPutExclusionStrategy()).create();
    private static final Gson GSON_POST = new GsonBuilder().setPrettyPrinting().setExclusionStrategies(
            getPostExclusionStrategy()).create();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public static @interface ExcludeFrom {
        /**
         * An empty array excludes the field from neither output.
         */
        MethodType[] value();
    }

    public static String getJsonForPut(Object object) {
        return GSON_PUT.toJson(object);
    }

    public static String getJsonForPost(Object object) {
        return GSON_POST.toJson(object);
    }

    private static ExclusionStrategy getPutExclusionStrategy() {
        return getMethodExclusionStrategy(MethodType.PUT);
    }

    private static ExclusionStrategy getPostExclusionStrategy() {
        return getMethodExclusionStrategy(MethodType.POST);
    }

    private static ExclusionStrategy getMethodExclusionStrategy(final MethodType methodType) {
        return new ExclusionStrategy() {
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

            // Example: a field marked @ExcludeFrom(PUT) is left out by getJsonForPut but written
            // by getJsonForPost; fields without the annotation are always written.
            public boolean shouldSkipField(FieldAttributes f) {
                ExcludeFrom excludes = f.getAnnotation(ExcludeFrom.class);
                if (excludes != null) {
                    return ArrayUtils.contains(excludes.value(), methodType);
                }
                return false;
            }
        };
    }

}
