package com.quanoren.ensemble.aggregate;

import com.quanoren.ensemble.sdk.plugin.PluginCallback;

import java.lang.reflect.Type;

/**
 * Interface for EnsembleGsonHelper so it can be used by plugins.
 */
public interface EnsembleGsonHelperCallback
        extends PluginCallback {

    /**
     * Serializes an object to JSON using the given class type.
     *
     * @param object
     *            Object to serialize.
     * @param type
     *            Type of the object.
     * @return JSON String representation of the object.
     */
    String toJson(Object object, Type type);

    /**
     * Deserializes a String in JSON format to an object.
     *
     * @param <T>
     *            The object type to deserialize into.
     * @param value
     *            JSON String to deserialize.
     * @param classOfT
     *            Class of the object to produce.
     * @return Produced object.
     */
    <T> T fromJson(String value, Class<T> classOfT);
}
