package com.quanoren.commons.version;

import com.quanoren.commons.exception.InvalidInputException;

import java.lang.reflect.Type;

public interface StoredJsonParser<V> {
    /**
     * Given an input string, parse into the appropriate class type. Note the storedVersion will be null if the
     * jsonInput refers to a null string or the empty string.
     * 
     * @param storedVersion
     * @param jsonInput
     * @param classOfT
     * @return
     * @throws UnsupportedVersionException
     * @throws InvalidInputException if a non null jsonInput refers to an invalid JSON string
     */
    public <T> T parse(V storedVersion, String jsonInput, Class<T> classOfT)
            throws UnsupportedVersionException, InvalidInputException;

    /**
     * Given an input string, parse into the appropriate class type. This method should be used when classOfT represents a
     * type that cannot be determined completely at compile-time. Note the storedVersion will be null if the
     * jsonInput refers to a null string or the empty string.
     * 
     * @param storedVersion
     * @param jsonInput
     * @param typeOfT
     * @param <T>
     * @return
     * @throws UnsupportedVersionException
     * @throws InvalidInputException if a non null jsonInput refers to an invalid JSON string
     */
    public <T> T parse(V storedVersion, String jsonInput, Type typeOfT)
            throws UnsupportedVersionException, InvalidInputException;

    /**
     * Given an object return JSON string for that object. If either of the args are null then the return value
     * will be the empty string that can be parsed with the parse method.
     * 
     * @param currentVersion
     * @param obj
     * @return
     */
    public String toJson(V currentVersion, Object obj);
}
