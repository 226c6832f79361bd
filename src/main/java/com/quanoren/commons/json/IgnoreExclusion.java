/*
 * Registered with a Gson builder, it is asked once per field and once per class whether to leave
 * that member out of both writing and reading JSON.
 */
package com.quanoren.commons.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Excludes the fields and classes annotated with {@link JsonIgnore}.
 */
public class IgnoreExclusion implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(JsonIgnore.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.isAnnotationPresent(JsonIgnore.class);
    }
}
